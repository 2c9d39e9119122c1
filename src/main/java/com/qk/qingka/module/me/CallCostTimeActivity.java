/*
 * Lets the user choose one of three answer-time modes and, for mode 2, a start and an end time on
 * two seek bars in half-hour steps, then hands the choice back as an activity result. checkIntent
 * turns the incoming "start" and "end" strings into slot indices. showState and the seek-bar
 * listeners keep the slots, time strings and labels in step. onBack writes the mode and times into
 * the result intent, reporting an empty or whole-day range as mode 0.
 */
package com.qk.qingka.module.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

public class CallCostTimeActivity extends MyActivity {

    /**
     * Selected mode, 0 to 2; only mode 2 carries a time range.
     */
    private int state;

    private View[] stateViews;

    private View timeLayout;

    private TextView startText;

    private TextView endText;

    private SeekBar startSeekBar;

    private SeekBar endSeekBar;

    /**
     * Half-hour slot of the start time, where the hour is slot / 2; for example, slot 17 is 08:30.
     */
    private int startSlot;

    /**
     * Last half-hour slot the range covers, so the end time is (slot + 1) half-hours; for example,
     * slot 47 is 24:00 and slot 19 is 10:00.
     */
    private int endSlot;

    private String startTime;

    private String endTime;

    /**
     * Hides all three mode markers before showing the chosen one, and shows the time panel only in
     * mode 2. SeekBar.setProgress calls the listener only when the value changes, so cleanup is
     * called directly to fill the labels in either case.
     */
    private void showState(int state) {
        for (int i = 0; i < 3; i++) {
            stateViews[i].setVisibility(View.GONE);
        }
        switch (state) {
            case 0:
                stateViews[0].setVisibility(View.VISIBLE);
                timeLayout.setVisibility(View.GONE);
                break;
            case 1:
                stateViews[1].setVisibility(View.VISIBLE);
                timeLayout.setVisibility(View.GONE);
                break;
            case 2:
                stateViews[2].setVisibility(View.VISIBLE);
                timeLayout.setVisibility(View.VISIBLE);
                startSeekBar.setProgress(startSlot);
                endSeekBar.setProgress(endSlot);
                cleanup();
                break;
        }
    }

    /**
     * The end is labelled as the next day when its slot is before the start slot. For example,
     * start slot 44 (22:00) and end slot 13 (07:00) give "今天 22:00" and "明天 07:00".
     */
    private void cleanup() {
        startText.setText("今天 " + startTime);
        endText.setText((startSlot <= endSlot ? "今天 " : "明天 ") + endTime);
    }

    @Override
    protected void initViews() {
        showTitleOnly("接听时间");
        stateViews = new View[3];
        stateViews[0] = findViewById(R.id.v_select_0);
        stateViews[1] = findViewById(R.id.v_select_1);
        stateViews[2] = findViewById(R.id.v_select_2);
        timeLayout = findViewById(R.id.v_time);
        startText = (TextView) findViewById(R.id.tv_start);
        endText = (TextView) findViewById(R.id.tv_end);
        startSeekBar = (SeekBar) findViewById(R.id.seekbar_start);
        startSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                startSlot = progress;
                int hour = progress / 2;
                // Hours are padded to two digits, and even slots fall on the hour; for example,
                // progress 19 gives hour 9 and "09:30".
                startTime = (hour < 10 ? "0" + hour : hour) + ":" + (progress % 2 == 0 ? "00" : "30");
                cleanup();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        endSeekBar = (SeekBar) findViewById(R.id.seekbar_end);
        endSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                endSlot = progress;
                // The end is rounded up to the close of the slot; for example, progress 19 gives
                // hour 10 and "10:00", and progress 0 gives "00:30".
                int hour = (progress + 1) / 2;
                endTime = (hour < 10 ? "0" + hour : hour) + ":" + (progress % 2 == 1 ? "00" : "30");
                cleanup();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    protected void initData() {
        showState(state);
    }

    @Override
    protected boolean checkIntent(Intent intent) {
        state = intent.getIntExtra("state", 0);
        // Times map to half-hour slots; the end slot is the last slot before the end time
        if (state == 2) {
            startTime = intent.getStringExtra("start");
            // Assumes "HH:mm". Minutes are divided by 30, so "08:30" gives 8*2 + 1 = 17.
            startSlot = Integer.parseInt(startTime.substring(0, 2)) * 2 + Integer.parseInt(startTime.substring(3, 5)) / 30;
            endTime = intent.getStringExtra("end");
            // The minus one undoes the listener's round-up; for example, "10:00" gives 20 + 0 - 1
            // = 19, which maps back to "10:00".
            endSlot = Integer.parseInt(endTime.substring(0, 2)) * 2 + Integer.parseInt(endTime.substring(3, 5)) / 30 - 1;
        } else {
            // The default range covers the whole day, from slot 0 to slot 47.
            startTime = "00:00";
            startSlot = 0;
            endTime = "24:00";
            endSlot = 47;
        }
        return true;
    }

    public void onClickState0(View v) {
        state = 0;
        showState(state);
    }

    public void onClickState1(View v) {
        state = 1;
        showState(state);
    }

    public void onClickState2(View v) {
        state = 2;
        showState(state);
    }

    @Override
    public void onBack(boolean auto) {
        int resultState = state;
        if (state == 2) {
            // A zero-length range, or 00:00 to 24:00, is sent back as mode 0, so no times are
            // attached.
            if (startTime.equals(endTime) || (startTime.equals("00:00") && endTime.equals("24:00"))) {
                resultState = 0;
            }
        }
        Intent intent = new Intent();
        intent.putExtra("state", resultState);
        if (resultState == 2) {
            intent.putExtra("start", startTime);
            intent.putExtra("end", endTime);
        }
        // The result is always RESULT_OK, including when the activity is left with the back
        // button.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_call_cost_time);
    }

}

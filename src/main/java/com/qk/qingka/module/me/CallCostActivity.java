/*
 * Call privilege settings screen. It loads call statistics and the current settings from
 * ShowManager and lets the user pick answering hours, a per-minute coin price and an intro text.
 * bindData fills the views from costInfo and sets callState. CallCostTimeActivity returns a new
 * mode and range through onActivityResult. Saving derives the mode from timeView's text, while
 * back compares callState, the time text, the price and the intro with costInfo to decide whether
 * to ask before leaving.
 */
package com.qk.qingka.module.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import unnamed.PromptDialog;
import unnamed.ScreenInfo;
import unnamed.ShowManager;
import unnamed.TimedExecutor;
import unnamed.ToastUtils;
import unnamed.UserStats;

public class CallCostActivity extends MyActivity {

    private TextView callCountView, totalTimeView, scoreView;
    private TextView stateView, timeView, callCostView;
    private SeekBar seekBar; // 通话费用
    private EditText introEdit; // 说明
    private TextView promptView; // 提示

    private ShowManager user = ShowManager.getInstance();
    /**
     * Settings as last loaded. onBack compares the edits against it, so it must be loaded before
     * back is handled.
     */
    private UserStats costInfo;
    /**
     * Current answering mode, set from costInfo in bindData and from the picker result; the seek
     * bar listener reads it to word stateView.
     */
    private int callState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_call_cost);
    }

    @Override
    protected void initViews() {
        bindTitle("取消", "通话特权", "保存");

        callCountView = (TextView) findViewById(R.id.tv_call_count);
        totalTimeView = (TextView) findViewById(R.id.tv_total_time);
        scoreView = (TextView) findViewById(R.id.tv_score);

        stateView = (TextView) findViewById(R.id.tv_state);
        timeView = (TextView) findViewById(R.id.tv_time);
        callCostView = (TextView) findViewById(R.id.tv_call_cost);

        seekBar = (SeekBar) findViewById(R.id.seekbar);
        // Default range is 0 to 99 coins per minute; bindData widens it when a stored price
        // exceeds 99.
        seekBar.setMax(99);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                callCostView.setText(progress + "金币/分钟");
                // Only modes 0 and 2 depend on the price: a price above 0 answers all callers, and
                // 0 answers only followed users. Mode 1 keeps its fixed text.
                switch (callState) {
                    case 0:
                        stateView.setText("全天 "
                                + (progress > 0 ? "接听所有用户来电" : "接听自己关注的用户电话"));
                        break;

                    case 2:
                        stateView.setText(progress > 0 ? "接听所有用户来电" : "接听自己关注的用户电话");
                        break;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        introEdit = (EditText) findViewById(R.id.et_intro);
        promptView = (TextView) findViewById(R.id.tv_prompt);
    }

    @Override
    protected void initData() {
        refresh(null);
    }

    @Override
    protected void onInitViews() {
        ViewGroup.LayoutParams lp = findViewById(R.id.v_banner).getLayoutParams();
        ScreenInfo.scaleLayoutByWidth(lp, 0, 300);
    }

    @Override
    protected Object loadInBackground() {
        // Stored as well as returned, because onBack needs the loaded values after binding.
        costInfo = user.fetchDetailResult();
        return costInfo;
    }

    @Override
    protected void bindData(Object data) {
        callCountView.setText(Integer.toString(costInfo.callCount));
        totalTimeView.setText(costInfo.totalTime + "分钟");
        // While scoreNum is above 0, the remaining count replaces the score; for example, 3 shows
        // that 3 more calls are needed before a score.
        scoreView.setText(costInfo.scoreNum > 0
                ? ("还差" + costInfo.scoreNum + "次出分") : Float.toString(costInfo.score));

        callState = costInfo.answerState;
        // Mode 2 shows the stored range as answerStart-answerEnd, the same text that onClickTime
        // and submitSettings later split at the first '-'.
        switch (callState) {
            case 0: // 全天
                stateView.setText("全天 "
                        + (seekBar.getProgress() > 0 ? "接听所有用户来电" : "接听自己关注的用户电话"));
                timeView.setText("全天");
                break;

            case 1: // 不接听
                stateView.setText("不接听任何来电");
                timeView.setText("不接听");
                break;

            case 2: // 自定义时间
                stateView.setText(seekBar.getProgress() > 0 ? "接听所有用户来电" : "接听自己关注的用户电话");
                timeView.setText(costInfo.answerStart + "-" + costInfo.answerEnd);
                break;
        }

        // 先设置最大值再重新赋值
        if (costInfo.cost > 99) {
            // For example, a stored cost of 150 widens the range to 150 so the progress is not
            // clamped to 99, while a cost of 50 keeps the range at 99.
            seekBar.setMax(costInfo.cost);
        }
        seekBar.setProgress(costInfo.cost);

        introEdit.setText(costInfo.intro);
        // authState 1 drops the call-count and rating condition from the hint.
        promptView.setText(costInfo.authState == 1
                ? "设置可接听时间段，将有更多的曝光或推荐机会"
                : "设置可接听时间段，接听次数大于10且综合评分>4.0，将有更多的曝光或推荐机会");
    }

    public void onClickTime(View view) {
        String time = timeView.getText().toString();
        int type;
        // The mode comes from the displayed text, not from callState. Any text other than the two
        // fixed labels counts as custom hours and is split at its first '-'; for example, "A-B"
        // sends start A and end B.
        if (time.equals("全天")) {
            type = 0;
        } else if (time.equals("不接听")) {
            type = 1;
        } else {
            type = 2;
        }

        Intent intent = new Intent(activity, CallCostTimeActivity.class);
        intent.putExtra("state", type);
        if (type == 2) {
            intent.putExtra("start", time.substring(0, time.indexOf("-")));
            intent.putExtra("end", time.substring(time.indexOf("-") + 1));
        }
        // Request code 6 is matched in onActivityResult.
        startActivityForResult(intent, 6);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 6:
                // A missing state extra falls back to 0. The current seek bar price decides the
                // stateView wording, as in bindData.
                callState = data.getIntExtra("state", 0);
                switch (callState) {
                    case 0: // 全天
                        stateView.setText("全天 "
                                + (seekBar.getProgress() > 0 ? "接听所有用户来电" : "接听自己关注的用户电话"));
                        timeView.setText("全天");
                        break;

                    case 1: // 不接听
                        stateView.setText("不接听任何来电");
                        timeView.setText("不接听");
                        break;

                    case 2: // 自定义时间
                        String start = data.getStringExtra("start");
                        String end = data.getStringExtra("end");
                        stateView.setText(seekBar.getProgress() > 0 ? "接听所有用户来电" : "接听自己关注的用户电话");
                        timeView.setText(start + "-" + end);
                        break;
                }
                break;
        }
    }

    @Override
    public void onClickTopRight(View view) {
        // Same text-to-mode mapping as onClickTime.
        String time = timeView.getText().toString();
        int state;
        if (time.equals("全天")) {
            state = 0;
        } else if (time.equals("不接听")) {
            state = 1;
        } else {
            state = 2;
        }

        submitSettings(state, timeView.getText().toString(), seekBar.getProgress()
                , introEdit.getText().toString());
    }

    private void submitSettings(int state, String time, int cost, String intro) {
        String start = "";
        String end = "";

        // A non-zero price requires an intro; a free setting may be saved without one.
        if (cost > 0 && TextUtils.isEmpty(intro)) {
            ToastUtils.show("通话说明未填写");
            return;
        }

        // Only mode 2 sends a start and end; other modes send empty strings.
        if (state == 2) {
            start = time.substring(0, time.indexOf("-"));
            end = time.substring(time.indexOf("-") + 1, time.length());
        }
        // Copied into final locals so the background Runnable can capture them.
        final String finalStart = start;
        final String finalEnd = end;
        final int finalState = state;
        final int finalCost = cost;
        final String finalIntro = intro;
        showLoadingMessage("正在提交，请稍候...");
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                boolean result = user.setCallCost(finalCost, finalState
                        , finalStart, finalEnd, finalIntro);
                // On success the screen closes; on failure hideLoading keeps the edits for another
                // try.
                if (result) {
                    cancelLoading();
                    finish();
                } else {
                    hideLoading();
                }
            }
        });
    }

    @Override
    public void onBack(boolean back) {
        String time = timeView.getText().toString();
        int cost = seekBar.getProgress();
        String intro = introEdit.getText().toString();
        // Leaves without asking only when the mode, price and intro match costInfo; for example,
        // mode 0 with an unchanged price and intro finishes at once even if the stored start and
        // end differ.
        if (callState == costInfo.answerState
                &&  (callState != 2 // 只有自定义时间时，才判断时间段是否改变
                || time.equals(costInfo.answerStart + "-" + costInfo.answerEnd))
                && cost == costInfo.cost
                && intro.equals(costInfo.intro)) {
            finish();
        } else {
            new PromptDialog(activity, true, null
                    , "是否提交此次修改？"
                    , "取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel discards the edits and closes the screen.
                    finish(); // 取消
                }
            }, "确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirm submits the values captured when back was pressed, through the same
                    // validation as the save button.
                    submitSettings(callState, time, cost, intro); // 确定
                }
            }, true).show();
        }
    }
}

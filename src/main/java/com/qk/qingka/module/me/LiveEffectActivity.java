/*
 * Shows and edits the entry-effect settings. initData calls refresh(null), loadInBackground
 * supplies ShowManager.loadLiveEffects, and bindData fills the switch, rule, gold cost, current
 * effect and one row per effect from fields on the ShowManager singleton. A user toggle of the
 * switch submits the new state through effectListener, and a rejected submission flips the switch
 * back. Both programmatic setChecked calls run with the listener detached, so only user taps are
 * submitted.
 */
package com.qk.qingka.module.me;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import unnamed.LiveEffectItem;
import unnamed.ShowManager;
import unnamed.TimedExecutor;

/**
 * 进场特效：ShowManager.loadLiveEffects 读到的开关、当前特效、规则和金币、我的特效。开关一改就提交（类型 0），
 * 服务端不接受时开关回到原状态。
 */
public class LiveEffectActivity extends MyActivity {
    private ShowManager dataManager = ShowManager.getInstance();
    private CheckBox effectBox;
    private TextView currentText;
    private TextView ruleText;
    private TextView goldText;
    private LinearLayout entryList;

    /**
     * Fires on each user toggle with the new state in open. The submit result is handled in a
     * runnable posted to handler.
     */
    private CompoundButton.OnCheckedChangeListener effectListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, final boolean open) {
            showLoadingDialog();
            TimedExecutor.executeTimed(new Runnable() {
                @Override
                public void run() {
                    final boolean ok = dataManager.submitLiveEffect(open, 0);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            if (!ok) {
                                // Reverted without the listener, so the revert is not submitted.
                                effectBox.setOnCheckedChangeListener(null);
                                // !open is the state before the tap. For example, turning the
                                // switch on and being rejected leaves it unchecked again.
                                effectBox.setChecked(!open);
                                effectBox.setOnCheckedChangeListener(effectListener);
                            }
                        }
                    });
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_live_effect);
    }

    @Override
    protected void initViews() {
        showTitleOnly("进场特效");
        effectBox = (CheckBox) findViewById(R.id.cb_effect);
        currentText = (TextView) findViewById(R.id.tv_current);
        ruleText = (TextView) findViewById(R.id.tv_rule);
        goldText = (TextView) findViewById(R.id.tv_gold);
        entryList = (LinearLayout) findViewById(R.id.v_list);
    }

    @Override
    protected void initData() {
        refresh(null);
    }

    @Override
    protected Object loadInBackground() {
        return dataManager.loadLiveEffects();
    }

    /**
     * The data argument is unused; every value comes from fields on dataManager.
     */
    @Override
    protected void bindData(Object data) {
        // The loaded state is set before the listener, so showing it submits nothing.
        effectBox.setOnCheckedChangeListener(null);
        effectBox.setChecked(dataManager.open);
        effectBox.setOnCheckedChangeListener(effectListener);
        ruleText.setText(dataManager.rule);
        // The number is concatenated directly, so a ruleGold of 100 shows as "100金币".
        goldText.setText(dataManager.ruleGold + "金币");
        // Cleared first so that a stale effect name from an earlier bind is not left showing when
        // no entry matches current.
        currentText.setText("");
        // Old rows are removed so that rebinding does not duplicate the list.
        entryList.removeAllViews();
        // entries: kind = id, title = name, subtitle = icon, date = version, status = state, count = time, flags = order
        for (LiveEffectItem entry : dataManager.entries) {
            // If several entries match current, the last one in the loop sets the text.
            if (entry.id == dataManager.current) {
                currentText.setText("当前特效：" + entry.title);
            }
            TextView row = new TextView(this);
            // Status 1 shows the remaining days, for example "title  剩余3天". Any other status shows
            // "已过期".
            row.setText(entry.title + "  " + (entry.status == 1 ? "剩余" + entry.days + "天" : "已过期"));
            entryList.addView(row);
        }
    }
}

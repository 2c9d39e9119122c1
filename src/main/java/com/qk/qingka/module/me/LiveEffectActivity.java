package com.qk.qingka.module.me;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import unnamed.ShowManager;
import unnamed.TimedExecutor;

/**
 * 进场特效开关。开关一改就提交（类型 0），服务端不接受时开关回到原状态。
 */
public class LiveEffectActivity extends MyActivity {
    private ShowManager dataManager = ShowManager.getInstance();
    private CheckBox effectBox;

    private CompoundButton.OnCheckedChangeListener effectListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, final boolean open) {
            showLoadingDialog();
            TimedExecutor.executeTimed(new Runnable() {
                @Override
                public void run() {
                    final boolean ok = dataManager.loadMyId(open, 0);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            if (!ok) {
                                // Reverted without the listener, so the revert is not submitted.
                                effectBox.setOnCheckedChangeListener(null);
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
        effectBox.setOnCheckedChangeListener(effectListener);
    }
}

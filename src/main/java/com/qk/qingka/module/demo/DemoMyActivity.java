/*
 * Shows a screen titled "Demo" from its own layout; it reads no extras and loads no data.
 */
package com.qk.qingka.module.demo;

import android.os.Bundle;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

/**
 * 测试入口（只在测试渠道的“我”页可见）。调用方只打开它，不传参数、不读结果。
 */
public class DemoMyActivity extends MyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_demo_my);
    }

    @Override
    protected void initViews() {
        showTitleOnly("Demo");
    }
}

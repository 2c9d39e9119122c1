package com.qk.qingka.third.qq;

import android.content.Intent;
import android.os.Bundle;

import com.qk.qingka.main.activity.MyActivity;
import com.tencent.tauth.Tencent;

import unnamed.QqShare;
import unnamed.QqShareListener;
import unnamed.ShareCallback;

/**
 * QQ分享中转页：取 QqShare 放入的 type 与 params 调起QQ分享，结果由 QqShareListener 回调并关闭本页。
 */
public class TencentShareActivity extends MyActivity {

    public static ShareCallback shareCallback;

    private QqShareListener shareListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int type = getIntent().getIntExtra("type", 0);
        Bundle params = getIntent().getBundleExtra("params");
        // The callback is handed to the listener once; the static slot is cleared for the next share.
        shareListener = new QqShareListener(type, shareCallback, this);
        shareCallback = null;
        if (params == null) {
            finish();
            return;
        }
        QqShare.getTencent(this).shareToQQ(this, params, shareListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Tencent.onActivityResultData(requestCode, resultCode, data, shareListener);
    }
}

/*
 * Receives WeChat payment callbacks and forwards the outcome to the static payCallback that the
 * payment caller registered. onCreate and onNewIntent pass the intent to the shared WechatApi
 * handler, which calls onResp. onResp reports 1 for success or 0 for any other code and then
 * finishes. onCleanup drops the callback.
 */
package com.qk.qinggan.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.qk.qingka.main.activity.MyActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import unnamed.PayCallback;
import unnamed.LogUtils;
import unnamed.WechatApi;

/**
 * 微信支付回调
 *
 */
public class WXPayEntryActivity extends MyActivity implements IWXAPIEventHandler
{
	public static PayCallback payCallback;
	
	@Override
	protected void onCleanup()
	{
		LogUtils.info(className, "clean");
		
		payCallback = null;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        
        setShowTitleBar(false);
        
        if (WechatApi.wxApi != null)
        {        	
        	WechatApi.wxApi.handleIntent(getIntent(), this);
        }
        else
        {
        	finish();
        }
	}
	
	@Override
    protected void onNewIntent(Intent intent)
	{
        super.onNewIntent(intent);
        LogUtils.info(className, "onNewIntent");
        
        // Replacing the intent makes handleIntent parse the new callback, not the launch intent.
        setIntent(intent);
        
        if (WechatApi.wxApi != null)
        {
        	WechatApi.wxApi.handleIntent(getIntent(), this);
        }
        else
        {
        	finish();
        }
    }
	
    public void onReq(BaseReq baseReq)
    {
    }

	public void onResp(BaseResp baseResp)
	{
		if (baseResp == null)
		{
			return;
		}
		
		// Only type 5 reaches the callback; other response types are only logged.
		int type = baseResp.getType();
		
		LogUtils.info(className, "baseResp type : " + type + " errCode:" + baseResp.errCode);
		
		// 5: pay response
		if (type == 5)
	 	{
			if (payCallback != null)
			{
				// Every non-zero errCode, including user cancel, is reported as 0.
				int message = 0;
				
				if (baseResp.errCode == 0)
				{
					message = 1;
				}
				
				payCallback.onResult(message);
			}
	 	}
        // Finishes on every path, even with no callback or a non-pay response, so the activity
        // never stays open.
        finish();
	}
}

/*
 * Receives WeChat SDK responses and dispatches each one by the static requestType that the caller
 * set before opening WeChat. Callers set requestType, shareToTimeline and optionally
 * pendingCallback first. onResp reads requestType, resets it, and then takes one of two paths: for
 * an authorization response it runs a background login-or-register flow, and for a share response
 * it reports the outcome through toasts, ShareManager calls or the pending callback. The activity
 * finishes itself after handling, except on successful authorization, where the background task
 * finishes it. onCleanup clears the shared static state.
 */
package com.qk.qinggan.wxapi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.qk.qingka.MyApplication;
import com.qk.qingka.main.MainActivity;
import com.qk.qingka.main.activity.MyActivity;
import com.qk.qingka.module.login.RegisterInfoActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import java.io.File;

import org.json.JSONObject;

import unnamed.AppSettings;
import unnamed.HttpClient;
import unnamed.ImageUtils;
import unnamed.AppNavigator;
import unnamed.CourseLoader;
import unnamed.ShareManager;
import unnamed.LiveRoomManager;
import unnamed.AccountManager;
import unnamed.ShareCallback;
import unnamed.LogUtils;
import unnamed.ToastUtils;
import unnamed.WechatApi;
import unnamed.TimedExecutor;

/**
 * 微信回调
 *
 */
public class WXEntryActivity extends MyActivity implements IWXAPIEventHandler
{
	/**
	 * Request code read once per response. Any value with no matching case, including the reset
	 * value 0, just finishes the activity.
	 */
	public static int requestType;
	//分享时
	public static ShareCallback pendingCallback;
	//分享到朋友圈
	public static boolean shareToTimeline;
	
	@Override
	protected void onCleanup()
	{
		// Clears the static state so a later request cannot see this request's callback or request
		// code.
		cancelLoading();
		pendingCallback = null;
		requestType = 0;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        
        setShowTitleBar(false);
        
        // Without the shared API object nothing can parse the callback intent, so the activity
        // closes at once.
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
        // Replacing the intent makes getIntent return this new callback rather than the one that
        // first launched the activity.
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
		LogUtils.info(className, "mReqType:" + requestType + " baseResp:" + baseResp.errCode);
		
		String message;
	    
	    int type = shareToTimeline ? 2 : 1;
	    
		int reqType = requestType;
        // Resetting before dispatch means a duplicate delivery of the same response falls through
        // the switch and only finishes.
        requestType = 0;
		
        switch (reqType)
        {
	        case 1:
	        {
	        	if (baseResp.errCode == 0)
	        	{
	        		// The cast relies on request type 1 being used only for SendAuth requests.
	        		final SendAuth.Resp authResp = (SendAuth.Resp)baseResp;
	        		
	        		showLoadingMessage("正在获取信息...");
	        		
					TimedExecutor.executeTimed(new Runnable(){
						public void run()
						{
							// Exchanges the authorization code for openid, access_token and
							// unionid. If any key is missing, getString throws, and the catch
							// below shows a toast and finishes.
							String result = HttpClient.get("https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + WechatApi.getAppId() + 
									"&secret=" + WechatApi.getAppSecret() + "&code=" + authResp.code + "&grant_type=authorization_code", "", 0);
							
							try
						    {
								JSONObject jObject= new JSONObject(result);
								String openId = jObject.getString("openid");
								String pwd = jObject.getString("access_token");
								String unionid = jObject.getString("unionid");
								
								// Result 1 goes straight to the main screen, 2 starts
								// registration, and any other value only finishes.
								final int loginResult = AccountManager.getInstance().login(1, openId, pwd, unionid);
								
								if (loginResult == 1)
								{
									WXEntryActivity.this.finish();
									MyApplication.removeActivity(WXEntryActivity.this.activity);
									AppNavigator.jumpToActivity(MainActivity.class, false, true);
								}
								else if (loginResult == 2)
								{
									result = HttpClient.get("https://api.weixin.qq.com/sns/userinfo?access_token=" + pwd +"&openid=" + openId, "", 0);
									
									JSONObject jObject2= new JSONObject(result);
									String name = jObject2.getString("nickname");
									String url = jObject2.getString("headimgurl");
									int sex = jObject2.getInt("sex");  
									
									// Automatic registration needs a nickname, an avatar URL and a
									// positive sex value. Otherwise the flow skips to the
									// prefilled form below.
									if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(name) && sex > 0)
									{
										Bitmap head = ImageUtils.loadBitmapFromUrl(url);
										File headF = null;
										File headCropF = null;
										
										if (head != null)
										{
											// A 350 by 350 copy is made, and the full and scaled
											// images are uploaded with types 1 and 2.
											Bitmap headCrop = ImageUtils.scaleBitmap(head, 350.0F, 350.0F);
											headF = ImageUtils.saveBitmapToTempDir("wechat_head", head);
											headCropF = ImageUtils.saveBitmapToTempDir("wechat_head_crop", headCrop);
											
											String url1 = AccountManager.getInstance().uploadHead(headF, 1);
											String url2 = AccountManager.getInstance().uploadHead(headCropF, 2);
											
											// Both uploads must return non-empty URLs. If one is
											// empty, or registration returns false, the temp files
											// are deleted and the user goes on to the manual form.
											if (url1.length() > 0 && url2.length() > 0)
											{
												String birthday = "1997-07-01";
												
												if (AccountManager.getInstance().registerAccount(1, openId, pwd, unionid, null, null, name, url1, url2, birthday, sex))
												{
													MainActivity.isNewUser = true;
													
													WXEntryActivity.this.finish();
													MyApplication.removeActivity(WXEntryActivity.this.activity);
													AppNavigator.jumpToActivity(MainActivity.class, false, true);
													
													// Returning here skips the temp-file deletion and
													// the form fallback.
													return;
												}
											}
											
											try
											{
												if (headF != null)
												{
													headF.delete();
												}
												
												if (headCropF != null)
												{
													headCropF.delete();
												}
											}
											catch (Exception e)
											{
												e.printStackTrace();
											}
										}
									}
									
									// The registration form is prefilled with the fetched data. It
									// is also reached when the avatar download returned null.
									Intent i = new Intent(WXEntryActivity.this, RegisterInfoActivity.class);
									
									i.putExtra("type", 1);
									i.putExtra("account", openId);
									i.putExtra("pwd", pwd);
									i.putExtra("unionid", unionid);
									i.putExtra("name", name);
									i.putExtra("head", url);
									i.putExtra("sex", sex);
									
									WXEntryActivity.this.startActivity(i);
							        
									WXEntryActivity.this.finish();
								}
								else
								{
									WXEntryActivity.this.finish();
								}
						    }
							catch (Exception e)
						    {
								e.printStackTrace();
								
								ToastUtils.show("登陆失败 获取数据错误");
								
								WXEntryActivity.this.finish();
						    }
						}
					});
					
					// the background task finishes the activity when it is done
					return;
	        	}
	        	else
	        	{
	        		// errCode -2 is the user-cancel code; any other non-zero code gets the generic
	        		// failure toast.
	        		message = "授权失败";
	        		
	        		if (baseResp.errCode == -2)
	        		{
	        			message = "已取消授权";
	        		}
            		
            		ToastUtils.show(message);
	        	}
	        	
	        	break;
	        }
	        case 10:
	        {
	        	if (baseResp.errCode == 0)
	        	{	
            		
	        		// Copied into a final local so the anonymous Runnable can capture it.
	        		final int finalType3 = type;
	        		
					TimedExecutor.executeTimed(new Runnable(){
						public void run()
						{
							// Reports the successful share with the course cursor; the
							// fall-through below then delivers the result to the callback.
							ShareManager.getInstance().shareById(3, CourseLoader.getInstance().cursor, finalType3);
						}
					});
	        	}
	        	
	        	// falls through to deliver the share result
	        }
	        // These cases, and case 10 after its report, only forward the result to
	        // pendingCallback.
	        case 2:
	        case 4:
	        case 7:
	        case 11:
	        {
	        	handleShareResult(baseResp);
	        	
	        	break;
	        }
	        // A toast is shown only on success; failures close silently.
	        case 3:
	        {
	        	if (baseResp.errCode == 0)
	        	{
	        		message = "分享成功";
            		
            		ToastUtils.show(message);
	        	}
	        	
	        	break;
	        }
	        case 5:
	        {
	        	if (baseResp.errCode == 0)
	        	{
	        		message = "分享成功";
            		
            		ToastUtils.show(message);
            		
            		final int finalType1 = type;
	        		
					TimedExecutor.executeTimed(new Runnable(){
						public void run()
						{
							ShareManager.getInstance().shareById(1, LiveRoomManager.getInstance().refreshTime, finalType1);
						}
					});
	        	}
	        	
	        	break;
	        }
	        case 6:
	        {
	        	if (baseResp.errCode == 0)
	        	{
            		final int finalType2 = type;
	        		
					TimedExecutor.executeTimed(new Runnable(){
						public void run()
						{
							ShareManager.getInstance().shareById(2, LiveRoomManager.getInstance().syncTime, finalType2);
						}
					});
					
					// The current time is stored only after a successful share.
					AppSettings.setGuideLiveShareTms(System.currentTimeMillis());
	        	}
	        	
	        	break;
	        }
        }
        
        // Reached on every path except successful authorization, whose return above leaves
        // finishing to the background task.
        finish();
	}
	
    /**
     * 分享结果向外抛出
     */
    private void handleShareResult(BaseResp baseResp)
    {
    	// Maps errCode to a result: ERR_OK gives 1, ERR_USER_CANCEL gives 2 with a toast, and
    	// anything else gives 0 with a toast. With no callback registered, no toast is shown.
    	if (pendingCallback != null)
        {
            int result;
            
        	if (baseResp.errCode == BaseResp.ErrCode.ERR_OK)
        	{
        		result = 1;
        	}
            else if (baseResp.errCode  == BaseResp.ErrCode.ERR_USER_CANCEL)
        	{
            	result = 2;
            	ToastUtils.show("取消分享");
        	}
            else
        	{
            	result = 0;
            	ToastUtils.show("分享失败");
        	}
            
            notifyCallback(result);
            
            pendingCallback = null;
        }
    }
    
    /**
     * 分享结果回调
     */
    private void notifyCallback(int result)
    {
        // The null check and clearing make delivery happen at most once per registered callback.
        if (pendingCallback != null)
        {
        	pendingCallback.onShareResult(shareToTimeline ? 2 : 1, result);
            pendingCallback = null;
        }
    }
}

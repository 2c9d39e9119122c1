/*
 * Holds the channel-derived switches that the rest of the app reads, runs the server version check
 * with its update dialog, and drives APK downloads through a progress dialog that is also the
 * download listener. loadChannel fills the channel flags from manifest meta-data, and CrashHandler
 * reads isQkXx from here. isUpdateShowing is set when the update dialog opens and cleared by its
 * buttons or by the listener when a download ends.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.qk.qingka.MyApplication;
import com.qk.qingka.R;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager {

	private static final String logTag = "zp";
	/**
	 * Null until loadChannel runs; loadChannel fills it only while it is empty, so the flags below
	 * are derived once per process.
	 */
	private static String channel;
	public static boolean isQkXx;
	public static boolean isAbcChannel;
	public static boolean isAltPackage;
	public static boolean isUpdateShowing;
	public static boolean isQinggan, isMeiyou, isMeitu, isSpecialChannel;
	public static boolean isTianyiChannel, isHuaweiChannel;
	// Debug output (toasts, data dumps) for the test packages, the same channels as isQkXx.
	public static boolean isDebug;

	public static String getChannel() {
		if(channel == null) {
			loadChannel(MyApplication.appContext);
		}
		return channel == null? "" : channel;
	}

	public static void checkUpdate(final Activity activity) {
		LogUtils.info(logTag, "checkUpdate start");
		// While the update dialog or its download holds the flag, further calls return without a
		// server request.
		if(isUpdateShowing) {
			LogUtils.info(logTag, "checkUpdate showing");
			return;
		}
		TimedExecutor.executeTimed(new Runnable() {
			@Override
			public void run() {
				// The request and JSON parsing run on a TimedExecutor task; only the dialog work
				// is posted to the UI thread.
				String json = ServerApi.checkUpdate();
				if(ApiClient.checkResponse(json, false)) {
					try {
						JSONObject obj = ApiClient.parseDataObject(json);
						// A missing update field, version object, update_url or version_title
						// throws into the JSONException catch; is_force, description and des_align
						// fall back to 0 or empty.
						if(obj.getInt("update") != 1) {
							LogUtils.info(logTag, "checkUpdate version no");
							return;
						}
						JSONObject version = obj.getJSONObject("version");
						final String updateUrl = version.getString("update_url");
						final boolean isForceUpdate = version.optInt("is_force") == 1;
						final String title = version.getString("version_title");
						final String description = version.optString("description");
						final int desAlign = version.optInt("des_align");
						LogUtils.info(logTag, "checkUpdate version " + version + " " + title + " " + description);
						if(!AppNavigator.hasMainActivity()) return;
						activity.runOnUiThread(new Runnable() {
							public void run() {
								final Dialog dialog = new Dialog(activity, R.style.DialogTheme);
								dialog.getWindow().setContentView(R.layout.dialog_update);
								// Not cancelable, so the dialog closes only through its buttons;
								// with a forced update the left button is removed, leaving only
								// the download path.
								dialog.setCancelable(false);
								((TextView) dialog.findViewById(R.id.tv_title)).setText(title);
								TextView tv_des = (TextView) dialog.findViewById(R.id.tv_des);
								if(desAlign == 1) tv_des.setGravity(Gravity.CENTER_HORIZONTAL);
								tv_des.setText(description);
								View v_left = dialog.findViewById(R.id.v_left);
								if(isForceUpdate) v_left.setVisibility(View.GONE);
								else v_left.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										isUpdateShowing = false;
										dialog.cancel();
									}
								});
								dialog.findViewById(R.id.v_right).setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										// Takes the text from the last slash, inclusive, up to the
										// last dot: …/dl/app.apk gives /app. The last path segment
										// must contain a dot, or the start index passes the end
										// and substring throws.
										String fileName = updateUrl.substring(updateUrl.lastIndexOf("/"), updateUrl.lastIndexOf("."));
										// Installing is tried only when the file is already
										// present; if installApk returns false, the code falls
										// through to downloading it again.
										if(ApkDownloader.isApkDownloaded(fileName) && ApkDownloader.installApk(activity, fileName)) {
											isUpdateShowing = false;
										} else {
											final DownloadProgressDialog progressDialog = new DownloadProgressDialog(activity);
											progressDialog.setCancelable(false);
											progressDialog.setTitle("正在下载最新安装包");
											progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
											progressDialog.setMax(100);
											progressDialog.setProgress(0);
											// The background button only closes the progress
											// dialog; nothing here stops the download task, and
											// forced updates get no such button.
											if(!isForceUpdate)
												progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "后台下载",
													new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int which) {
															dialog.cancel();
														}
													});
											TimedExecutor.executeTimed(new Runnable() {
												@Override
												public void run() {
													ApkDownloader.downloadApk(activity, progressDialog, updateUrl, fileName, true, 2);
												}
											});
										}
										dialog.cancel();
									}
								});
								isUpdateShowing = true;
								dialog.show();
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * ApkDownloader reports through onProgress; the maximum of 100 that callers set is replaced by
	 * the real total on the first report.
	 */
	public static class DownloadProgressDialog extends ProgressDialog implements DownloadListener {

		private Activity activity;
		public DownloadProgressDialog(Activity context) {
			super(context);
			activity = context;
		}

		private void updateProgress(int completedSize, int totalSize) {
			setProgress(completedSize);
			setMax(totalSize);
			setProgressNumberFormat(ApkDownloader.formatSize(completedSize, totalSize));
		}

		@Override
		public void onProgress(int state, String fileName, int completedSize, int totalSize) {
			// Clamps overshoot so the shown count never passes the total: 1200 of 1000 is shown as
			// 1000.
			if(completedSize > totalSize) completedSize = totalSize;
			// state: 0 started, 1 progress, 2 finished, -1 failed
			switch(state) {
				case 0:
					try {
						updateProgress(completedSize, totalSize);
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								show();
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						isUpdateShowing = false;
					}
					break;

				case 1:
					try {
						updateProgress(completedSize, totalSize);
					} catch (Exception e) {
						e.printStackTrace();
						isUpdateShowing = false;
					}
					break;

				case 2:
					try {
						ToastUtils.show("下载成功");
						cancel();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// The finally block clears the flag even if the toast or cancel throws;
						// states other than 0, 1, 2 and -1 leave the flag untouched.
						isUpdateShowing = false;
					}
					break;

				case -1:
					try {
						ToastUtils.show("下载失败");
						cancel();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						isUpdateShowing = false;
					}
					break;
			}
		}
	}
	
	/**
	 * Test-build chooser: both buttons follow the same path, differing only in the page fetched,
	 * the dialog title and the saved file name. With wifiOnly, a button does nothing unless WiFi
	 * is connected.
	 */
	public static void showDownloadDialog(final Activity activity, final boolean wifiOnly) {
		new PromptDialog(activity, true, "当前版本信息", 
				"发布时间: " + DateUtils.formatDateTime(Long.parseLong("1534332366478")) +
				" \n安装时间: " + DateUtils.formatDateTime(DeviceInfo.lastUpdateTime) + " \n\n请选择要更新的版本",
				"qk_xx最新", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(wifiOnly) {
							if(!SystemUtils.isWifiConnected(activity)) {
								ToastUtils.show("请使用WiFi更新");
								return;
							}
						}
						final DownloadProgressDialog progressDialog = new DownloadProgressDialog(activity);
						progressDialog.setCancelable(false);
						progressDialog.setTitle("正在下载线下最新测试包");
						progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						progressDialog.setMax(100);
						progressDialog.setProgress(0);
						TimedExecutor.executeTimed(new Runnable() {
							@Override
							public void run() {
								// The page's response body is used as the APK URL; an empty body
								// starts no download and shows the WiFi hint only when WiFi is
								// off.
								String url = HttpClient.get((wifiOnly ? ServerSettings.pageUrl("http://203.0.113.20/plug/down.html") :
									ServerSettings.pageUrl("https://dev-app.updates.example:31001/wdata/netdown.html")), null, 0);
								LogUtils.info(logTag, "download url:" + url);
								if(TextUtils.isEmpty(url)) {
									if(!SystemUtils.isWifiConnected(activity)) {
										ToastUtils.show("请使用WiFi更新");
									}
								} else {
									ApkDownloader.downloadApk(activity, progressDialog, url, "QingKa_qk_xx", true, 0);
								}
							}
						});
					}
				}, "ABC最新", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(wifiOnly) {
							if(!SystemUtils.isWifiConnected(activity)) {
								ToastUtils.show("请使用WiFi更新");
								return;
							}
						}
						final DownloadProgressDialog progressDialog = new DownloadProgressDialog(activity);
						progressDialog.setCancelable(false);
						progressDialog.setTitle("正在下载线上最新测试包");
						progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						progressDialog.setMax(100);
						progressDialog.setProgress(0);
						TimedExecutor.executeTimed(new Runnable() {
							@Override
							public void run() {
								String url = HttpClient.get((wifiOnly ? ServerSettings.pageUrl("http://203.0.113.20/plug/abcdown.html") :
									ServerSettings.pageUrl("https://dev-app.updates.example:31001/wdata/netabcdown.html")), null, 0);
								LogUtils.info(logTag, "download url:" + url);
								if(TextUtils.isEmpty(url)) {
									if(!SystemUtils.isWifiConnected(activity)) {
										ToastUtils.show("请使用WiFi更新");
									}
								} else {
									ApkDownloader.downloadApk(activity, progressDialog, url, "QingKa_ABC", true, 0);
								}
							}
						});
					}
				}, true).show();
	}

	/**
	 * Runs its body only while channel is empty, and the body always leaves it non-empty,
	 * defaulting to guanfang, so later calls do nothing. Example: a channel ending in qk_xx sets
	 * isQkXx and isDebug but not isAbcChannel, while one ending in ABC sets all three.
	 */
	public static void loadChannel(Context context) {
		if(TextUtils.isEmpty(channel)) {
			channel = SystemUtils.getMetaDataValue(context, "UMENG_CHANNEL");
			LogUtils.info(logTag, "友盟渠道号:" + channel);

			if(TextUtils.isEmpty(channel)) channel = "guanfang";

			isQkXx = channel.endsWith("qk_xx") || channel.endsWith("ABC");
			isAbcChannel = channel.endsWith("ABC");
			isDebug = isQkXx;
			// For the test channels and three named store channels, ChannelSetup runs only while
			// the AppSettings submit flag is unset, and the flag is set right after.
			if(isQkXx || channel.equals("oppo") || channel.equals("vivo") || channel.equals("meizu")) {
				if(!AppSettings.isSubmitMobile()) {
					ChannelSetup.run(context);
					AppSettings.setSubmitMobile();
				}
			}

			isAltPackage = !"com.qk.qinggan".equals("com.qk.qingka");
			if(channel.startsWith("qinggan")) isQinggan = true;
			else if(channel.startsWith("meiyou")) isMeiyou = true;
			else if(channel.startsWith("meitu")) isMeitu = true;
			if(isQinggan || isMeiyou || isMeitu) isSpecialChannel = true;
			isTianyiChannel = channel.startsWith("tianyi");
			isHuaweiChannel = channel.startsWith("huawei");
		}
	}

	/**
	 * Cached values map 1 to on and 2 to off; anything else, such as 0, gives the default.
	 */
	private static boolean readSwitch(String key, boolean defaultValue) {
		switch(AppSettings.getSwitch(key)) {
			case 1:
				return true;
			case 2:
				return false;
		}
		return defaultValue;
	}
	public static void loadPointsShop() {
		pointsShopEnabled = readSwitch("POINTS_SHOP", false);
		TimedExecutor.executeTimed(new Runnable() {
			@Override
			public void run() {
				String json = ServerApi.getSwitchConfig();
				if(ApiClient.checkResponse(json, false)) {
					JSONObject object = ApiClient.parseDataObject(json);

					// A missing item_shop reads as 0, which is stored as it is and then maps to
					// the default false.
					pointsShopEnabled = writeSwitch("POINTS_SHOP", object.optInt("item_shop"), false);
				}
			}
		});
	}
	private static boolean writeSwitch(String key, int value, boolean defaultValue) {
		AppSettings.setSwitch(key, value);
		switch(value) {
			case 1:
				return true;
			case 2:
				return false;
		}
		return defaultValue;
	}

	public static boolean pointsShopEnabled;
}

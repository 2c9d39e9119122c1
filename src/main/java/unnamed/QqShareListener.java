/*
 * Turns the QQ SDK's cancel, complete and error events into toasts and a ShareCallback report,
 * then finishes the hosting activity if one was given. The report goes out at most once. shareType
 * decides what completion does: some types report success, while others start follow-up work
 * through ShareManager or only show a toast.
 */
package unnamed;

import android.app.Activity;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class QqShareListener implements IUiListener {
    private final String TAG = QqShareListener.class.getSimpleName();
    private int shareType;
    private ShareCallback callback;
    private Activity activity;

    public QqShareListener(int shareType, ShareCallback callback, Activity activity) {
        this.shareType = shareType;
        this.callback = callback;
        this.activity = activity;
    }

    /**
     * Always reports with first argument 4 and then clears the callback, so each listener reports
     * at most once and later events only toast.
     */
    private void notifyCallback(int status) {
        if (this.callback != null) {
            this.callback.onShareResult(4, status);
            this.callback = null;
        }
    }

    @Override
    public void onCancel() {
        LogUtils.info(this.TAG, "onCancel");
        ToastUtils.show("取消分享");
        // A cancel reports status 2.
        notifyCallback(2);
        if (this.activity != null) {
            this.activity.finish();
        }
    }

    @Override
    public void onComplete(Object response) {
        LogUtils.info(this.TAG, "onComplete");
        // Types 2 and 4 report success as 1; types 5 and 6 and the default case never call
        // notifyCallback, so their callback hears nothing on completion.
        switch (this.shareType) {
            case 2:
                notifyCallback(1);
                break;
            case 4:
                notifyCallback(1);
                break;
            case 5:
                ToastUtils.show("分享成功");
                // Type 5 toasts and then, through TimedExecutor, calls ShareManager.shareById with
                // 1 and LiveRoomManager's refreshTime. Type 6 does the same with 2 and syncTime,
                // shows no toast, and stores the current time through
                // AppSettings.setGuideLiveShareTms.
                TimedExecutor.executeTimed(new Runnable() {
                    @Override
                    public void run() {
                        ShareManager.getInstance().shareById(1,
                                LiveRoomManager.getInstance().refreshTime, 4);
                    }
                });
                break;
            case 6:
                TimedExecutor.executeTimed(new Runnable() {
                    @Override
                    public void run() {
                        ShareManager.getInstance().shareById(2,
                                LiveRoomManager.getInstance().syncTime, 4);
                    }
                });
                AppSettings.setGuideLiveShareTms(System.currentTimeMillis());
                break;
            default:
                ToastUtils.show("分享成功");
                break;
        }
        if (this.activity != null) {
            this.activity.finish();
        }
    }

    @Override
    public void onError(UiError e) {
        LogUtils.info(this.TAG, "onError");
        String msg = "分享失败";
        // The SDK's errorDetail is appended when an error object is supplied; every error reports
        // status 0.
        if (e != null) {
            msg = msg + " " + e.errorDetail;
        }
        ToastUtils.show(msg);
        notifyCallback(0);
        if (this.activity != null) {
            this.activity.finish();
        }
    }

}

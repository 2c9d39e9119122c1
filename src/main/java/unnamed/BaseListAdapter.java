/*
 * Adapter base that forwards progress and message calls to its MyActivity. mActivity is never
 * assigned here, so subclasses must set it or every call does nothing.
 */
package unnamed;

import android.widget.BaseAdapter;

import com.qk.qingka.main.activity.MyActivity;

public abstract class BaseListAdapter extends BaseAdapter {
    protected final String mTag = this.getClass().getSimpleName();

    protected MyActivity mActivity;

    public void showProgress() {
        if (mActivity != null) mActivity.showLoadingDialog();
    }

    public void dismissProgress() {
        if (mActivity != null) mActivity.hideLoading();
    }

    public void showToast(String message) {
        if (mActivity != null) mActivity.showLoadingMessage(message);
    }

    public void cancelProgress() {
        if (mActivity != null) mActivity.cancelLoading();
    }
}

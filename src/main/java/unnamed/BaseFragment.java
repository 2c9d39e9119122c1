/*
 * Base fragment that builds its root view once through initView and returns that same view from
 * onCreateView. It also runs a background-load cycle that drives the loading area under
 * R.id.in_loading. loadData shows the spinner and calls loadInBackground through TimedExecutor,
 * then posts the result through mHandler. From there it goes to showEmpty, to showData plus
 * setLoadingVisible, or to the network-error retry view. mHandler also serves dismissProgress and
 * is cleared in onDestroy, so pending results and delayed dialog cancels are dropped. onVisible
 * and onInvisible run the lazy hooks only after initView has finished.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

public class BaseFragment extends Fragment implements TitleBarListener {

    /**
     * Serves as both the log tag and the page name reported to PageTracker.
     */
    protected final String mTag = this.getClass().getSimpleName();
    protected MyActivity mActivity;
    protected LayoutInflater mInflater;
    protected ProgressDialog mProgressDialog;
    protected View mRootView;
    private boolean mInitialized;
    private long mLoadStartTime;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment.
     * dismissProgress compares against that looper, and exceptions from handleMessage2 are printed
     * instead of propagating.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                handleMessage2(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mRootView must already exist from initView, because it is dereferenced here. Detaching
        // it from its old parent lets the same view be returned again when the fragment's view is
        // recreated, though removeAllViewsInLayout clears every child of that parent.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) parent.removeAllViewsInLayout();
        return mRootView;
    }

    /**
     * Subclass hook for messages sent to mHandler; the default ignores them.
     */
    protected void handleMessage2(Message msg) {
    }

    protected void showEmpty(View vRoot, int iconResId, String emptyContent) {
        ViewStateHelper.showEmpty(findLoadingView(vRoot), iconResId, emptyContent);
    }

    protected void showData(View view, Object obj) {
        onDataLoaded(obj);
    }

    /**
     * A null vRoot falls back to the fragment's root view, so callers may pass null for the
     * default loading area.
     */
    private View findLoadingView(View vRoot) {
        return (vRoot == null ? mRootView : vRoot).findViewById(R.id.in_loading);
    }

    protected void setLoadingVisible(View vRoot, boolean withAnimation) {
        ViewStateHelper.hideLoading(findLoadingView(vRoot), withAnimation);
    }

    /**
     * Must be called on the handler's thread, since showLoading touches views directly before the
     * background work starts.
     */
    protected void loadData(final View vRoot, final boolean withAnimation, final int iconResId, final String emptyContent) {
        showLoading(vRoot);

        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                Object data = null;
                try {
                    data = loadInBackground();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Nothing is delivered when the fragment is detached or the activity is null or finishing.
                if (isDetached() || mActivity == null || mActivity.isFinishing()) return;
                final Object dataCopy = data;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (dataCopy != null) {
                                // Only DataResult values are checked for emptiness and have their
                                // loading view hidden; other non-null data goes to showData with
                                // the loading view left as it is.
                                if (dataCopy instanceof DataResult) {
                                    if (((DataResult) dataCopy).shouldShowEmpty()) {
                                        showEmpty(vRoot, iconResId, emptyContent);
                                        return;
                                    }
                                    showData(vRoot, dataCopy);
                                    setLoadingVisible(vRoot, withAnimation);
                                } else {
                                    showData(vRoot, dataCopy);
                                }
                            } else {
                                // A null result turns the loading area into a tappable
                                // network-error view that repeats this load with the same root,
                                // icon and text, but without animation.
                                setRetryListener(vRoot, iconResId, emptyContent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

    }

    /**
     * Runs off the UI thread; a null result shows the network error view.
     */
    protected Object loadInBackground() {
        // Because the default returns null, a subclass that calls loadData without overriding this
        // always ends on the network-error view.
        return null;
    }

    /**
     * initView calls initViews, initData and initListeners in that order, each exactly once.
     */
    protected void initViews() {}

    protected void initData() {}

    protected void initListeners() {}

    /**
     * The dialog is created once and reused. The start time recorded here lets dismissProgress
     * keep it up for at least 500 ms, and getActivity must be non-null when this is called.
     */
    public void showProgress(final String title, final String message, final boolean cancelable) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mProgressDialog == null)
                        mProgressDialog = new ProgressDialog(getActivity());
                    mProgressDialog.setTitle(title);
                    // A null or empty message falls back to a fixed default text.
                    mProgressDialog.setMessage(TextUtils.isEmpty(message) ? "加载中..." : message);
                    mProgressDialog.setCancelable(cancelable);
                    mLoadStartTime = System.currentTimeMillis();
                    mProgressDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    public void dismissProgress() {
        // Calls from any other thread are re-posted to the handler's looper, so the dialog is only
        // touched there.
        if (Looper.myLooper() != mHandler.getLooper()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    dismissProgress();
                }
            });
            return;
        }
        // A positive start time marks a dialog shown and not yet dismissed, and resetting it to 0
        // turns a second dismiss into a no-op. Example: shown at t=1000 and dismissed at t=1200
        // gives cost 200, so the cancel is delayed 300 ms. Dismissed at t=1700, the cost is 700
        // and the dialog cancels at once.
        if (mProgressDialog != null && mLoadStartTime > 0) {
            long cost = System.currentTimeMillis() - mLoadStartTime;
            mLoadStartTime = 0;
            try {
                if (cost < 500) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mProgressDialog.cancel();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 500 - cost);
                } else {
                    mProgressDialog.cancel();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Cancels at once, skips the 500 ms minimum, and leaves mLoadStartTime untouched.
     */
    public void cancelProgress() {
        if (mProgressDialog != null) {
            try {
                mProgressDialog.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void onDestroyData() {
    }

    // 懒加载及卸载逻辑
    public void onVisible() {
        // Before initView completes, visibility changes do nothing; initView itself calls
        // onLazyLoad once at the end.
        if (mInitialized) onLazyLoad();
    }

    public void onLazyLoad() {
    }

    public void onInvisible() {
        if (mInitialized) onLazyUnload();
    }

    public void onLazyUnload() {
    }

    /**
     * Until initView stores mActivity, this falls back to casting the host activity.
     */
    public MyActivity getMyActivity() {
        if (mActivity == null) return (MyActivity) getActivity();
        return mActivity;
    }

    protected void reloadData(View vRoot) {
        loadData(vRoot, false, 0, null);
    }

    /**
     * The retry runs only when SystemUtils.checkNetwork returns true, and it keeps the same icon
     * and text for a later empty view.
     */
    public void setRetryListener(final View view, final int iconResId, final String emptyContent) {
        ViewStateHelper.showNetError(findLoadingView(view), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemUtils.checkNetwork(mActivity, true))
                    loadData(view, false, iconResId, emptyContent);
            }
        });
    }

    @Override
    public void onBack(boolean isGestureBack) {
        // By default, back from the title bar finishes the host activity.
        getActivity().finish();
    }

    @Override
    public void onClickTopRight(View v) {}

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reports to ActiveTracker and to PageTracker, using the class's simple name
        // as the page name.
        ActiveTracker.getInstance().reportActive(false);
        PageTracker.onResume(mTag);
    }

    @Override
    public void onPause() {
        super.onPause();
        PageTracker.onPause(mTag);
    }

    @Override
    public void onDestroy() {
        // Dropping every queued callback keeps pending load results and delayed dialog cancels
        // from reaching a destroyed fragment. After that the dialog is cancelled and subclasses
        // release their data in onDestroyData.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        cancelProgress();
        onDestroyData();
        super.onDestroy();
    }

    protected void initView(int layoutResId) {
        // Runs at most once per instance. The flag is set only after the init hooks return, so an
        // exception in them leaves it false and a later call tries again.
        if (mInitialized) return;
        mActivity = (MyActivity) getActivity();
        mInflater = mActivity.getLayoutInflater();
        // Passing the activity's framelayout as parent with attachToRoot false gives the root that
        // container's layout params without adding it there.
        mRootView = mInflater.inflate(layoutResId, (ViewGroup) mActivity.findViewById(R.id.framelayout), false);
        initViews();
        initData();

        initListeners();
        mInitialized = true;
        onLazyLoad();
    }

    protected void setTitleBar(String backContent, String title, Object rightTopContent) {
        // The title bar is looked up under R.id.v_title in the root view, and setupTitleBar
        // handles the case where it is missing.
        ViewStateHelper.setupTitleBar(mRootView.findViewById(R.id.v_title), this, backContent, title, rightTopContent);
    }

    protected void showLoading(View vRoot) {
        ViewStateHelper.showLoading(findLoadingView(vRoot));
    }

    protected void hideLoading(View vRoot) {
        // Hides the loading area at once, with no fade.
        setLoadingVisible(vRoot, false);
    }

    protected void startActivity(Class<?> cls) {
        startActivity(new Intent(getActivity(), cls));
    }

    /**
     * Unlike setRetryListener, the retry goes through reloadData, so a subclass that overrides
     * reloadData decides what the tap does.
     */
    protected void setReloadListener(final View vRoot) {
        ViewStateHelper.showNetError(findLoadingView(vRoot), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemUtils.checkNetwork(getActivity(), true))
                    reloadData(vRoot);
            }
        });
    }

    protected void onDataLoaded(Object data) {
    }

}

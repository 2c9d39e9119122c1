/*
 * Runs one background load for an activity, optionally showing a loading message while it runs,
 * and every constructor starts it at once. After loadInBackground, the worker thread closes the
 * indicator with hideLoading or cancelLoading. On the UI thread the result then goes to
 * onDataLoaded or onEmpty, onError runs on an exception, and onFinished comes last. The view
 * passed to every callback is always null, because no constructor supplies one.
 */
package unnamed;

import android.view.View;

import com.qk.qingka.main.activity.MyActivity;

public abstract class BaseLoadTask {

    /**
     * The constructors default showLoading to true, title to null and hideLoading to true. Only
     * the activity-title-hideLoading form can pick cancelLoading.
     */
    public BaseLoadTask(final MyActivity activity) {
        loadData(activity, true, null, null, true);
    }

    public BaseLoadTask(final MyActivity activity, final String title) {
        loadData(activity, true, null, title, true);
    }

    public BaseLoadTask(final MyActivity activity, final String title, final boolean hideLoading) {
        loadData(activity, true, null, title, hideLoading);
    }

    public BaseLoadTask(final MyActivity activity, final boolean showLoading) {
        loadData(activity, showLoading, null, null, true);
    }

    public BaseLoadTask(final MyActivity activity, final boolean showLoading, final String title) {
        loadData(activity, showLoading, null, title, true);
    }

    /**
     * Synchronized on the task and called from the worker thread: true calls hideLoading, false
     * calls cancelLoading, and any failure is only printed.
     */
    private synchronized void toggleLoading(MyActivity activity, boolean hideLoading) {
        try {
            if (hideLoading) {
                activity.hideLoading();
            } else {
                activity.cancelLoading();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadData(final MyActivity activity, final boolean showLoading, final View view, final String title, final boolean hideLoading) {
        // Shown on the calling thread before the work starts, so the activity must be non-null
        // here even though the worker checks it for null later.
        if (showLoading) activity.showLoadingMessage(title);

        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                Object data = null;
                try {
                    data = loadInBackground();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A finishing or missing activity gets neither the indicator-closing step nor any
                // callback.
                if (activity == null || activity.isFinishing()) return;
                if (showLoading) toggleLoading(activity, hideLoading);
                final Object dataCopy = data;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Recorded before the callbacks run, so onError can tell whether the
                        // failure came from onDataLoaded (true) or onEmpty (false).
                        boolean hasData = dataCopy != null;
                        try {
                            if (hasData) {
                                onDataLoaded(view, dataCopy);
                            } else {
                                onEmpty(view);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            try {
                                onError(view, hasData, e.getMessage());
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }
                        // Outside the try, so it follows either path, including after onError.
                        onFinished(view);
                    }
                });
            }
        });
    }

    protected abstract Object loadInBackground();

    protected void onEmpty(View view) {
    }

    protected abstract void onDataLoaded(View view, Object data);

    protected void onError(View view, boolean hasData, String message) {
    }

    protected void onFinished(View view) {
    }
}

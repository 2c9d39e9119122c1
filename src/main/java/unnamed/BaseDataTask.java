/*
 * Loads one object in the background for an activity screen and sends the outcome to that screen's
 * loading area. Creating the task is enough to start the load. A null result shows the retry view,
 * and a DataResult flagged empty shows the error view. Any other result goes through showData to
 * onDataLoaded, and only DataResult values then hide the loading view through setLoading.
 */
package unnamed;

import android.view.View;

import com.qk.qingka.main.activity.MyActivity;

public abstract class BaseDataTask {

    public BaseDataTask(MyActivity activity, View view) {
        // Passes no animation, icon id 0 and null text on to the empty and retry views.
        loadData(activity, view, false, 0, null);
    }


    private void loadData(final MyActivity activity, final View view, final boolean withAnimation, final int iconResId, final String emptyContent) {
        activity.showLoading(view);
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                Object data = null;
                try {
                    data = loadInBackground();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Checked on the worker thread before anything is posted, so a screen that closed
                // during the load gets no callbacks at all.
                if (activity == null || activity.isFinishing()) return;
                final Object dataCopy = data;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (dataCopy != null) {
                                // Only DataResult values get the empty check and the setLoading
                                // step, so for other objects the loading view stays unless
                                // onDataLoaded changes it.
                                if (dataCopy instanceof DataResult) {
                                    if (((DataResult) dataCopy).shouldShowEmpty()) {
                                        activity.showError(view, iconResId, emptyContent);
                                        return;
                                    }
                                    showData(view, dataCopy);
                                    activity.setLoading(view, withAnimation);
                                } else {
                                    showData(view, dataCopy);
                                }
                            } else {
                                activity.showRetry(view, iconResId, emptyContent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            try {
                                activity.finish();
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }

                    }
                });
            }
        });
    }

    /**
     * Runs off the UI thread; a null result shows the retry view.
     */
    public abstract Object loadInBackground();

    protected void showData(View view, Object data) {
        onDataLoaded(data);
    }

    public abstract void onDataLoaded(Object data);

}

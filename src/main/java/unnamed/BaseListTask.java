/*
 * Loads one object for an XListView in the background, and the constructor starts it. On the UI
 * thread, non-null data goes to onDataLoaded and null to onEmpty, then the list's stopLoading
 * runs, and onFinished runs last. If a callback throws, onError receives whether data existed and
 * the exception message, and stopLoading is tried again.
 */
package unnamed;

import com.qk.qingka.main.activity.MyActivity;
import com.qk.qingka.view.xlist.XListView;

public abstract class BaseListTask {

    public BaseListTask(final MyActivity activity, final XListView listView, final boolean isRefresh) {
        loadData(activity, listView, isRefresh);
    }

    private void loadData(final MyActivity activity, final XListView listView, final boolean isRefresh) {
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                Object data = null;
                try {
                    data = loadInBackground();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // isRefresh only chooses between AppNavigator.runWithDelay and runWithShortDelay,
                // both given the current runnable, and this happens before the finishing check.
                if (isRefresh) {
                    AppNavigator.runWithDelay(this);
                } else {
                    AppNavigator.runWithShortDelay(this);
                }
                // A finishing or missing activity gets no callbacks, not even onFinished.
                if (activity == null || activity.isFinishing()) return;
                final Object dataCopy = data;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean hasData = dataCopy != null;
                        try {
                            if (hasData) {
                                onDataLoaded(dataCopy);
                            } else {
                                onEmpty();
                            }
                            // Skipped when onDataLoaded or onEmpty throws, which is why the catch
                            // block calls it again after onError.
                            listView.stopLoading();
                        } catch (Exception e) {
                            e.printStackTrace();
                            try {
                                onError(hasData, e.getMessage());
                                listView.stopLoading();
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }
                        // Sits outside the try, so it runs whether the callbacks returned normally
                        // or threw an Exception.
                        onFinished();
                    }
                });
            }
        });
    }

    protected abstract Object loadInBackground();

    protected void onError(boolean hasData, String message) {
    }

    protected void onEmpty() {
    }

    protected void onFinished() {
    }

    protected abstract void onDataLoaded(Object dataResult);

}

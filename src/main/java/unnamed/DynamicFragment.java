/*
 * Shows a feed of dynamic entries in a pull-to-refresh list, backed by DynamicRepository. On
 * startup it displays the locally stored page and refreshes it when stale, or runs a full reload
 * if there is none. Fetches go through TimedExecutor, and their results are applied in Runnables
 * posted to mHandler. The page field is the shared state: callers replace it before onDataLoaded
 * reads it, and load-more appends to its items. The loading flag keeps refreshIfStale from
 * starting a refresh while a fetch is pending.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.qk.qingka.R;
import com.qk.qingka.main.MainActivity;
import com.qk.qingka.view.xlist.XListView;

import java.util.List;

public class DynamicFragment extends BaseFragment implements OnFinishListener {

    private XListView listView;
    private DynamicAdapter adapter;
    private DynamicPage page;
    /**
     * Shared singleton, so the page stored by fetchLatestPage is the one that loadLocalPage later
     * reads.
     */
    private DynamicRepository repository = DynamicRepository.getInstance();
    /**
     * Set only after a non-empty load; refreshIfStale compares against it using a 10-second
     * window.
     */
    private long lastRefreshTime;
    /**
     * True until the guide dialog has been shown once; the setting is persisted through
     * AppSettings.
     */
    private boolean showGuide;
    /**
     * True from the start of a refresh or reload until its posted result has been handled.
     */
    private boolean loading;

    /**
     * Refreshes when the red-point flag is set, or when the list is scrolled near the top and the
     * last load is over 10 000 ms old. For example, at position 0 a load 12 s ago triggers a
     * refresh, while one 8 s ago does not unless the flag is set.
     */
    private synchronized void refreshIfStale() {
        if (loading) {
            return;
        }
        if (UserSettings.isDynamicRedPoint()
                || (listView.getFirstVisiblePosition() <= 1 && System.currentTimeMillis() - lastRefreshTime > 1000 * 10)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listView.startRefresh();
                }
            });
        }
    }

    /**
     * Ignores its argument and reads page, so callers must assign page first. The empty branch
     * leaves lastRefreshTime and the red-point flag unchanged.
     */
    @Override
    protected void onDataLoaded(Object data) {
        if (page.items == null || page.items.size() == 0) {
            adapter.setItems(null);
            adapter.notifyDataSetChanged();
            showEmpty(mRootView, R.drawable.ic_dynamic_no, "快去关注主播看看他们的动态吧");
        } else {
            adapter.setItems(page.items);
            adapter.notifyDataSetChanged();
            // Load-more is enabled only when more than five entries are present.
            listView.setPullLoadEnable(page.items.size() > 5);

            if (page.items.size() > 0) {
                // The newest entry's tms is stored, and the red point is cleared for tab index 1.
                UserSettings.setDynamicTms(page.items.get(0).tms);
            }
            UserSettings.setDynamicRedPoint(false);
            MainActivity.refreshRedPoint(1);

            // The guide is shown only while the fragment is visible and only once; otherwise it
            // waits for a later load.
            if (showGuide && isVisible()) {
                showGuide = false;
                AppSettings.setGuideDynamic();

                final Dialog dialog = new Dialog(mActivity, R.style.DialogTheme);
                Window guideWindow = dialog.getWindow();
                guideWindow.setContentView(R.layout.dialog_dynamic_guide);
                guideWindow.setDimAmount(0.0F);
                guideWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                dialog.findViewById(R.id.v_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.cancel();
                    }
                });
                dialog.show();
            }

            hideLoading(mRootView);
            lastRefreshTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void initData() {
        setTitleBar(null, "动态", null);

        listView = (XListView) mRootView.findViewById(R.id.xlistview);
        // Refresh is available at once; load-more stays off until onDataLoaded enables it.
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        adapter = new DynamicAdapter(mActivity);
        listView.setAdapter(adapter);
        listView.setXListViewListener(new XListView.OnXListViewListener() {

            @Override
            public void onLoadMore() {
                TimedExecutor.executeTimed(new Runnable() {

                    @Override
                    public void run() {
                        // Uses the last entry's tms as the cursor for older entries, then appends
                        // them to page.items in place.
                        List<DynamicItem> itemList = repository.loadCachedList(page.items.get(page.items.size() - 1).tms);
                        AppNavigator.runWithDelay(this);
                        // A null result only stops the loading indicator; an empty result also
                        // shows a message and disables load-more.
                        if (itemList != null) {
                            final List<DynamicItem> list = itemList;
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    if (list.size() > 0) {
                                        page.items.addAll(list);
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        ToastUtils.show("无更多内容");
                                        listView.setPullLoadEnable(false);
                                    }
                                    listView.stopLoading();
                                }
                            });
                        } else {
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    listView.stopLoading();
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void onRefresh() {
                // Set before the fetch, so refreshIfStale stays idle until the posted Runnable
                // clears it.
                loading = true;
                TimedExecutor.executeTimed(new Runnable() {

                    @Override
                    public void run() {
                        final DynamicPage latest = repository.fetchLatestPage();
                        AppNavigator.runWithDelay(this);
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                // A failed fetch keeps the current page and only stops the
                                // indicator.
                                if (latest != null) {
                                    page = latest;
                                    onDataLoaded(latest);
                                }
                                listView.stopLoading();
                                loading = false;
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    protected void initListeners() {
        // Relies on the adapter created in initData. A stored page is shown immediately and then
        // checked for staleness; a missing or empty page triggers a full reload.
        showGuide = !AppSettings.isGuideDynamic();
        page = repository.loadLocalPage();
        if (page == null || page.items.size() <= 0) {
            reloadData(null);
        } else {
            adapter.setItems(page.items);
            adapter.notifyDataSetChanged();
            refreshIfStale();
        }
        // Registers this fragment at tab index 1, matching the index passed to refreshRedPoint.
        MainActivity.tabFragments[1] = this;
    }

    @Override
    protected void reloadData(final View view) {
        // On failure the loading view is swapped for a reload listener on the same view; loading
        // is cleared in both cases.
        loading = true;
        showLoading(view);
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                final DynamicPage latest = repository.fetchLatestPage();
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (latest != null) {
                            page = latest;
                            onDataLoaded(latest);
                        } else {
                            setReloadListener(view);
                        }
                        loading = false;
                    }
                });
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.fragment_dynamic);
    }

    @Override
    public void onFinish() {
        // Scrolls the list back to the top.
        ProfileViewHelper.scrollListToTop(listView);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshIfStale();
    }
}

/*
 * Shows a ranked program list in a pull-to-refresh XListView with load-more switched off, fed from
 * the RankRepository singleton. initListeners fills the adapter if loadHourRank reports success. A
 * pull refresh calls loadProgramList inside TimedExecutor.executeTimed and posts the adapter
 * update through mHandler. onLazyLoad refreshes only when no refresh is running and the last one
 * is old enough.
 */
package unnamed;

import android.os.Bundle;

import com.qk.qingka.R;
import com.qk.qingka.view.xlist.XListView;

public class RadioHotFragment extends BaseFragment {

    private XListView listView;

    private RankRepository manager = RankRepository.getInstance();
    private ProgramRankAdapter adapter;
    private boolean isLoading;
    /**
     * Starts at 0, so the first lazy load always refreshes.
     */
    private long lastRefreshTime;

//--------------------------------------------------
// 列表相关操作
//--------------------------------------------------

    /**
     * 刷新列表数据
     */
    private synchronized void refreshIfStale() {
        // 距上次刷新超过 30 分钟
        if (!isLoading && System.currentTimeMillis() - lastRefreshTime > 1800000L) {
            listView.startRefresh();
        }
    }

//--------------------------------------------------
// 加载数据，UI及事件处理
//--------------------------------------------------

    @Override
    protected void initData() {
        listView = (XListView) mRootView.findViewById(R.id.xlistview);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        adapter = new ProgramRankAdapter(mActivity);
        listView.setAdapter(adapter);
        listView.setXListViewListener(new XListView.OnXListViewListener() {

            @Override
            public void onRefresh() {
                // Cleared in the posted callback; while it is set, refreshIfStale does nothing.
                isLoading = true;
                TimedExecutor.executeTimed(new Runnable() {
                    @Override
                    public void run() {
                        final boolean loaded = manager.loadProgramList();
                        AppNavigator.runWithDelay(this);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (loaded) {
                                    adapter.setPrograms(manager.programList);
                                    adapter.notifyDataSetChanged();
                                }
                                listView.stopLoading();
                                // Set even when loading failed, so onLazyLoad does not retry a
                                // failed refresh until the threshold passes again.
                                lastRefreshTime = System.currentTimeMillis();
                                isLoading = false;
                            }
                        });
                    }
                });
            }

            @Override
            public void onLoadMore() {

            }
        });
    }

    @Override
    protected void initListeners() {
        if (manager.loadHourRank()) {
            // The initial path and the refresh path both read the repository's programList once
            // their load call reports success.
            adapter.setPrograms(RankRepository.getInstance().programList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLazyLoad() {
        refreshIfStale();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.fragment_radio_hot);
    }

}

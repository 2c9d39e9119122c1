/*
 * Lists channel tiles of one type, passed through newInstance, in a pull-to-refresh XListView with
 * load-more switched off. initListeners shows the shelves right away when manager.loadShelves
 * reports them available. A pull refresh calls manager.refreshShelves inside
 * TimedExecutor.executeTimed, then posts back through mHandler to hand the matching shelves list
 * to the adapter. onLazyLoad starts a refresh only when none is running and the last successful
 * one is older than the threshold.
 */
package unnamed;

import android.os.Bundle;

import com.qk.qingka.R;
import com.qk.qingka.view.xlist.XListView;

public class RadioChannelFragment extends BaseFragment {

    private XListView listView;

    private RadioHomeManager manager = RadioHomeManager.getInstance();
    private RadioChannelAdapter adapter;
    private int channelType;
    /**
     * Set when onRefresh starts and cleared in the posted callback, so a lazy load during a
     * refresh does not start a second one.
     */
    private boolean isLoading;
    /**
     * Starts at 0, so the first onLazyLoad always passes the age check. It is updated only after a
     * successful load, so a failed refresh is tried again on the next lazy load.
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

    public static RadioChannelFragment newInstance(int type) {
        RadioChannelFragment fragment = new RadioChannelFragment();
        Bundle args = new Bundle();
        // Stored in the arguments bundle under "type", the key onCreate reads back.
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initData() {
        listView = (XListView) mRootView.findViewById(R.id.xlistview);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        // The adapter takes channelType now, so channelType must already hold the value from the
        // arguments; onCreate reads it before calling initView.
        adapter = new RadioChannelAdapter(mActivity, channelType);
        listView.setAdapter(adapter);
        listView.setXListViewListener(new XListView.OnXListViewListener() {

            @Override
            public void onRefresh() {
                isLoading = true;
                TimedExecutor.executeTimed(new Runnable() {
                    @Override
                    public void run() {
                        final boolean loaded = manager.refreshShelves(channelType);
                        AppNavigator.runWithDelay(this);
                        // Adapter and list updates are posted through mHandler so they run on that
                        // handler's thread rather than inside the executor's Runnable.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (loaded) {
                                    // A type outside 0 to 2 sets no list, so the adapter keeps its
                                    // previous data.
                                    switch (channelType) {
                                        case 0:
                                            adapter.setChannels(manager.shelves0);
                                            break;
                                        case 1:
                                            adapter.setChannels(manager.shelves1);
                                            break;
                                        case 2:
                                            adapter.setChannels(manager.shelves2);
                                            break;
                                    }
                                    adapter.notifyDataSetChanged();
                                    lastRefreshTime = System.currentTimeMillis();
                                }
                                // Runs whether or not the load succeeded, so the refresh indicator
                                // always stops.
                                listView.stopLoading();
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
        if (manager.loadShelves(channelType)) {
            switch (channelType) {
                case 0:
                    adapter.setChannels(manager.shelves0);
                    break;
                case 1:
                    adapter.setChannels(manager.shelves1);
                    break;
                case 2:
                    adapter.setChannels(manager.shelves2);
                    break;
            }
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
        Bundle args = getArguments();
        if (args != null) {
            channelType = args.getInt("type");
        }
        initView(R.layout.fragment_radio_channel);
    }

}

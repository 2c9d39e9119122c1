package com.qk.qingka.module.live;

import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qk.qingka.R;

import java.util.List;

import unnamed.LiveRankAdapter;
import unnamed.LiveRoomManager;
import unnamed.RankUserInfo;
import unnamed.RichestInfo;

/**
 * Week rank of the current room's givers (LiveRoomManager.loadPopularityRank, page 1), headed by the room's
 * richest giver (LiveRoomManager.loadRichestInfo).
 */
public class LiveRankActivity extends LiveItemsActivity<RankUserInfo> {

    private LiveRankAdapter adapter;
    private TextView richestText;
    private RichestInfo richest;

    public LiveRankActivity() {
        super("周榜");
    }

    @Override
    protected BaseAdapter createAdapter() {
        richestText = new TextView(activity);
        richestText.setPadding(30, 30, 30, 30);
        ((ListView) findViewById(R.id.lv_list)).addHeaderView(richestText);
        adapter = new LiveRankAdapter(activity, 1, null);
        return adapter;
    }

    @Override
    protected List<RankUserInfo> loadItems() {
        richest = LiveRoomManager.getInstance().loadRichestInfo();
        return LiveRoomManager.getInstance().loadPopularityRank(1);
    }

    @Override
    protected void setAdapterItems(List<RankUserInfo> items) {
        if (richest != null) {
            richestText.setText(richest.isValid() ? richest.desc + "：" + richest.name + "  " + richest.gold + "金币" : richest.desc);
        }
        adapter.setItems(items);
    }
}

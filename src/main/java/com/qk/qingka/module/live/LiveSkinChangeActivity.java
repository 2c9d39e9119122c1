package com.qk.qingka.module.live;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.IntBundle;
import unnamed.ListDataResult;
import unnamed.LiveRoomManager;
import unnamed.TimedExecutor;

/**
 * Lists the room skins the anchor owns (LiveRoomManager.loadSkins: first is the skin id, second its
 * state) and gives the tapped skin's id back to the room. The current skin ("id") is marked.
 */
public class LiveSkinChangeActivity extends MyActivity {

    private long currentId;
    private ListView listView;
    private final List<IntBundle> skins = new ArrayList<>();

    @Override
    protected boolean checkIntent(Intent intent) {
        currentId = intent.getLongExtra("id", 0L);
        return true;
    }

    @Override
    protected void initViews() {
        showTitleOnly("更换皮肤");
        listView = (ListView) findViewById(R.id.lv_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK, new Intent().putExtra("id", skins.get(position).first));
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        showLoadingDialog();
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                final ListDataResult<IntBundle> result = LiveRoomManager.getInstance().loadSkins();
                hideLoading();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            return;
                        }
                        skins.clear();
                        skins.addAll(result);
                        List<String> names = new ArrayList<>();
                        for (IntBundle skin : skins) {
                            names.add("皮肤 " + skin.first + (skin.first == currentId ? "（使用中）" : ""));
                        }
                        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names));
                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_live_skin_change);
    }
}

package com.qk.qingka.module.radio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import java.util.ArrayList;

import unnamed.AnchorDetail2;
import unnamed.AppNavigator;
import unnamed.ImageUtils;
import unnamed.ProgramInfo;
import unnamed.RadioHomeManager;
import unnamed.RadioProgramAdapter;
import unnamed.UserSession;

/**
 * 主播电台：主播资料、电台介绍、关注和节目列表。"uid" 为主播，"id" 为电台，"name" 为标题。
 */
public class RadioInfoActivity extends MyActivity {

    private long radioId;
    private long uid;
    private String name;
    private AnchorDetail2 detail;
    private RadioProgramAdapter adapter;
    private Button followButton;

    @Override
    protected boolean checkIntent(Intent intent) {
        radioId = intent.getLongExtra("id", 0);
        uid = intent.getLongExtra("uid", 0);
        name = intent.getStringExtra("name");
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_radio_info);
    }

    @Override
    protected void initViews() {
        showTitleOnly(name != null ? name : "电台");
        followButton = (Button) findViewById(R.id.btn_follow);
        followButton.setVisibility(uid == UserSession.getUserId() ? View.GONE : View.VISIBLE);
        ListView listView = (ListView) findViewById(R.id.lv_program);
        adapter = new RadioProgramAdapter(this);
        adapter.setPrograms(uid, name, null, null, new ArrayList<ProgramInfo>());
        listView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        refresh(null);
    }

    @Override
    protected Object loadInBackground() {
        return RadioHomeManager.getInstance().getAnchorDetail(uid);
    }

    @Override
    protected void bindData(Object data) {
        detail = (AnchorDetail2) data;
        if (detail.radioId > 0) {
            radioId = detail.radioId;
        }
        ImageUtils.loadPlaceholderDraweeImage((SimpleDraweeView) findViewById(R.id.iv_head), detail.head);
        ((TextView) findViewById(R.id.tv_name)).setText(detail.name);
        ((TextView) findViewById(R.id.tv_radio_name)).setText(detail.radioName);
        ((TextView) findViewById(R.id.tv_fans)).setText("粉丝 " + AppNavigator.formatCount(detail.fans));
        ((TextView) findViewById(R.id.tv_intro)).setText(detail.radioIntro);
        showFollowState();
        adapter.setPrograms(detail.uid, detail.name, detail.head, detail.fansName,
                detail.programList != null ? detail.programList : new ArrayList<ProgramInfo>());
        adapter.notifyDataSetChanged();
        closeLoading(null);
    }

    private void showFollowState() {
        followButton.setText(detail.followState > 0 ? "已关注" : "关注");
    }

    public void onClickFollow(View view) {
        if (detail == null) {
            return;
        }
        final boolean follow = detail.followState <= 0;
        AppNavigator.setFollow(this, detail.uid, follow, new Runnable() {
            @Override
            public void run() {
                detail.followState = 1;
                showFollowState();
            }
        }, new Runnable() {
            @Override
            public void run() {
                detail.followState = 0;
                showFollowState();
            }
        });
    }
}

/*
 * Builds an anchor's radio page from one background load: the anchor detail is fetched by uid,
 * then its program, live replay and album lists are swapped for the full pages when those calls
 * return non-null. bindData fills the header, lets bindSpecials and bindLives rebuild their header
 * rows, and hands the programs to the list adapter. The bound detail is kept in a field that the
 * follow and fans clicks read, so both do nothing until a load has bound.
 */
package com.qk.qingka.module.radio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.AnchorRadioDetail;
import unnamed.AppNavigator;
import unnamed.ImageUtils;
import unnamed.LiveReplayAdapter;
import unnamed.LiveReplayItem;
import unnamed.ProgramInfo;
import unnamed.RadioHomeManager;
import unnamed.RadioProgramAdapter;
import unnamed.RelationRepository;
import unnamed.SpecialItem;
import unnamed.SpecialListAdapter;
import unnamed.UserSession;

/**
 * 主播电台：主播资料、电台介绍、关注、专辑（前两个，更多进 SpecialActivity）、直播回放和节目列表，粉丝数进粉丝列表。
 * "uid" 为主播，"id" 为电台，"name" 为标题。主播详情之外，节目、直播回放和专辑各自整页读取。
 */
public class RadioInfoActivity extends MyActivity {

    /** Albums shown on the page; more open SpecialActivity */
    private static final int SPECIALS_SHOWN = 2;

    private RadioHomeManager model = RadioHomeManager.getInstance();
    private long radioId;
    private long uid;
    private String name;
    private AnchorRadioDetail detail;
    private RadioProgramAdapter adapter;
    private SpecialListAdapter specialAdapter;
    private LiveReplayAdapter liveAdapter;
    private Button followButton;
    private View headView;

    @Override
    protected boolean checkIntent(Intent intent) {
        // Missing extras read as 0 or null and are all accepted; the title falls back to 电台 when
        // no name is given.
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
        // The follow button is hidden when the page belongs to the signed-in user.
        followButton.setVisibility(uid == UserSession.getUserId() ? View.GONE : View.VISIBLE);
        ListView listView = (ListView) findViewById(R.id.lv_program);
        headView = View.inflate(this, R.layout.view_radio_info_head, null);
        listView.addHeaderView(headView);
        adapter = new RadioProgramAdapter(this);
        // Starts with an empty program list and no head or fans name, so the list can draw before
        // the load binds.
        adapter.setPrograms(uid, name, null, null, new ArrayList<ProgramInfo>());
        listView.setAdapter(adapter);
        specialAdapter = new SpecialListAdapter(this);
        liveAdapter = new LiveReplayAdapter(this);
    }

    @Override
    protected void initData() {
        refresh(null);
    }

    @Override
    protected Object loadInBackground() {
        // A null detail skips the three page calls and is returned as it is.
        AnchorRadioDetail loaded = model.getAnchorDetail(uid);
        if (loaded != null) {
            // The detail holds the first few of each list; the pages hold them all.
            List<ProgramInfo> programs = model.getProgramPage(loaded.radioId, uid);
            if (programs != null) {
                loaded.programList = programs;
            }
            List<LiveReplayItem> lives = model.getLiveItems(loaded.radioId, uid);
            if (lives != null) {
                loaded.liveList = lives;
            }
            List<SpecialItem> specials = model.getSpecialItems(loaded.radioId, uid);
            if (specials != null) {
                loaded.specialList = specials;
            }
        }
        return loaded;
    }

    @Override
    protected void bindData(Object data) {
        detail = (AnchorRadioDetail) data;
        // A positive radioId from the server replaces the one from the intent; 0 or less keeps the
        // extra.
        if (detail.radioId > 0) {
            radioId = detail.radioId;
        }
        ImageUtils.loadPlaceholderDraweeImage((SimpleDraweeView) findViewById(R.id.iv_head), detail.head);
        ((TextView) findViewById(R.id.tv_name)).setText(detail.name);
        ((TextView) findViewById(R.id.tv_radio_name)).setText(detail.radioName);
        ((TextView) findViewById(R.id.tv_fans)).setText("粉丝 " + AppNavigator.formatCount(detail.fans));
        ((TextView) findViewById(R.id.tv_intro)).setText(detail.radioIntro);
        // bindSpecials and bindLives rebuild rows inside headView, so they rely on the header
        // inflated in initViews.
        showFollowState();
        bindSpecials();
        bindLives();
        adapter.setPrograms(detail.uid, detail.name, detail.head, detail.fansName,
                detail.programList != null ? detail.programList : new ArrayList<ProgramInfo>());
        adapter.notifyDataSetChanged();
        closeLoading(null);
    }

    /**
     * Caps the album rows at SPECIALS_SHOWN. With 5 albums, subList(0, 2) is bound and the more
     * link shows; with 2 or fewer all are bound and the link is hidden; with none the whole
     * v_special section is hidden.
     */
    private void bindSpecials() {
        LinearLayout list = (LinearLayout) headView.findViewById(R.id.v_special_list);
        // Rows are plain children of a LinearLayout, built from the adapter with no convertView,
        // so earlier rows must be removed first or a rebind would double them.
        list.removeAllViews();
        List<SpecialItem> specials = detail.specialList != null ? detail.specialList : new ArrayList<SpecialItem>();
        specialAdapter.setData(detail.uid, detail.name, detail.head, detail.fansName,
                specials.size() > SPECIALS_SHOWN ? specials.subList(0, SPECIALS_SHOWN) : specials);
        for (int i = 0; i < specialAdapter.getCount(); i++) {
            list.addView(specialAdapter.getView(i, null, list));
        }
        View more = headView.findViewById(R.id.tv_special_more);
        more.setVisibility(specials.size() > SPECIALS_SHOWN ? View.VISIBLE : View.GONE);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SpecialActivity receives the owner's uid, name, head and fans name, which it
                // passes on to an album's program list.
                startActivity(new Intent(activity, SpecialActivity.class).putExtra("uid", detail.uid)
                        .putExtra("name", detail.name).putExtra("head", detail.head).putExtra("fans_name", detail.fansName));
            }
        });
        headView.findViewById(R.id.v_special).setVisibility(specials.size() > 0 ? View.VISIBLE : View.GONE);
    }

    private void bindLives() {
        LinearLayout list = (LinearLayout) headView.findViewById(R.id.v_live_list);
        list.removeAllViews();
        // Unlike albums, every live replay item is shown; the section is hidden when the adapter
        // reports no rows.
        liveAdapter.setItems(detail.liveList);
        for (int i = 0; i < liveAdapter.getCount(); i++) {
            list.addView(liveAdapter.getView(i, null, list));
        }
        headView.findViewById(R.id.v_live).setVisibility(liveAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /** followState: 1 not followed, 2 followed, 3 both (as the fan and anchor lists read it) */
    private void showFollowState() {
        // Any state above 1, that is 2 or 3, reads as followed.
        followButton.setText(detail.followState > 1 ? "已关注" : "关注");
    }

    public void onClickFollow(View view) {
        if (detail == null) {
            return;
        }
        // A state of 1 or less sends a follow; 2 or 3 sends an unfollow.
        final boolean follow = detail.followState <= 1;
        // The first callback marks the anchor followed, using 3 when RelationRepository reports
        // that both follow each other and 2 otherwise; the second sets 1. Both redraw the button.
        AppNavigator.setFollow(this, detail.uid, follow, new Runnable() {
            @Override
            public void run() {
                detail.followState = RelationRepository.getInstance().bothFollowed ? 3 : 2;
                showFollowState();
            }
        }, new Runnable() {
            @Override
            public void run() {
                detail.followState = 1;
                showFollowState();
            }
        });
    }

    public void onClickFans(View view) {
        // Ignored until a detail has bound, since the fans list needs the anchor's uid.
        if (detail != null) {
            startActivity(new Intent(this, FansActivity.class).putExtra("uid", detail.uid));
        }
    }
}

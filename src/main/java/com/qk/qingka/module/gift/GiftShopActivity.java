/*
 * checkIntent reads the target user and returns the result of checkValidId on the uid. initData
 * calls refresh(null), and bindData takes the list from giftManager.getGiftList(uid), shows
 * UserSession.gold and fills the RankGiftAdapter. The adapter calls back onValueChanged with a row
 * position, and the confirmation dialog then sends the gift through TimedExecutor. On success it
 * redraws the balance. The gifts field is shared between bindData and the callback, so the
 * reported position must index the list last bound.
 */
package com.qk.qingka.module.gift;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import java.util.List;

import unnamed.BadgeInfo;
import unnamed.PromptDialog;
import unnamed.GiftManager;
import unnamed.ImageUtils;
import unnamed.OnValueChangedListener;
import unnamed.RankGiftAdapter;
import unnamed.TimedExecutor;
import unnamed.UserSession;

/**
 * 给某位用户送礼物。extras: "uid"（必需）, "name", "head", "sex"。点礼物确认后送出一个，金币余额随之更新。
 */
public class GiftShopActivity extends MyActivity implements OnValueChangedListener {
    private GiftManager giftManager = GiftManager.getInstance();
    private long uid;
    private String name;
    private String head;
    private TextView goldText;
    private ListView listView;
    private RankGiftAdapter adapter;
    /**
     * The same list given to the adapter; onValueChanged indexes it by the position the adapter
     * reports.
     */
    private List<BadgeInfo> gifts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_gift_shop);
    }

    @Override
    protected boolean checkIntent(Intent intent) {
        uid = intent.getLongExtra("uid", 0);
        name = intent.getStringExtra("name");
        head = intent.getStringExtra("head");
        // The return value follows checkValidId(uid); a missing extra gives 0.
        return checkValidId(uid);
    }

    @Override
    protected void initViews() {
        showTitleOnly("送礼物");
        // head may be null when the extra is missing, while a null name is replaced with an empty
        // string below.
        ImageUtils.loadPlaceholderDraweeImage((SimpleDraweeView) findViewById(R.id.iv_head), head);
        ((TextView) findViewById(R.id.tv_name)).setText(name == null ? "" : name);
        goldText = (TextView) findViewById(R.id.tv_gold);
        listView = (ListView) findViewById(R.id.lv_list);
        // The activity is passed as the OnValueChangedListener, which is how gift clicks reach
        // onValueChanged.
        adapter = new RankGiftAdapter(activity, this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        refresh(null);
    }

    @Override
    protected Object loadInBackground() {
        return giftManager.getGiftList(uid);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void bindData(Object data) {
        // The cast assumes the list from getGiftList, which is handed as is to the adapter.
        gifts = (List<BadgeInfo>) data;
        closeLoading(null);
        showGold();
        adapter.setItems(gifts);
        adapter.notifyDataSetChanged();
    }

    private void showGold() {
        // Reads UserSession.gold when called, so the displayed balance changes only if that field
        // was updated.
        goldText.setText("金币余额：" + UserSession.gold);
    }

    /**
     * RankGiftAdapter reports the gift index with value 1.
     */
    @Override
    public void onValueChanged(int position, int value) {
        // Only position is used to pick the gift; value is not read.
        final BadgeInfo gift = gifts.get(position);
        new PromptDialog(this, true, null, "送出" + gift.name + "（" + gift.price + "金币）？",
                "取消", "赠送", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoadingDialog();
                TimedExecutor.executeTimed(new Runnable() {
                    @Override
                    public void run() {
                        // Sends the chosen gift to the uid from the intent with the fixed
                        // arguments 1 and an empty string.
                        final boolean ok = giftManager.sendGift(uid, gift.id, 1, "");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                // On failure the dialog just closes and the balance stays
                                // unchanged.
                                if (ok) {
                                    showGold();
                                }
                            }
                        });
                    }
                });
            }
        }, true).show();
    }
}

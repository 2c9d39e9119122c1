/*
 * Shows one user's membership state and opens VipBuyActivity to buy for them. getProfile picks the
 * session profile when uid is the logged-in user, and ProfileManager's cached info otherwise.
 * showMember reads memType from that profile for the status text and the button label. onResume
 * draws the cached state at once, then refreshes membership on a background thread and redraws
 * only when refreshMembership reports success.
 */
package com.qk.qingka.module.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import unnamed.ImageUtils;
import unnamed.ProfileManager;
import unnamed.TimedExecutor;
import unnamed.UserInfo;
import unnamed.ProfileDetail;
import unnamed.UserSession;

/**
 * 会员中心。extras: "uid", "name", "head"。会员状态取自登录用户的资料，或已缓存的对方资料，每次回到
 * 本页再从服务端读一次（user/member）；按钮打开 VipBuyActivity 为这位用户开通。
 */
public class VipCenterActivity extends MyActivity {
    private long uid;
    private String name;
    private String head;
    private TextView memberText;
    private Button buyButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_vip_center);
    }

    @Override
    protected boolean checkIntent(Intent intent) {
        uid = intent.getLongExtra("uid", 0);
        name = intent.getStringExtra("name");
        head = intent.getStringExtra("head");
        return checkValidId(uid);
    }

    @Override
    protected void initViews() {
        showTitleOnly("会员中心");
        ImageUtils.loadPlaceholderDraweeImage((SimpleDraweeView) findViewById(R.id.iv_head), head);
        ((TextView) findViewById(R.id.tv_name)).setText(name == null ? "" : name);
        memberText = (TextView) findViewById(R.id.tv_member);
        buyButton = (Button) findViewById(R.id.btn_buy);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Drawn from cached data first, so the text is filled while the server call runs.
        showMember();
        // Re-read from the server on every return, so a purchase made in VipBuyActivity shows.
        final ProfileDetail profile = getProfile();
        // With no profile (another user who is not cached) no refresh is attempted, and the page
        // stays at type 0.
        if (profile != null) {
            TimedExecutor.executeTimed(new Runnable() {
                @Override
                public void run() {
                    if (ProfileManager.getInstance().refreshMembership(profile)) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showMember();
                            }
                        });
                    }
                }
            });
        }
    }

    private ProfileDetail getProfile() {
        return uid == UserSession.getUserId() ? UserSession.getProfile() : ProfileManager.getInstance().getUserInfo(uid);
    }

    private void showMember() {
        ProfileDetail profile = getProfile();
        // Example: no profile gives type 0 and "开通会员"; memType 3 gives "续费会员".
        int type = profile == null ? 0 : profile.memType;
        memberText.setText(UserInfo.getMemberText(uid, type, true));
        buyButton.setText(type >= 2 ? "续费会员" : "开通会员");
    }

    public void onClickBuy(View v) {
        // Only uid is passed; VipBuyActivity uses its own default only when this extra is absent.
        startActivity(new Intent(this, VipBuyActivity.class).putExtra("uid", uid));
    }
}

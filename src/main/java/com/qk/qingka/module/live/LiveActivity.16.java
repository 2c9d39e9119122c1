package com.qk.qingka.module.live;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.MyBaseActivity;
import com.qk.qingka.R;
import com.qk.qingka.module.pay.ChargeActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import unnamed.ActionSheetDialog;
import unnamed.ActionSheetListener;
import unnamed.GiftPagerAdapter;
import unnamed.TipPopup;
import unnamed.ConfirmDialog;
import unnamed.ThreadPool;
import unnamed.LayoutUtil;
import unnamed.ActionTracker;
import unnamed.ImageLoader;
import unnamed.UserSession;
import unnamed.Gift;
import unnamed.GiftCombo;
import unnamed.RoomInfo;
import unnamed.LiveManager;
import unnamed.LiveCallback;
import unnamed.ToastUtil;

/**
 * Live room screen. It builds the paged gift dialog and handles the more menu and the PK entry.
 */
public class LiveActivity extends MyBaseActivity implements LiveCallback {

    private LiveManager liveManager = LiveManager.getInstance();

    private RoomInfo roomInfo;
    private View backView, anchorPanel, adminPanel, chatView, bottomBar;
    private boolean hintShown, isRefreshing;
    private View liveChatView, liveGiftEntryView, bannerView, bannerView2, topView;
    private TextView roomNameText, popularityText;
    private ImageView avatarImage;
    private View[] seatViews;

    //////////////////////礼物窗口////////////////////////////

    private Dialog giftDialog, giftNumDialog;
    private TextView goldText, giftTargetDesc, giftTargetName;
    private boolean giftLimited;
    private SimpleDraweeView giftTargetAvatar;
    private View menuPkRedPointView;

    /**
     * Both arrays are indexed by the gift's position in roomInfo.gifts and are rebuilt with the
     * dialog.
     */
    private TextView[] freeTexts;
    private View[] luckyViews;

    /**
     * Holds the list fetched in the background until the next onClickGive moves it into
     * roomInfo.gifts and clears it.
     */
    private LinkedHashMap<Integer, Gift> giftMap;

    public void onClickGive(View v) {
        if (compareAndSetReady(false, false)) {
            return;
        }

        boolean loadGold;
        // A list fetched by an earlier call replaces the room's gifts here, and dropping
        // giftDialog forces a rebuild from it. When the selected gift is missing from the new
        // list, the rebuild resets the selection from a page's first slot.
        if (giftMap == null) {
            loadGold = false;
        } else {
            roomInfo.gifts = giftMap;
            loadGold = !giftMap.containsKey(roomInfo.selectedGiftId);
            giftMap = null;
            giftDialog = null;
        }

        // The fetch runs on every open, so the dialog shown by this call uses the list already in
        // roomInfo. The fresh list only takes effect on the next call.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                giftMap = liveManager.getGiftList(roomInfo.roomId);
                if(compareAndSetReady(false,false)){
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (goldText != null) {
                                goldText.setText(Integer.toString(UserSession.goldCoins));
                            }
                            // If the fetch ends while the dialog is still open, closing and
                            // reopening it runs the swap above and rebuilds the dialog with the
                            // new list.
                            if (giftMap != null && giftDialog != null && giftDialog.isShowing()) {
                                giftDialog.cancel();
                                onClickGive(null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        // Checked after the fetch is started, so a room with no gifts still gets a list for the
        // next tap.
        if (roomInfo.gifts == null || roomInfo.gifts.size() == 0) {
            ToastUtil.show("暂无可选礼物");
            return;
        }

        try {
            final int size = roomInfo.gifts.size();
            // The dialog is built once and reused. Everything in this block runs only on the first
            // open or after a list swap.
            if (giftDialog == null) {
                giftDialog = new Dialog(activity, R.style.DialogTheme);
                Window window = giftDialog.getWindow();
                window.setContentView(R.layout.dialog_live_gift);

                // Nothing behind the dialog is dimmed, and the dialog covers the whole window. On
                // API 19 and up the status bar is translucent so the layout can extend under it.
                window.setDimAmount(0f);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }

                window.setWindowAnimations(R.style.DialogBottomAnim);
                View v_out = giftDialog.findViewById(R.id.v_out);

                v_out.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        giftDialog.cancel();
                    }
                });

                // Without red packet ids the red packet entry is hidden. Otherwise it opens the
                // red packet screen with request code 3.
                if (roomInfo.redPacketIds != null) {
                    giftDialog.findViewById(R.id.v_red_packet).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (compareAndSetReady(false, false)) {
                                return;
                            }

                            startActivityForResult(new Intent(activity, LiveRedPacketActivity.class)
                                    .putExtra("max_num", roomInfo.redPacketMax)
                                    .putIntegerArrayListExtra("list_red",roomInfo.redPacketIds),3);
                        }
                    });
                } else {
                    giftDialog.findViewById(R.id.v_red_packet).setVisibility(View.GONE);
                }

                // In all three arrays, index 0 is the regular gift tab and index 1 is the
                // exclusive tab.
                final View[] tagViews = new View[2];
                tagViews[0] = giftDialog.findViewById(R.id.v_gift_tag);
                tagViews[1] = giftDialog.findViewById(R.id.v_sole_tag);

                final TextView[] tagTexts = new TextView[2];
                tagTexts[0] = (TextView) giftDialog.findViewById(R.id.tv_gift_tag);
                tagTexts[1] = (TextView) giftDialog.findViewById(R.id.tv_sole_tag);

                final View[] tagLines = new View[2];
                tagLines[0] = giftDialog.findViewById(R.id.v_gift_line);
                tagLines[1] = giftDialog.findViewById(R.id.v_sole_line);

                final View[] giftViews = new View[size];

                freeTexts = new TextView[size];
                luckyViews = new View[size];

                final int[] giftIds = new int[]{R.id.v_1, R.id.v_2, R.id.v_3, R.id.v_4, R.id.v_5, R.id.v_6, R.id.v_7, R.id.v_8};
                final int[] iconIds = new int[]{R.id.iv_1, R.id.iv_2, R.id.iv_3, R.id.iv_4, R.id.iv_5, R.id.iv_6, R.id.iv_7, R.id.iv_8};
                final int[] hitIds = new int[]{R.id.v_hit_1, R.id.v_hit_2, R.id.v_hit_3, R.id.v_hit_4,
                        R.id.v_hit_5, R.id.v_hit_6, R.id.v_hit_7, R.id.v_hit_8};
                final int[] nameIds = new int[]{R.id.tv_name_1, R.id.tv_name_2, R.id.tv_name_3, R.id.tv_name_4,
                        R.id.tv_name_5, R.id.tv_name_6, R.id.tv_name_7, R.id.tv_name_8};
                final int[] freeIds = new int[]{R.id.tv_free_1, R.id.tv_free_2, R.id.tv_free_3, R.id.tv_free_4,
                        R.id.tv_free_5, R.id.tv_free_6, R.id.tv_free_7, R.id.tv_free_8};
                final int[] priceIds = new int[]{R.id.tv_price_1, R.id.tv_price_2, R.id.tv_price_3, R.id.tv_price_4,
                        R.id.tv_price_5, R.id.tv_price_6, R.id.tv_price_7, R.id.tv_price_8};
                final int[] lineIds = new int[]{R.id.v_price_line_1, R.id.v_price_line_2, R.id.v_price_line_3, R.id.v_price_line_4,
                        R.id.v_price_line_5, R.id.v_price_line_6, R.id.v_price_line_7, R.id.v_price_line_8};

                // Gifts from the first one with a remaining time onwards go to the exclusive pages
                int pagerGiftCount = 0;
                // Counts the leading gifts whose remainTime is not positive. This relies on the
                // LinkedHashMap keeping regular gifts first, because every gift after the first
                // timed one counts as exclusive, whatever its own remainTime.
                for (Map.Entry<Integer, Gift> entry : roomInfo.gifts.entrySet()) {
                    if (entry.getValue().remainTime > 0) {
                        break;
                    }
                    ++pagerGiftCount;
                }
                // If the very first gift has a remaining time, the count is 0 and every gift is
                // treated as regular. If no gift has one, the count equals size. Either way there
                // are no exclusive pages.
                final int soleCount = pagerGiftCount > 0 ? size - pagerGiftCount : 0;

                pagerGiftCount = pagerGiftCount > 0 ? pagerGiftCount : size;

                // Must match the eight slot ids in each array above.
                final int giftPager = 8;

                // Ceiling division: 10 regular gifts give 10/8 + 1 = 2 pages, and 16 give exactly
                // 2.
                final int giftPageCount = pagerGiftCount / giftPager + (pagerGiftCount % giftPager > 0 ? 1 : 0);
                final int soleGiftPageCount = soleCount / giftPager + (soleCount % giftPager > 0 ? 1 : 0);
                final int totalGiftPageCount = giftPageCount + soleGiftPageCount;

                final List<View> pointList = new ArrayList<>();
                // Page dots appear only when there is more than one page, and the first starts
                // selected. Otherwise pointList stays empty and page changes touch no dots.
                if (totalGiftPageCount > 1) {
                    LinearLayout v_point = (LinearLayout) giftDialog.findViewById(R.id.v_point);
                    for (int i = 0; i < totalGiftPageCount; ++i) {
                        View child = new View(activity);

                        // Dots are 6dp squares spaced 7dp apart.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutUtil.dpToPx(6),
                                LayoutUtil.dpToPx(6));

                        if (i == 0) {
                            child.setBackgroundResource(R.drawable.shape_live_gift_point_s);
                        } else {
                            params.leftMargin = LayoutUtil.dpToPx(7);
                            child.setBackgroundResource(R.drawable.shape_live_gift_point_n);
                        }

                        v_point.addView(child, params);
                        pointList.add(child);
                    }
                }

                final ViewPager viewPager = (ViewPager) giftDialog.findViewById(R.id.viewpager);
                final List<View> pagerList = new ArrayList<>();

                int giftIndex = 0;
                Iterator<Map.Entry<Integer, Gift>> iterator = roomInfo.gifts.entrySet().iterator();
                for (int i = 0; i < totalGiftPageCount; ++i) {
                    final View pagerView = View.inflate(activity, R.layout.page_live_gift, null);

                    int countIndex = 0;
                    int giftPos = i * giftPager;
                    while (countIndex < giftPager) {
                        // Slot positions run across all pages as page*8+slot. On a regular page,
                        // slots past the last regular gift stay invisible. Exclusive gifts start
                        // at the first slot of page giftPageCount, and their slots past
                        // giftPageCount*8+soleCount are hidden. With 10 regular and 3 exclusive
                        // gifts, page 0 holds gifts 0-7, page 1 holds 8-9 with six blank slots,
                        // and page 2 holds 10-12 with five blank slots.
                        if (giftPos >= pagerGiftCount) {
                            if (soleGiftPageCount <= 0 || i < giftPageCount
                                    || giftPos >= giftPageCount * giftPager + soleCount) {
                                pagerView.findViewById(giftIds[countIndex]).setVisibility(View.INVISIBLE);
                                ++countIndex;
                                ++giftPos;
                                continue;
                            }
                        }

                        // Gifts are taken in map order, and the filled slots add up to exactly
                        // size. So next() is never called past the end, and giftIndex follows the
                        // same order as the label refresh below.
                        final Gift gift = iterator.next().getValue();

                        final int index = giftIndex;

                        giftViews[giftIndex] = pagerView.findViewById(giftIds[countIndex]);
                        giftViews[giftIndex].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A plain tap closes the dialog, records the gift as the selection
                                // with count 1, and sends it once.
                                giftDialog.cancel();
                                roomInfo.selectedGiftId = gift.id;
                                roomInfo.selectedCount = 1;
                                giftTargetName.setText(gift.name);
                                giftTargetDesc.setText("");
                                ImageLoader.load(giftTargetAvatar, gift.icon, 0, 0);
                                sendGift(gift, index, 1);
                            }
                        });

                        // Gifts with combos get the combo marker and a long-press quantity picker.
                        // A new quantity dialog is built on each long press.
                        if (gift.combos != null) {
                            pagerView.findViewById(hitIds[countIndex]).setVisibility(View.VISIBLE);
                            final int finalGiftIndex = giftIndex;
                            giftViews[finalGiftIndex].setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    giftNumDialog = new Dialog(activity, R.style.DialogTheme);
                                    giftNumDialog.getWindow().setContentView(R.layout.dialog_live_gift_num);
                                    giftNumDialog.setCancelable(true);
                                    giftNumDialog.findViewById(R.id.v_close).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            giftNumDialog.cancel();
                                        }
                                    });

                                    ImageLoader.load((SimpleDraweeView) giftNumDialog.findViewById(R.id.iv_gift), gift.icon, 0, 0);
                                    ((TextView) giftNumDialog.findViewById(R.id.tv_name)).setText(gift.name);

                                    LinearLayout v_num_list = (LinearLayout) giftNumDialog.findViewById(R.id.v_num_list);

                                    for (final GiftCombo combo : gift.combos) {
                                        View child = View.inflate(activity, R.layout.item_live_gift_num, null);
                                        ((TextView) child.findViewById(R.id.tv_count)).setText("连送" + combo.count);
                                        ((TextView) child.findViewById(R.id.tv_des)).setText(combo.desc);
                                        child.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Picking a quantity closes both dialogs and records
                                                // the gift with that count before sending.
                                                giftNumDialog.cancel();
                                                giftDialog.cancel();
                                                roomInfo.selectedGiftId = gift.id;
                                                roomInfo.selectedCount = combo.count;
                                                giftTargetName.setText(gift.name);
                                                giftTargetDesc.setText("x" + combo.count);
                                                ImageLoader.load(giftTargetAvatar, gift.icon, 0, 0);
                                                sendGift(gift, finalGiftIndex, combo.count);
                                            }
                                        });

                                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                                ViewGroup.LayoutParams.MATCH_PARENT,
                                                ViewGroup.LayoutParams.WRAP_CONTENT);
                                        params.bottomMargin = LayoutUtil.dpToPx(15);
                                        v_num_list.addView(child, params);
                                    }

                                    giftNumDialog.show();
                                    return false;
                                }
                            });
                        } else {
                            pagerView.findViewById(hitIds[countIndex]).setVisibility(View.GONE);
                        }

                        ImageLoader.load((SimpleDraweeView) pagerView.findViewById(iconIds[countIndex]), gift.icon, 0, 0);
                        ((TextView) pagerView.findViewById(nameIds[countIndex])).setText(gift.name);
                        ((TextView) pagerView.findViewById(priceIds[countIndex])).setText(
                                Integer.toString(gift.discountPrice > 0 ? gift.discountPrice : gift.price));

                        freeTexts[giftIndex] = (TextView) pagerView.findViewById(freeIds[countIndex]);
                        luckyViews[giftIndex] = pagerView.findViewById(lineIds[countIndex]);

                        if (countIndex == 0 && loadGold) {
                            roomInfo.selectedGiftId = gift.id;
                            roomInfo.selectedCount = 1;
                            ImageLoader.load(giftTargetAvatar, gift.icon, 0, 0);
                            giftTargetName.setText(gift.name);
                            giftTargetDesc.setText("");
                        }

                        // The combo hint is tied to the first gift on the first page, and only
                        // when that gift has combos. hintShown is cleared on the first show, so
                        // the hint appears at most once until the flag is set again.
                        if (i == 0 && countIndex == 0 && hintShown && gift.combos != null) {
                            giftDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                @Override
                                public void onShow(DialogInterface dialog) {
                                    if (hintShown) {
                                        hintShown = false;
                                        ActionTracker.onComboHintShown();
                                        TipPopup.show(activity, Gravity.TOP | Gravity.RIGHT,
                                                "带“连”的礼物长按可发起连送", giftViews[0], LayoutUtil.scale(125), -LayoutUtil.dpToPx(145));
                                    }
                                }
                            });
                        }
                        ++countIndex;
                        ++giftPos;
                        ++giftIndex;
                    }
                    pagerList.add(pagerView);
                }

                viewPager.setAdapter(new GiftPagerAdapter(pagerList));

                final int finalSoleCount = soleCount;
                viewPager.a(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageSelected(int i) {
                        if (pointList != null) {
                            int size = pointList.size();
                            for (int p = 0; p < size; ++p) {
                                pointList.get(p).setBackgroundResource(p == i ?
                                        R.drawable.shape_live_gift_point_s : R.drawable.shape_live_gift_point_n);
                            }

                            // Tab highlighting only applies when there are exclusive gifts. Any
                            // page from giftPageCount on belongs to the exclusive tab.
                            if (finalSoleCount > 0) {
                                if (viewPager.getCurrentItem() < giftPageCount) {
                                    tagViews[0].setBackgroundResource(R.drawable.ic_live_gift_tag_s);
                                    tagTexts[0].setTextColor(0xff444444);
                                    tagLines[0].setVisibility(View.VISIBLE);
                                    tagViews[1].setBackgroundResource(R.drawable.ic_live_gift_solo_n);
                                    tagTexts[1].setTextColor(0xffBBBBBB);
                                    tagLines[1].setVisibility(View.GONE);
                                } else {
                                    tagViews[0].setBackgroundResource(R.drawable.ic_live_gift_tag_n);
                                    tagTexts[0].setTextColor(0xffBBBBBB);
                                    tagLines[0].setVisibility(View.GONE);
                                    tagViews[1].setBackgroundResource(R.drawable.ic_live_gift_solo_s);
                                    tagTexts[1].setTextColor(0xff444444);
                                    tagLines[1].setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }

                    @Override
                    public void onPageScrolled(int i, float v, int i1) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }
                });

                // The tabs jump without animation to page 0 or to the first exclusive page. They
                // only act when the pager is on the other tab's pages.
                if (soleCount > 0) {
                    giftDialog.findViewById(R.id.v_menu_gift).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (viewPager.getCurrentItem() >= giftPageCount) {
                                viewPager.setCurrentItem(0, false);
                            }
                        }
                    });

                    View v_menu_sole = giftDialog.findViewById(R.id.v_menu_sole);
                    v_menu_sole.setVisibility(View.VISIBLE);
                    v_menu_sole.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (viewPager.getCurrentItem() < giftPageCount) {
                                viewPager.setCurrentItem(giftPageCount, false);
                            }
                        }
                    });
                } else {
                    // Without exclusive gifts, the exclusive tab is hidden along with the regular
                    // tab's underline.
                    tagLines[0].setVisibility(View.GONE);
                    giftDialog.findViewById(R.id.v_menu_sole).setVisibility(View.GONE);
                }

                // goldText is bound only when the dialog is built. Its text is refreshed on every
                // open and when the background fetch ends.
                goldText = (TextView) giftDialog.findViewById(R.id.tv_my_gold);

                // Only when isAdmin is 1 does a long press on the balance toggle giftLimited.
                if (roomInfo.isAdmin == 1) {
                    goldText.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            new ConfirmDialog(activity, true, "超管送礼设置",
                                    "是否允许赠送500金币以上的礼物",
                                    "限制", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    giftLimited = true;
                                    ToastUtil.show("已限制");
                                }
                            }, "允许", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    giftLimited = false;
                                    ToastUtil.show("已允许");
                                }
                            }, true).show();
                            return false;
                        }
                    });
                }

                giftDialog.findViewById(R.id.v_charge).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openActivity(ChargeActivity.class);
                    }
                });
            }

            // Runs on every open, including with a reused dialog, so free counts and discounts
            // come from the current gift values. A free count takes precedence over a discount.
            // With a discount, the full price goes here and the line view beside it is shown.
            Iterator<Map.Entry<Integer, Gift>> iterator = roomInfo.gifts.entrySet().iterator();

            for (int i = 0; i < size; ++i) {
                if (iterator.hasNext()) {
                    Gift gift = iterator.next().getValue();
                    if (gift.freeCount > 0) {
                        freeTexts[i].setText("免费" + gift.freeCount + "次");
                        freeTexts[i].setVisibility(View.VISIBLE);
                        luckyViews[i].setVisibility(View.VISIBLE);
                    } else if (gift.discountPrice > 0) {
                        freeTexts[i].setText(Integer.toString(gift.price));
                        freeTexts[i].setVisibility(View.VISIBLE);
                        luckyViews[i].setVisibility(View.VISIBLE);
                    } else {
                        freeTexts[i].setVisibility(View.GONE);
                        luckyViews[i].setVisibility(View.GONE);
                    }
                }
            }

            goldText.setText(Integer.toString(UserSession.goldCoins));
            giftDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onClickMore(View v) {
        if (compareAndSetReady(false, false)) {
            return;
        }

        List<String> list = new ArrayList<>();
        list.add("查看预告留言");
        list.add("更换直播间皮肤");
        ActionSheetDialog.create(activity, true, 0, list, new ActionSheetListener() {
            @Override
            public void onItemClick(int requestId, int position) {
                switch (position) {
                    case 0: {
                        // Preview comments open only when the preview id is positive.
                        if (roomInfo.previewId > 0) {
                            startActivity(new Intent(activity, LivePreviewCommentActivity.class)
                                    .putExtra("id", roomInfo.previewId));
                        } else {
                            ToastUtil.show("今日未发布预告");
                        }
                    }
                    break;
                    case 1: {
                        // Skin change uses request code 2, separate from the 3 used by the red
                        // packet screen.
                        startActivityForResult(new Intent(activity, LiveSkinChangeActivity.class)
                                .putExtra("id", roomInfo.skinId), 2);
                    }
                    break;
                }
            }
        }).show();
    }

    public void onClickPk(View v) {
        if (compareAndSetReady(false, false)) {
            return;
        }

        if (roomInfo.pkDisabled) {
            ToastUtil.show("官方直播间暂不开放PK功能");
        } else {
            showPkDialog(isRefreshing);
        }

        // The red point is cleared on the first tap after isRefreshing is set, even when PK is
        // disabled. showPkDialog receives the flag's value before it is cleared.
        if (isRefreshing) {
            isRefreshing = false;
            ActionTracker.onPkEntryClicked();
            menuPkRedPointView.setVisibility(View.GONE);
        }
    }

}

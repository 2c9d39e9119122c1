/*
 * Shows a flat list of live and preview items as a two-column grid, so each row binds items 2r and
 * 2r+1. getCount and getView turn the row position into list indexes, and getView fills an
 * ItemHolder whose views ending in 1 and 2 are the left and right cells. Taps go to onClickLive
 * and long presses go to showItemMenu. In login mode showItemMenu opens moderation dialogs, which
 * send LiveRoomManager.sendSuperAction on TimedExecutor and switch back to the UI thread to build
 * dialogs. setItems must run before the list asks for views, and enableLightMode before rows are
 * first inflated.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;
import com.qk.qingka.module.live.LivePreviewCommentActivity;
import com.qk.qingka.module.live.room.LiveRoomActivity;

import java.util.ArrayList;
import java.util.List;

public class LiveListAdapter extends BaseListAdapter {

    /**
     * Flat source list, held by reference as given: row r shows items[2r] on the left and
     * items[2r+1] on the right when it exists.
     */
    private List<LiveListItem> items;
    /**
     * Set only by enableLightMode and never cleared. It is read at inflation (white titles), on
     * every bind (tag colour), and in onClickLive, where it makes a live tap replace the current
     * screen.
     */
    private boolean lightMode;

    /**
     * mActivity is the inherited field used here for inflating rows, starting activities, building
     * dialogs and running work on the UI thread.
     */
    public LiveListAdapter(MyActivity activity) {
        mActivity = activity;
    }

    public void setItems(List<LiveListItem> items) {
        this.items = items;
    }

    /**
     * Call this before the first getView: the white title colour is applied only when a row is
     * inflated, so rows built earlier keep their colour when recycled.
     */
    public void enableLightMode() {
        lightMode = true;
    }

    // Two items per row
    @Override
    public int getCount() {
        // Ceiling of size/2: 5 items give 2 + 1 = 3 rows, and the last row fills only its left
        // cell; 4 give 2; an empty or null list gives 0 rows.
        if (items != null) {
            int size = items.size();
            return size / 2 + (size % 2 != 0 ? 1 : 0);
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (items != null) {
            // Returns only the row's left item, e.g. position 2 gives items[4]; the right-hand
            // item cannot be reached through getItem.
            return items.get(position * 2);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The row position is the id, so ids follow positions and change whenever the list is
        // reordered or resized.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;

        // A new row is inflated and its views are looked up once and cached in an ItemHolder. Work
        // done here, such as the cover resize, the started animations, fake bold and light-mode
        // colours, carries over to every reuse of the row.
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_live, parent, false);
            holder = new ItemHolder();
            // Both cover frames are resized once through ScreenInfo.scaleLayoutByWidth, so
            // recycled rows keep that size without resizing again.
            ScreenInfo.scaleLayoutByWidth(convertView.findViewById(R.id.v_cover_1).getLayoutParams(), 0, 330);
            ScreenInfo.scaleLayoutByWidth(convertView.findViewById(R.id.v_cover_2).getLayoutParams(), 0, 330);
            holder.container1 = convertView.findViewById(R.id.v_1);
            holder.container2 = convertView.findViewById(R.id.v_2);
            holder.cover1 = (SimpleDraweeView) convertView.findViewById(R.id.iv_cover_1);
            holder.cover2 = (SimpleDraweeView) convertView.findViewById(R.id.iv_cover_2);
            holder.mark1 = (ImageView) convertView.findViewById(R.id.iv_mark_1);
            holder.mark2 = (ImageView) convertView.findViewById(R.id.iv_mark_2);
            holder.liveIn1 = (ImageView) convertView.findViewById(R.id.iv_live_in_1);
            ((AnimationDrawable) holder.liveIn1.getDrawable()).start();
            holder.liveIn2 = (ImageView) convertView.findViewById(R.id.iv_live_in_2);
            ((AnimationDrawable) holder.liveIn2.getDrawable()).start();
            holder.preview1 = convertView.findViewById(R.id.v_preview_1);
            holder.preview2 = convertView.findViewById(R.id.v_preview_2);
            holder.markOther1 = convertView.findViewById(R.id.v_mark_other_1);
            holder.markOther2 = convertView.findViewById(R.id.v_mark_other_2);
            holder.markActive1 = (SimpleDraweeView) convertView.findViewById(R.id.iv_mark_active_1);
            holder.markActive2 = (SimpleDraweeView) convertView.findViewById(R.id.iv_mark_active_2);
            holder.markTop1 = convertView.findViewById(R.id.v_mark_top_1);
            holder.markTop2 = convertView.findViewById(R.id.v_mark_top_2);
            holder.name1 = (TextView) convertView.findViewById(R.id.tv_name_1);
            holder.name2 = (TextView) convertView.findViewById(R.id.tv_name_2);
            holder.count1 = (TextView) convertView.findViewById(R.id.tv_count_1);
            holder.count2 = (TextView) convertView.findViewById(R.id.tv_count_2);
            holder.price1 = convertView.findViewById(R.id.v_price_1);
            holder.price2 = convertView.findViewById(R.id.v_price_2);
            holder.patron1 = (TextView) convertView.findViewById(R.id.tv_patron_1);
            holder.patron1.getPaint().setFakeBoldText(true);
            holder.patron2 = (TextView) convertView.findViewById(R.id.tv_patron_2);
            holder.patron2.getPaint().setFakeBoldText(true);
            holder.title1 = (TextView) convertView.findViewById(R.id.tv_title_1);
            holder.title2 = (TextView) convertView.findViewById(R.id.tv_title_2);
            // Titles turn white only here, so every later bind of this row keeps white titles.
            if (lightMode) {
                holder.title1.setTextColor(Color.WHITE);
                holder.title2.setTextColor(Color.WHITE);
            }
            convertView.setTag(holder);
        } else {
            // A recycled row is assumed to come from this adapter's own layout and to carry an
            // ItemHolder tag.
            holder = (ItemHolder) convertView.getTag();
        }

        // Left cell index: row 3 binds items 6 and, if present, 7. items is taken to be non-null
        // here because getCount is 0 for a null list.
        int index = position * 2;
        final LiveListItem liveItem1 = items.get(index);
        ImageUtils.loadRoundedAvatarImage(holder.cover1, liveItem1.cover);
        // Any type other than 1 gets the live indicator and badges. Type 1 gets the preview
        // overlay, and all badges are hidden in the else branch.
        if (liveItem1.type != 1) {
            holder.liveIn1.setVisibility(View.VISIBLE);
            holder.preview1.setVisibility(View.GONE);
            // Corner mark: mode 1 wins over mark 2. For example, mode 1 with mark 2 shows the fun
            // mark, mode 0 with mark 2 shows the other mark, and anything else hides it.
            if (liveItem1.mode == 1) {
                ImageUtils.setImageResourceSafely(holder.mark1, R.drawable.ic_live_mark_fun);
                holder.mark1.setVisibility(View.VISIBLE);
            } else if (liveItem1.mark == 2) {
                ImageUtils.setImageResourceSafely(holder.mark1, R.drawable.ic_live_mark_qk);
                holder.mark1.setVisibility(View.VISIBLE);
            } else {
                holder.mark1.setVisibility(View.GONE);
            }
            // At most one of markOther, markActive and markTop is shown, chosen in this priority:
            // mark 1, mark 3, a non-empty markIcon, then oldRank 1 to 3. Every branch sets all
            // three visibilities because the row may be recycled from an item that showed a
            // different badge.
            if (liveItem1.mark == 1) {
                holder.markOther1.setBackgroundResource(R.drawable.ic_live_mark_recommend);
                holder.markOther1.setVisibility(View.VISIBLE);
                holder.markActive1.setVisibility(View.GONE);
                holder.markTop1.setVisibility(View.GONE);
            } else if (liveItem1.mark == 3) {
                holder.markOther1.setBackgroundResource(R.drawable.ic_live_mark_moon);
                holder.markOther1.setVisibility(View.VISIBLE);
                holder.markActive1.setVisibility(View.GONE);
                holder.markTop1.setVisibility(View.GONE);
            } else {
                if (!TextUtils.isEmpty(liveItem1.markIcon)) {
                    holder.markOther1.setVisibility(View.GONE);
                    ImageUtils.loadDraweeImage(holder.markActive1, liveItem1.markIcon);
                    holder.markActive1.setVisibility(View.VISIBLE);
                    holder.markTop1.setVisibility(View.GONE);
                } else if (liveItem1.oldRank > 0 && liveItem1.oldRank <= 3) {
                    holder.markOther1.setVisibility(View.GONE);
                    holder.markActive1.setVisibility(View.GONE);
                    switch (liveItem1.oldRank) {
                        case 1:
                            holder.markTop1.setBackgroundResource(R.drawable.ic_live_mark_top_1);
                            break;
                        case 2:
                            holder.markTop1.setBackgroundResource(R.drawable.ic_live_mark_top_2);
                            break;
                        case 3:
                            holder.markTop1.setBackgroundResource(R.drawable.ic_live_mark_top_3);
                            break;
                    }
                    holder.markTop1.setVisibility(View.VISIBLE);
                } else {
                    holder.markOther1.setVisibility(View.GONE);
                    holder.markActive1.setVisibility(View.GONE);
                    holder.markTop1.setVisibility(View.GONE);
                }
            }
        } else {
            // Preview cell: only the preview overlay is visible, and every live badge and
            // indicator is hidden so a recycled live row shows none of them.
            holder.preview1.setVisibility(View.VISIBLE);
            holder.mark1.setVisibility(View.GONE);
            holder.liveIn1.setVisibility(View.GONE);
            holder.markOther1.setVisibility(View.GONE);
            holder.markActive1.setVisibility(View.GONE);
            holder.markTop1.setVisibility(View.GONE);
        }
        holder.name1.setText(liveItem1.name);
        // A positive price swaps the count for the price view. Otherwise the count stays visible,
        // showing num for type 0 and empty text for other types, so a type 1 item with price 0
        // shows a blank count.
        if (liveItem1.price > 0) {
            holder.price1.setVisibility(View.VISIBLE);
            holder.count1.setVisibility(View.GONE);
        } else {
            holder.price1.setVisibility(View.GONE);
            holder.count1.setText(liveItem1.type == 0 ? Integer.toString(liveItem1.num) : "");
            holder.count1.setVisibility(View.VISIBLE);
        }
        // For live items, a non-empty patron (already wrapped by LiveListItem.fillFromJson) takes
        // one line and the title is cut to 1 line so both fit. Without a patron the title gets 2
        // lines.
        if (liveItem1.type == 0) {
            if (!TextUtils.isEmpty(liveItem1.patron)) {
                holder.patron1.setText(liveItem1.patron);
                holder.patron1.setVisibility(View.VISIBLE);
                holder.title1.setMaxLines(1);
                holder.title1.setText(liveItem1.title);
            } else {
                holder.patron1.setVisibility(View.GONE);
                holder.title1.setMaxLines(2);
                if (!TextUtils.isEmpty(liveItem1.tag)) {
                    // A non-empty tag is wrapped as "#tag# " and passed to
                    // ProfileViewHelper.buildColoredText with a grey (0xFFBBBBBB in light mode,
                    // 0xFF999999 otherwise) and the title.
                    holder.title1.setText(ProfileViewHelper.buildColoredText("", "#" + liveItem1.tag + "# ", lightMode ? 0xFFBBBBBB : 0xFF999999, liveItem1.title));
                } else {
                    holder.title1.setText(liveItem1.title);
                }
            }
        } else {
            holder.patron1.setVisibility(View.GONE);
            holder.title1.setMaxLines(2);
            // Non-live items get the formatted time before the title when tms is non-zero; a tms
            // of 0 shows the bare title.
            if (liveItem1.tms != 0) {
                String dateString = DateUtils.formatTodayOrDate(liveItem1.tms);
                SpannableString spannableString = new SpannableString(dateString + " " + liveItem1.title);
                // The span covers indexes 0 to dateString.length() - 1 only. For a 5-character
                // date, characters 0–4 turn grey, while the following space and the title keep the
                // view's own colour.
                spannableString.setSpan(new ForegroundColorSpan(0xFF999999), 0, dateString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.title1.setText(spannableString);
            } else {
                holder.title1.setText(liveItem1.title);
            }
        }

        // Listeners are set again on every bind because the row is recycled. Each listener
        // captures the item bound at that moment, so it never opens the previous occupant. A plain
        // tap passes autoEnter false.
        holder.container1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickLive(liveItem1, false);
            }
        });
        holder.container1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showItemMenu(liveItem1);
                // The long press is consumed where showItemMenu acted on it (a menu in login
                // mode, or a live room opened), so the click listener does not also fire after it.
                return UserSession.isLoginMode() || liveItem1.type == 0;
            }
        });

        // Right cell index; it is out of range only on the last row of an odd-sized list.
        index++;
        if (index < items.size()) {
            final LiveListItem liveItem2 = items.get(index);
            holder.container2.setVisibility(View.VISIBLE);
            ImageUtils.loadRoundedAvatarImage(holder.cover2, liveItem2.cover);
            // Same binding as the left cell, applied to the right-hand views; a change to one
            // branch must be mirrored in the other.
            if (liveItem2.type != 1) {
                holder.liveIn2.setVisibility(View.VISIBLE);
                holder.preview2.setVisibility(View.GONE);
                if (liveItem2.mode == 1) {
                    ImageUtils.setImageResourceSafely(holder.mark2, R.drawable.ic_live_mark_fun);
                    holder.mark2.setVisibility(View.VISIBLE);
                } else if (liveItem2.mark == 2) {
                    ImageUtils.setImageResourceSafely(holder.mark2, R.drawable.ic_live_mark_qk);
                    holder.mark2.setVisibility(View.VISIBLE);
                } else {
                    holder.mark2.setVisibility(View.GONE);
                }
                if (liveItem2.mark == 1) {
                    holder.markOther2.setBackgroundResource(R.drawable.ic_live_mark_recommend);
                    holder.markOther2.setVisibility(View.VISIBLE);
                    holder.markActive2.setVisibility(View.GONE);
                    holder.markTop2.setVisibility(View.GONE);
                } else if (liveItem2.mark == 3) {
                    holder.markOther2.setBackgroundResource(R.drawable.ic_live_mark_moon);
                    holder.markOther2.setVisibility(View.VISIBLE);
                    holder.markActive2.setVisibility(View.GONE);
                    holder.markTop2.setVisibility(View.GONE);
                } else {
                    if (!TextUtils.isEmpty(liveItem2.markIcon)) {
                        holder.markOther2.setVisibility(View.GONE);
                        ImageUtils.loadDraweeImage(holder.markActive2, liveItem2.markIcon);
                        holder.markActive2.setVisibility(View.VISIBLE);
                        holder.markTop2.setVisibility(View.GONE);
                    } else if (liveItem2.oldRank > 0 && liveItem2.oldRank <= 3) {
                        holder.markOther2.setVisibility(View.GONE);
                        holder.markActive2.setVisibility(View.GONE);
                        switch (liveItem2.oldRank) {
                            case 1:
                                holder.markTop2.setBackgroundResource(R.drawable.ic_live_mark_top_1);
                                break;
                            case 2:
                                holder.markTop2.setBackgroundResource(R.drawable.ic_live_mark_top_2);
                                break;
                            case 3:
                                holder.markTop2.setBackgroundResource(R.drawable.ic_live_mark_top_3);
                                break;
                        }
                        holder.markTop2.setVisibility(View.VISIBLE);
                    } else {
                        holder.markOther2.setVisibility(View.GONE);
                        holder.markActive2.setVisibility(View.GONE);
                        holder.markTop2.setVisibility(View.GONE);
                    }
                }
            } else {
                holder.preview2.setVisibility(View.VISIBLE);
                holder.mark2.setVisibility(View.GONE);
                holder.liveIn2.setVisibility(View.GONE);
                holder.markOther2.setVisibility(View.GONE);
                holder.markActive2.setVisibility(View.GONE);
                holder.markTop2.setVisibility(View.GONE);
            }
            holder.name2.setText(liveItem2.name);
            if (liveItem2.price > 0) {
                holder.price2.setVisibility(View.VISIBLE);
                holder.count2.setVisibility(View.GONE);
            } else {
                holder.price2.setVisibility(View.GONE);
                holder.count2.setText(liveItem2.type == 0 ? Integer.toString(liveItem2.num) : "");
                holder.count2.setVisibility(View.VISIBLE);
            }
            if (liveItem2.type == 0) {
                if (!TextUtils.isEmpty(liveItem2.patron)) {
                    holder.patron2.setText(liveItem2.patron);
                    holder.patron2.setVisibility(View.VISIBLE);
                    holder.title2.setMaxLines(1);
                    holder.title2.setText(liveItem2.title);
                } else {
                    holder.patron2.setVisibility(View.GONE);
                    holder.title2.setMaxLines(2);
                    if (!TextUtils.isEmpty(liveItem2.tag)) {
                        holder.title2.setText(ProfileViewHelper.buildColoredText("", "#" + liveItem2.tag + "# ", lightMode ? 0xFFBBBBBB : 0xFF999999, liveItem2.title));
                    } else {
                        holder.title2.setText(liveItem2.title);
                    }
                }
            } else {
                holder.patron2.setVisibility(View.GONE);
                holder.title2.setMaxLines(2);
                if (liveItem2.tms != 0) {
                    String dateString = DateUtils.formatTodayOrDate(liveItem2.tms);
                    SpannableString spannableString = new SpannableString(dateString + " " + liveItem2.title);
                    spannableString.setSpan(new ForegroundColorSpan(0xFF999999), 0, dateString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    holder.title2.setText(spannableString);
                } else {
                    holder.title2.setText(liveItem2.title);
                }
            }

            holder.container2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickLive(liveItem2, false);
                }
            });
            holder.container2.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showItemMenu(liveItem2);
                    // Same consumption rule as the left cell's long press.
                    return UserSession.isLoginMode() || liveItem2.type == 0;
                }
            });
        } else {
            // With no right item, the cell is made INVISIBLE rather than GONE, so it keeps its
            // layout space. Its listeners are cleared so that a row recycled from a full row
            // cannot open the old right item.
            holder.patron2.setVisibility(View.GONE);
            holder.container2.setVisibility(View.INVISIBLE);
            holder.container2.setOnClickListener(null);
            holder.container2.setOnLongClickListener(null);
        }

        return convertView;
    }

    /**
     * type 0 opens the live room and type 1 opens the preview's comment screen. A null item or any
     * other type does nothing. autoEnter is passed only on the normal (non-light-mode) route
     * through AppNavigator.openLiveRoom.
     */
    private void onClickLive(LiveListItem liveItem, boolean autoEnter) {
        if (liveItem != null) {
            switch (liveItem.type) {
                case 0:
                    if (lightMode) {
                        // In light mode, LiveRoomManager.liveUid is reset to 0 and the current
                        // activity is finished before LiveRoomActivity is started with the
                        // anchor's uid. overridePendingTransition follows startActivity so the
                        // slide animation applies to this switch.
                        LiveRoomManager.getInstance().liveUid = 0L;
                        mActivity.finish();
                        mActivity.startActivity(new Intent(mActivity, LiveRoomActivity.class).putExtra("uid", liveItem.uid));
                        mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    } else {
                        AppNavigator.openLiveRoom(mActivity, liveItem.uid, autoEnter);
                    }
                    break;
                case 1:
                    mActivity.startActivity(new Intent(mActivity, LivePreviewCommentActivity.class).putExtra("id", liveItem.id));
                    break;
            }
        }
    }

    /**
     * In login mode, type 0 offers closing the room and type 1 offers deleting or pinning the
     * preview. Outside login mode, a long press on a live item opens the room with autoEnter true,
     * and a long press on a preview does nothing.
     */
    private void showItemMenu(final LiveListItem liveItem) {
        if (liveItem != null) {
            if (UserSession.isLoginMode()) {
                switch (liveItem.type) {
                    case 0:
                        // The progress indicator shows while three quick notices load through
                        // LiveRoomManager.loadQuickNotices on TimedExecutor. Only the dialog
                        // building is posted to the UI thread with runOnUiThread.
                        showProgress();
                        TimedExecutor.executeTimed(new Runnable() {
                            @Override
                            public void run() {
                                final List<String> reasonList = LiveRoomManager.getInstance().loadQuickNotices(3);
                                dismissProgress();
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        final Dialog dialog = new Dialog(mActivity, R.style.DialogTheme);
                                        dialog.getWindow().setContentView(R.layout.dialog_live_super_edit);
                                        dialog.findViewById(R.id.v_cancel).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.cancel();
                                            }
                                        });
                                        // The level row is hidden and the reason box is cleared,
                                        // so the dialog asks only for a free-text reason.
                                        dialog.findViewById(R.id.v_level).setVisibility(View.GONE);
                                        final EditText editText = (EditText) dialog.findViewById(R.id.et_content);
                                        editText.setText("");
                                        editText.setHint("请输入关闭房间的原因");
                                        LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.v_prompt);
                                        // The prompt container is emptied before one tappable row
                                        // is added per loaded reason. A null or empty list leaves
                                        // it empty, and the dialog still opens for typed reasons.
                                        linearLayout.removeAllViews();
                                        if (reasonList != null) {
                                            final int l = reasonList.size();
                                            if (l > 0) {
                                                for (int i = 0; i < l; i++) {
                                                    TextView textView = new TextView(mActivity);
                                                    textView.setTextColor(Color.BLACK);
                                                    textView.setTextSize(16);
                                                    textView.setText(reasonList.get(i));
                                                    textView.setMaxLines(2);
                                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                                    params.bottomMargin = ScreenInfo.dpToPx(10);
                                                    linearLayout.addView(textView, params);
                                                    // Each row captures its own reason string, so a tap
                                                    // copies that reason into the edit box.
                                                    final String reason = reasonList.get(i);
                                                    textView.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            editText.setText(reason);
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                        // Both the cancel button and a successful OK go through
                                        // dialog.cancel(), so this listener hides the keyboard in
                                        // both cases.
                                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                                SystemUtils.hideKeyboardFor(editText);
                                            }
                                        });
                                        TextView okButton = (TextView) dialog.findViewById(R.id.tv_ok);
                                        okButton.setText("关闭房间");
                                        okButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // With an empty box, OK does nothing and the dialog
                                                // stays open. The text is read before cancel()
                                                // closes the dialog.
                                                if (editText.length() > 0) {
                                                    final String content = editText.getText().toString();
                                                    dialog.cancel();
                                                    showToast("正在关闭...");
                                                    TimedExecutor.executeTimed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Action code 5 is sent with the anchor's uid as
                                                            // both room and target, and with the typed reason.
                                                            // The success toast is shown only when
                                                            // sendSuperAction returns true, while cancelProgress
                                                            // runs either way.
                                                            if (LiveRoomManager.getInstance().sendSuperAction(liveItem.uid, liveItem.uid, 5, 0, content, 0, 0, 0, 0)) {
                                                                ToastUtils.show("已关闭");
                                                            }
                                                            cancelProgress();
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                        dialog.show();
                                    }
                                });
                            }
                        });
                        break;
                    case 1:
                        // Menu entries are indexed 0 (delete) and 1 (pin). A choice opens a
                        // confirmation prompt, and confirming sends the matching action on
                        // TimedExecutor.
                        List<String> menuList = new ArrayList<String>();
                        menuList.add("删除预告");
                        menuList.add("置顶预告");
                        DialogHelper.showListDialog(mActivity, true, 0, menuList, new OnValueChangedListener() {
                            @Override
                            public void onValueChanged(int oldValue, final int newValue) {
                                PromptDialog promptDialog = new PromptDialog(mActivity, true, null,
                                        newValue == 0 ? "确认删除此预告？" : "确认置顶此预告？", "取消", "确认", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showToast("正在操作...");
                                        TimedExecutor.executeTimed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The selected index picks the action code: entry 0
                                                // sends 7 and entry 1 sends 8, each with the
                                                // preview's id. For example, choosing pin gives
                                                // newValue 1 and code 8.
                                                if (LiveRoomManager.getInstance().sendSuperAction(liveItem.uid, liveItem.uid, newValue == 0 ? 7 : 8, liveItem.id, null, 0, 0, 0, 0)) {
                                                    ToastUtils.show("操作成功");
                                                }
                                                cancelProgress();
                                            }
                                        });
                                    }
                                }, true);
                                promptDialog.show();
                            }
                        }).show();
                        break;
                }
            } else {
                switch (liveItem.type) {
                    case 0:
                        onClickLive(liveItem, true);
                        break;
                }
            }
        }
    }

    /**
     * Cached views for one grid row. Fields ending in 1 belong to the left cell and those ending
     * in 2 to the right. The private constructor limits creation to this adapter.
     */
    static class ItemHolder {
        View container1;
        View container2;
        SimpleDraweeView cover1;
        SimpleDraweeView cover2;
        ImageView mark1;
        ImageView mark2;
        ImageView liveIn1;
        ImageView liveIn2;
        View preview1;
        View preview2;
        View markOther1;
        View markOther2;
        SimpleDraweeView markActive1;
        SimpleDraweeView markActive2;
        View markTop1;
        View markTop2;
        TextView name1;
        TextView name2;
        TextView count1;
        TextView count2;
        View price1;
        View price2;
        TextView patron1;
        TextView patron2;
        TextView title1;
        TextView title2;

        private ItemHolder() {}
    }
}

/*
 * Binds LiveMessage rows into a list view for the live room chat. The kind passed at construction
 * never changes and selects the row layout plus its own colour scheme and widths; for other kinds,
 * mode (changed through setMode) switches between two further colour schemes. setMessages hands
 * over the caller's list without refreshing, so the caller notifies after changing it. getView
 * first sets the tag, level, reply, medal, name, game icon, gift and bubble views. It then
 * measures the space they leave to decide whether the content must wrap into a second text view.
 */
package unnamed;

import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import java.util.List;

public class LiveMessageAdapter extends BaseListAdapter {
    /**
     * kind is read on every bind and fixed after construction; mode starts at 0 and only matters
     * when kind is not 1.
     */
    private int kind, mode;
    /**
     * Pixel widths computed once in the constructor; getView subtracts those whose views are
     * visible from contentMaxWidth to find how much text fits beside them.
     */
    private float contentMaxWidth, levelWidth, tagWidth, replyWidth, medalWidth;
    private LiveListCallback listener;
    private List<LiveMessage> messages;
    private String replyText;

    public LiveMessageAdapter(MyActivity activity, LiveListCallback listener, int kind) {
        mActivity = activity;
        this.listener = listener;
        this.kind = kind;
        // For example, on a 1080 pixel wide screen where dpToPx(20) returns 60, any kind other
        // than 1 gets contentMaxWidth 1020; kind 1 reserves the larger 55 dp margin.
        contentMaxWidth = ScreenInfo.screenWidth - ScreenInfo.dpToPx(kind == 1 ? 55 : 20);
        levelWidth = ScreenInfo.dpToPx(35);
        tagWidth = ScreenInfo.dpToPx(31);
        replyWidth = ScreenInfo.dpToPx(73);
        medalWidth = ScreenInfo.dpToPx(kind == 1 ? 21 : 25);
    }

    /**
     * Kind 1 returns from its own palette whatever the mode; otherwise mode 1 picks one palette
     * and any other mode the second. In each palette, type 5 chooses by vipLevel above zero and
     * every other type by honorLevel above zero.
     */
    private int pickNameColor(LiveMessage message) {
        switch (kind) {
            case 1:
                return message.type == 5 ? message.vipLevel > 0 ? 0xFFCAA945 : 0xFFD9D9D9 : message.honorLevel > 0 ? 0xFFFF7E00 : 0xFFF5D598;
            default:
                break;
        }
        if (mode == 1) {
            return message.type == 5 ? message.vipLevel > 0 ? 0xFFFCD45D : 0xFFBBBBBB : (message.honorLevel > 0 ? 0xFFFF9D3C : 0xFF5ED8FF);
        } else {
            return message.type == 5 ? message.vipLevel > 0 ? 0xFFCAA945 : 0xFF999999 : (message.honorLevel > 0 ? 0xFFFF7E00 : 0xFF3596FF);
        }
    }

    /**
     * Same kind and mode selection as pickNameColor, keyed on message type: type 1, types 2 and 4
     * (sharing a colour) and type 5 have their own colours, and every other type falls to the
     * palette's default.
     */
    private int pickContentColor(LiveMessage message) {
        switch (kind) {
            case 1:
                switch (message.type) {
                    case 1:
                        return 0xFFFFA19B;
                    case 2:
                    case 4:
                        return 0xFFFFD600;
                    case 5:
                        return 0xFFD9D9D9;
                    default:
                        return 0xFFFFFFFF;
                }
            default:
                break;
        }
        if (mode == 1) {
            switch (message.type) {
                case 1:
                    return 0xFFE7A0A0;
                case 2:
                case 4:
                    return 0xFFD5FFAA;
                case 5:
                    return 0xFFBBBBBB;
                default:
                    return 0xFFFFFFFF;
            }
        } else {
            switch (message.type) {
                case 1:
                    return 0xFFFF8D8D;
                case 2:
                case 4:
                    return 0xFF066666;
                case 5:
                    return 0xFF999999;
                default:
                    return 0xFF000000;
            }
        }
    }

    /**
     * Refreshes only when the mode really changes, so repeated calls with the same value cause no
     * rebinding.
     */
    public void setMode(int mode) {
        if (this.mode != mode) {
            this.mode = mode;
            notifyDataSetChanged();
        }
    }

    /**
     * Does not refresh the list; the new text appears on rows as they are next bound, and an empty
     * or null text hides the reply view.
     */
    public void setReplyText(String text) {
        replyText = text;
    }

    /**
     * Keeps a reference to the caller's list, which getView reads by index, so the caller must
     * call notifyDataSetChanged after changing it.
     */
    public void setMessages(List<LiveMessage> messages) {
        this.messages = messages;
    }

    public int getCount() {
        return messages != null ? messages.size() : 0;
    }

    public Object getItem(int i) {
        return messages != null ? messages.get(i) : null;
    }

    public long getItemId(int i) {
        return i;
    }

    /**
     * Every branch below sets visibility explicitly because rows are recycled, and a convertView
     * may still carry a tag, medal or second content line from a different message.
     */
    public View getView(int i, View view, ViewGroup viewGroup) {
        View itemView;
        ViewHolder holder;
        if (view == null) {
            // kind 1 inflates a different layout; topLine, replyView and giftView are null-checked
            // later wherever they are used.
            itemView = LayoutInflater.from(mActivity).inflate(kind == 1 ? R.layout.item_live_fun_msg : R.layout.item_live_msg, viewGroup, false);
            holder = new ViewHolder();
            holder.topLine = itemView.findViewById(R.id.v_top);
            holder.msgBubble = itemView.findViewById(R.id.v_msg);
            holder.tagView = itemView.findViewById(R.id.tv_tag);
            holder.tagView.getPaint().setFakeBoldText(true);
            holder.levelView = itemView.findViewById(R.id.v_level);
            ((LinearLayout.LayoutParams) holder.levelView.getLayoutParams()).rightMargin = ScreenInfo.dpToPx(5);
            holder.replyView = itemView.findViewById(R.id.tv_dhfan);
            holder.medalView = itemView.findViewById(R.id.iv_medal);
            holder.nameView = itemView.findViewById(R.id.tv_name);
            holder.gameIcon = itemView.findViewById(R.id.iv_game);
            holder.giftView = itemView.findViewById(R.id.iv_gift);
            holder.contentView = itemView.findViewById(R.id.tv_content);
            holder.contentMoreView = itemView.findViewById(R.id.tv_content_more);
            // The overflow text view is capped at the whole content width, not at the reduced
            // width computed per row in the wrapping branch.
            holder.contentMoreView.setMaxWidth((int) contentMaxWidth);
            itemView.setTag(holder);
        } else {
            itemView = view;
            holder = (ViewHolder) view.getTag();
        }
        LiveMessage message = messages.get(i);
        int msgType = message.type;
        // Type 5 only ever shows the message's own tagText; status is ignored for it.
        if (msgType == 5) {
            if (TextUtils.isEmpty(message.tagText)) {
                holder.tagView.setVisibility(View.GONE);
            } else {
                holder.tagView.setText(message.tagText);
                // This one tag text gets a drawable background instead of tagTextColor; the status
                // default branch below repeats the same rule.
                if (!message.tagText.equals("评委")) {
                    holder.tagView.setBackgroundColor(message.tagTextColor);
                } else {
                    holder.tagView.setBackgroundResource(R.drawable.bg_live_honor_active_15);
                }
                holder.tagView.setVisibility(View.VISIBLE);
            }
        } else if (message.isCommonType()) {
            String tagStr;
            // Statuses 1, 2, 5 and 6 always show a fixed label that overrides tagText; the status
            // 2 label differs when kind is 1.
            switch (message.status) {
                case 1:
                    tagStr = "超管";
                    holder.tagView.setText(tagStr);
                    holder.tagView.setBackgroundColor(0xFFE13327);
                    holder.tagView.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    holder.tagView.setText(kind == 1 ? "主持" : "主播");
                    holder.tagView.setBackgroundColor(0xFFFFA800);
                    holder.tagView.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    tagStr = "官方";
                    holder.tagView.setText(tagStr);
                    holder.tagView.setBackgroundColor(0xFFE13327);
                    holder.tagView.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    holder.tagView.setText("房主");
                    holder.tagView.setBackgroundColor(0xFFC98FFF);
                    holder.tagView.setVisibility(View.VISIBLE);
                    break;
                default:
                    // For any other status a non-empty tagText wins, so status 3 shows its fixed
                    // label only when tagText is empty; e.g. status 3 with tagText set shows
                    // tagText.
                    if (!TextUtils.isEmpty(message.tagText)) {
                        holder.tagView.setText(message.tagText);
                        if (!message.tagText.equals("评委")) {
                            holder.tagView.setBackgroundColor(message.tagTextColor);
                        } else {
                            holder.tagView.setBackgroundResource(R.drawable.bg_live_honor_active_15);
                        }
                        holder.tagView.setVisibility(View.VISIBLE);
                    } else if (message.status == 3) {
                        holder.tagView.setText("房管");
                        holder.tagView.setBackgroundColor(0xFF71B8EA);
                        holder.tagView.setVisibility(View.VISIBLE);
                    } else {
                        holder.tagView.setVisibility(View.GONE);
                    }
                    break;
            }
        } else {
            holder.tagView.setVisibility(View.GONE);
        }
        int levelVisiblity;
        // Only common types get a level badge; this visibility is read again later when measuring
        // the free width.
        if (message.isCommonType()) {
            ProfileViewHelper.setLevelBadge(message.level, holder.levelView);
            levelVisiblity = View.VISIBLE;
        } else {
            levelVisiblity = View.GONE;
        }
        holder.levelView.setVisibility(levelVisiblity);
        if (holder.replyView != null) {
            // All three conditions are needed: a common type, canReply on the message, and a
            // non-empty replyText from setReplyText. A click goes to listener.buyFan.
            if (message.isCommonType() && message.canReply && !TextUtils.isEmpty(replyText)) {
                holder.replyView.setText(replyText);
                holder.replyView.setVisibility(View.VISIBLE);
                holder.replyView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        listener.buyFan();
                    }
                });
            } else {
                holder.replyView.setVisibility(View.GONE);
            }
        }
        // Only medalType 1 and 100 show an animated medal. Every other value, including the
        // default -1 and 30001, clears and hides the image so a recycled row cannot keep a stale
        // animation.
        if (message.isCommonType() || message.type == 5) {
            switch (message.medalType) {
                case 1:
                    // The drawable is cast to AnimationDrawable and started, so this resource has
                    // to inflate to an AnimationDrawable.
                    holder.medalView.setImageResource(R.drawable.anim_live_medal_1);
                    ((AnimationDrawable) holder.medalView.getDrawable()).start();
                    holder.medalView.setVisibility(View.VISIBLE);
                    break;
                case 100:
                    holder.medalView.setImageResource(R.drawable.anim_live_medal_100);
                    ((AnimationDrawable) holder.medalView.getDrawable()).start();
                    holder.medalView.setVisibility(View.VISIBLE);
                    break;
                case 30001:
                    ImageUtils.clearImageView(holder.medalView);
                    holder.medalView.setVisibility(View.GONE);
                    break;
                default:
                    ImageUtils.clearImageView(holder.medalView);
                    holder.medalView.setVisibility(View.GONE);
                    break;
            }
        } else {
            ImageUtils.clearImageView(holder.medalView);
            holder.medalView.setVisibility(View.GONE);
        }
        // An empty nickname hides the name, which also drops it from the width subtraction below.
        if (TextUtils.isEmpty(message.nickname)) {
            holder.nameView.setVisibility(View.GONE);
        } else {
            // Types 1, 3 and 6 end the name with a colon and a space, other types with two spaces;
            // the suffix is part of the text measured for the wrapping width.
            holder.nameView.setText(message.nickname + (message.type == 1 || message.type == 3 || message.type == 6 ? ": " : "  "));
            holder.nameView.setTextColor(pickNameColor(message));
            // Bold follows honorLevel, except that type 5 is never bold.
            holder.nameView.getPaint().setFakeBoldText(message.honorLevel > 0 && message.type != 5);
            holder.nameView.setVisibility(View.VISIBLE);
            holder.nameView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    listener.onUserChanged(message);
                }
            });
            // Long click is bound through ProfileManager with the user id and nickname; the tap
            // instead reports the whole message to listener.onUserChanged.
            ProfileManager.getInstance().bindProfileLongClick(mActivity, holder.nameView, message.userId, message.nickname);
        }
        // A non-null game shows animated frames in gameIcon; this view is not counted in the width
        // calculation below.
        if (message.game != null) {
            LiveGiftEffects.startGiftFrames(message.game, holder.gameIcon);
            holder.gameIcon.setVisibility(View.VISIBLE);
        } else {
            holder.gameIcon.setVisibility(View.GONE);
        }
        // Only type 1 shows the gift image, loaded from giftImage; like gameIcon, it is not
        // subtracted from the available width.
        if (holder.giftView != null) {
            if (message.type == 1) {
                ImageUtils.loadDraweeImage(holder.giftView, message.giftImage);
                holder.giftView.setVisibility(View.VISIBLE);
            } else {
                holder.giftView.setVisibility(View.GONE);
            }
        }
        // Type 4 hides the bubble, and the code below writes its text only to contentMoreView.
        holder.msgBubble.setVisibility(message.type == 4 ? View.GONE : View.VISIBLE);
        // Types 2 and 3, and type 1 when kind is 1, take the measured path that may split content
        // across two views; every other type is set in one piece.
        if (message.type != 2 && message.type != 3 && !(message.type == 1 && kind == 1)) {
            if (message.type == 4) {
                holder.contentMoreView.setText(message.content);
                holder.contentMoreView.setTextColor(pickContentColor(message));
                holder.contentMoreView.setVisibility(View.VISIBLE);
            } else {
                holder.contentView.setText(message.content);
                holder.contentView.setTextColor(pickContentColor(message));
                holder.contentMoreView.setVisibility(View.GONE);
            }
        } else {
            // Starts from the full width and subtracts each visible sibling, so this has to run
            // after all their visibilities were set above. Example: with 1020 available, a visible
            // tag of 93, a level of 105 and a name measuring 200 leave 622 pixels.
            float maxContentWidth = contentMaxWidth;
            if (holder.tagView.getVisibility() == View.VISIBLE) {
                maxContentWidth -= tagWidth;
            }
            if (holder.levelView.getVisibility() == View.VISIBLE) {
                maxContentWidth -= levelWidth;
            }
            if (holder.replyView != null && holder.replyView.getVisibility() == View.VISIBLE) {
                maxContentWidth -= replyWidth;
            }
            if (holder.medalView.getVisibility() == View.VISIBLE) {
                maxContentWidth -= medalWidth;
            }
            if (holder.nameView.getVisibility() == View.VISIBLE) {
                maxContentWidth -= holder.nameView.getPaint().measureText(holder.nameView.getText().toString());
            }
            // getFittingLength returns how many leading characters of content fit in that width,
            // and if that is fewer than the whole content the rest goes to contentMoreView. E.g.
            // 30 characters with 12 fitting put characters 0 to 11 in contentView and 12 to 29 in
            // the second view.
            int charCount = SystemUtils.getFittingLength(holder.contentView, message.content, maxContentWidth);
            if (charCount != message.content.length()) {
                int color = pickContentColor(message);
                holder.contentView.setText(message.content.substring(0, charCount));
                holder.contentView.setTextColor(color);
                holder.contentMoreView.setText(message.content.substring(charCount, message.content.length()));
                holder.contentMoreView.setTextColor(color);
                holder.contentMoreView.setVisibility(View.VISIBLE);
            } else {
                holder.contentView.setText(message.content);
                holder.contentView.setTextColor(pickContentColor(message));
                holder.contentMoreView.setVisibility(View.GONE);
            }
        }
        // Copy on long click is attached only under login mode or isQkXx; returning false leaves
        // the long click unconsumed.
        if (UserSession.isLoginMode() || UpdateManager.isQkXx) {
            holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    SystemUtils.copyToClipboard(mActivity, message.content, true);
                    return false;
                }
            });
            holder.contentMoreView.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    SystemUtils.copyToClipboard(mActivity, message.content, true);
                    return false;
                }
            });
        }
        // topLine is null-checked and shown only on position 0.
        if (holder.topLine != null) {
            holder.topLine.setVisibility(i == 0 ? View.VISIBLE : View.GONE);
        }
        return itemView;
    }

    /**
     * Cached on each inflated row through setTag, so findViewById runs once per recycled view
     * rather than on every bind.
     */
    static class ViewHolder {
        View topLine, msgBubble, levelView;
        TextView tagView;
        TextView replyView;
        ImageView medalView;
        TextView nameView;
        ImageView gameIcon;
        SimpleDraweeView giftView;
        TextView contentView, contentMoreView;
    }
}

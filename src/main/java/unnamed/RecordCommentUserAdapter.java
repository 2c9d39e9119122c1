/*
 * Lists ReplyItem entries as rows of item_record_comment_user: avatar, auth badge, name, time,
 * content with emoticons and an optional quoted reference. Unlike RecordCommentAdapter it has no
 * praise or reply, and the reference line does not navigate. The only action opens the author's
 * profile from the avatar or the name. setItems replaces the list reference, so a
 * notifyDataSetChanged call must follow for the rows to change.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import java.util.List;

public class RecordCommentUserAdapter extends BaseListAdapter {
    /**
     * Null until setItems; getCount then returns 0 and nothing is drawn.
     */
    private List<ReplyItem> items;

    /**
     * Holds the views found at inflation, stored in the row's tag and read back when the row is
     * recycled.
     */
    static class CommentUserViewHolder {
        SimpleDraweeView avatar;
        View authBadge;
        TextView contentView;
        TextView nameView;
        TextView refView;
        TextView timeView;

        private CommentUserViewHolder() {
        }
    }

    public RecordCommentUserAdapter(MyActivity activity) {
        this.mActivity = activity;
    }

    public void setItems(List<ReplyItem> items2) {
        this.items = items2;
    }

    @Override
    public int getCount() {
        if (this.items != null) {
            return this.items.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (this.items != null) {
            return this.items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentUserViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.mActivity).inflate(R.layout.item_record_comment_user, parent, false);
            holder = new CommentUserViewHolder();
            holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.iv_head);
            holder.authBadge = convertView.findViewById(R.id.v_auth);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
            holder.refView = (TextView) convertView.findViewById(R.id.tv_ref);
            convertView.setTag(holder);
        } else {
            holder = (CommentUserViewHolder) convertView.getTag();
        }
        // Final so the profile listener captures this bind's reply. The listener is rebuilt on
        // each bind, so a recycled row opens the right profile.
        final ReplyItem reply = this.items.get(position);
        ImageUtils.loadPlaceholderDraweeImage(holder.avatar, reply.head);
        // Only authState 1 shows the badge; any other value hides it.
        holder.authBadge.setVisibility(reply.authState == 1 ? View.VISIBLE : View.GONE);
        holder.nameView.setText(reply.name);
        holder.timeView.setText(DateUtils.formatDateOrRelative(reply.tms));
        // buildSpannable may return null, in which case the raw content is shown.
        CharSequence msg = EmoticonSpans.buildSpannable(this.mActivity, reply.content);
        TextView textView = holder.contentView;
        if (msg == null) {
            msg = reply.content;
        }
        textView.setText(msg);
        // The reference line is hidden when empty and shown again otherwise, because a recycled
        // row may arrive in either state.
        if (TextUtils.isEmpty(reply.reference)) {
            holder.refView.setVisibility(View.GONE);
        } else {
            // The reference gets a fixed prefix and then the same emoticon conversion and null
            // fallback as the content.
            String str = "回复我的评论：" + reply.reference;
            CharSequence msg2 = EmoticonSpans.buildSpannable(this.mActivity, str);
            TextView textView2 = holder.refView;
            if (msg2 == null) {
                msg2 = str;
            }
            textView2.setText(msg2);
            holder.refView.setVisibility(View.VISIBLE);
        }
        // One listener instance serves both the avatar and the name, so both taps behave the same;
        // the keyboard is hidden before the profile opens.
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                SystemUtils.hideKeyboard(RecordCommentUserAdapter.this.mActivity);
                AppNavigator.openProfileWithName((Context) RecordCommentUserAdapter.this.mActivity, reply.uid, reply.name);
            }
        };
        holder.avatar.setOnClickListener(listener);
        holder.nameView.setOnClickListener(listener);
        return convertView;
    }
}

/*
 * Shows the caller's list of SharePreview items as rows with a cover, title, creation time, share
 * button and delete button. Sharing loads the cover bitmap on a TimedExecutor worker, then builds
 * a share dialog on the UI thread whose four buttons send the same url and time text through
 * different share helpers. Deleting asks for confirmation, calls LiveRoomManager.deletePreview on
 * a worker, and removes the row from previews on the UI thread. setPreviews does not refresh the
 * list, so the caller notifies after calling it.
 */
package unnamed;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class LivePreviewAdapter extends BaseListAdapter {
    private List<SharePreview> previews;

    public LivePreviewAdapter(MyActivity activity) {
        mActivity = activity;
    }

    /**
     * Keeps a reference to the caller's list; deletions below remove from this same list, so the
     * caller sees them too.
     */
    public void setPreviews(List<SharePreview> previews) {
        this.previews = previews;
    }

    public int getCount() {
        return previews != null ? previews.size() : 0;
    }

    public Object getItem(int i) {
        return previews != null ? previews.get(i) : null;
    }

    public long getItemId(int i) {
        return i;
    }

    /**
     * Each bind replaces both click listeners, so a recycled row always acts on the preview it
     * currently shows.
     */
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mActivity).inflate(R.layout.item_live_my_preview, viewGroup, false);
            holder = new ViewHolder();
            holder.cover = view.findViewById(R.id.iv_icon);
            holder.titleView = view.findViewById(R.id.tv_title);
            holder.timeView = view.findViewById(R.id.tv_time);
            holder.shareView = view.findViewById(R.id.v_share);
            holder.deleteView = view.findViewById(R.id.v_delete);
            holder.lineView = view.findViewById(R.id.v_line);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Declared final so the listeners below capture this row's preview.
        final SharePreview preview = previews.get(i);
        ImageUtils.loadAvatarImage(holder.cover, preview.coverUrl);
        holder.titleView.setText(preview.title);
        holder.timeView.setText(DateUtils.formatDateWithTime(preview.createTime));
        holder.shareView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showToast("请稍候...");
                // The bitmap is loaded off the UI thread. cancelProgress runs on the worker once
                // loading returns, and the dialog is built only inside the runOnUiThread block.
                TimedExecutor.executeTimed(new Runnable() {
                    public void run() {
                        final Bitmap bitmap = ImageUtils.loadBitmapFromUrl(preview.coverUrl);
                        cancelProgress();
                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                final CustomDialog dialog = new CustomDialog(mActivity, true, R.layout.dialog_share);
                                dialog.setBottomWindow(false, true);
                                dialog.findViewById(R.id.v_cancel).setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        dialog.cancel();
                                    }
                                });
                                // Captured once for all four share buttons, and each button sets
                                // LiveRoomManager's refreshTime to this id before sharing.
                                final long previewId = preview.previewId;
                                final String title = preview.title;
                                // The share link is the document url with the preview id as its id
                                // query parameter, e.g. id=42.
                                final String url = ServerApi.buildDocUrl("wap/live/share_preview.htm") + "?id=" + previewId;
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(new Date(preview.createTime));
                                // Calendar.MONTH is zero-based, hence the +1; hour and minute are
                                // not zero-padded, so minute 7 appears as 7, not 07.
                                final String text = (calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日 " + calendar.get(Calendar.HOUR_OF_DAY) + "时" + calendar.get(Calendar.MINUTE) + "分";
                                // This button and the next both use ShareUtils.share. They differ
                                // in title and description text and in the final boolean, which is
                                // false here and true for the next button.
                                dialog.findViewById(R.id.v_wechat_friend).setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        LiveRoomManager.getInstance().refreshTime = previewId;
                                        ShareUtils.share(mActivity, 5, null, url, bitmap, "和" + UserSession.getProfile().nickname + "一起聊聊《" + title + "》", text + "，尽在小鹿电台", false);
                                        dialog.cancel();
                                    }
                                });
                                dialog.findViewById(R.id.v_wechat_circle).setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {

                                        LiveRoomManager.getInstance().refreshTime = previewId;

                                        ShareUtils.share(mActivity, 5, null, url, bitmap, "相约小鹿电台，一起来聊聊《" + title + "》", "", true);
                                        dialog.cancel();
                                    }
                                });
                                // This button puts the time text, nickname and title into one
                                // message and passes the loaded bitmap to its own share helper.
                                dialog.findViewById(R.id.v_sina).setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        LiveRoomManager.getInstance().refreshTime = previewId;

                                        WeiboShare.shareToWeibo(mActivity, 5, null, url, bitmap, text + "，和" + UserSession.getProfile().nickname + "一起聊聊《" + title + "》。#小鹿电台#");
                                        dialog.cancel();
                                    }
                                });
                                // Unlike the other buttons, this call passes the cover url rather
                                // than the loaded bitmap.
                                dialog.findViewById(R.id.v_qq_friend).setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        LiveRoomManager.getInstance().refreshTime = previewId;

                                        QqShare.shareToQq(5, null, mActivity, url, "和" + UserSession.getProfile().nickname + "一起聊聊《" + title + "》", text + "，尽在小鹿电台", preview.coverUrl, null);
                                        dialog.cancel();
                                    }
                                });
                                // The dialog is shown only after all listeners are attached.
                                dialog.show();
                            }
                        });
                    }
                });
            }
        });
        // Asks for confirmation, then deletes on a background thread. The row leaves the list only
        // when deletePreview returns true, but progress is cancelled either way.
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                new PromptDialog(mActivity, true, null, "删除此预告？", "取消", "删除", new View.OnClickListener() {
                    public void onClick(View v) {
                        showToast("正在删除...");
                        TimedExecutor.executeTimed(new Runnable() {
                            public void run() {
                                // The list is changed only inside runOnUiThread, since the adapter
                                // reads previews on the UI thread during binding.
                                if (LiveRoomManager.getInstance().deletePreview(preview.previewId)) {
                                    ToastUtils.show("已删除");
                                    mActivity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            // Removes by object rather than by position, so it
                                            // still finds the right row if the list shifted while
                                            // the delete was running.
                                            previews.remove(preview);
                                            notifyDataSetChanged();
                                        }
                                    });
                                }
                                cancelProgress();
                            }
                        });
                    }
                }, true).show();
            }
        });
        // Hides the divider on the last row only; with 3 previews, rows 0 and 1 show it and row 2
        // does not.
        holder.lineView.setVisibility(i == previews.size() - 1 ? View.GONE : View.VISIBLE);
        return view;
    }

    /**
     * Cached on each inflated row through setTag, so the views are looked up once.
     */
    static class ViewHolder {
        SimpleDraweeView cover;
        TextView titleView, timeView;
        View shareView, deleteView, lineView;
    }
}

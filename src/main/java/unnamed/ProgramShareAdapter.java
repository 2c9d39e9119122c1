/*
 * Lists the users a program can be shared with, and on a row tap opens a confirm dialog showing
 * the program's cover, title and name. Confirming calls ProgramApi.shareProgram inside a
 * TimedExecutor task and returns to the UI thread through runOnUiThread. On success it saves a
 * chat message whose last field is a JSON copy of the program, passes that message to the open
 * chat when the chat's uid matches, and updates the conversation record and unread notices before
 * closing the dialog. The activity's loading state is cancelled whatever the result.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProgramShareAdapter extends BaseListAdapter {

    /**
     * Used to inflate rows, host the dialog and post the share result back to the UI thread.
     */
    private MyActivity activity;
    /**
     * The single program shared with whichever user is picked.
     */
    private ProgramInfo program;
    private List<UserListItem> users;

    public ProgramShareAdapter(MyActivity activity, ProgramInfo program) {
        this.activity = activity;
        this.program = program;
    }

    /**
     * Holds the caller's list object itself, not a copy.
     */
    public void setUsers(List<UserListItem> users) {
        this.users = users;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView is reached only after users is set.
        return users != null ? users.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return users != null ? users.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // A new row is inflated and its views are cached in the tag; a recycled row reuses the
        // cached views.
        final ProgramViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_program_share,
                    viewGroup, false);

            holder = new ProgramViewHolder();
            holder.coverView = (SimpleDraweeView) view.findViewById(R.id.iv_head);
            holder.nameView = (TextView) view.findViewById(R.id.tv_name);
            holder.lineView = view.findViewById(R.id.v_line);
            view.setTag(holder);
        } else {
            holder = (ProgramViewHolder) view.getTag();
        }

        final UserListItem user = users.get(i);

        ImageUtils.loadPlaceholderDraweeImage(holder.coverView, user.head);
        holder.nameView.setText(user.name);
        // The divider is hidden only on the last row; with 3 users, row 2 has none.
        holder.lineView.setVisibility(i == getCount() - 1 ? View.GONE : View.VISIBLE);

        // The listener is replaced on every bind, so a recycled row shares with its current user.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A new dialog is built on each tap.
                final Dialog dialog = new Dialog(activity, R.style.DialogTheme);
                dialog.getWindow().setContentView(R.layout.dialog_program_share_friend);
                dialog.setCancelable(true);
                // Hides the keyboard on any cancel; both the cancel button and a successful share
                // close the dialog through cancel(), so this runs for them as well.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        SystemUtils.hideKeyboard(activity);
                    }
                });

                // The cover is loaded resized to 128 by 128.
                ImageUtils.loadDraweeImageResized((SimpleDraweeView) dialog.findViewById(R.id.iv_cover),
                        program.picUrl, 128, 128);
                ((TextView) dialog.findViewById(R.id.tv_title)).setText(program.title);
                ((TextView) dialog.findViewById(R.id.tv_name)).setText(program.programName);
                dialog.findViewById(R.id.v_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.cancel();
                    }
                });
                dialog.findViewById(R.id.v_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The toast shows before the request, and the dialog stays open until a
                        // share succeeds.
                        showToast("正在分享，请稍候...");
                        TimedExecutor.executeTimed(new Runnable() {
                            @Override
                            public void run() {
                                // shareProgram runs inside the TimedExecutor task, and its result
                                // is handed back through runOnUiThread before any view is touched.
                                final boolean success = ProgramApi.getInstance().shareProgram(program.programId, user.userId);

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // On failure nothing is saved and the dialog stays open;
                                        // only cancelLoading runs.
                                        if (success) {

                                            String msg = "[节目]" + program.title;
                                            JSONObject obj = new JSONObject();

                                            // A JSONException is printed, and the message is still
                                            // saved with the fields put so far.
                                            try {
                                                obj.put("uid", program.userId);
                                                obj.put("name", program.programName);
                                                obj.put("head", program.headUrl);
                                                obj.put("program_id", program.programId);
                                                obj.put("audio_url", program.url);
                                                obj.put("program_name", program.title);
                                                obj.put("program_url", program.picUrl);
                                                obj.put("program_dur", program.duration);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            ChatMessage item = new ChatMessage(user.userId, 0, 0, AppNavigator.getServerTime(),
                                                    7, 1, true, msg, "", "", 0, "", obj.toString());

                                            MsgDao.saveChatMsg(item);

                                            // Deliver the message right away when the chat with this user is open
                                            if (LiveMessageHandler.getInstance().chatMsgListener != null &&
                                                    LiveMessageHandler.getInstance().selfUid == user.userId) {
                                                // A listener exception is printed so that the
                                                // remaining record and notice updates still run.
                                                try {
                                                    LiveMessageHandler.getInstance().chatMsgListener.onMessageSave(item);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            // The conversation record reuses the message's uid,
                                            // idType and tms and shows the same preview text.
                                            ConversationRecord record = new ConversationRecord(item.uid,
                                                    item.idType, item.tms, user.name, user.head, msg, "");
                                            // The count is read from ChatDatabase for this uid
                                            // after MsgDao has saved the message above.
                                            record.num = ChatDatabase.getRecordNum(item.uid);
                                            RecordRepository.getInstance().addRecord(record);
                                            LiveMessageHandler.getInstance().notifyUnread();
                                            LiveMessageHandler.getInstance().notifyCallListener(3);

                                            dialog.cancel();

                                            ToastUtils.show("分享成功");
                                        }

                                        // Runs on both success and failure.
                                        activity.cancelLoading();
                                    }
                                });
                            }
                        });

                    }
                });
                dialog.show();
            }
        });

        return view;
    }

    static class ProgramViewHolder {

        SimpleDraweeView coverView;
        TextView nameView;
        View lineView;
    }
}

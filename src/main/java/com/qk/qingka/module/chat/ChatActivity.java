/*
 * Keeps messages, the in-memory list shared with ChatMessageAdapter, in step with MsgDao and the
 * send callbacks. initData registers this screen with LiveMessageHandler and loads the newest
 * page. Scrolling to the top pages backward, using the oldest loaded tms as the cursor. Text is
 * sent at once; a picture is saved, uploaded, then sent. The head-click callbacks mark a message
 * by cid as state 1 or -1. Most callbacks switch to the UI thread with runOnUiThread before
 * touching messages, because the upload worker reports failures through them.
 */
package com.qk.qingka.module.chat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.ApiClient;
import unnamed.AppNavigator;
import unnamed.AudioRecorder;
import unnamed.ChatMessage;
import unnamed.ChatMessageAdapter;
import unnamed.ChatMessageListener;
import unnamed.ImageHelper;
import unnamed.ImageUtils;
import unnamed.LiveMessageHandler;
import unnamed.MsgDao;
import unnamed.ConversationRecord;
import unnamed.RecordRepository;
import unnamed.RemoteAudioPlayer;
import unnamed.ServerApi;
import unnamed.SystemUtils;
import unnamed.TimedExecutor;
import unnamed.ToastUtils;

/**
 * 私聊。消息存于 MsgDao 的会话表，发送与收到的回执、新消息经 LiveMessageHandler.chatMsgListener 回到本页。
 * type 1 为系统账号（如 10000 官方团队），其消息可带超链接，且没有“更多”页。
 * 先显示最新的一页，滑到顶部时载入更早的一页。图片先存为 files 目录下的 chatpic 文件显示，上传后以服务端地址发送。
 */
public class ChatActivity extends MyActivity implements ChatMessageListener {

    /** 每页消息数 */
    private static final int PAGE_SIZE = 20;
    /**
     * Request code for the image selector. onActivityResult ignores any other code.
     */
    private static final int REQUEST_PICTURE = 1;

    private int type;
    private long uid;
    private String name;
    private String head;

    private ListView listView;
    private EditText contentEdit;
    private ChatMessageAdapter adapter;
    /**
     * The adapter is given this same list object in initViews, so changes here only need
     * notifyDataSetChanged. All changes are made on the UI thread.
     */
    private List<ChatMessage> messages = new ArrayList<ChatMessage>();
    private RemoteAudioPlayer audioPlayer;
    /**
     * True while the last page read was full, so an older page may still exist.
     */
    private boolean hasMore;
    /**
     * Stops a second history load from starting while one is still running.
     */
    private boolean loadingHistory;

    /**
     * 语音缓存文件名的前缀；uid 为 0 时得到所有会话共用的前缀，可删除全部会话的语音文件。
     */
    public static String getChatFilePrefix(long uid) {
        // For uid 42 this gives "chat_42_", and for 0 it gives "chat_". The trailing underscore
        // keeps uid 4's prefix "chat_4_" from matching uid 42's files.
        return "chat_" + (uid > 0 ? uid + "_" : "");
    }

    @Override
    protected boolean checkIntent(Intent intent) {
        type = intent.getIntExtra("type", 0);
        uid = intent.getLongExtra("uid", 0);
        // A zero uid is rejected because every query, send and record below is keyed by it.
        if (uid == 0) {
            ToastUtils.show("情咖号错误");
            finish();
            return false;
        }
        name = intent.getStringExtra("name");
        head = intent.getStringExtra("head");
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_chat);
    }

    @Override
    protected void initViews() {
        // Type 0 gets the 更多 button that opens ChatMoreActivity. Every other type shows only the
        // name.
        if (type == 0) {
            showTitle(name, "更多");
        } else {
            showTitleOnly(name);
        }
        listView = (ListView) findViewById(R.id.lv_chat);
        contentEdit = (EditText) findViewById(R.id.et_content);
        adapter = new ChatMessageAdapter(this, this, type == 1, name, null, head);
        adapter.setMessages(messages);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // This fires on each scroll callback while the top row is visible. The guards in
                // loadHistory stop it from loading again and again.
                if (firstVisibleItem == 0 && totalItemCount > 0) {
                    loadHistory();
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Stores the peer uid in selfUid and registers this screen as the listener. onDestroy
        // undoes both, but only if nothing has replaced this screen as the listener.
        LiveMessageHandler.getInstance().selfUid = uid;
        LiveMessageHandler.getInstance().chatMsgListener = this;
        // clearNum also runs in onMessageSave for each message that arrives while the screen is
        // open.
        RecordRepository.getInstance().clearNum(uid);
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                // The first page passes 0 as the cursor; later pages pass the oldest loaded tms.
                final List<ChatMessage> list = MsgDao.getChatMsgs(uid, 0L, PAGE_SIZE);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        messages.clear();
                        messages.addAll(list);
                        // A full page of 20 may have older messages behind it. A page of 7 means
                        // the history is used up.
                        hasMore = list.size() == PAGE_SIZE;
                        refreshList(true);
                    }
                });
            }
        });
    }

    /** 载入比当前第一条更早的一页，插在列表前面，停在原来的位置 */
    private void loadHistory() {
        // Also skipped when there are no messages, because the cursor is taken from the first one.
        if (!hasMore || loadingHistory || messages.size() == 0) {
            return;
        }
        loadingHistory = true;
        final long tms = messages.get(0).tms;
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                final List<ChatMessage> list = MsgDao.getChatMsgs(uid, tms, PAGE_SIZE);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        messages.addAll(0, list);
                        hasMore = list.size() == PAGE_SIZE;
                        adapter.notifyDataSetChanged();
                        // Selecting index list.size() keeps the message that was at the top still
                        // at the top. After 20 older messages are inserted, it sits at index 20.
                        listView.setSelection(list.size());
                        // The flag is cleared only after the list is updated, so scroll callbacks
                        // caused by the notify cannot start an overlapping load.
                        loadingHistory = false;
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        LiveMessageHandler messageHandler = LiveMessageHandler.getInstance();
        // This only clears when this screen is still the registered listener, so closing an older
        // chat does not unhook a newer one.
        if (messageHandler.chatMsgListener == this) {
            messageHandler.chatMsgListener = null;
            messageHandler.selfUid = 0;
        }
        // Stops any voice playback that is still running.
        if (audioPlayer != null) {
            audioPlayer.release();
        }
        super.onDestroy();
    }

    private void refreshList(boolean toBottom) {
        adapter.notifyDataSetChanged();
        // toBottom jumps to the newest message. Receipts and deletions pass false to keep the
        // scroll position.
        if (toBottom && messages.size() > 0) {
            listView.setSelection(messages.size() - 1);
        }
    }

    /**
     * Linear search by cid. It returns null when the message is no longer in the list, for example
     * after onChatCleared.
     */
    private ChatMessage findByCid(long cmId) {
        for (ChatMessage message : messages) {
            if (message.cid == cmId) {
                return message;
            }
        }
        return null;
    }

    @Override
    public void onClickTopRight(View view) {
        startActivity(new Intent(this, ChatMoreActivity.class)
                .putExtra("type", type)
                .putExtra("uid", uid)
                .putExtra("name", name)
                .putExtra("head", head));
    }

    public void onClickSend(View view) {
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show("请输入内容");
            return;
        }
        // Without a network the text stays in the input box, because the box is cleared only after
        // this check.
        if (!SystemUtils.checkNetwork(this, true)) {
            return;
        }
        long tms = AppNavigator.getServerTime();
        // The message takes the server time as tms and is shown before sending. A send receipt
        // later updates its state.
        ChatMessage message = new ChatMessage(uid, type, 0L, tms, 1, 0, true, content, "", "", 0, "", "");
        messages.add(message);
        refreshList(true);
        contentEdit.setText("");
        LiveMessageHandler.getInstance().sendChatMessage(message);
        // The conversation record uses the same tms and content as the message.
        RecordRepository.getInstance().addRecord(new ConversationRecord(uid, type, tms, name, head, content, ""));
    }

    /**
     * The chosen picture comes back through onActivityResult with REQUEST_PICTURE.
     */
    public void onClickPicture(View view) {
        ImageHelper.openImageSelector(this, REQUEST_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for the picture request, with data present, is handled.
        if (requestCode != REQUEST_PICTURE || resultCode != RESULT_OK || data == null) {
            return;
        }
        // url holds the file path that the image selector returns.
        final String path = data.getStringExtra("url");
        if (TextUtils.isEmpty(path) || !SystemUtils.checkNetwork(this, true)) {
            return;
        }
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                final long tms = AppNavigator.getServerTime();
                // The local file name is chatpic followed by the server time. onResend uses that
                // prefix to spot a picture not yet uploaded.
                final String fileName = "chatpic" + tms;
                Bitmap bitmap = ImageUtils.scaleDownBitmap(BitmapFactory.decodeFile(path));
                // A decode, scale or save failure shows a toast and adds nothing to the list.
                if (bitmap == null || !savePicture(fileName, bitmap)) {
                    ToastUtils.show("获取图片失败，请重试");
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ChatMessage message = new ChatMessage(uid, type, 0L, tms, 2, 0, true, "[图片]", fileName, "", 0, "", "");
                        messages.add(message);
                        refreshList(true);
                        // The message is saved before the upload, so the later state and picture
                        // updates by cid have a stored row to change.
                        MsgDao.saveChatMsg(message);
                        RecordRepository.getInstance().addRecord(new ConversationRecord(uid, type, tms, name, head, "[图片]", ""));
                        uploadPicture(message);
                    }
                });
            }
        });
    }

    /** 存为 files 目录下的文件，ChatMessageAdapter 按文件名读出 */
    private boolean savePicture(String fileName, Bitmap bitmap) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(getFilesDir(), fileName));
            // Returns compress's own result, so a failed encode also counts as failure. The stream
            // is closed either way.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /** 上传本地图片，成功后以服务端地址发送；失败时标为发送失败，点击可重发 */
    private void uploadPicture(final ChatMessage message) {
        // Until an upload succeeds, picUrl holds the local chatpic file name, not a server
        // address.
        final String fileName = message.picUrl;
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                String url = null;
                String resp = ServerApi.uploadFile(4, new File(getFilesDir(), fileName), "chat.jpg");
                // A rejected response, or a data object without url, leaves url empty and takes
                // the failure branch.
                if (ApiClient.checkResponse(resp, false)) {
                    url = ApiClient.parseDataObject(resp).optString("url");
                }
                if (TextUtils.isEmpty(url)) {
                    ToastUtils.show("图片上传失败，请重新提交");
                    // Marks the stored message failed, then marks the in-memory one through the
                    // same callback a send failure uses. picUrl keeps the local name, so a resend
                    // uploads again.
                    MsgDao.updateChatMsgState(message.cid, 0, -1, null);
                    onHeadLongClick(message.cid, null);
                    return;
                }
                final String picUrl = url;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The server address replaces the local name, in memory and in MsgDao,
                        // before the message is sent.
                        message.picUrl = picUrl;
                        MsgDao.updateChatMsgPic(message.cid, picUrl);
                        LiveMessageHandler.getInstance().sendChatMessage(message);
                        refreshList(false);
                    }
                });
            }
        });
    }

    /** 发送成功的回执 */
    @Override
    public void onHeadClick(final long cmId, final String prompt) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ChatMessage message = findByCid(cmId);
                if (message != null) {
                    // State 1 marks the send as confirmed, and prompt is stored as the receipt
                    // gives it.
                    message.state = 1;
                    message.prompt = prompt;
                    refreshList(false);
                }
            }
        });
    }

    /** 发送失败：没有回执，或服务端拒收 */
    @Override
    public void onHeadLongClick(final long cmId, final String prompt) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ChatMessage message = findByCid(cmId);
                if (message != null) {
                    // State -1 is the failed state that onResend lets the user retry.
                    message.state = -1;
                    message.prompt = prompt;
                    refreshList(false);
                }
            }
        });
    }

    @Override
    public void onUserTouch() {
        SystemUtils.hideKeyboard(this);
    }

    @Override
    public void onClickVoice(final int position, boolean play) {
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
        // Any current player has already been released above, so at most one clip plays. A stop
        // tap, or a position past the list, ends here.
        if (!play || position >= messages.size()) {
            return;
        }
        // For voice messages, content holds the audio URL.
        final String url = messages.get(position).content;
        // The worker captures this local player, because a later tap may replace audioPlayer
        // before this one starts.
        final RemoteAudioPlayer player = new RemoteAudioPlayer();
        audioPlayer = player;
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                // Audio is cached in the record directory under the conversation prefix plus the
                // URL's file name, so each clip is downloaded only once.
                String fileName = getChatFilePrefix(uid) + AppNavigator.getFileName(url);
                File file = new File(AudioRecorder.getRecordDir(), fileName);
                if (!file.exists()) {
                    file = player.downloadFile(url, fileName);
                }
                // The end of playback and a failure to start both call stopVoice to clear the
                // playing marker.
                boolean started = file != null && player.play(file.getAbsolutePath(), new RemoteAudioPlayer.PlaybackListener() {
                    @Override
                    public void onResult(boolean complete, int what, int extra) {
                        stopVoice(position);
                    }
                });
                if (!started) {
                    ToastUtils.show("播放失败");
                    stopVoice(position);
                }
            }
        });
    }

    private void stopVoice(final int position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cleared only if the adapter still marks this row, so an earlier clip that
                // finishes does not reset a newer one.
                if (adapter.playingPosition == position) {
                    adapter.playingPosition = -1;
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClickLive(int position) {
        // Opens the live room of this conversation's peer; the position is not used.
        AppNavigator.openLiveRoom(this, uid);
    }

    @Override
    public void onPromptClick() {
    }

    @Override
    public void onMessageSave(final ChatMessage message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Messages for other conversations are ignored. One for this peer is shown at the
                // bottom.
                if (message.uid == uid) {
                    messages.add(message);
                    refreshList(true);
                    RecordRepository.getInstance().clearNum(uid);
                }
            }
        });
    }

    @Override
    public void onMessageDelete(ChatMessage message) {
        // Removed from MsgDao by sid and cid, then from the list. Unlike the other callbacks, this
        // runs on the caller's thread.
        MsgDao.deleteChatMsg(message.sid, message.cid);
        messages.remove(message);
        refreshList(false);
    }

    @Override
    public void onResend(ChatMessage message) {
        // 还没上传的图片先上传
        if (message.type == 2 && message.picUrl != null && message.picUrl.startsWith("chatpic")) {
            uploadPicture(message);
        } else {
            // Anything else, including a picture already uploaded, is sent again as it is.
            LiveMessageHandler.getInstance().sendChatMessage(message);
        }
    }

    @Override
    public void onChatCleared() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the in-memory list is emptied here.
                messages.clear();
                refreshList(false);
            }
        });
    }
}

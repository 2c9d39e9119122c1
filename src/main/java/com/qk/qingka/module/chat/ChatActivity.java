package com.qk.qingka.module.chat;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppNavigator;
import unnamed.AudioRecorder;
import unnamed.ChatMessage;
import unnamed.ChatMessageAdapter;
import unnamed.ChatMessageListener;
import unnamed.LiveMessageHandler;
import unnamed.MsgDao;
import unnamed.RecordInfo2;
import unnamed.RecordRepository;
import unnamed.RemoteAudioPlayer;
import unnamed.SystemUtils;
import unnamed.TimedExecutor;
import unnamed.ToastUtils;

/**
 * 私聊。消息存于 MsgDao 的会话表，发送与收到的回执、新消息经 LiveMessageHandler.chatMsgListener 回到本页。
 * type 1 为系统账号（如 10000 官方团队），其消息可带超链接，且没有“更多”页。
 */
public class ChatActivity extends MyActivity implements ChatMessageListener {

    private int type;
    private long uid;
    private String name;
    private String head;

    private ListView listView;
    private EditText contentEdit;
    private ChatMessageAdapter adapter;
    private List<ChatMessage> messages = new ArrayList<ChatMessage>();
    private RemoteAudioPlayer audioPlayer;

    /**
     * 语音缓存文件名的前缀；uid 为 0 时得到所有会话共用的前缀，可删除全部会话的语音文件。
     */
    public static String getChatFilePrefix(long uid) {
        return "chat_" + (uid > 0 ? uid + "_" : "");
    }

    @Override
    protected boolean checkIntent(Intent intent) {
        type = intent.getIntExtra("type", 0);
        uid = intent.getLongExtra("uid", 0);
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
    }

    @Override
    protected void initData() {
        LiveMessageHandler.getInstance().selfUid = uid;
        LiveMessageHandler.getInstance().chatMsgListener = this;
        RecordRepository.getInstance().clearNum(uid);
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                final List<ChatMessage> list = MsgDao.getChatMsgs(uid, 0L, 100);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        messages.clear();
                        messages.addAll(list);
                        refreshList(true);
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        LiveMessageHandler messageHandler = LiveMessageHandler.getInstance();
        if (messageHandler.chatMsgListener == this) {
            messageHandler.chatMsgListener = null;
            messageHandler.selfUid = 0;
        }
        if (audioPlayer != null) {
            audioPlayer.release();
        }
        super.onDestroy();
    }

    private void refreshList(boolean toBottom) {
        adapter.notifyDataSetChanged();
        if (toBottom && messages.size() > 0) {
            listView.setSelection(messages.size() - 1);
        }
    }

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
        if (!SystemUtils.checkNetwork(this, true)) {
            return;
        }
        long tms = AppNavigator.getServerTime();
        ChatMessage message = new ChatMessage(uid, type, 0L, tms, 1, 0, true, content, "", "", 0, "", "");
        messages.add(message);
        refreshList(true);
        contentEdit.setText("");
        LiveMessageHandler.getInstance().sendChatMessage(message);
        RecordRepository.getInstance().addRecord(new RecordInfo2(uid, type, tms, name, head, content, ""));
    }

    /** 发送成功的回执 */
    @Override
    public void onHeadClick(final long cmId, final String prompt) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ChatMessage message = findByCid(cmId);
                if (message != null) {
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
        if (!play || position >= messages.size()) {
            return;
        }
        final String url = messages.get(position).content;
        final RemoteAudioPlayer player = new RemoteAudioPlayer();
        audioPlayer = player;
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                String fileName = getChatFilePrefix(uid) + AppNavigator.getFileName(url);
                File file = new File(AudioRecorder.getRecordDir(), fileName);
                if (!file.exists()) {
                    file = player.downloadFile(url, fileName);
                }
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
                if (adapter.playingPosition == position) {
                    adapter.playingPosition = -1;
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClickLive(int position) {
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
        MsgDao.deleteChatMsg(message.sid, message.cid);
        messages.remove(message);
        refreshList(false);
    }

    @Override
    public void onResend(ChatMessage message) {
        LiveMessageHandler.getInstance().sendChatMessage(message);
    }

    @Override
    public void onChatCleared() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                messages.clear();
                refreshList(false);
            }
        });
    }
}

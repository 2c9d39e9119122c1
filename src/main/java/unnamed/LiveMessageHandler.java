package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import com.qk.qingka.MyApplication;
import com.qk.qingka.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息处理：私聊、系统账号通知与直播间消息
 */
public class LiveMessageHandler extends BaseCleaner {
    private static LiveMessageHandler instance;
    /**
     * Client ids of live-chat sends that have no receipt yet, capped at 100. Each sendLiveChat
     * worker and handleLiveAck read and change it.
     */
    private List<Long> pendingCmIds;
    public long selfUid;
    public long anchorUid;
    public MessageListener chatListener;
    public ChatMessageListener chatMsgListener;
    public MessageListener unreadListener;
    public MessageListener callListener;
    public MessageListener badgeListener;
    public LiveListCallback liveRoomListener;
    public ProgramInfo recommendProgram;
    public boolean sendingEnabled;

    /**
     * Created lazily. Synchronized so that concurrent first calls share one instance.
     */
    public static synchronized LiveMessageHandler getInstance() {
        if (instance == null) {
            instance = new LiveMessageHandler();
        }
        return instance;
    }

    public static String formatCallText(int duration, boolean isDialed) {
        if (duration <= 0) {
            return isDialed ? "未拨通" : "未接来电";
        }
        // Example: 125 seconds gives "通话时长 02:05". Minutes are not capped, so 3725 seconds gives
        // "62:05". A duration of zero or less gives the not-connected text for outgoing calls and
        // the missed-call text for incoming ones.
        int minutes = duration / 60;
        int seconds = duration % 60;
        StringBuilder time = new StringBuilder();
        time.append(minutes < 10 ? "0" : "").append(minutes).append(":");
        StringBuilder text = new StringBuilder("通话时长 ");
        text.append(time).append(seconds < 10 ? "0" : "").append(seconds);
        return text.toString();
    }

    public static LiveMessage parseLiveMessage(JSONObject root, boolean isPrivateChat) {
        try {
            LiveMessage msg = new LiveMessage();
            msg.type = root.getInt("type");
            // 私聊模式下忽略类型 5 及大于 6 的消息
            if (isPrivateChat && (msg.type == 5 || msg.type > 6)) {
                return null;
            }
            msg.userId = root.optLong("uid");
            // 类型 31~1000 只处理属于自己的消息
            if (msg.type >= 31 && msg.type <= 1000 && msg.userId != UserSession.getUserId()) {
                return null;
            }
            // The flag is set for messages the user sent themselves: type 5 anywhere, or type 3
            // outside private chat.
            if ((msg.type == 3 && !isPrivateChat || msg.type == 5) && msg.userId == UserSession.getUserId()) {
                msg.isMuted = true;
            }
            msg.honorLevel = root.optInt("suid_type");
            msg.nickname = root.optString("name");
            msg.lastWord = root.optString("head");
            msg.seatNo = root.optInt("gender");
            msg.level = root.optInt("level");
            msg.status = root.optInt("role");
            msg.balance = root.optInt("gold");
            msg.heartbeatInterval = root.optInt("hbi");
            msg.position = root.optInt("blackcard_state");
            msg.tagText = root.optString("honor");
            if (root.has("honor_color")) {
                try {
                    // parseColor needs a leading '#'. A bad or empty value falls back to a fixed
                    // color instead of failing the parse.
                    msg.tagTextColor = Color.parseColor("#" + root.optString("honor_color"));
                } catch (Exception e) {
                    msg.tagTextColor = -9324310;
                }
            }
            msg.canReply = root.optBoolean("is_dhfan");
            if (root.has("medal_flag")) {
                msg.giftId = root.getInt("medal_flag");
            }
            if (root.has("medal")) {
                msg.medalType = root.getInt("medal");
            }
            msg.content = root.optString("content");
            if (root.has("gift_effect")) {
                JSONObject effectJson = root.getJSONObject("gift_effect");
                msg.userInfo = new TimestampedCount();
                msg.userInfo.index = effectJson.getInt("id");
                msg.userInfo.count = effectJson.optInt("reward_time");
                msg.userInfo.timestamp = effectJson.getLong("time");
            }
            if (root.has("pk")) {
                JSONObject pkJson = root.getJSONObject("pk");
                PkInfo pk = new PkInfo();
                msg.pk = pk;
                pk.id = pkJson.optLong("id");
                pk.state = pkJson.getInt("state");
                pk.srcQid = pkJson.optString("src_qid");
                pk.linkSign = pkJson.optString("link_sign");
                pk.qid = pkJson.optString("qid");
                pk.uid = pkJson.getLong("uid");
                pk.name = pkJson.getString("name");
                pk.head = pkJson.getString("head");
                pk.num1 = pkJson.getInt("num_1");
                pk.num2 = pkJson.getInt("num_2");
                pk.startTms = pkJson.optLong("start_tms");
                pk.endTms = pkJson.getLong("end_tms");
                pk.endState = pkJson.optInt("end_state");
                // Only state 3 carries the two result objects, and both are required at that
                // state.
                if (pk.state == 3) {
                    pk.isValid = pkJson.optBoolean("is_valid");
                    pk.pkResult1 = new CombatRecord(pkJson.getJSONObject("pk_result_1"));
                    pk.pkResult2 = new CombatRecord(pkJson.getJSONObject("pk_result_2"));
                }
            }
            if (root.has("activity")) {
                JSONObject activityJson = root.getJSONObject("activity");
                int eventId = activityJson.optInt("id");
                // Event progress is attached only while ActivePanel reports that event as active.
                // Otherwise the activity block is ignored.
                if (ActivePanel.isActiveDay(eventId)) {
                    msg.eventProgress = new EventProgress(eventId, activityJson);
                }
            }
            switch (msg.type) {
                case 1:
                    msg.startTime = root.optLong("des_uid");
                    msg.sendName = root.optString("des_name");
                    msg.sendHead = root.optString("des_head");
                    JSONObject giftJson = root.getJSONObject("gift");
                    msg.order = giftJson.getInt("id");
                    msg.avatar = giftJson.getString("name");
                    msg.giftImage = giftJson.getString("image");
                    msg.giftCount = giftJson.optInt("num");
                    msg.fansLevel = giftJson.optInt("count");
                    msg.exp = giftJson.optInt("count_num");
                    msg.weight = giftJson.optInt("price");
                    break;
                default:
                    break;
                case 5:
                    msg.vipLevel = root.optInt("rank");
                    msg.rank = root.optInt("effect");
                // Type 5 has no break and falls through into this branch, so it also needs
                // "user_num". getInt throws when the key is missing, and the whole parse then
                // returns null.
                case 24:
                case 37:
                    msg.totalFans = root.getInt("user_num");
                    break;
                case 29:
                    msg.qid = root.optString("qid");
                    msg.cover = root.optString("cover");
                    msg.totalFans = root.optInt("user_num");
                    break;
                case 6:
                    msg.game = new OrderResult(root.getJSONObject("game"));
                    break;
                case 21:
                    msg.roomId2 = root.optLong("src_uid");
                    msg.index = root.getInt("show_num");
                    msg.highlight = root.getInt("notice_type");
                    msg.joinCount = root.optInt("notice_level");
                    break;
                case 22:
                    JSONArray callArray = root.getJSONArray("call_list");
                    msg.fans = new ArrayList<>();
                    int callLen = callArray.length();
                    int ci = 0;
                    for (; ci < callLen; ci++) {
                        RankUserInfo user = new RankUserInfo();
                        user.parseJson(callArray.getJSONObject(ci));
                        msg.fans.add(user);
                    }
                    break;
                case 25:
                    JSONArray rankArray = root.getJSONArray("rank_list");
                    msg.admins = new ArrayList<>();
                    int rankLen = rankArray.length();
                    int ri = 0;
                    for (; ri < rankLen; ri++) {
                        RankUserInfo user = new RankUserInfo();
                        user.parseJson(rankArray.getJSONObject(ri));
                        msg.admins.add(user);
                    }
                    break;
                case 27:
                    JSONObject redPacketJson = root.getJSONObject("red_packet");
                    msg.levelStart = redPacketJson.getInt("id");
                    msg.levelEnd = redPacketJson.getInt("total_gold");
                    msg.extra = redPacketJson.getString("message");
                    break;
                case 28:
                    if (root.has("h5_activity")) {
                        JSONObject popupJson = root.getJSONObject("h5_activity");
                        msg.role = popupJson.optInt("id");
                        msg.priority = popupJson.getInt("type");
                        msg.pendingText = popupJson.getString("img_url_android");
                        msg.width = popupJson.getInt("width_android");
                        msg.tagColor = popupJson.getInt("height_android");
                        msg.remark = popupJson.optString("web_title");
                        msg.roomName = popupJson.optString("web_url");
                        msg.roomId = popupJson.optString("web_jump_name");
                        msg.title = popupJson.optString("web_jump_title");
                        msg.subTitle = popupJson.optString("web_jump_url");
                    }
                    break;
                case 30:
                    msg.vipLevel = root.optInt("rank");
                    break;
                case 31:
                    msg.expireTime = root.optLong("chat_tms");
                    break;
                case 41:
                    msg.fansId = root.getLong("invite_uid");
                    break;
                case 43:
                    msg.targetId = root.getLong("invite_end_tms");
                // Type 43 has no break and falls through, so it also reads invite_uid and pk_id.
                // Both are required; if either is missing, the message is dropped.
                case 44:
                case 45:
                    msg.fansId = root.getLong("invite_uid");
                    msg.sendTime = root.getLong("pk_id");
                    break;
                case 2001:
                    msg.createTime = root.getLong("dragon_id");
                    break;
                case 2002:
                    msg.count = root.getInt("skin");
                    break;
                case 2004:
                    JSONArray seatArray = root.getJSONArray("seat_list");
                    int si = 0;
                    for (; si < seatArray.length(); si++) {
                        JSONObject seatJson = seatArray.getJSONObject(si);
                        // "order" is 1-based and MicSeat takes a 0-based index. The field is
                        // overwritten on each pass, so only the last entry of seat_list stays on
                        // the message.
                        msg.fansInfo = new MicSeat(seatJson.getInt("order") - 1);
                        msg.fansInfo.parseJson(seatJson);
                    }
                    break;
                case 2006:
                    if (root.has("show_num")) {
                        msg.index = root.getInt("show_num");
                    } else {
                        msg.index = 1;
                    }
                    break;
                case 2009:
                    msg.subType = root.getInt("points");
                    break;
                case 2010:
                    msg.badge = new StyleInfo();
                    msg.badge.parseJson(root.getJSONObject("bg_style"));
                    break;
            }
            return msg;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void clean() {
        chatListener = null;
        unreadListener = null;
        callListener = null;
        chatMsgListener = null;
        badgeListener = null;
        liveRoomListener = null;
        selfUid = 0;
        anchorUid = 0;
        recommendProgram = null;
        sendingEnabled = false;
    }

    /**
     * Notifies chatListener. An exception from the listener is logged and does not stop the
     * caller's remaining steps.
     */
    public void notifyCallListener(int msgType) {
        if (chatListener != null) {
            try {
                chatListener.onNotify(msgType, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void handleChatResult(int resultCode, JSONObject root) {
        try {
            long cmId = root.getLong("cm_id");
            String prompt = null;
            // 消息发送成功
            if (resultCode == 1 || resultCode == -30106) {
                long msgId = root.getLong("msg_id");
                if (resultCode == -30106) {
                    prompt = "你正在使用私聊免打扰特权，只有关注了TA，TA才能回复你哦";
                }
                MsgDao.updateChatMsgState(cmId, msgId, 1, prompt);
                if (chatMsgListener != null) {
                    try {
                        chatMsgListener.onHeadClick(cmId, prompt);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // 消息发送失败
                String errorMsg = null;
                switch (resultCode) {
                    // This is the only failure code that leaves errorMsg null, so no toast is
                    // shown. The prompt is stored on the failed row instead.
                    case -30105:
                        // 不弹提示，提示文字随消息保存
                        prompt = ChatMessage.buildPrompt("对方身份为#黑卡会员#，正在行使私聊免打扰特权", 200);
                        break;
                    case -30104:
                        errorMsg = "对方把你拉黑了";
                        break;
                    case -30103:
                        errorMsg = "你已被禁言";
                        break;
                    case -30102:
                        errorMsg = "聊天超过次数";
                        break;
                    case -30101:
                        errorMsg = "没有互相关注";
                        break;
                    default:
                        errorMsg = root.optString("error");
                        if (TextUtils.isEmpty(errorMsg)) {
                            errorMsg = "发送失败";
                        }
                        break;
                }
                if (errorMsg != null) {
                    ToastUtils.show(errorMsg);
                }
                // 标记消息失败
                MsgDao.updateChatMsgState(cmId, 0, -1, prompt);
                if (chatMsgListener != null) {
                    try {
                        chatMsgListener.onHeadLongClick(cmId, prompt);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void dispatchMessage(int msgType, JSONObject root, boolean isRead) {
        // Unknown codes are ignored. 3310, 3705 and 3801 never raise per-message notifications, so
        // they take no isRead.
        switch (msgType) {
            case 3301:
                handleChatMessage(root, isRead);
                break;
            case 3302:
                handleNotificationMessage(root, isRead);
                break;
            case 3304:
                handleSystemMessage(root, isRead);
                break;
            case 3305:
                handleGiftMessage(root, isRead);
                break;
            case 3306:
                handleIconMessage(root, isRead);
                break;
            case 3307:
                handleNumberNotice(root, isRead);
                break;
            case 3308:
                handleCountNotice(root, isRead);
                break;
            case 3309:
                handleTypeValueMessage(root, isRead);
                break;
            case 3310:
                handleDelayedNotice(root);
                break;
            case 3311:
                handleTailMessage(root, isRead);
                break;
            case 3312:
                handleLiveTailMessage(root, isRead);
                break;
            case 3313:
                handleJumpRecommend(root, isRead);
                break;
            case 3705:
                handleTypeOnly(root);
                break;
            case 3801:
                handleRefresh(root);
        }
    }

    /**
     * 发送直播间聊天消息，10 秒后仍未收到回执则再发送一次
     */
    public void sendLiveChat(long uid, String content) {
        // The current millis value is the key that the receipt echoes back as cm_id. Two sends in
        // the same millisecond would share one key.
        final long cmId = System.currentTimeMillis();
        synchronized (this) {
            if (pendingCmIds == null) {
                pendingCmIds = new ArrayList<>();
            }
            pendingCmIds.add(cmId);
            // The list holds at most 100 ids, and the oldest is dropped first. An id pushed out this
            // way no longer gets its resend.
            if (pendingCmIds.size() > 100) {
                pendingCmIds.remove(0);
            }
        }
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                TcpManager.sendTextMessage(cmId, uid, content);
                LogUtils.info(mTag, "sendLiveChat cmId:" + cmId + " count:1");
                // 未收到回执时重发
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The id stays in the list only while no receipt has come in through
                // handleLiveAck. This gives exactly one resend under the same cmId, so the server
                // can match either copy to one receipt.
                boolean resend = false;
                synchronized (LiveMessageHandler.this) {
                    if (pendingCmIds != null && pendingCmIds.contains(cmId)) {
                        pendingCmIds.remove(cmId);
                        resend = true;
                    }
                }
                if (resend) {
                    TcpManager.sendTextMessage(cmId, uid, content);
                    LogUtils.info(mTag, "sendLiveChat cmId:" + cmId + " count:2");
                }
            }
        });
    }

    /**
     * 添加通话记录
     *
     * @param profile   对方资料
     * @param callMsgId 通话时长（秒）
     * @param isOwner   是否为己方拨出
     */
    public void addCallRecord(UserProfile profile, int callMsgId, boolean isOwner) {
        // The third argument is passed on as the call duration in seconds, so zero or less yields
        // the missed or not-connected text.
        String callText = formatCallText(callMsgId, isOwner);
        long timestamp = AppNavigator.getServerTime();
        ChatMessage msg = new ChatMessage(profile.uid, 0, 0L, timestamp, 3, 1, isOwner, callText, "", "", callMsgId, "", "");
        MsgDao.saveChatMsg(msg);
        if (chatMsgListener != null && selfUid == profile.uid) {
            try {
                chatMsgListener.onMessageSave(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ConversationRecord record = new ConversationRecord(profile.uid, 0, AppNavigator.getServerTime(), profile.name, profile.head, callText, "");
        // The unread count goes up only for incoming calls, and only when profile.uid differs from
        // selfUid.
        if (!isOwner && profile.uid != selfUid) {
            record.num = ChatDatabase.getRecordNum(profile.uid);
            record.num++;
        }
        RecordRepository.getInstance().addRecord(record);
        notifyUnread();
        notifyCallListener(3);
    }

    public void sendChatMessage(ChatMessage chatMsg) {
        MsgDao.saveChatMsg(chatMsg);
        final long cmId = chatMsg.cid;
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                int count = 0;
                // Sends up to three times, 10 seconds apart, which blocks this executor thread for
                // about 30 seconds at most. A state of 0 means no receipt yet. Any other state
                // means handleChatResult has already written a result, and the loop stops.
                while (count < 3) {
                    TcpManager.sendChatMessage(chatMsg.cid, chatMsg.uid, chatMsg.type, chatMsg.type == 2 ? chatMsg.picUrl : chatMsg.content);
                    count++;
                    LogUtils.info(mTag, "sendMsg cmId:" + cmId + " count:" + count);
                    try {
                        Thread.sleep(10000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (MsgDao.getChatMsgState(cmId) == 0) {
                        // Only after the third send with still no receipt is the row marked failed
                        // (-1) and the failure callback raised.
                        if (count == 3) {
                            MsgDao.updateChatMsgState(cmId, 0, -1, null);
                            if (chatMsgListener != null) {
                                try {
                                    chatMsgListener.onHeadLongClick(cmId, null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        return;
                    }
                }
            }
        });
    }

    /**
     * 电台节目推荐
     */
    public void handleRecommendProgram(JSONObject root) {
        try {
            ProgramInfo program = new ProgramInfo();
            program.userId = root.getLong("uid");
            program.programName = root.optString("uname");
            program.headUrl = root.optString("uhead");
            program.programId = root.getLong("pid");
            program.programType = root.optInt("ptype");
            program.url = root.getString("purl");
            program.title = root.getString("pname");
            program.picUrl = root.getString("pcover");
            program.duration = root.optInt("pdur");
            // The program is stored before anything is shown, so later UI can read it from
            // recommendProgram.
            recommendProgram = program;
            // In the background, a notification is shown only when content is non-empty. In the
            // foreground, the panel is shown only while MainActivity.isRunning is set.
            if (SystemUtils.isAppInBackground(MyApplication.appContext)) {
                String content = root.optString("content");
                if (!TextUtils.isEmpty(content)) {
                    NotificationHelper.showNotification(9, "电台节目推荐", content, "电台节目推荐", content, "");
                }
            } else if (MainActivity.isRunning) {
                MainActivity.showProgramRecommend(AppNavigator.getMainActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 接收私聊消息
     */
    public void handleChatMessage(JSONObject root, boolean isRead) {
        try {
            // Messages addressed to any account other than the logged-in one are dropped. The same
            // check opens every handler below.
            if (root.getLong("des_uid") != UserSession.getUserId()) {
                return;
            }
            long srcUid = root.getLong("src_uid");
            int userType = root.optInt("user_type");
            long msgId = root.getLong("msg_id");
            String srcName = root.getString("src_name");
            String srcHead = root.optString("src_head");
            int srcGender = root.optInt("src_gender");
            int msgType = root.getInt("type");
            String content = root.optString("content");
            long tms = root.optLong("tms");
            // Server time replaces a missing or non-positive timestamp. It also replaces the
            // timestamp when the sender matches selfUid.
            if (tms <= 0 || srcUid == selfUid) {
                tms = AppNavigator.getServerTime();
            }
            boolean isHi = root.getBoolean("hi");
            int msgNum = root.optInt("num");
            // A missing or zero count still counts as one unread message.
            if (msgNum == 0) {
                msgNum = 1;
            }
            int callLen = 0;
            String extJson = "";
            String picUrl = "";
            JSONArray hyperlinks = root.optJSONArray("hyperlinks");
            switch (msgType) {
                case 1:
                    if (hyperlinks != null) {
                        JSONObject ext = new JSONObject().put("hyperlinks", hyperlinks);
                        extJson = ext.toString();
                    }
                    break;
                case 2:
                    picUrl = content;
                    content = "[图片]";
                    break;
                case 3:
                    // Type 3 always uses a duration of 0, so the stored text is always the
                    // missed-call text.
                    callLen = 0;
                    content = formatCallText(callLen, false);
                    break;
                case 6:
                    // For type 6 the duration comes from the content string, and the content
                    // itself is stored unchanged.
                    callLen = AppNavigator.parseIdBeforeDot(content);
                    break;
                case 7:
                    JSONObject programJson = root.getJSONObject("program");
                    content = "[节目]" + programJson.getString("program_name");
                    extJson = programJson.toString();
                    break;
                case 8:
                    if (root.has("live")) {
                        JSONObject live = root.getJSONObject("live");
                        picUrl = live.optString("cover");
                        extJson = live.optString("title");
                    }
                    break;
            }
            // 普通用户或系统账号的消息写入聊天记录
            if (userType == 0 || SysInfo.isSystemUid(srcUid)) {
                int contentFlag = 0;
                if (msgType == 1) {
                    // A fraud-keyword hit on a text message stores the row with status 2 and
                    // appends the safety notice.
                    if (SensitiveWordFilter.findSensitiveWord(content, SensitiveWordFilter.fraudKeywords, true) != null) {
                        contentFlag = 1;
                    }
                }
                ChatMessage chatMsg = new ChatMessage(srcUid, userType, msgId, tms, msgType, contentFlag != 0 ? 2 : 1, false,
                        content, picUrl, "", callLen, contentFlag != 0 ? SensitiveWordFilter.financialSafetyNotice : "", extJson);
                MsgDao.saveChatMsg(chatMsg);
                if (chatMsgListener != null && selfUid == srcUid) {
                    try {
                        chatMsgListener.onMessageSave(chatMsg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // 保存未读记录
            if (msgType == 6) {
                content = "[语音]";
            }
            // The hi message is saved before the name and head are swapped below, so it keeps the
            // real sender's name and avatar.
            if (isHi) {
                HiMsg hiMsg = new HiMsg(srcUid, tms, srcName, srcGender, srcHead, content, "");
                MsgDao.saveHiMsg(hiMsg);
                notifyUnreadListener(2);
            }
            long recUid = srcUid;
            // Hi messages are filed under system account 10001. The sender's name is prefixed to
            // the preview so it survives the swap.
            if (isHi) {
                content = srcName + "：" + content;
                SysInfo profile = ChatDatabase.getSystemAccount(10001);
                srcName = profile.name;
                srcHead = TextUtils.isEmpty(profile.iconUrl) ? srcHead : profile.iconUrl;
                recUid = 10001;
                userType = 1;
            } else if (srcUid == 10006) {
                SysInfo profile = ChatDatabase.getSystemAccount(10006);
                srcName = profile.name;
                srcHead = TextUtils.isEmpty(profile.iconUrl) ? srcHead : profile.iconUrl;
                recUid = srcUid;
                // For 10006, a notification also needs switch 1 to be on.
                isRead = isRead && SettingManager.getInstance().isSwitchOn(1);
            }
            ConversationRecord record = new ConversationRecord(recUid, userType, tms, srcName, srcHead, content, "");
            // No unread count is added while recUid equals selfUid.
            if (recUid != selfUid) {
                record.num = ChatDatabase.getRecordNum(recUid);
                record.num += msgNum;
            }
            RecordRepository.getInstance().addRecord(record);
            notifyUnread();
            notifyCallListener(3);
            if (isRead) {
                if (isHi || recUid == 10006) {
                    NotificationHelper.showNotification(1, "聊天消息", content, srcName, content, "");
                } else if (msgType == 8) {
                    final String alertText = srcName + "：" + content;
                    final long noticeUid = recUid;
                    // The live-start alert is posted 5 seconds later from the executor thread, not
                    // the caller's thread. The badge is raised for every uid except 20200.
                    TimedExecutor.executeTimed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(5000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            NotificationHelper.showNotification(10, "开播提醒", alertText, "开播提醒", alertText, Long.toString(noticeUid));
                            if (noticeUid != 20200) {
                                notifyBadgeListener(1);
                            }
                        }
                    });
                } else {
                    String alertText = srcName + "：" + content;
                    NotificationHelper.showNotification(1, srcName, alertText, srcName, alertText, "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void notifyUnreadListener(int msgType) {
        if (callListener != null) {
            try {
                callListener.onNotify(msgType, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 直播间聊天发送回执
     */
    public void handleLiveAck(int resultCode, JSONObject root) {
        try {
            long cmId = root.getLong("cm_id");
            // A receipt of any result stops the pending resend in sendLiveChat.
            synchronized (this) {
                if (pendingCmIds != null) {
                    pendingCmIds.remove(cmId);
                }
            }
            // 聊天发送结果 1成功 其他失败
            if (resultCode != 1 && liveRoomListener != null) {
                try {
                    long chatId = root.optLong("chat_tms");
                    liveRoomListener.onEvent(resultCode, chatId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 接收延迟通知，比本地记录新时保存并通知
     */
    public void handleDelayedNotice(JSONObject root) {
        try {
            if (root.getLong("des_uid") != UserSession.getUserId()) {
                return;
            }
            // The payload is kept only when its tms is newer than the stored share timestamp. This
            // method does not write that timestamp.
            if (root.getLong("tms") > UserSettings.getShareRedPacketTms()) {
                UserSettings.setRedPacketMsg(root.toString());
                notifyCallListener(4);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 系统账号 10003 的通知消息
     */
    public void handleNotificationMessage(JSONObject root, boolean isRead) {
        try {
            if (root.getLong("des_uid") != UserSession.getUserId()) {
                return;
            }
            long msgId = root.getLong("msg_id");
            String icon = root.getString("icon");
            int type = root.optInt("type");
            String content = root.getString("content");
            long tms = root.getLong("tms");
            String extContent = "";
            JSONArray hyperlinks = root.optJSONArray("hyperlinks");
            if (hyperlinks != null) {
                extContent = new JSONObject().put("hyperlinks", hyperlinks).toString();
            }
            WalletMsg msg = new WalletMsg(msgId, tms, icon, content, extContent);
            msg.type = type;
            MsgDao.saveWalletMsg(msg);
            SysInfo account = ChatDatabase.getSystemAccount(10003L);
            // The account's own icon wins when it is set. Otherwise the icon from the message is
            // used.
            icon = TextUtils.isEmpty(account.iconUrl) ? icon : account.iconUrl;
            ConversationRecord record = new ConversationRecord(10003L, 1, tms, account.name, icon, content, "");
            record.num = ChatDatabase.getRecordNum(account.uid);
            record.num++;
            RecordRepository.getInstance().addRecord(record);
            notifyUnread();
            notifyCallListener(3);
            if (isRead) {
                // The system notification gets the text without '#'. The first text argument keeps
                // the raw content.
                String alertText = content.replace("#", "");
                NotificationHelper.showNotification(2, account.name, content, account.name, alertText, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void notifyUnread() {
        if (unreadListener != null) {
            try {
                unreadListener.onNotify(0, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void notifyBadgeListener(int msgType) {
        if (badgeListener != null) {
            try {
                badgeListener.onNotify(msgType, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 当前主播直播间的消息
     */
    public void handleLiveRoomUpdate(JSONObject root) {
        try {
            // Messages from any anchor other than anchorUid are ignored, and so is everything when
            // no room listener is set.
            if (liveRoomListener == null || root.getLong("anchor_uid") != anchorUid) {
                return;
            }
            LiveMessage msg = parseLiveMessage(root, false);
            // The listener is checked again before use because clean() may have cleared it in the
            // meantime.
            if (msg != null && liveRoomListener != null) {
                try {
                    liveRoomListener.onLiveMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 系统账号 10005 的消息
     */
    public void handleSystemMessage(JSONObject root, boolean isRead) {
        try {
            if (root.getLong("des_uid") != UserSession.getUserId()) {
                return;
            }
            long msgId = root.getLong("msg_id");
            long tms = root.getLong("tms");
            int type = root.getInt("type");
            String picUrl = root.getString("content");
            String title = root.getString("tail");
            String url = root.optString("url");
            String extJson = "";
            // Only type 5 carries extra data: uid is required, while scene and id default to 0.
            if (type == 5) {
                JSONObject extJO = new JSONObject();
                extJO.put("uid", root.getLong("uid"));
                extJO.put("scene", root.optLong("scene"));
                extJO.put("id", root.optLong("id"));
                extJson = extJO.toString();
            }
            SysInfo account = ChatDatabase.getSystemAccount(10005L);
            // "content" is stored as the picture field and also used as the record preview and
            // notification text.
            BlackcardMsg msg = new BlackcardMsg(msgId, tms, type, account.iconUrl, picUrl, title, url, extJson);
            MsgDao.saveCenterMsg(msg);
            ConversationRecord record = new ConversationRecord(10005L, 1, tms, account.name, account.iconUrl, picUrl, "");
            record.num = ChatDatabase.getRecordNum(account.uid);
            record.num++;
            RecordRepository.getInstance().addRecord(record);
            notifyUnread();
            notifyCallListener(3);
            if (isRead) {
                NotificationHelper.showNotification(3, account.name, picUrl, account.name, picUrl, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 收到邀请时弹窗询问，应用在后台时发送通知
     */
    public void handleOfficialChannel(JSONObject root) {
        try {
            if (root.getLong("des_uid") != UserSession.getUserId()) {
                return;
            }
            final String content = root.getString("content");
            final long srcUid = root.getLong("src_uid");
            int type = root.getInt("type");
            // The prompt appears for type 1, or whenever content is non-empty, and only while a
            // main activity exists.
            if ((type == 1 || !TextUtils.isEmpty(content)) && AppNavigator.hasMainActivity()) {
                final Activity activity = AppNavigator.getTopActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                new PromptDialog(activity, true, null, content, "拒绝", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // 回复对方拒绝
                                        TimedExecutor.executeTimed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The reply goes through the executor so that no
                                                // network send runs on the UI thread.
                                                LiveRoomManager.getInstance().sendUserAction(srcUid, 10, 0, null);
                                            }
                                        });
                                    }
                                }, "接受", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AppNavigator.openLiveRoom(activity, srcUid);
                                    }
                                }, true).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                // 后台推送通知
                if (SystemUtils.isAppInBackground(MyApplication.appContext)) {
                    NotificationHelper.showNotification(11, "官方频道", content, "官方频道", content, "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 系统账号 10010 的消息
     */
    public void handleTypeValueMessage(JSONObject root, boolean isRead) {
        try {
            if (root.getLong("des_uid") != UserSession.getUserId()) {
                return;
            }
            long msgId = root.getLong("msg_id");
            long tms = root.getLong("tms");
            int type = root.getInt("type");
            String picUrl = root.getString("content");
            String title = root.getString("tail");
            String remark = root.getString("type_value");
            SysInfo account = ChatDatabase.getSystemAccount(10010L);
            BlackcardMsg msg = new BlackcardMsg(msgId, tms, type, account.iconUrl, picUrl, title, remark, "");
            MsgDao.saveDhFanMsg(msg);
            ConversationRecord record = new ConversationRecord(10010L, 1, tms, account.name, account.iconUrl, picUrl, "");
            record.num = ChatDatabase.getRecordNum(account.uid);
            record.num++;
            RecordRepository.getInstance().addRecord(record);
            notifyUnread();
            notifyCallListener(3);
            if (isRead) {
                NotificationHelper.showNotification(7, account.name, picUrl, account.name, picUrl, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 只校验接收方并读取类型
     */
    public void handleTypeOnly(JSONObject root) {
        try {
            if (root.getLong("des_uid") != UserSession.getUserId()) {
                return;
            }
            root.getInt("type");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 系统账号 10012 的消息
     */
    public void handleTailMessage(JSONObject root, boolean isRead) {
        try {
            if (root.getLong("des_uid") != UserSession.getUserId()) {
                return;
            }
            long msgId = root.getLong("msg_id");
            long tms = root.getLong("tms");
            String picUrl = root.getString("content");
            String title = root.optString("tail");
            // Type 1 marks a message with a non-empty tail, and type 0 one without.
            int type = TextUtils.isEmpty(title) ? 0 : 1;
            SysInfo account = ChatDatabase.getSystemAccount(10012L);
            BlackcardMsg msg = new BlackcardMsg(msgId, tms, type, account.iconUrl, picUrl, title, null, "");
            MsgDao.saveBlackcardMsg(msg);
            ConversationRecord record = new ConversationRecord(10012L, 1, tms, account.name, account.iconUrl, picUrl, "");
            record.num = ChatDatabase.getRecordNum(account.uid);
            record.num++;
            RecordRepository.getInstance().addRecord(record);
            notifyUnread();
            notifyCallListener(3);
            if (isRead) {
                NotificationHelper.showNotification(12, account.name, picUrl, account.name, picUrl, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 动态更新：记录时间戳并标记红点
     */
    public void handleRefresh(JSONObject root) {
        try {
            if (root.getLong("des_uid") != UserSession.getUserId()) {
                return;
            }
            long tms = root.getLong("tms");
            // Only a newer tms advances the stored value and sets the red dot, so replays and
            // out-of-order copies are ignored.
            if (tms > UserSettings.getDynamicTms()) {
                UserSettings.setDynamicTms(tms);
                UserSettings.setDynamicRedPoint(true);
                notifyCallListener(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 系统账号 10013 的消息
     */
    public void handleLiveTailMessage(JSONObject root, boolean isRead) {
        try {
            if (root.getLong("des_uid") != UserSession.getUserId()) {
                return;
            }
            long msgId = root.getLong("msg_id");
            long tms = root.getLong("tms");
            String picUrl = root.getString("content");
            String title = root.optString("tail");
            long liveId = root.optLong("live_uid");
            // Type 0 only when there is neither a tail nor a positive live_uid. Either one makes
            // it 1.
            int type = TextUtils.isEmpty(title) && liveId <= 0 ? 0 : 1;
            SysInfo account = ChatDatabase.getSystemAccount(10013L);
            BlackcardMsg msg = new BlackcardMsg(msgId, tms, type, account.iconUrl, picUrl, title, liveId);
            MsgDao.saveFootballMsg(msg);
            ConversationRecord record = new ConversationRecord(10013L, 1, tms, account.name, account.iconUrl, picUrl, "");
            record.num = ChatDatabase.getRecordNum(account.uid);
            record.num++;
            RecordRepository.getInstance().addRecord(record);
            notifyUnread();
            notifyCallListener(3);
            if (isRead) {
                NotificationHelper.showNotification(13, account.name, picUrl, account.name, picUrl, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 批量处理消息并提示未读数
     */
    public void handleUnreadMessages(JSONObject root) {
        try {
            if (root.getLong("des_uid") != UserSession.getUserId()) {
                return;
            }
            JSONArray jsonArray = root.getJSONArray("msg_list");
            int len = jsonArray.length();
            int i = 0;
            for (; i < len; i++) {
                JSONObject msgJson = jsonArray.getJSONObject(i);
                JSONObject msgData = msgJson.getJSONObject("data");
                long msgId = msgData.optLong("msg_id");
                // Messages with an already seen msg_id are skipped. A missing msg_id is read as 0.
                if (!TcpManager.isDuplicateMessage(msgId, false)) {
                    int msgType = msgJson.getInt("msg_code");
                    // Each message is dispatched with isRead false, so none raises its own
                    // notification. One summary follows instead.
                    dispatchMessage(msgType, msgData, false);
                }
            }
            // The summary uses the total unread count across all records, not just this batch.
            // Example: 7 unread in total shows "共7条".
            int unreadCount = ChatDatabase.getTotalRecordNum();
            if (unreadCount > 0) {
                String title = "未读消息";
                String content = "共" + unreadCount + "条";
                NotificationHelper.showNotification(1000, title, content, title, content, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳转推荐通知
     */
    public void handleJumpRecommend(JSONObject root, boolean isRead) {
        // isRead false produces nothing at all here, so batch delivery never shows this
        // notification.
        if (!isRead) {
            return;
        }
        try {
            if (root.getLong("des_uid") != UserSession.getUserId()) {
                return;
            }
            String title = root.optString("title");
            title = TextUtils.isEmpty(title) ? "示例电台" : title;
            String content = root.getString("content");
            JSONObject jumpJson = root.getJSONObject("jump");
            NotificationHelper.showNotification(14, "跳转推荐", content, title, content, jumpJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 收到礼物消息
     */
    public void handleGiftMessage(JSONObject root, boolean isRead) {
        try {
            if (root.getLong("des_uid") != UserSession.getUserId()) {
                return;
            }
            long msgId = root.getLong("msg_id");
            long tms = root.getLong("tms");
            String imgUrl = root.optString("gift_icon");
            String giftName = root.getString("gift_name");
            int giftNum = root.getInt("gift_num");
            // Points are the per-unit value times the count. Example: integral 10 with gift_num 3
            // gives "+30" and a note of giftName plus " x3".
            int points = root.getInt("integral") * giftNum;
            String content = root.optString("gift_content");
            // The unread count rises by 2 when an attached message exists, otherwise by 1.
            int i = TextUtils.isEmpty(content) ? 1 : 2;
            boolean flag = root.optBoolean("hi");
            long srcUid = root.getLong("giver_uid");
            String srcName = root.getString("giver_name");
            String srcHead = root.getString("giver_head");
            final int gender = root.getInt("giver_gender");
            String msgContent = "赠送[" + giftName + "]";

            ChatMessage chatMsg = new ChatMessage(srcUid, 0, msgId, tms, 5, 1, false, msgContent, imgUrl, "", 0, giftName + " x" + giftNum, "+" + points);
            MsgDao.saveChatMsg(chatMsg);
            if (chatMsgListener != null && selfUid == srcUid) {
                try {
                    chatMsgListener.onMessageSave(chatMsg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!TextUtils.isEmpty(content)) {
                // The optional message is saved as a separate text row. Adding 1 to both msg_id
                // and tms keeps it distinct from the gift row and ordered right after it.
                ChatMessage textMsg = new ChatMessage(srcUid, 0, msgId + 1, tms + 1, 1, 1, false, content, "", "", 0, "", "");
                MsgDao.saveChatMsg(textMsg);
                if (chatMsgListener != null && selfUid == srcUid) {
                    try {
                        chatMsgListener.onMessageSave(textMsg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // "content" is required here, separately from gift_content. If it is missing, the
            // handler stops after the chat rows are saved but before the record and notifications.
            CallManager.getInstance().postCallEvent(srcUid, imgUrl, root.getString("content"), points);
            if (flag) {
                MsgDao.saveHiMsg(new HiMsg(srcUid, tms, srcName, gender, srcHead, msgContent, ""));
                notifyUnreadListener(2);
            }
            long recUid = srcUid;
            if (flag) {
                recUid = 10001;
                SysInfo profile = ChatDatabase.getSystemAccount(10001);
                srcName = profile.name;
                if (!TextUtils.isEmpty(profile.iconUrl)) {
                    srcHead = profile.iconUrl;
                }
            }

            // Hi gifts are filed under account 10001 with user type 1, and other gifts under the
            // giver with type 0.
            ConversationRecord record = new ConversationRecord(recUid, flag ? 1 : 0, tms, srcName, srcHead, msgContent, "");
            record.num = ChatDatabase.getRecordNum(recUid);
            record.num += i;
            RecordRepository.getInstance().addRecord(record);
            notifyUnread();
            notifyCallListener(3);
            if (isRead) {
                NotificationHelper.showNotification(1, "礼物消息", msgContent, srcName, msgContent, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 系统账号 10007 的消息
     */
    public void handleIconMessage(JSONObject root, boolean isRead) {
        try {
            if (root.getLong("des_uid") != UserSession.getUserId()) {
                return;
            }
            long msgId = root.getLong("msg_id");
            long tms = root.getLong("tms");
            String picUrl = root.getString("icon");
            String content = root.getString("content");
            WalletMsg msg = new WalletMsg(msgId, tms, picUrl, content, "");
            MsgDao.saveRadioMsg(msg);
            SysInfo account = ChatDatabase.getSystemAccount(10007L);
            ConversationRecord record = new ConversationRecord(10007L, 1, tms, account.name, account.iconUrl, content, "");
            record.num = ChatDatabase.getRecordNum(account.uid);
            record.num++;
            RecordRepository.getInstance().addRecord(record);
            notifyUnread();
            notifyCallListener(3);
            if (isRead) {
                NotificationHelper.showNotification(4, account.name, content, account.name, content, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 系统账号 10008 的计数消息
     */
    public void handleNumberNotice(JSONObject root, boolean isRead) {
        try {
            if (root.getLong("des_uid") != UserSession.getUserId()) {
                return;
            }
            String content = root.getString("content");
            long tms = root.getLong("tms");
            int msgNum = root.optInt("num");
            // A missing or zero num counts as one. This handler stores only the conversation
            // record, not a message row.
            int i = msgNum == 0 ? 1 : msgNum;
            SysInfo account = ChatDatabase.getSystemAccount(10008L);
            ConversationRecord record = new ConversationRecord(10008L, 1, tms, account.name, account.iconUrl, content, "");
            record.num = ChatDatabase.getRecordNum(account.uid);
            record.num += i;
            RecordRepository.getInstance().addRecord(record);
            notifyUnread();
            notifyCallListener(3);
            if (isRead) {
                NotificationHelper.showNotification(5, account.name, content, account.name, content, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 系统账号 10009 的计数消息
     */
    public void handleCountNotice(JSONObject root, boolean isRead) {
        try {
            if (root.getLong("des_uid") != UserSession.getUserId()) {
                return;
            }
            String content = root.getString("content");
            long tms = root.getLong("tms");
            int msgNum = root.optInt("num");
            // Same counting as the 10008 handler. A notification additionally needs switch 2.
            int i = msgNum == 0 ? 1 : msgNum;
            SysInfo account = ChatDatabase.getSystemAccount(10009L);
            ConversationRecord record = new ConversationRecord(10009L, 1, tms, account.name, account.iconUrl, content, "");
            record.num = ChatDatabase.getRecordNum(account.uid);
            record.num += i;
            RecordRepository.getInstance().addRecord(record);
            notifyUnread();
            notifyCallListener(3);
            // Both the isRead flag and switch 2 must be set for the alert.
            if (isRead && SettingManager.getInstance().isSwitchOn(2)) {
                NotificationHelper.showNotification(6, account.name, content, account.name, content, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

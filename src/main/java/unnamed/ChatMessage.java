/*
 * Holds one private-chat message as it is stored in and read from the message table. It also
 * carries display-only fields: formattedTime, the parsed program and forceShowTime. The full
 * constructor derives cid and formattedTime from tms, and buildPrompt packs prompt text as JSON.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 私聊消息，字段与 msg_chat 表的列一一对应（见 MsgDao）。
 * type: 1 文字 2 图片 3 通话 5 礼物 6 语音 7 节目 8 直播 9 铁杆粉丝引导。
 * state: 0 发送中 1 成功 2 带提示 -1 失败。
 */
public class ChatMessage {
    public long uid;
    public int idType;
    /** 客户端消息id */
    public long cid;
    /** 服务端消息id */
    public long sid;
    public long tms;
    public int type;
    public int state;
    public boolean fromMe;
    public String content;
    public String picUrl;
    public String webUrl;
    /** 语音时长（毫秒）或通话时长 */
    public int voiceTime;
    public String prompt;
    public String info;
    public String formattedTime;

    /** 节目消息（type 7）解析后的节目，不入库 */
    public ProgramInfo program;
    public boolean forceShowTime;
    /** Times a live room notice built from this message is still shown. */
    public int count;

    /**
     * Leaves every field at its default, so formattedTime is null and cid is 0.
     */
    public ChatMessage() {
    }

    /**
     * cid is not a parameter, so messages that have a server id keep cid 0.
     */
    public ChatMessage(long uid, int idType, long sid, long tms, int type, int state, boolean fromMe,
                       String content, String picUrl, String webUrl, int voiceTime, String prompt, String info) {
        this.uid = uid;
        this.idType = idType;
        this.sid = sid;
        this.tms = tms;
        this.type = type;
        this.state = state;
        this.fromMe = fromMe;
        this.content = content;
        this.picUrl = picUrl;
        this.webUrl = webUrl;
        this.voiceTime = voiceTime;
        this.prompt = prompt;
        this.info = info;
        // 本地生成、还没有服务端id的消息（自己发出的、通话记录、欢迎语）以时间作客户端id，MsgDao 据此保存和更新
        if (sid <= 0) {
            this.cid = tms;
        }
        // Formatted once here; later changes to tms do not update it.
        this.formattedTime = DateUtils.formatDateWithTime(tms);
    }

    /**
     * 生成 ProfileViewHelper.setJsonLinkText 读取的提示：{"content","type"}，#...# 之间为链接。
     */
    public static String buildPrompt(String content, int type) {
        // Example: content "see #link#" with type 1 gives {"content":"see #link#","type":1}. If a
        // JSONException occurs, the raw content is returned instead of JSON.
        try {
            JSONObject json = new JSONObject();
            json.put("content", content);
            json.put("type", type);
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return content;
    }

    @Override
    public String toString() {
        // Leaves out webUrl, formattedTime, program, forceShowTime and count.
        return "ChatMessage{" +
                "uid=" + uid +
                ", idType=" + idType +
                ", cid=" + cid +
                ", sid=" + sid +
                ", tms=" + tms +
                ", type=" + type +
                ", state=" + state +
                ", fromMe=" + fromMe +
                ", content='" + content + '\'' +
                ", picUrl='" + picUrl + '\'' +
                ", voiceTime=" + voiceTime +
                ", prompt='" + prompt + '\'' +
                ", info='" + info + '\'' +
                '}';
    }
}

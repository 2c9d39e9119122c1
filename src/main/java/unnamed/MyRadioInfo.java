/*
 * Data for the user's radio screen, as RadioManager.getMyRadio fills it: the collect count, plus
 * either the opened radio with its specials and program list, or else the recommended programs.
 */
package unnamed;

import java.util.List;

/**
 * 我的电台：radio 为 null 表示还没有开通电台，此时 recommendList 是推荐的节目。
 */
public class MyRadioInfo {
    public int collectCount;// 收藏数
    public Radio radio;
    public List<ProgramInfo> recommendList;

    /**
     * 已开通的电台
     */
    public static class Radio {
        public long radioId;
        public long uid;
        public String name;// 主播昵称
        public String head;// 主播头像
        public String title;// 电台名称
        public String cover;
        public int anchorType;
        public String fansName;
        public int fansCount;
        public String authInfo;// 情咖认证
        public String intro;
        public List<SpecialInfo> specialList;
        public List<ProgramInfo> programList;
    }
}

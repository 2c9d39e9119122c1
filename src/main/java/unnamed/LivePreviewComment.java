/*
 * One comment under a live preview, as held in LivePreviewDetail.comments; every field keeps its
 * Java default until other code assigns it.
 */
package unnamed;

/**
 * Plain public fields with no logic of their own.
 */
public class LivePreviewComment {

    public String content;
    public boolean praised;
    public String avatarUrl;
    public String nickname;
    public boolean isFan;
    public long id;
    public String name;
    public long tms;
    public boolean flag1;
    public int praiseCount;
    public boolean flag2;
    public long uid;
    public String text1;
    public String text2;
    public int count1;
    public int count2;
    public int count3;
    public String text3;
    public String text4;
}

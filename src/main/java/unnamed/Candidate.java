/*
 * Adds to UserInfo the view that currently shows this candidate's card.
 */
package unnamed;

import android.view.View;

/**
 * 邂逅页的一张卡片：一个候选用户，cardView 为其当前显示的卡片视图。
 */
public class Candidate extends UserInfo {
    public View cardView;
}

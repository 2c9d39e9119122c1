/*
 * Shows a course's name, its anchor's name and a share reward read from the intent extras, under a
 * fixed title.
 */
package com.qk.qingka.module.course;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import unnamed.SystemUtils;

/**
 * 课程分享图：课程分享弹窗的“生成图片”打开本页，传入课程与主播的 id、名称和分享收益。
 * 树中没有生成分享图的代码，本页只显示这些信息。
 */
public class CourseShareActivity extends MyActivity {

    private long courseId;
    private long anchorUid;
    private String courseName;
    private String anchorName;
    /**
     * Amount handed to SystemUtils.formatFen for display; 0 when the extra is missing.
     */
    private int price;

    @Override
    protected boolean checkIntent(Intent intent) {
        courseId = intent.getLongExtra("course_id", 0);
        anchorUid = intent.getLongExtra("anchor_uid", 0);
        courseName = intent.getStringExtra("course_name");
        anchorName = intent.getStringExtra("anchor_name");
        price = intent.getIntExtra("price", 0);
        // Always true: missing strings stay null and missing numbers stay 0.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_course_share);
    }

    @Override
    protected void initViews() {
        // The reward text below is empty when price is 0 or negative; otherwise it wraps the
        // formatFen result in a prefix and suffix.
        showTitleOnly("分享课程");
        ((TextView) findViewById(R.id.tv_course_name)).setText(courseName);
        ((TextView) findViewById(R.id.tv_anchor_name)).setText(anchorName);
        ((TextView) findViewById(R.id.tv_price)).setText(price > 0 ? "分享赚" + SystemUtils.formatFen(price, false, true) + "元" : "");
    }
}

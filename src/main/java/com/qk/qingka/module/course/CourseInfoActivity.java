/*
 * Shows one course with its programs and lets the user buy or share it. initData calls refresh.
 * loadInBackground fetches the course by id and then its programs from CourseLoader, and bindData
 * fills in the header, the buy button and the program list. The loaded course is kept in course
 * for buying and sharing, which do nothing before it loads. A successful purchase calls refresh
 * again so the paid state is read anew.
 */
package com.qk.qingka.module.course;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.CourseInfo;
import unnamed.CourseLoader;
import unnamed.DialogHelper;
import unnamed.ImageUtils;
import unnamed.PayCallback;
import unnamed.ProgramInfo;
import unnamed.SearchProgramAdapter;

/**
 * 课程详情："id" 为课程，"title" 为标题。显示课程介绍与节目列表（course/program_list），未购买时可购买（付款成功后
 * 重新读取），另可分享课程。
 */
public class CourseInfoActivity extends MyActivity {

    private long courseId;
    private String title;
    private CourseInfo course;
    private SearchProgramAdapter adapter;
    /**
     * Shared with the adapter, so bindData refills it in place and then notifies.
     */
    private List<ProgramInfo> programs = new ArrayList<ProgramInfo>();

    @Override
    protected boolean checkIntent(Intent intent) {
        courseId = intent.getLongExtra("id", 0);
        title = intent.getStringExtra("title");
        // Never rejects the intent. A missing id stays 0 and is passed to the loader as it is.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_course_info);
    }

    @Override
    protected void initViews() {
        // Falls back to 课程 when there is no title extra. The right-hand button is the share
        // action.
        showTitle(title != null ? title : "课程", "分享");
        ListView listView = (ListView) findViewById(R.id.lv_program);
        adapter = new SearchProgramAdapter(this);
        adapter.setPrograms(programs);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        refresh(null);
    }

    @Override
    protected Object loadInBackground() {
        CourseInfo loaded = CourseLoader.getInstance().loadCourse(courseId);
        if (loaded != null) {
            // Programs are requested only after the course itself has loaded. A null list keeps
            // whatever programs the course came with.
            List<ProgramInfo> lessons = CourseLoader.getInstance().loadProgramList(courseId, 0);
            if (lessons != null) {
                loaded.programs = lessons;
            }
        }
        return loaded;
    }

    @Override
    protected void bindData(Object data) {
        course = (CourseInfo) data;
        ImageUtils.loadDraweeImage((SimpleDraweeView) findViewById(R.id.iv_cover), course.coverUrl);
        ((TextView) findViewById(R.id.tv_name)).setText(course.name);
        ((TextView) findViewById(R.id.tv_anchor)).setText(course.anchorName);
        ((TextView) findViewById(R.id.tv_intro)).setText(course.courseIntro);
        Button buyButton = (Button) findViewById(R.id.btn_buy);
        // Hidden once the course is paid for, or when the price is not above zero; a course priced
        // at 0 never shows it.
        buyButton.setVisibility(course.isPaid || course.price <= 0 ? View.GONE : View.VISIBLE);
        // Cleared first so that the refresh after a purchase does not list the programs twice.
        programs.clear();
        if (course.programs != null) {
            for (ProgramInfo program : course.programs) {
                // The course's owner and id go with each program, as the player and downloads read them.
                program.userId = course.anchorUid;
                program.programName = course.anchorName;
                program.headUrl = course.anchorHead;
                program.courseId = course.id;
                program.courseName = course.name;
                programs.add(program);
            }
        }
        adapter.notifyDataSetChanged();
        closeLoading(null);
    }

    public void onClickBuy(View view) {
        if (course != null) {
            // Passes both the old and the current price to the purchase dialog.
            DialogHelper.showCourseBuyDialog(this, course.id, course.name, course.oldPrice, course.price, new PayCallback() {
                @Override
                public void onResult(int resultCode) {
                    // Only result code 1 reloads. refresh is sent to the UI thread because the
                    // callback may arrive on another thread.
                    if (resultCode == 1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refresh(null);
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void onClickTopRight(View view) {
        // Before the course has loaded, the share button does nothing.
        if (course != null) {
            DialogHelper.showCourseShareDialog(this, course.anchorUid, course.anchorName, course.id, course.name,
                    course.coverUrl, course.sharePrice);
        }
    }
}

/*
 * Shows a pull-to-refresh list of courses, loaded either for one anchor or for one special type,
 * with paging on pull-up. The extras read in checkIntent pick the source, and a positive anchorUid
 * wins over specialType. initData starts a refresh. onRefresh replaces the page and the adapter's
 * list, while onLoadMore appends the next batch to page.courses using the page kept from the last
 * refresh. Loading runs through TimedExecutor, the view updates are posted through handler, and
 * each path ends with stopLoading.
 */
package com.qk.qingka.module.course;

import android.content.Intent;
import android.os.Bundle;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;
import com.qk.qingka.view.xlist.XListView;

import java.util.List;

import unnamed.CourseAdapter;
import unnamed.CourseInfo;
import unnamed.CourseListPage;
import unnamed.CourseLoader;
import unnamed.TimedExecutor;
import unnamed.ToastUtils;

/**
 * 课程列表：按专题类型（"special_type"）或按主播（"anchor_uid"）加载，标题为 "title"。
 */
public class CourseListActivity extends MyActivity implements XListView.OnXListViewListener {

    private String title;
    private int specialType;
    private long anchorUid;
    private XListView listView;
    private CourseAdapter adapter;
    /**
     * Last page returned by a refresh; null until one succeeds, and onLoadMore refuses to page
     * without it.
     */
    private CourseListPage page;

    @Override
    protected boolean checkIntent(Intent intent) {
        title = intent.getStringExtra("title");
        specialType = intent.getIntExtra("special_type", 0);
        anchorUid = intent.getLongExtra("anchor_uid", 0);
        // Always returns true, so a missing extra is not refused here: title stays null, and
        // specialType and anchorUid stay 0.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_course_list);
    }

    @Override
    protected void initViews() {
        // Falls back to a fixed default title when no "title" extra was given.
        showTitleOnly(title != null ? title : "课程");
        listView = (XListView) findViewById(R.id.xlistview);
        listView.setPullRefreshEnable(true);
        // Pull-up loading stays off until a refresh returns courses, because onLoadMore needs a
        // page to continue from.
        listView.setPullLoadEnable(false);
        adapter = new CourseAdapter(this, false);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
    }

    @Override
    protected void initData() {
        listView.startRefresh();
    }

    @Override
    public void onRefresh() {
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                // anchorUid > 0 selects the anchor's courses and specialType is ignored; for
                // example, anchor_uid 0 with special_type 3 loads type 3.
                final CourseListPage loaded = anchorUid > 0
                        ? CourseLoader.getInstance().loadCoursesByAnchor(anchorUid)
                        : CourseLoader.getInstance().loadCourseListByType(specialType);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null result or a null course list keeps the previous page and adapter
                        // contents; only the loading state is stopped.
                        if (loaded != null && loaded.courses != null) {
                            page = loaded;
                            adapter.setCourses(page.courses);
                            adapter.notifyDataSetChanged();
                            // An empty first page leaves pull-up off, since there is nothing to
                            // page from.
                            listView.setPullLoadEnable(page.courses.size() > 0);
                        }
                        listView.stopLoading();
                    }
                });
            }
        });
    }

    @Override
    public void onLoadMore() {
        if (page == null) {
            listView.stopLoading();
            return;
        }
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                final List<CourseInfo> more = CourseLoader.getInstance().loadMoreCourses(page);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null or empty batch is taken as the end: a toast is shown and pull-up
                        // loading is turned off until a refresh with courses turns it on again.
                        if (more != null && more.size() > 0) {
                            // Appends to the list held by the current page, which is the list
                            // handed to the adapter in onRefresh, then notifies the adapter.
                            page.courses.addAll(more);
                            adapter.notifyDataSetChanged();
                        } else {
                            ToastUtils.show("没有更多课程");
                            listView.setPullLoadEnable(false);
                        }
                        listView.stopLoading();
                    }
                });
            }
        });
    }
}

/*
 * Exercises the course screens with the helpers of RadioTestBase. Each new screen is taken from
 * the intent its caller started (follow), and outcomes are checked in the stub ApiServer's rows
 * and request log as well as on screen. Three paths are covered: the discover tab to the course
 * list to one course with its lessons; buying, where the payment answer is unpaid and the course
 * stays locked; and sharing, first as a picture, then to WeChat cancelled and then succeeded.
 */
package com.qk.qingka.module.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.qk.qingka.R;
import com.qk.qingka.main.MainActivity;
import com.qk.qingka.module.radio.ProgramActivity;
import com.qk.qingka.module.radio.RadioTestBase;
import com.qk.qingka.stub.ApiServer;

import com.qk.qinggan.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Courses: the list, a course with its lessons, buying (the payment stand-in answers unpaid), sharing. */
@RunWith(RobolectricTestRunner.class)
public class CourseJobsTest extends RadioTestBase {

    /** A course's page as the course lists open it. */
    private CourseInfoActivity openCourse() {
        // Course 201 is started directly with its title. That id is the one the later checks look
        // up in the courses, orders and shares rows.
        startFromMain();
        leaveMain();
        return start(CourseInfoActivity.class, new Intent().putExtra("id", 201L).putExtra("title", "恋爱心理学21讲"));
    }

    @Test
    public void discoverMenuListsCoursesAndACourseShowsItsLessons() throws Exception {
        MainActivity main = startFromMain();
        tapTab(main, 0);
        View discover = main.findViewById(R.id.framelayout);
        waitForTexts(discover, "精品课程");
        clickText(discover, "精品课程");
        CourseListActivity list = follow(main, CourseListActivity.class);
        ListView courses = (ListView) list.findViewById(R.id.xlistview);
        // The wait retries until scrolling the whole list finds the first course. The rows are
        // then scrolled through once more, so the other titles are checked against a fully loaded
        // list.
        waitFor("the courses", () -> scrollThrough(courses).contains("恋爱心理学21讲"));
        String rows = scrollThrough(courses);
        assertTrue(rows, rows.contains("走出失恋") && rows.contains("好好睡觉") && rows.contains("十二星座性格解读"));

        clickRow(courses, "恋爱心理学21讲");
        CourseInfoActivity course = follow(list, CourseInfoActivity.class);
        // The wait covers the title, the author, the description, the buy button and the first
        // lesson, so the course details and its lesson list have both loaded before the order of
        // the lessons is compared.
        waitForTexts(root(course), "恋爱心理学21讲", "小夜主播", "从心理学看恋爱", "购买", "第1讲 什么是喜欢");
        String lessons = scrollThrough((ListView) course.findViewById(R.id.lv_program));
        assertTrue(lessons, lessons.indexOf("第1讲 什么是喜欢") < lessons.indexOf("第2讲 依恋类型"));
        // The lesson list must have been requested with cid 201, the course opened.
        assertTrue(requested("course/program_list", "cid", 201));
    }

    @Test
    public void unpaidPurchaseLeavesTheCourseLocked() throws Exception {
        CourseInfoActivity course = openCourse();
        View page = root(course);
        waitForTexts(page, "购买", "第1讲 什么是喜欢");
        clickText(page, "购买");
        // Alipay is chosen from the payment dialog. The payment answer is unpaid, which shows the
        // 支付取消 toast.
        dialogWith("支付宝").findViewById(R.id.v_zfb).performClick();
        // an order for the course, then Alipay answers unpaid
        waitForToast("支付取消");
        // An order was still created for user 20001, for course 201 with category 1. The course's
        // buyers stay empty, so the buy button is still visible.
        JSONObject order = rows("orders", "uid", 20001L).get(0);
        assertEquals(1, order.optInt("category"));
        assertEquals(201, order.optLong("product_id"));
        synchronized (ApiServer.state()) {
            assertEquals(0, ApiServer.state().find("courses", "id", 201).getJSONArray("buyers").length());
        }
        assertEquals(View.VISIBLE, course.findViewById(R.id.btn_buy).getVisibility());

        // a paid lesson does not play: it offers the purchase again
        clickRow((ListView) course.findViewById(R.id.lv_program), "第2讲 依恋类型");
        // The paid lesson does open ProgramActivity, but that screen shows the payment dialog
        // again, and no program/play_state request is ever made.
        follow(course, ProgramActivity.class);
        dialogWith("支付宝");
        assertTrue(requests("program/play_state").isEmpty());
    }

    @Test
    public void shareMakesThePictureAndWeChatIsCancelled() throws Exception {
        CourseInfoActivity course = openCourse();
        View page = root(course);
        waitForTexts(page, "购买");
        clickText(page, "分享");
        // 生成图片 in the share dialog opens CourseShareActivity, which draws the course title and
        // author.
        clickText(root(dialogWith("生成图片")), "生成图片");
        CourseShareActivity picture = follow(course, CourseShareActivity.class);
        waitForTexts(root(picture), "恋爱心理学21讲", "小夜主播");

        // Without a WeChat result handed back, choosing 朋友圈 ends in the 取消分享 toast and records no
        // share.
        clickText(root(dialogWith("朋友圈")), "朋友圈");
        follow(course, WXEntryActivity.class);
        waitForToast("取消分享");

        // shared in WeChat this time: the share reported is this course's
        clickText(page, "分享");
        clickText(root(dialogWith("朋友圈")), "朋友圈");
        final Intent[] shared = new Intent[1];
        // The intent the course started toward WeChat is caught so it can be replayed into
        // WXEntryActivity.
        waitFor("WeChat's answer", () -> (shared[0] = shadowOf(course).getNextStartedActivity()) != null);
        // An error code of 0 in the WeChat SDK's response means success, so the app reports the
        // share to the server.
        start(WXEntryActivity.class, shared[0].putExtra("_wxapi_baseresp_errcode", 0));
        // The count must be exactly one, which also proves the earlier cancelled share left no row
        // of type 3. The target of that row is course 201.
        waitFor("the course's share", () -> rows("shares", "type", 3).size() == 1);
        assertEquals(201, rows("shares", "type", 3).get(0).optLong("target"));
    }
}

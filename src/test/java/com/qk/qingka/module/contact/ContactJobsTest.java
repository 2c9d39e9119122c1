/*
 * Drives the contacts screens end to end against the stub ApiServer. Each test reaches a screen
 * through a real click and picks up the started activity with started(). It then waits on two
 * things: that the matching user/follow_list request appears in ApiServer.requestLog
 * (waitForRequest), and that the screen shows its counts or empty prompt. The lists themselves are
 * checked only through what UserSettings cached.
 */
package com.qk.qingka.module.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.qk.qingka.R;
import com.qk.qingka.main.MainActivity;
import com.qk.qingka.main.MainScreenTest;
import com.qk.qingka.module.encounter.EncounterActivity;
import com.qk.qingka.stub.ApiServer;
import com.qk.qingka.view.xlist.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.UserSettings;

/**
 * Contacts (ContactActivity's three tabs, ContactCellActivity's one list) over FollowManager and
 * user/follow_list. ContactInfo's JSON keys are blanked hidden strings, so every served row is dropped
 * on parsing: the lists stay empty (the tab's prompt, the cell's empty view); the counts show, and the
 * served page is what UserSettings caches.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest extends MainScreenTest {

    @Test
    public void contactsThreeTabsFromTheEncounterScreen() throws Exception {
        launch(new Intent());
        EncounterActivity encounter = Robolectric.buildActivity(EncounterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EncounterActivity.class)).setup().get();
        // The top-right button of the encounter screen starts ContactActivity; started() then
        // finds that intent among those the application started and builds the screen from it.
        encounter.findViewById(R.id.btn_top_right).performClick();
        ContactActivity contacts = started(ContactActivity.class);

        // counts: mutual 1 (20002), following 2, fans 2
        waitFor("the counts", () -> "2".equals(text(contacts, R.id.tv_menu_num_3)));
        // Waiting on the fans count first and then reading the other two at once assumes all three
        // counts arrive from the same response.
        assertEquals("1", text(contacts, R.id.tv_menu_num_1));
        assertEquals("2", text(contacts, R.id.tv_menu_num_2));
        // The first tab loads type 1 (mutual). Its list still shows the empty prompt, yet the
        // served page reached UserSettings, which is why 小夜主播 is checked in the cache and not on
        // screen.
        waitForRequest("user/follow_list", "\"type\":1");
        waitForTexts(contacts.findViewById(R.id.viewpager), "还没有联系人");
        assertTrue(UserSettings.getContactList1().contains("小夜主播"));

        // Menu ids count from zero while request types count from one: v_menu_1 asks for type 2
        // (following) and v_menu_2 for type 3 (fans).
        contacts.findViewById(R.id.v_menu_1).performClick();
        waitForRequest("user/follow_list", "\"type\":2");
        waitFor("the following page cached", () -> UserSettings.getContactList2().contains("晚安电台"));
        contacts.findViewById(R.id.v_menu_2).performClick();
        waitForRequest("user/follow_list", "\"type\":3");
        waitFor("the fans page cached", () -> UserSettings.getContactList3().contains("星座小姐"));
        assertEquals(0, ((XListView) contacts.findViewById(R.id.viewpager).findViewById(R.id.xlistview))
                .getListAdapter().getCount());
    }

    @Test
    public void meTabCellsOpenEachContactList() throws Exception {
        // the test user runs a fan club: the fans list offers the die-hard fans
        synchronized (ApiServer.state()) {
            // The flag is set under the state lock, before launch, so that the profile the app
            // loads already carries open_dhfan; without it the fans list would not offer the
            // die-hard fans.
            ApiServer.state().user(20001).put("open_dhfan", true);
        }
        MainActivity main = launch(new Intent());
        tapTab(main, 4);
        View me = main.findViewById(R.id.framelayout);
        waitForTexts(me, "测试用户");

        String[] titles = { "相互关注", "关注", "粉丝" };
        int[] cells = { R.id.v_contact_1, R.id.v_contact_2, R.id.v_contact_3 };
        ContactCellActivity cell = null;
        // Types 1 to 3 index cells and titles at type - 1. Each click starts a fresh
        // ContactCellActivity, and cell is left holding the last one, the fans list, for the step
        // below.
        for (int type = 1; type <= 3; type++) {
            me.findViewById(cells[type - 1]).performClick();
            cell = started(ContactCellActivity.class);
            waitForRequest("user/follow_list", "\"type\":" + type);
            waitForTexts(screen(cell), titles[type - 1], "这里一个人都没有");
        }
        // 粉丝 → 铁杆粉丝
        cell.findViewById(R.id.tv_top_right).performClick();
        // The fans list's top-right opens another ContactCellActivity, which requests type 4.
        ContactCellActivity dhfans = started(ContactCellActivity.class);
        waitForRequest("user/follow_list", "\"type\":4");
        waitForTexts(screen(dhfans), "铁杆粉丝", "这里一个人都没有");
    }

    private static <T extends Activity> T started(Class<T> cls) throws Exception {
        final Intent[] next = new Intent[1];
        // Each getNextStartedActivity call removes one intent from the queue. Intents for any
        // other class are therefore dropped while polling, and the wait ends only when one for cls
        // turns up.
        waitFor(cls.getSimpleName() + " started", () -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                next[0] = i;
            }
            return next[0] != null;
        });
        return Robolectric.buildActivity(cls, next[0]).setup().get();
    }

    private static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A request to the path whose parameters hold the text has reached the stand-in. */
    private static void waitForRequest(final String path, final String param) throws Exception {
        // A line matches when it starts with the path plus a space and contains the parameter text
        // as a plain substring. The log is read while holding the ApiServer.state() lock, so the
        // scan does not overlap writes made under that lock.
        waitFor("a request to " + path + " with " + param, () -> {
            synchronized (ApiServer.state()) {
                for (String line : ApiServer.requestLog) {
                    if (line.startsWith(path + " ") && line.contains(param)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }
}

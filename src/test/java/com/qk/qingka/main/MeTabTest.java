/*
 * Opens tab index 4 and checks that it shows the signed-in user's name, number, contact counts,
 * gift count, level and anchor-desk label as the test server returns them. The visitor count is
 * the one field waited on; the others are read once it has filled in.
 */
package com.qk.qingka.main;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.qk.qingka.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Me tab (MeFragment, ShowManager.updateProfile): the signed-in user's page. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest extends MainScreenTest {

    @Test
    public void showsNameCountsAndLevelFromTheServer() throws Exception {
        MainActivity main = launch(new Intent());
        tapTab(main, 4);
        final View page = main.findViewById(R.id.framelayout);
        waitForTexts(page, "测试用户", "情咖号: 20001");
        // mutual 1 (20002), follows 2, followers 2, gifts 2, visitors 2, level 3
        waitFor("the counts", () -> "2".equals(text(page, R.id.tv_visitor_count)));
        // These fields are read directly, without waiting, once the visitor count has reached 2.
        assertEquals("1", text(page, R.id.tv_contact_num_1));
        assertEquals("2", text(page, R.id.tv_contact_num_2));
        assertEquals("2", text(page, R.id.tv_contact_num_3));
        assertEquals("2", text(page, R.id.tv_gift_num));
        assertEquals("3", text(page, R.id.tv_level));
        assertEquals("成为主播", text(page, R.id.tv_anchor_desk));
    }

    /**
     * Reads the text of the TextView with that id under root; it fails with a cast or null error
     * if the id names another view type or is absent.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}

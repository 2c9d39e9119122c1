package com.qk.qingka.main;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.qk.qingka.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Live tab (LiveListFragment, LiveRoomManager.fetchLiveList), the one the app opens on. */
@RunWith(RobolectricTestRunner.class)
public class LiveListTabTest extends MainScreenTest {

    @Test
    public void showsRoomsBannersAndRankStrip() throws Exception {
        MainActivity main = launch(new Intent());
        final View page = main.findViewById(R.id.framelayout);
        waitForTexts(page, "深夜情感连麦");
        assertEquals(View.VISIBLE, page.findViewById(R.id.v_banner).getVisibility());
        // the three most popular anchors; 20002 (first) is live
        assertEquals(View.VISIBLE, page.findViewById(R.id.v_rank_3).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.v_live_1).getVisibility());
    }
}

/*
 * Makes an activity close when it is swiped away from its left edge. A SlidingMenu with a
 * transparent, full-size behind view is attached, and when that menu finishes opening, onOpened
 * calls finish(), which plays a slide-out-to-the-right animation. Lifecycle, key and content-view
 * calls are forwarded to the SlidingActivityHelper. The helper is built in onCreate before
 * super.onCreate, because findViewById, setContentView and the other forwarding methods all
 * dereference it.
 */
package com.qk.qingka;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingActivityHelper;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public abstract class BaseSwipeBackActivity extends AppCompatActivity implements
        SlidingMenu.OnOpenedListener {
    private SlidingActivityHelper swipeHelper;
    private SlidingMenu slidingMenu;

    public void setBehindView(View view, ViewGroup.LayoutParams layoutParams) {
        swipeHelper.setBehindContentView(view, layoutParams);
    }

    @Override
    public View findViewById(int id) {
        // The activity's own tree is searched first. Views held only by the helper, such as the
        // behind view, are found through the fallback.
        View v = super.findViewById(id);
        if (v == null)
            return swipeHelper.findViewById(id);
        return v;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.in_from_left,
                R.anim.out_to_right);
    }

    public boolean h() {
        return true;
    }

    public SlidingMenu getSlidingMenu() {
        return swipeHelper.getSlidingMenu();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate so that any setContentView or findViewById reaching this
        // class during or after it finds a non-null helper.
        this.swipeHelper = new SlidingActivityHelper(this);
        this.swipeHelper.onCreate(savedInstanceState);
        View view = new View(this);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(lp);
        view.setBackgroundColor(Color.TRANSPARENT);
        // The behind view is an empty transparent View, so swiping the content aside shows nothing
        // drawn by this activity.
        setBehindContentView(view);
        this.slidingMenu = getSlidingMenu();
        this.slidingMenu.setShadowWidth(10);
        this.slidingMenu.setShadowDrawable(R.drawable.slide_shadow);
        // An offset of 0 lets the menu open across the full width, so onOpened, and with it
        // finish(), fires only once the content is swiped fully aside.
        this.slidingMenu.setBehindOffset(0);
        this.slidingMenu.setFadeDegree(0.6f);
        this.slidingMenu.setOnOpenedListener(this);
        this.slidingMenu.setMode(SlidingMenu.LEFT);
        // With TOUCHMODE_MARGIN, a swipe is picked up only when it starts in the edge margin, so
        // touches elsewhere still reach the content.
        this.slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyUp(int i, KeyEvent keyevent) {
        // The helper gets the key first. The activity's default handling runs only when the helper
        // returns false.
        boolean flag = this.swipeHelper.onKeyUp(i, keyevent);
        if (!flag)
            flag = super.onKeyUp(i, keyevent);
        return flag;
    }

    @Override
    public void onOpened() {
        finish();
    }

    @Override
    public void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        swipeHelper.onPostCreate(bundle);
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        swipeHelper.onSaveInstanceState(bundle);
    }

    public void setBehindContentView(View view) {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setBehindView(view, layoutParams);
    }

    @Override
    public void setContentView(int i) {
        setContentView(this.getLayoutInflater().inflate(i, null));
    }

    @Override
    public void setContentView(View view) {
        setContentView(view,
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                )
        );
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        // The same view and params are registered with the helper after the normal call, so the
        // helper handles the content that the activity has just set.
        swipeHelper.registerAboveContentView(view, params);
    }
}

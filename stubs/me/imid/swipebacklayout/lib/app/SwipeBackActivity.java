// Stand-in for SwipeBackLayout's me.imid.swipebacklayout.lib.app.SwipeBackActivity (UI library, not served on
// Maven Central). Only the members the app calls: a swipe from the left edge to the right finishes the activity,
// setSwipeEnabled switches that off, setShowTitleBar shows/hides the app's title bar (id v_title) and
// setContentLayout sets the content view.
package me.imid.swipebacklayout.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

public class SwipeBackActivity extends FragmentActivity {

    private static final int EDGE_DP = 20;

    private boolean swipeEnabled = true;
    private boolean showTitleBar = true;
    private boolean titleBarSet;
    private boolean tracking;
    private float downX;
    private float downY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    public boolean isSwipeEnabled() {
        return swipeEnabled;
    }

    public void setShowTitleBar(boolean show) {
        showTitleBar = show;
        titleBarSet = true;
        applyTitleBar();
    }

    public void setContentLayout(int layoutResID) {
        setContentView(layoutResID);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        applyTitleBar();
    }

    private void applyTitleBar() {
        if (!titleBarSet) {
            return;
        }
        int id = getResources().getIdentifier("v_title", "id", getPackageName());
        View title = id == 0 ? null : findViewById(id);
        if (title != null) {
            title.setVisibility(showTitleBar ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Unlike SwipeBackLayout, which slides the page with the finger, the page here never moves.
     * The activity only finishes when a touch that starts within 20 dp of the left edge is lifted
     * more than a third of the window width to the right and has moved farther sideways than up or
     * down.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (swipeEnabled) {
            float edge = EDGE_DP * getResources().getDisplayMetrics().density;
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    tracking = downX <= edge;
                    break;
                case MotionEvent.ACTION_UP:
                    if (tracking) {
                        tracking = false;
                        float dx = ev.getX() - downX;
                        float dy = Math.abs(ev.getY() - downY);
                        int width = getWindow().getDecorView().getWidth();
                        if (dx > width / 3f && dx > dy) {
                            finish();
                            return true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    tracking = false;
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}

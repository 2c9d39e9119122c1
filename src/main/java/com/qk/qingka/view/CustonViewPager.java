/*
 * Extends ViewPager with a flag that, when false, makes the pager ignore touch input entirely, so
 * swiping cannot change pages while code can still switch pages.
 */
package com.qk.qingka.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * setCanSlide(false) 时禁止手指滑动翻页, setCurrentItem 仍可切换
 */
public class CustonViewPager extends ViewPager {

    /**
     * Defaults to true, so the pager behaves like a plain ViewPager until `setCanSlide(false)` is
     * called.
     */
    private boolean canSlide = true;

    public CustonViewPager(Context context) {
        super(context);
    }

    public CustonViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanSlide(boolean canSlide) {
        this.canSlide = canSlide;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The `&&` short-circuits: with `canSlide` false, the superclass never sees the event and
        // false is returned, so the pager neither intercepts nor consumes touches.
        return canSlide && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canSlide && super.onTouchEvent(ev);
    }
}

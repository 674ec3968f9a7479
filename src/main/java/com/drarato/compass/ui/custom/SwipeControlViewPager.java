/*
 * A ViewPager whose swipe paging can be switched off. While it is disabled, both touch methods
 * return false without calling the superclass, so the pager neither scrolls nor claims touches,
 * and its children receive them.
 */
package com.drarato.compass.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

public class SwipeControlViewPager extends ViewPager {

    private boolean pagingEnabled = true;


    public SwipeControlViewPager(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean onInterceptTouchEvent(@NonNull MotionEvent ev) {
        return this.pagingEnabled && super.onInterceptTouchEvent(ev);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return this.pagingEnabled && super.onTouchEvent(ev);
    }


    /**
     * Takes effect from the next touch event.
     */
    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }
}

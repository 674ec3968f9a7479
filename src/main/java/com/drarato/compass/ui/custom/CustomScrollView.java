/*
 * Adds a flag that switches scrolling off. While the flag is false, the view does not intercept
 * touches from its children and refuses ACTION_DOWN, so it never takes over a gesture. A change to
 * the flag takes effect from the next gesture.
 */
package com.drarato.compass.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import androidx.annotation.NonNull;

/* The CustomScrollView allows scrolling to be disabled by calling setScrollable(mode) */

public class CustomScrollView extends ScrollView {

    private boolean scrollable = true;

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (scrollable) {
            return super.onInterceptTouchEvent(ev);
        } else {
            // Children keep every event, so touches still reach them.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (scrollable) {
                    return super.onTouchEvent(event);
                } else {
                    // Returning false on down means this view receives no further events of that
                    // gesture.
                    return false;
                }
            default:
                return super.onTouchEvent(event);
        }
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }
}

/*
 * Watches nested scrolls on an app bar. When the scrolling view consumed nothing and a positive
 * vertical remainder was left, it reports false to the ScrollListener and halts the scroll. When
 * the nested scroll stops, it reports true.
 */
package com.drarato.compass.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

public class FlingBehavior extends AppBarLayout.Behavior {

    private ScrollListener listener;

    public FlingBehavior() {
    }

    public FlingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, @NonNull AppBarLayout child,
            View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {

        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);

        // dyConsumed of 0 with a positive dyUnconsumed means the target could not move any further
        // in that direction.
        if (dyConsumed == 0 && dyUnconsumed > 0) {

            if (listener != null) {
                listener.onFlingStateChanged(false);
            }

            // A RecyclerView stops its fling in place, while a NestedScrollView is smoothly
            // scrolled back to the top.
            if (target instanceof RecyclerView) {

                ((RecyclerView) target).stopScroll();

            } else if (target instanceof NestedScrollView) {

                ((NestedScrollView) target).smoothScrollTo(0, 0);
            }
        }
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout,
            AppBarLayout child,
            View target, int type) {

        super.onStopNestedScroll(coordinatorLayout,
                child,
                target,
                type);

        // Reported on every stop, whatever happened during the scroll; a null listener is skipped.
        if (listener != null) {
            listener.onFlingStateChanged(true);
        }
    }

    public interface ScrollListener {
        void onFlingStateChanged(boolean enabled);
    }
}

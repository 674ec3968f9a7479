/*
 * Measures a match_parent scrolling child placed under an AppBarLayout in a CoordinatorLayout with
 * an exact height. That height is the parent's height minus the app bar's measured height, plus
 * the part of the app bar that can scroll away. In each case it cannot handle, it returns false so
 * the CoordinatorLayout measures the child the usual way.
 */
package com.drarato.compass.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

import java.util.List;

public class FixedScrollingViewBehavior extends AppBarLayout.ScrollingViewBehavior {
    public FixedScrollingViewBehavior() {
    }

    public FixedScrollingViewBehavior(@NonNull Context context,
            AttributeSet attrs) {

        super(context, attrs);
    }


    @Override
    public boolean onMeasureChild(
            @NonNull CoordinatorLayout parent,
            @NonNull View child,
            int parentWidthMeasureSpec,
            int widthUsed,
            int parentHeightMeasureSpec,
            int heightUsed) {

        if (child.getLayoutParams().height != ViewGroup.LayoutParams.MATCH_PARENT) {

            // Only children whose height is set to match parent are handled here
            return false;
        }

        List<View> dependencies = parent.getDependencies(child);

        if (dependencies.isEmpty()) {

            // Can't do anything without an app bar
            return false;
        }

        AppBarLayout appBar = findAppBar(dependencies);

        if (appBar == null || !ViewCompat.isLaidOut(appBar)) {

            // Can't do anything without an app bar
            return false;
        }

        if (ViewCompat.getFitsSystemWindows(appBar)) {

            // Insets follow the app bar, so the child also fits system windows when the app bar
            // does.
            ViewCompat.setFitsSystemWindows(child, true);
        }

        int availableHeight = parent.getHeight() - appBar.getMeasuredHeight();

        // The overlap is at most the app bar's total scroll range
        int overlap = Math.min(appBar.getTotalScrollRange(), parent.getHeight() - heightUsed);
        // Example: a parent of 1000, an app bar of 200, a scroll range of 150 and heightUsed 0
        // give an overlap of min(150, 1000) = 150 and an available height of 1000 - 200 + 150 =
        // 950.
        availableHeight += overlap;

        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(availableHeight, View.MeasureSpec.EXACTLY);

        parent.onMeasureChild(
                child,
                parentWidthMeasureSpec,
                widthUsed,
                heightMeasureSpec,
                heightUsed);

        // True tells the CoordinatorLayout that the child has already been measured.
        return true;
    }

    private static AppBarLayout findAppBar(List<View> dependencies) {
        // Returns the first AppBarLayout in the list, or null if there is none.
        AppBarLayout out = null;

        for (int i = 0, size = dependencies.size(); i < size; i++) {
            View view = dependencies.get(i);

            if (view instanceof AppBarLayout) {
                out = (AppBarLayout) view;
                break;
            }
        }

        return out;
    }
}

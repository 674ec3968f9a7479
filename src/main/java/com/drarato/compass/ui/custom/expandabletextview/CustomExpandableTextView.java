package com.drarato.compass.ui.custom.expandabletextview;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView that shows its collapsed line count (the maxLines it was created with) and can
 * expand to its full text, with an optional height animation.
 */
public class CustomExpandableTextView extends AppCompatTextView {

    private final int collapsedMaxLines;
    private boolean expanded;
    private long animationDuration;
    @Nullable
    private TimeInterpolator interpolator;
    @Nullable
    private OnMeasureListener onMeasureListener;

    public CustomExpandableTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        collapsedMaxLines = getMaxLines();
    }

    public void setOnMeasureListener(@Nullable OnMeasureListener onMeasureListener) {
        this.onMeasureListener = onMeasureListener;
    }

    public void setInterpolator(@Nullable TimeInterpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setAnimationDuration(long animationDuration) {
        this.animationDuration = animationDuration;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void toggle() {
        if (expanded) {
            collapse();
        } else {
            expand();
        }
    }

    public void expand() {
        expanded = true;
        animateToLines(Integer.MAX_VALUE);
    }

    public void collapse() {
        expanded = false;
        animateToLines(collapsedMaxLines);
    }

    private void animateToLines(int lines) {
        int startHeight = getHeight();
        setMaxLines(lines);
        if (animationDuration <= 0 || startHeight == 0 || !(getParent() instanceof View)) {
            return;
        }
        measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int endHeight = getMeasuredHeight();
        ValueAnimator animator = ValueAnimator.ofInt(startHeight, endHeight);
        animator.setDuration(animationDuration);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        animator.addUpdateListener(animation -> {
            getLayoutParams().height = (int) animation.getAnimatedValue();
            requestLayout();
        });
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                requestLayout();
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (onMeasureListener != null) {
            onMeasureListener.onMeasure(getMeasuredWidth(), getMeasuredHeight());
        }
    }

    public interface OnMeasureListener {
        void onMeasure(int width, int height);
    }
}

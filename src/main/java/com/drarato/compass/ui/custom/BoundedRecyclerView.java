package com.drarato.compass.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.drarato.compass.R;


/* Does the same thing as RecyclerView but adds the ability to limit max width and max height */

public class BoundedRecyclerView extends RecyclerView {

    private int maxWidth;
    private int maxHeight;

    public BoundedRecyclerView(@NonNull final Context context, @Nullable final AttributeSet attrs) {

        super(context, attrs);
        readAttributes(context, attrs);
    }

    private void readAttributes(final Context context, final AttributeSet attrs) {

        // Index 1 is the width limit and index 0 the height limit. Both are positions in
        // R.styleable.BoundedRecyclerView. A default of 0 means no limit.
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BoundedRecyclerView);
        maxWidth = typedArray.getDimensionPixelSize(1, 0);
        maxHeight = typedArray.getDimensionPixelSize(0, 0);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {

        int modifiedWidthMeasureSpec;

        int modifiedHeightMeasureSpec;

        modifiedWidthMeasureSpec = widthMeasureSpec;
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // The limit applies only when it is below the offered size, and the parent's mode is kept.
        // For example, AT_MOST 800 with maxHeight 300 becomes AT_MOST 300. UNSPECIFIED specs
        // usually carry size 0, so they are left uncapped.
        if (maxWidth > 0 && maxWidth < widthSize) {
            modifiedWidthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.getMode(widthMeasureSpec));
        }

        modifiedHeightMeasureSpec = heightMeasureSpec;
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (maxHeight > 0 && maxHeight < heightSize) {
            modifiedHeightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.getMode(heightMeasureSpec));
        }

        super.onMeasure(modifiedWidthMeasureSpec, modifiedHeightMeasureSpec);
    }
}

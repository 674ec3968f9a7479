package com.lantarex.android.scccommon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A layout that holds a camera preview.
 */
public class StreamLayout extends FrameLayout {

	public StreamLayout(Context context) {
		super(context);
	}

	public StreamLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StreamLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/** The smallest preview height; 0 for none. */
	public int getMinimumPreviewHeight() {
		return 0;
	}

	/** How far the preview's ratio may differ from the camera's. */
	public double getMaximumPreviewRatioTolerance() {
		return 0d;
	}
}

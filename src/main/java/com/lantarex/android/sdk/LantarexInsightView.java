/*
 * Reuses StreamLayout for the session preview and overrides only two of its tuning values: a
 * minimum preview height of 400 and a maximum preview-ratio tolerance of 0.3.
 */
package com.lantarex.android.sdk;

import android.content.Context;
import android.util.AttributeSet;

import com.lantarex.android.scccommon.view.StreamLayout;

/**
 * Camera preview view for sessions.
 */
public class LantarexInsightView extends StreamLayout {

	/**
	 * These are the standard Android View constructors, so the view can be created in code or
	 * inflated from an XML layout.
	 */
	public LantarexInsightView(Context context) {
		super(context);
	}


	public LantarexInsightView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	public LantarexInsightView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}


	@Override
	public int getMinimumPreviewHeight() {
		return 400;
	}


	@Override
	public double getMaximumPreviewRatioTolerance() {
		return 0.3d;
	}

}

package com.lantarex.android.common.android.screensharing.scrapers;

import com.lantarex.android.common.android.screensharing.ScreenFrame;

public interface FrameScraper {
	void capture(ScreenFrame frame);
	/**
	 * Each frame filled by capture is handed back here once it is no longer read.
	 */
	void release(ScreenFrame frame);
	/**
	 * ViewScraper returns true because its buffer is overwritten by the next capture.
	 */
	boolean requiresCopy();
	void reset();
}

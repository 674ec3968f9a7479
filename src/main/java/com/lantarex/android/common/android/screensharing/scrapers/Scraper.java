package com.lantarex.android.common.android.screensharing.scrapers;

/**
 * A screen source; implementations may leave start, stop and the listener as no-ops.
 */
public interface Scraper {
	interface ScraperListener {
		void onStateChanged(boolean active);
	}
	void setListener(ScraperListener listener);
	boolean isSupported();
	boolean isActive();
	void start();
	void stop();
	FrameScraper asFrameScraper();
}

package com.lantarex.android.scccommon;

import com.lantarex.android.common.android.screensharing.encoding.Encoder.EncoderType;
import com.lantarex.android.common.android.screensharing.scrapers.Scraper;
import com.lantarex.android.session.events.FrameSink;
import com.lantarex.android.signal.SignalContext;
import com.lantarex.android.signal.UnarySignal;

/**
 * Holds the screen source and the encoding of a session's screen stream. scrapeEnabledEvent
 * reports whether the source can capture the screen.
 */
public class ScreenScraper {
	public final UnarySignal<Boolean> scrapeEnabledEvent = new UnarySignal<Boolean>();
	private final FrameSink output;
	private Scraper capture;
	private EncoderType encoding = EncoderType.NSTV;
	private boolean paused;

	public ScreenScraper(FrameSink output) {
		this.output = output;
	}

	/**
	 * Replaces the source; the old one is stopped.
	 */
	public void setCapture(Scraper capture) {
		if (this.capture != null) {
			this.capture.stop();
		}
		this.capture = capture;
		if (capture != null) {
			capture.setListener(new Scraper.ScraperListener() {
				@Override
				public void onStateChanged(boolean active) {
					scrapeEnabledEvent.fire(active);
				}
			});
			capture.start();
		}
		scrapeEnabledEvent.fire(capture != null && capture.isActive());
	}

	public Scraper getMediaScraper() {
		return capture;
	}

	public void setEncoding(EncoderType encoding) {
		this.encoding = encoding;
	}

	public void subscribe(SignalContext context) {
		paused = false;
	}

	public void onPaused() {
		paused = true;
	}

	public void stop() {
		paused = true;
		if (capture != null) {
			capture.stop();
		}
	}
}

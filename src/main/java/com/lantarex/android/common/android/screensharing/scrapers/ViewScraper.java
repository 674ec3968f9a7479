package com.lantarex.android.common.android.screensharing.scrapers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.lantarex.android.common.android.screensharing.ScreenFrame;
import com.lantarex.android.util.Logger;
import com.lantarex.android.util.geometry.Dimensions;

import java.nio.ByteBuffer;

/**
 * Captures the content view of the activity set through setActivity; always supported, and active
 * only while an activity is set.
 */
public class ViewScraper implements FrameScraper, Scraper {
	private Activity activity = null;
	private ByteBuffer buffer = null;
	private ScraperListener listener;

	@Override
	public boolean isSupported() { return true; }

	public void setActivity(Activity activity) {
		this.activity = activity;
		// The listener hears of every activity change, including a change to null.
		if(listener != null) {
			listener.onStateChanged(isActive());
		}
	}

	@Override
	public void setListener(ScraperListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean isActive() {
		return activity != null;
	}

	@Override
	public void start() {
	}

	@Override
	public void stop() {
		// Stopping only drops the listener; the activity stays set.
		listener = null;
	}

	@Override
	public void reset() {
		buffer = null;
	}

	@Override
	public void capture(ScreenFrame frame) {
		if(activity == null) {
			Logger.warn(this, "Activity is null, nothing to capture.");
			return;
		}
		View view = activity.getWindow().getDecorView().findViewById(android.R.id.content);
		view.setDrawingCacheEnabled(true);
		Bitmap bitmap = view.getDrawingCache();
		// Without a drawing cache the frame is left unchanged.
		if(bitmap != null) {
			Dimensions dimensions = new Dimensions(bitmap.getWidth(), bitmap.getHeight());
			int byteCount = bitmap.getByteCount();
			// The direct buffer is reused across captures and reallocated only when the byte count
			// changes.
			if(buffer == null || buffer.capacity() != byteCount) {
				buffer = ByteBuffer.allocateDirect(byteCount);
			}

			bitmap.copyPixelsToBuffer(buffer);
			bitmap.recycle();
			// Rewinds after the copy so readers start at the first pixel.
			buffer.rewind();
			frame.setFrame(buffer, dimensions.width, dimensions.height);
		}
		view.setDrawingCacheEnabled(false);
	}

	@Override
	public void release(ScreenFrame frame) {
	}

	@Override
	public FrameScraper asFrameScraper() {
		return this;
	}

	@Override
	public boolean requiresCopy() {
		return true;
	}
}

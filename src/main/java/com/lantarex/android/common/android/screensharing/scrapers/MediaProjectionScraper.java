package com.lantarex.android.common.android.screensharing.scrapers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.util.DisplayMetrics;
import android.view.Display;

import com.lantarex.android.common.android.screensharing.ScreenFrame;
import com.lantarex.android.util.DeviceInfo;
import com.lantarex.android.util.Logger;

/**
 * Mirrors the screen into an ImageReader through a virtual display, using DisplayManager when
 * CAPTURE_VIDEO_OUTPUT is held and a user-granted MediaProjection otherwise.
 */
public class MediaProjectionScraper implements FrameScraper, Scraper {
	private MediaProjection projection;
	private Image image;

	private VirtualDisplay virtualDisplay;
	private ImageReader imageReader;
	private final Object lock = new Object();
	private MediaProjectionManager projectionManager;
	private Display display;
	private Integer resultCode = null;
	private DisplayManager displayManager;
	private DisplayMetrics lastMetrics = new DisplayMetrics();
	private DisplayMetrics currentMetrics = new DisplayMetrics();

	public MediaProjectionScraper(Context context, Display display) {
		this.display = display;
		// Exactly one of displayManager and projectionManager is set, depending on this
		// permission.
		if(DeviceInfo.hasPermission(context, Manifest.permission.CAPTURE_VIDEO_OUTPUT)) {
			displayManager = (DisplayManager)context.getSystemService(Context.DISPLAY_SERVICE);
		} else {
			projectionManager = (MediaProjectionManager)context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
		}
	}

	/**
	 * Only for the projection path; the activity result must then be passed to onActivityResult.
	 */
	public void requestPermission(Activity activity, int requestCode) {
		Logger.info(this, "Requesting Projection scraping permission");
		Intent captureIntent = projectionManager.createScreenCaptureIntent();
		activity.startActivityForResult(captureIntent, requestCode);
	}

	private void createDisplay() {
		display.getRealMetrics(lastMetrics);
		// Up to three images lets acquireLatestImage take new ones while the previous image is
		// still held.
		imageReader = ImageReader.newInstance(lastMetrics.widthPixels, lastMetrics.heightPixels, PixelFormat.RGBA_8888, 3);
		if(displayManager != null) {
			virtualDisplay = displayManager.createVirtualDisplay("ScreenSharing", lastMetrics.widthPixels, lastMetrics.heightPixels,
					lastMetrics.densityDpi, imageReader.getSurface(), DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR);
		} else {
			virtualDisplay = projection.createVirtualDisplay("ScreenSharing", lastMetrics.widthPixels, lastMetrics.heightPixels, lastMetrics.densityDpi,
					DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, null);
		}
	}

	@Override
	public boolean isSupported() {
		// The projection path becomes supported only once onActivityResult has obtained a
		// projection.
		return isPlatformSupported() && (projection != null || displayManager != null);
	}

	public boolean isPlatformSupported() {
		return true;
	}

	@Override
	public void reset() {
		if(virtualDisplay != null) {
			virtualDisplay.release();
			virtualDisplay = null;
		}
		if(image != null) {
			image.close();
			image = null;
		}
		if(imageReader != null) {
			imageReader.close();
			imageReader = null;
		}
		// Fresh metrics equal an empty DisplayMetrics, which forces the next capture to rebuild
		// the display.
		lastMetrics = new DisplayMetrics();
		currentMetrics = new DisplayMetrics();
	}

	public Integer getResultCode() {
		return resultCode;
	}

	/**
	 * Records the code even on denial; returns true only when a new projection was obtained, and
	 * false if one already existed.
	 */
	public boolean onActivityResult(int resultCode, Intent intent) {
		this.resultCode = resultCode;
		Logger.info(this, "Projection scraping " + (resultCode == Activity.RESULT_OK ? "allowed." : "denied."));
		if(resultCode == Activity.RESULT_OK) {
			if(projection == null) {
				try {
					projection = projectionManager.getMediaProjection(resultCode, intent);
					return true;
				} catch(IllegalStateException e) {
					Logger.debug(this, e);
				}
			}
		}
		return false;
	}

	@Override
	public void capture(ScreenFrame frame) {
		// Held while the display may be rebuilt and the kept image swapped.
		synchronized(lock) {
			display.getRealMetrics(currentMetrics);
			// Recreate the virtual display when the screen metrics changed or were never read
			if(!currentMetrics.equals(lastMetrics) || lastMetrics.equals(new DisplayMetrics())) {
				reset();
				createDisplay();
			}

			// A newer image replaces and closes the held one; with none, the last is sent again,
			// which is null before the first arrives.
			Image image = imageReader.acquireLatestImage();
			if(image != null) {
				if(this.image != null) this.image.close();
				this.image = image;
			} else {
				image = this.image;
			}

			// Frame data is an Image owned here; release does nothing, and the image is closed
			// when replaced or on reset.
			frame.setFrame(image, imageReader.getWidth(), imageReader.getHeight());
		}
	}

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public void setListener(ScraperListener listener) {

	}

	@Override
	public void start() {

	}

	@Override
	public void stop() {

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
		return false;
	}
}

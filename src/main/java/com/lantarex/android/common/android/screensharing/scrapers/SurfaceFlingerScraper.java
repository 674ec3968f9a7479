package com.lantarex.android.common.android.screensharing.scrapers;

import android.content.Context;
import android.graphics.PixelFormat;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceControl;

import com.lantarex.android.common.android.screensharing.ScreenFrame;
import com.lantarex.android.util.DeviceInfo;
import com.lantarex.android.util.Logger;
import com.lantarex.android.util.Reflection;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Takes screenshots through SurfaceControl methods found by reflection; supported only with
 * ACCESS_SURFACE_FLINGER and a screenshot method found.
 */
public class SurfaceFlingerScraper implements FrameScraper, Scraper {
	private Context context;
	private Display display;
	private IBinder displayToken;
	private Method screenshotMethod;
	private DisplayMetrics metrics;
	private ImageReader imageReader;

	public SurfaceFlingerScraper(Context context, Display display) {
		this.context = context;
		this.display = display;

		metrics = new DisplayMetrics();
		try {
			// Below API 29 the display token comes from a display id field; from 29 a no-argument
			// call returns it.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
				int displayId = (int)Reflection.getStaticField(SurfaceControl.class, "BUILT_IN_DISPLAY_ID_MAIN");
				displayToken = (IBinder)Reflection.invokeMethod(SurfaceControl.class, null, "getBuiltInDisplay", new Class[] { int.class }, new Object[] { displayId });
			} else {
				displayToken = (IBinder)Reflection.callMethod(SurfaceControl.class, null, "getInternalDisplayToken");
			}
			screenshotMethod = Reflection.getMethod(SurfaceControl.class, "screenshot", new Class[] { IBinder.class, Surface.class });
		} catch (Reflection.ReflectionException e) {
			Logger.debug(this, e);
		}
	}

	@Override
	public void capture(ScreenFrame frame) {
		display.getRealMetrics(metrics);
		int rotation = display.getRotation();
		int w, h;
		// The reader keeps the unrotated size; the rotation is carried in the frame instead.
		if(rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) { // if is landscape
			w = metrics.heightPixels;
			h = metrics.widthPixels;
		} else {
			w = metrics.widthPixels;
			h = metrics.heightPixels;
		}

		if(imageReader == null || imageReader.getWidth() != w || imageReader.getHeight() != h) {
			if(imageReader != null) {
				imageReader.close();
			}
			// The reader holds a single image, so each frame must be closed through release before
			// the next capture can acquire one.
			imageReader = ImageReader.newInstance(w, h, PixelFormat.RGBA_8888, 1);
		}

		try {
			screenshotMethod.invoke(null, displayToken, imageReader.getSurface());
			Image img = imageReader.acquireNextImage();
			// Rotation is passed negated, e.g. 90 becomes -90, which setFrame turns into 270.
			frame.setFrame(img, w, h, false, -1 * DeviceInfo.getRotationDegrees(rotation));
		} catch (IllegalStateException | IllegalAccessException | InvocationTargetException e) {
			Logger.debug(this, e);
		}
	}

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}

	/**
	 * Closes the Image set by capture; frame data must be an Image.
	 */
	@Override
	public void release(ScreenFrame frame) {
		((Image)frame.data).close();
	}

	@Override
	public boolean isSupported() {
		return canUseSurfaceFlinger();
	}

	@Override
	public FrameScraper asFrameScraper() {
		return this;
	}

	@Override
	public void reset() {
		if(imageReader != null) imageReader.close();
	}

	@Override
	public boolean requiresCopy() {
		return false;
	}

	public boolean canUseSurfaceFlinger() {
		return DeviceInfo.hasPermission(context, "android.permission.ACCESS_SURFACE_FLINGER") && screenshotMethod != null;
	}

	@Override
	public void setListener(ScraperListener listener) {

	}

}

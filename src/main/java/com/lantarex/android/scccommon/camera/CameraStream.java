package com.lantarex.android.scccommon.camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CameraManager;

import com.lantarex.android.sdk.LantarexInsightView;
import com.lantarex.android.sdk.session.SessionBase;
import com.lantarex.android.signal.EmptySignal;
import com.lantarex.android.util.Logger;

/**
 * The camera stream of a session, previewed in an insight view. endedSignal fires when it stops.
 */
public class CameraStream {
	public final EmptySignal startedSignal = new EmptySignal();
	public final EmptySignal endedSignal = new EmptySignal();
	private final Activity activity;
	private final LantarexInsightView previewView;
	private final SessionBase session;
	private int cameraMode;

	public CameraStream(Activity activity, LantarexInsightView previewView, int cameraMode, SessionBase session) {
		this.activity = activity;
		this.previewView = previewView;
		this.cameraMode = cameraMode;
		this.session = session;
	}

	public void swap(int cameraMode) {
		this.cameraMode = cameraMode;
	}

	public void stop() {
		endedSignal.fire();
	}

	/**
	 * @return true if the torch of the first camera was switched
	 */
	public boolean enableTorch(boolean enable) {
		try {
			CameraManager cameras = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
			cameras.setTorchMode(cameras.getCameraIdList()[0], enable);
			return true;
		} catch (Exception e) {
			Logger.warn(this, e);
			return false;
		}
	}
}

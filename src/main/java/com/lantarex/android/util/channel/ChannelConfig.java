package com.lantarex.android.util.channel;

import com.lantarex.android.util.geometry.TouchPoint;

/**
 * Receives the touches a Channel converts.
 */
public interface ChannelConfig {
	void onDown(int index, int pointerId, TouchPoint point);
	void onPointerDown(int index, int pointerId, TouchPoint point);
	void onUp(int index, int pointerId, TouchPoint point);
	void onPointerUp(int index, int pointerId, TouchPoint point);
	void onMoveStart();
	void onMove(int index, int pointerId, TouchPoint point);
	void onMoveEnd();
	void onCancel();
}

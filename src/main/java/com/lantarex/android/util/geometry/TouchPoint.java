package com.lantarex.android.util.geometry;

/**
 * The position of one touch.
 */
public class TouchPoint<T extends Number> {
	public final T x;
	public final T y;

	public TouchPoint(T x, T y) {
		this.x = x;
		this.y = y;
	}
}

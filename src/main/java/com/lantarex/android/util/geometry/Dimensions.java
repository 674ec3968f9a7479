package com.lantarex.android.util.geometry;

/**
 * A width and a height.
 */
public class Dimensions {
	public int width;
	public int height;

	public Dimensions() {
	}

	public Dimensions(int width, int height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Dimensions)) {
			return false;
		}
		Dimensions other = (Dimensions) obj;
		return width == other.width && height == other.height;
	}

	@Override
	public int hashCode() {
		return 31 * width + height;
	}
}

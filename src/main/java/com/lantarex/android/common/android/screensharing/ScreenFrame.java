package com.lantarex.android.common.android.screensharing;

import com.lantarex.android.util.geometry.Dimensions;

public class ScreenFrame {
	public Object data;
	public Dimensions size;
	public Dimensions src;
	public Dimensions dst;
	public int rotation;
	public boolean mirror;

	public ScreenFrame() {
		size = new Dimensions();
		src = new Dimensions();
		dst = new Dimensions();
	}

	public void setFrame(Object data, int w, int h) {
		setFrame(data, w, h, false, 0);
	}

	@Override
	public String toString() {
		return "src: " + src.width + "x" + src.height + ", dst: " + dst.width + "x" + dst.height + ", rotation: " + rotation + ", mirror: " + mirror;
	}

	public void setFrame(Object data, int w, int h, boolean mirror, int rotation) {
		this.data = data;
		this.mirror = mirror;

		// Brings negative angles into range, e.g. -90 becomes 270; values above 359 are kept as
		// given.
		while(rotation < 0) {
			rotation += 360;
		}
		this.rotation = rotation;

		size.width = w;
		size.height = h;

		// Round down to even dimensions
		int aw = (w / 2) * 2;
		int ah = (h / 2) * 2;

		// Size keeps the raw w x h, while src and dst use the even values, e.g. 1081 x 2341 gives
		// 1080 x 2340.
		src.width = aw;
		src.height = ah;
		// A quarter turn swaps the destination width and height; other angles keep them.
		if(rotation == 90 || rotation == 270) {
			dst.width = ah;
			dst.height = aw;
		} else {
			dst.width = aw;
			dst.height = ah;
		}
	}
}

package com.lantarex.android.scccommon;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Bundle;

import com.lantarex.android.common.android.screensharing.ScreenFrame;
import com.lantarex.android.common.android.screensharing.scrapers.FrameScraper;
import com.lantarex.android.util.ByteArray;
import com.lantarex.android.util.Logger;
import com.lantarex.android.tuple.Quad;

import java.util.LinkedList;
import java.util.TreeMap;

/**
 * Draws annotation strokes over a copy of a source bitmap and serves the composite as screen
 * frames.
 */
public class AnnotationLayer implements FrameScraper {
	public static enum DrawTool {
		POINT,
		LINE,
		ELLIPSE,
		RECTANGLE,
		ERASE
	}

	/**
	 * Each entry holds the target, the stroke index within that target, the tool and the drawing
	 * data.
	 */
	private LinkedList<Quad<ByteArray, Integer, DrawTool, Bundle>> strokes = new LinkedList<Quad<ByteArray, Integer, DrawTool, Bundle>>();
	/**
	 * Number of committed strokes per target; a new piece takes the current count as its stroke
	 * index.
	 */
	private TreeMap<ByteArray, Integer> strokeCounts = new TreeMap<ByteArray, Integer>();
	private Bitmap sourceBitmap;
	private Bitmap strokeBitmap;
	private Bitmap outputBitmap;
	private Canvas strokeCanvas;
	private Canvas outputCanvas;
	private Paint strokePaint;
	private boolean active = false;
	private DrawTool currentTool;
	private ByteArray currentTarget;

	public boolean isActive() {
		return active;
	}

	/**
	 * beginTarget must have run for the current target, or the null count fails on unboxing.
	 * Bumping the count makes the next pieces a separate stroke.
	 */
	public void commitStroke() {
		Integer c = strokeCounts.get(currentTarget);
		strokeCounts.put(currentTarget, c + 1);
		currentTarget = null;
		redraw(false);
	}

	/**
	 * Repaints source, then strokes, on every call. When inactive this returns the last output
	 * bitmap, which is null after release.
	 */
	public synchronized Bitmap getComposite() {
		if (active) {
			outputCanvas.drawBitmap(sourceBitmap, 0, 0, null);
			outputCanvas.drawBitmap(strokeBitmap, 0, 0, null);
		}
		return outputBitmap;
	}

	/**
	 * A second call only logs. The source bitmap passed to initialize is recycled here.
	 */
	public synchronized void release() {
		if (!active) {
			Logger.debug(this, "Annotation provider already freed.");
			return;
		}
		active = false;
		strokes.clear();
		strokeCounts.clear();
		strokeCanvas.setBitmap(null);
		outputCanvas.setBitmap(null);
		sourceBitmap.recycle();
		sourceBitmap = null;
		strokeBitmap.recycle();
		strokeBitmap = null;
		outputBitmap = null;
	}

	/**
	 * The stroke and output bitmaps match the target's size and config, so layers line up at 0,0.
	 */
	public void initialize(Bitmap target) {
		sourceBitmap = target;
		strokeBitmap = Bitmap.createBitmap(target.getWidth(), target.getHeight(), target.getConfig());
		strokeBitmap.eraseColor(Color.TRANSPARENT);
		strokeCanvas = new Canvas(strokeBitmap);
		outputBitmap = Bitmap.createBitmap(target.getWidth(), target.getHeight(), target.getConfig());
		outputCanvas = new Canvas(outputBitmap);

		strokePaint = new Paint();
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

		outputCanvas.drawBitmap(target, 0, 0, strokePaint);
		active = true;
	}

	/**
	 * Removes every piece of the target's most recent stroke. Returns true only when no strokes
	 * remain at all; otherwise it repaints and returns false.
	 */
	public boolean undoStroke(ByteArray key) {
		if (strokeCounts.get(key) == null) {
			return false;
		}
		int strokeIndex = strokeCounts.get(key) - 1;

		if (strokeIndex < 0) {
			return false;
		}

		for (int i = 0; i < strokes.size(); i++) {
			Quad<ByteArray, Integer, DrawTool, Bundle> s = strokes.get(i);
			if (s.getFirst().equals(key) && s.getSecond() == strokeIndex) {
				strokes.remove(i);
				// Step back so the element shifted into this slot is not skipped.
				i--;
			}
		}

		strokeCounts.put(key, strokeIndex);

		if (strokes.isEmpty()) {
			return true;
		} else {
			redraw(true);
			return false;
		}
	}

	/**
	 * Only a target's first call sets its count to 0; later calls keep the count.
	 */
	public void beginTarget(ByteArray target) {
		this.currentTarget = target;
		if (strokeCounts.get(target) == null) {
			strokeCounts.put(target, 0);
		}
	}

	private void drawStroke(DrawTool tool, Bundle data) {
		// Width defaults to 3 and color to opaque black.
		strokePaint.setStrokeWidth(data.getInt("weight", 3));
		strokePaint.setColor(data.getInt("color", Color.BLACK));

		switch (tool) {
			case LINE:
				strokeCanvas.drawLine(data.getInt("x1"), data.getInt("y1"), data.getInt("x2"), data.getInt("y2"), strokePaint);
				break;
			case ELLIPSE:
				strokeCanvas.drawOval(new RectF(data.getInt("x1"), data.getInt("y1"), data.getInt("x2"), data.getInt("y2")), strokePaint);
				break;
			case RECTANGLE:
				strokeCanvas.drawRect(data.getInt("x1"), data.getInt("y1"), data.getInt("x2"), data.getInt("y2"), strokePaint);
				break;
			case POINT:
				strokeCanvas.drawPoint(data.getInt("x"), data.getInt("y"), strokePaint);
				break;
			case ERASE:
				// Clears the rectangle to transparent. The paint is restored afterwards so later
				// strokes draw normally.
				strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
				strokePaint.setStyle(Paint.Style.FILL);
				strokeCanvas.drawRect(data.getInt("x1"),
						data.getInt("y1"),
						data.getInt("x2"),
						data.getInt("y2"),
						strokePaint);
				strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
				strokePaint.setStyle(Paint.Style.STROKE);
				break;
		}
	}

	/**
	 * All pieces added before commitStroke share one index, so they are undone together. Nothing
	 * is drawn until redraw.
	 */
	public void addStroke(DrawTool tool, Bundle data) {
		currentTool = tool;
		strokes.add(new Quad<ByteArray, Integer, DrawTool, Bundle>(currentTarget, strokeCounts.get(currentTarget), tool, data));
	}

	public synchronized void redraw(boolean full) {
		// Repaints everything from a cleared layer. Otherwise only the last piece is drawn, which
		// needs a non-empty stroke list.
		if (currentTool == DrawTool.LINE || full) {
			strokeBitmap.eraseColor(Color.TRANSPARENT);
			for (Quad<ByteArray, Integer, DrawTool, Bundle> s : strokes) {
				drawStroke(s.getThird(), s.getFourth());
			}
		} else {
			drawStroke(strokes.getLast().getThird(), strokes.getLast().getFourth());
		}
	}

	@Override
	public synchronized void capture(ScreenFrame target) {
		if (active) {
			Bitmap bitmap = getComposite();
			target.setFrame(bitmap, bitmap.getWidth(), bitmap.getHeight());
		}
	}

	@Override
	public void release(ScreenFrame target) {

	}

	@Override
	public boolean requiresCopy() {
		return false;
	}

	@Override
	public void reset() {

	}
}

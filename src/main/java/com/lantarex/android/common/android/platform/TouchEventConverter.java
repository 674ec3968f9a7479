package com.lantarex.android.common.android.platform;

import android.view.MotionEvent;

import com.lantarex.android.util.channel.Channel;
import com.lantarex.android.util.channel.ChannelConfig;
import com.lantarex.android.util.geometry.TouchPoint;

public class TouchEventConverter implements Channel {
	private ChannelConfig config;

	public TouchEventConverter(ChannelConfig config) {
		this.config = config;
	}

	// The pointer index is packed into the second byte of the action value
	public static int getPointerIndex(int action) {
		// Example: an action of 0x0105 gives pointer index 1.
		return (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	}

	@Override
	public boolean convert(Object channelData) {
		if (!(channelData instanceof MotionEvent)) {
			throw new RuntimeException("Invalid platform data: not a MotionEvent!");
		}

		MotionEvent event = (MotionEvent)channelData;
		int action = event.getAction();
		// The low byte holds the action kind, so masking lets pointer-down and pointer-up events
		// match whatever their pointer index.
		switch(action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_DOWN: {
			int index = getPointerIndex(action);
			int pointerId = event.getPointerId(index);
			TouchPoint point = new TouchPoint<>(event.getX(index), event.getY(index));
			// The first finger reports ACTION_DOWN and later fingers ACTION_POINTER_DOWN; both
			// share the lookup above.
			if((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
				config.onDown(index, pointerId, point);
			} else {
				config.onPointerDown(index, pointerId, point);
			}
			break;
		}
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP: {
			int index = getPointerIndex(action);
			int pointerId = event.getPointerId(index);
			TouchPoint point = new TouchPoint<>(event.getX(index), event.getY(index));
			if((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
				config.onUp(index, pointerId, point);
			} else {
				config.onPointerUp(index, pointerId, point);
			}
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			int numPointers = event.getPointerCount();
			// One move event carries every active pointer, so receivers get them all between
			// onMoveStart and onMoveEnd.
			if(numPointers > 0) {
				config.onMoveStart();
				for(int i = 0; i < numPointers; ++i) {
					config.onMove(i, event.getPointerId(i), new TouchPoint<>(event.getX(i), event.getY(i)));
				}
				config.onMoveEnd();
			}
			break;
		}
		case MotionEvent.ACTION_CANCEL:
			config.onCancel();
		}
		return true;
	}
}

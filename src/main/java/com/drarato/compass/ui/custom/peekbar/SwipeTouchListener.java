/*
 * Turns raw touch events into an upward-swipe callback using a GestureDetector. onTouch feeds each
 * event to the detector, and the inner listener claims every down so the detector keeps tracking
 * the gesture. It then reports onSwipeUp on a fling that moved far and fast enough upward.
 */
package com.drarato.compass.ui.custom.peekbar;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.drarato.compass.util.Logger;

class SwipeTouchListener implements View.OnTouchListener {

    private final String tag = SwipeTouchListener.class.getSimpleName();


    SwipeTouchListener(Context ctx, OnSwipeUpListener delegate) {
        listener = delegate;
        detector = new GestureDetector(ctx, new SwipeGestureListener());
    }

    private OnSwipeUpListener listener;
    public interface OnSwipeUpListener {
        void onSwipeUp();
    }

    public boolean onTouch(View v, MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    @NonNull
    private final GestureDetector detector;

    private final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * The thresholds are in raw pixels and pixels per second, with no density scaling.
         */
        private final int minDistance = 50;
        private final int minVelocity = 100;


        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(@NonNull MotionEvent e1, @NonNull MotionEvent e2, float velocityX, float velocityY) {
            boolean ret;
            try {
                float yDiff = e2.getY() - e1.getY();
                // For example, a move from y=300 to y=220 (yDiff -80) at 400 px/s fires onSwipeUp,
                // while a 30-pixel or downward move does not.
                if (Math.abs(yDiff) > minDistance && Math.abs(velocityY) > minVelocity && yDiff < 0.0f) {
                    if (listener != null)
                        listener.onSwipeUp();
                }
                ret = true;
            } catch (Exception e) {
                Logger.logException(tag, e);
                ret = false;
            }
            return ret;
        }
    }
}

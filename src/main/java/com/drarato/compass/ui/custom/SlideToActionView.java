/*
 * A slide-to-confirm control made of a track layout, holding a text and a mask, and a draggable
 * thumb layout drawn above it. Every touch on the thumb goes first to a GestureDetector, which
 * catches flings, and then to handleTouchEvent, which moves the thumb and mask during a drag.
 * Releasing at 90% progress or more, or flinging, completes the slide and notifies the
 * SlideActionListener; releasing earlier animates back. slideProgress, flinged and touchEnabled
 * are shared between these paths. touchEnabled is cleared on every release and comes back only
 * when the back-animation ends or when reset or setTouchEnabled is called, so a completed slide
 * stays locked until then. One-shot layout listeners size the mask and place the text once widths
 * are known.
 */
package com.drarato.compass.ui.custom;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drarato.compass.R;
import com.drarato.compass.util.Logger;

/**
 * Custom slide to action view.
 */
public class SlideToActionView extends RelativeLayout {

    private final String TAG = SlideToActionView.class.getSimpleName();

    /**
     * Milliseconds for a full-distance animation; the complete and back animations scale it by the
     * distance left to travel.
     */
    private final int animationDuration = 360;
    private final int thumbStartPosition = 0;
    /**
     * Fraction of maxSlideDistance that the thumb must reach on release for the slide to complete.
     */
    private final float completionThreshold = 0.9f;
    /**
     * A fling completes the slide only past 30% progress and with a horizontal velocity above 250
     * pixels per second.
     */
    private final float flingMinProgress = 0.3f;
    private final int flingMinVelocity = 250;
    private final float maxAlpha = 1;
    private final float minAlpha = 0;
    private final float fullAlpha = 1;
    /**
     * In pixels. The mask starts at this value minus the view width, which places it mostly left
     * of the view, and it then follows the thumb by the same amount.
     */
    private final float maskBaseOffset = 25; // mask offset

    private SlideActionListener slideActionListener;
    private FrameLayout trackLayout;
    private FrameLayout thumbLayout;
    private TextView trackTextView;
    private View slideMask;
    /**
     * Recomputed on every touch event as the view width minus the thumb width.
     */
    private float maxSlideDistance;
    private float slideProgress;
    /**
     * Raw screen x of the ACTION_DOWN point; later positions are measured from it.
     */
    private float touchStartX;
    private float maskOffset;
    private GestureDetector gestureDetector;
    private TextView submitButtonText;
    private FrameLayout submitButton;
    /**
     * Set when a fling has already started completeSlide, so that the same ACTION_UP does not
     * start a second animation.
     */
    private boolean flinged;
    private boolean touchEnabled = true;


    /**
     * Only the XML-inflation constructor exists. The track fills the width and the thumb is added
     * after it, so the thumb draws on top and keeps its default start alignment.
     */
    public SlideToActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new SlideGestureListener());
        trackLayout = (FrameLayout)inflate(getContext(), R.layout.layout_track, null);
        thumbLayout = (FrameLayout) inflate(getContext(), R.layout.layout_thumbnail, null);
        trackTextView = trackLayout.findViewById(R.id.tv_slide_track);
        slideMask = trackLayout.findViewById(R.id.slide_mask);
        submitButtonText = thumbLayout.findViewById(R.id.submit_btn_txt);
        submitButton = thumbLayout.findViewById(R.id.submit_btn);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL, TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_END, TRUE);
        trackLayout.setLayoutParams(params);

        LayoutParams thumbParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        thumbParams.addRule(RelativeLayout.CENTER_VERTICAL, TRUE);
        thumbLayout.setLayoutParams(thumbParams);

        addView(trackLayout);
        addView(thumbLayout);
        setupTouchListener();
        registerLayoutListeners();
    }


    private boolean handleTouchEvent(MotionEvent event) {

        maxSlideDistance = getWidth() - thumbLayout.getWidth();

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // Stops parent views, such as a scrolling container or pager, from taking over the
                // drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                flinged = false;
                touchStartX = event.getRawX();
                // Stores the thumb's resting x as a boxed Float on the first touch; resetSlide and
                // reset animate back to it.
                if (thumbLayout.getTag() == null) {
                    thumbLayout.setTag(thumbLayout.getX());
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Moving left of the start point snaps the thumb to rest, and moving past the end
                // clamps it there. Example: width 1000 and thumb 200 give max 800; a 500 px drag
                // puts x at 500, progress at 0.625 and the text alpha at 0.375.
                float moveOffset = Math.abs(touchStartX - event.getRawX());
                if (event.getRawX() < touchStartX) {
                    thumbLayout.animate().setDuration(0).x((float) thumbLayout.getTag()).start();
                    slideMask.animate().setDuration(0).x(((float) thumbLayout.getTag() + maskOffset)).start();
                } else if (moveOffset > maxSlideDistance) {
                    thumbLayout.animate().setDuration(0).x(maxSlideDistance).start();
                    slideMask.animate().setDuration(0).x((maxSlideDistance) + maskOffset).start();
                } else {
                    thumbLayout.animate().setDuration(0).x(moveOffset).start();
                    slideMask.animate().setDuration(0).x(moveOffset + maskOffset).start();
                }

                slideProgress = (Math.abs(thumbLayout.getX())) / maxSlideDistance;
                if (trackTextView != null) {
                    trackTextView.setAlpha(Math.abs(fullAlpha - slideProgress));
                }
                break;

            case MotionEvent.ACTION_UP:
                // Touch is locked at once. If a fling already completed the slide, the threshold
                // check is skipped.
                touchEnabled = false;
                if (!flinged) {
                    if (slideProgress < completionThreshold) {
                        resetSlide();
                    } else {
                        completeSlide();
                    }
                }
                flinged = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
        }
        return true;
    }


    private void completeSlide() {
        // Duration scales with the distance left: at progress 0.9 it is 360 × 0.1 = 36 ms. When
        // the animation ends the text is hidden and the listener is notified, while touch stays
        // disabled.
        slideMask.animate().setInterpolator(new DecelerateInterpolator()).setDuration((int) (animationDuration * (1.0f - slideProgress))).x(maxSlideDistance + maskOffset).start();
        thumbLayout.animate().setInterpolator(new DecelerateInterpolator())
                .setDuration((int) (animationDuration * (1.0f - slideProgress)))
                .x(maxSlideDistance)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        trackTextView.setAlpha(minAlpha);
                        if (slideActionListener != null)
                            slideActionListener.onSlideComplete();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).start();
    }


    private void resetSlide() {
        // Duration scales with progress, so 0.5 takes 180 ms and a tap with no movement takes 0
        // ms. At the end the listener is cleared so later thumb animations do not run it again,
        // the text reappears and touch is re-enabled.
        slideMask.animate().setDuration((int) ((animationDuration) * (slideProgress))).setInterpolator(new DecelerateInterpolator()).x(((float) thumbLayout.getTag()) + maskOffset).start();
        thumbLayout.animate().setDuration((int) ((animationDuration) * (slideProgress)))
                .setInterpolator(new DecelerateInterpolator())
                .x((float) thumbLayout.getTag())
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        thumbLayout.animate().setListener(null);
                        trackTextView.setAlpha(maxAlpha);
                        touchEnabled = true;
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).start();
    }


    private boolean onThumbTouch(View view, MotionEvent event) {
        // While disabled, the detector is not fed and false lets the events pass to other views.
        if (touchEnabled) {
            gestureDetector.onTouchEvent(event);
            return handleTouchEvent(event);
        }
        return false;
    }


    private void centerTrackText() {
        // Centres the text in the space right of the thumb: width 1000, thumb 200 and text 300
        // give x = 450.
        trackTextView.setX((getWidth() + thumbLayout.getWidth() - trackTextView.getWidth()) / 2);
    }


    /**
     * Each of the three listeners removes itself after the first layout, and each recentres the
     * text because the widths can become known in any order.
     */
    private void registerLayoutListeners() {

        // set slide mask height and center the track text
        trackTextView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                trackTextView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ViewGroup.LayoutParams params = slideMask.getLayoutParams();
                // The mask is made as tall as this whole view.
                params.height = getHeight();
                slideMask.setLayoutParams(params);
                centerTrackText();
            }
        });

        thumbLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                thumbLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                centerTrackText();
            }
        });

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // For a width of 1000 this places the mask at -975, and drags then add the thumb's
                // x to this offset.
                maskOffset = maskBaseOffset - getWidth();
                slideMask.setX(maskOffset);
                centerTrackText();
            }
        });
    }


    private void setupTouchListener() {
        // Only the thumb takes touches; the track does not start a slide.
        thumbLayout.setOnTouchListener((view, event) -> onThumbTouch(view, event));
    }


    /**
     * Exposes the thumb's button container so callers can style it or attach handlers.
     */
    public FrameLayout getSubmitButton() {
        return submitButton;
    }


    public TextView getSubmitButtonTxt() {
        return submitButtonText;
    }


    public void setOnSlideActionListener(SlideActionListener listener) {
        this.slideActionListener = listener;
    }


    /**
     * Lets callers lock or unlock dragging, for example to re-enable it after a completed slide
     * without animating back.
     */
    public void setTouchEnabled(boolean value) {
        this.touchEnabled = value;
    }


    /**
     * The thumb and mask move only if the thumb was ever touched, since the rest position is
     * stored on the first touch; the text alpha is restored in either case. Clearing the animator
     * listeners stops an earlier complete or back callback from firing again.
     */
    public void reset() {

        if (trackTextView != null)
            trackTextView.setAlpha(maxAlpha);

        if (thumbLayout != null && thumbLayout.getTag() != null) {
            thumbLayout.animate().setListener(null);
            thumbLayout.animate().setDuration(animationDuration).x((float) thumbLayout.getTag()).start();

            slideMask.animate().setListener(null);
            slideMask.animate().setDuration(animationDuration).x(maskOffset).start();
            slideProgress = 0;

            touchEnabled = true;
        }
    }


    public interface SlideActionListener {
        void onSlideComplete();
    }


    /**
     * onDown returns true so the detector keeps tracking the gesture and can report a fling.
     */
    private final class SlideGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }


        @Override
        public boolean onFling(@NonNull MotionEvent e1, @NonNull MotionEvent e2, float velocityX, float velocityY) {

            try {
                // The detector sees ACTION_UP before handleTouchEvent does, so flinged is set in
                // time for that same event to skip its own threshold check. Any exception is
                // logged and the current flinged value is returned.
                if (slideProgress > flingMinProgress && Math.abs(velocityX) > flingMinVelocity) {
                    completeSlide();
                    flinged = true;
                }
                return true;
            } catch (Exception ex) {
                Logger.logException(TAG, ex);
                return flinged;
            }
        }
    }
}

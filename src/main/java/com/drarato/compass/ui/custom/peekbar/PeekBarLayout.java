/*
 * A top-banner view: a LinearLayout that inflates a phone or tablet layout into itself, gives
 * NotificationBanner its title, message, action and root views, and fades those texts in or out.
 * It also forwards attach, detach and changed-layout events to single package-private listeners.
 * NotificationBanner uses these to clean up when the view is detached and to start the slide-in
 * after the first layout.
 */
package com.drarato.compass.ui.custom.peekbar;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.drarato.compass.R;
import com.drarato.compass.util.UiUtils;

/**
 * Top Banner Notification View
 */
public class PeekBarLayout extends LinearLayout {

    private OnAttachStateChangeListener attachStateChangeListener;
    private OnLayoutChangeListener layoutChangeListener;

    public PeekBarLayout(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        // A clickable view consumes the touches that land on it, so they do not reach views behind
        // the banner.
        setClickable(true);
        if (UiUtils.isTablet(context))
            LayoutInflater.from(context).inflate(R.layout.layout_peekbar_tablet, this);
        else
            LayoutInflater.from(context).inflate(R.layout.layout_peekbar, this);
        // A polite live region makes accessibility services announce content changes without
        // interrupting current speech.
        ViewCompat.setAccessibilityLiveRegion(this, ViewCompat.ACCESSIBILITY_LIVE_REGION_POLITE);
    }

    /**
     * Set in onFinishInflate, which runs after the constructor's inflate has added the children.
     */
    private TextView actionTv;
    private TextView messageTv;
    private View rootLayout;
    private TextView titleTv;

    /**
     * Only visible views are animated, so views that setTitle or setMessage hid keep their alpha;
     * duration and delay are in milliseconds.
     */
    private void animateAlpha(@NonNull View view, float startAlpha, float endAlpha, int duration, int delay) {
        if (view.getVisibility() == View.VISIBLE) {
            view.setAlpha(startAlpha);
            ViewCompat.animate(view).alpha(endAlpha).setDuration(duration).setStartDelay(delay).start();
        }
    }

    /**
     * Takes delay first and duration second, the reverse of animateAlpha; fadeIn(70, 180) waits 70
     * ms, then runs 180 ms.
     */
    void fadeIn(int delay, int duration) {
        animateAlpha(titleTv, 0.0f, 1.0f, duration, delay);
        animateAlpha(messageTv, 0.0f, 1.0f, duration, delay);
        animateAlpha(actionTv, 0.0f, 1.0f, duration, delay);
    }

    void fadeOut(int delay, int duration) {
        animateAlpha(titleTv, 1.0f, 0.0f, duration, delay);
        animateAlpha(messageTv, 1.0f, 0.0f, duration, delay);
        animateAlpha(actionTv, 1.0f, 0.0f, duration, delay);
    }

    @NonNull
    TextView getActionTv() {
        return actionTv;
    }

    TextView getMessageTv() {
        return messageTv;
    }

    @NonNull
    View getRootLayout() {
        return rootLayout;
    }

    TextView getTitleTv() {
        return titleTv;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (attachStateChangeListener != null) {
            attachStateChangeListener.onViewAttachedToWindow(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (attachStateChangeListener != null) {
            attachStateChangeListener.onViewDetachedFromWindow(this);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleTv = findViewById(R.id.title_tv);
        messageTv = findViewById(R.id.message_tv);
        actionTv = findViewById(R.id.action_tv);
        rootLayout = findViewById(R.id.root_cl);
        // Makes links in the message text respond to taps.
        messageTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Fires only when the bounds actually changed, so the listener sees each new size rather
        // than every layout pass.
        if (changed && layoutChangeListener != null) {
            layoutChangeListener.onLayoutChange(this, left, top, right, bottom);
        }
    }

    /**
     * Holds one listener at a time; a new call replaces the previous one.
     */
    void setOnAttachStateChangeListener(OnAttachStateChangeListener listener) {
        attachStateChangeListener = listener;
    }

    void setOnLayoutChangeListener(OnLayoutChangeListener listener) {
        layoutChangeListener = listener;
    }

    interface OnAttachStateChangeListener {
        void onViewAttachedToWindow(View v);

        void onViewDetachedFromWindow(View v);
    }

    interface OnLayoutChangeListener {
        void onLayoutChange(View v, int left, int top, int right, int bottom);
    }
}

/*
 * Builds and runs one peek-bar banner shown at the top of the screen. Builder.build finds a host
 * ViewGroup up the view tree, inflates a PeekBarLayout and applies the builder's settings; show
 * then hands the banner to BannerManager, which calls back through the BannerView callback. Those
 * callbacks post MESSAGE_SHOW or MESSAGE_DISMISS to a static main-looper handler. That handler
 * either puts the layout in a shared notifications container and slides it in, or slides it out
 * and removes it. The end of the slide-in starts the manager's timeout through resume, and the end
 * of the slide-out reports onDismissed so the next pending banner can show. Touches pause and
 * restart the timeout while passing events on to a swipe detector.
 */
package com.drarato.compass.ui.custom.peekbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.drarato.compass.R;
import com.drarato.compass.network.response.notificationbanner.NotificationBannerResponse;
import com.drarato.compass.util.AnalyticsTracker;

/**
 * Peek Bar Notifications
 */
public final class NotificationBanner implements
        View.OnTouchListener,
        SwipeTouchListener.OnSwipeUpListener {

    /**
     * Shared by all banners and written by BannerManager: resume sets it to true, and dismiss
     * clears it for every event except 4.
     */
    public static boolean paused = false;

    @NonNull
    private final PeekBarLayout layout;
    @NonNull
    private final ViewGroup parent;
    private final Context context;
    /**
     * Gets every touch after onTouch has handled the timer.
     */
    private SwipeTouchListener gestureListener;

    /**
     * True while the manager holds this banner as current or pending; used to tell an outside
     * detach from the banner's own removal.
     */
    private boolean isActive() {
        return BannerManager.getInstance().isShowing(callback);
    }

    /**
     * The text action button only dismisses; it does not call actionListener.
     */
    private void onActionTextClick(View v) {
        dismiss();
    }

    /**
     * Wired up by setDismissable. It starts the dismissal and then passes data to actionListener,
     * so the listener runs while the banner is still sliding out.
     */
    private void onCloseClick(View v) {
        dismiss();
        if (actionListener != null)
            actionListener.onActionClick(data);
    }

    /**
     * Clears itself after the first call so later layout passes do not run the slide-in again.
     */
    private void onLayoutReady(View v, int left, int top, int right, int bottom) {
        animateIn();
        layout.setOnLayoutChangeListener(null);
    }

    @NonNull
    private final BannerManager.BannerView callback = new BannerManager.BannerView() {

        @Override
        public void dismiss(int event) {
            handler.sendMessage(handler.obtainMessage(MESSAGE_DISMISS, event, 0, NotificationBanner.this));
        }

        @Override
        public void show() {
            handler.sendMessage(handler.obtainMessage(MESSAGE_SHOW, NotificationBanner.this));
        }
    };

    /**
     * Returns a configured banner without showing it; the caller must call show.
     */
    @NonNull
    public static NotificationBanner attach(View v, @NonNull Builder builder) {
        return builder.build(v);
    }

    /**
     * The manager is told first, so when removing the layout triggers the detach listener,
     * isActive is already false and no second dismissal is posted.
     */
    private void dismissInternal(int event) {
        BannerManager.getInstance().onDismissed(callback);
        if (listener != null)
            listener.onDismissed(NotificationBanner.this, event);

        if (container != null)
            container.removeView(layout);
    }

    private BannerListener listener;
    /**
     * Passed to actionListener when the close button is clicked.
     */
    private NotificationBannerResponse.ReturnObject data;
    private ActionListener actionListener;
    private boolean actionShown;
    private LinearLayout container;
    /**
     * Overwritten by every Builder.setType call, so it holds the most recent type from any
     * builder.
     */
    public static int defaultType = 2;
    /**
     * Type 4 also turns on analytics logging in dismiss() and gets special handling in
     * BannerManager.
     */
    private int type = 2;
    private int duration;
    private boolean dismissable = true;
    private String tag;
    private String key;
    private static final int MESSAGE_SHOW = 0;
    private static final int MESSAGE_DISMISS = 1;

    /**
     * One handler shared by every banner; each message carries its target banner in obj.
     */
    @NonNull
    private static final Handler handler = new Handler(Looper.getMainLooper(), message -> {
        switch (message.what) {
            case MESSAGE_SHOW:
                ((NotificationBanner) message.obj).addToContainer();
                return true;
            case MESSAGE_DISMISS:
                ((NotificationBanner) message.obj).hideAnimation(message.arg1);
                return true;
        }
        return false;
    });

    /**
     * A banner that is not visible skips the slide-out and is finished at once.
     */
    private void hideAnimation(int event) {
        if (layout.getVisibility() != View.VISIBLE) {
            dismissInternal(event);
        } else {
            animateOut(event);
        }
    }

    @NonNull
    public void setData(NotificationBannerResponse.ReturnObject data) {
        this.data = data;
    }

    @NonNull
    private View getBannerLayout() {
        return layout;
    }

    /**
     * Only queues the request; the layout appears when the manager calls back the callback's show.
     */
    public void show() {
        BannerManager.getInstance().show(type, duration, tag, key, callback);
    }


    /**
     * Upward swipes are detected but trigger nothing here.
     */
    @Override
    public void onSwipeUp() {
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public boolean onTouch(View view, @NonNull MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                BannerManager.getInstance().pause(callback);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                BannerManager.getInstance().restartTimer(callback);
                break;
        }
        return gestureListener.onTouch(view, event);
    }

    /**
     * The defaults are duration 0 (which BannerManager turns into 5000 ms), a coral pink
     * background, type 2 and dismissable true.
     */
    public static class Builder {

        private CharSequence title;
        private CharSequence message;
        private CharSequence actionText;
        private NotificationBannerResponse.ReturnObject data;
        private ActionListener actionListener;
        private BannerListener listener;
        private int duration = 0;
        @ColorRes
        private int colorRes = R.color.coral_pink;
        private int type = 2;
        private String tag;
        private String key;
        private boolean dismissable = true;

        @Nullable
        private NotificationBanner build(View view) {
            // The order matters: setActionText runs before setDismissable, so a dismissable banner
            // has its action text and click handler replaced by the close icon.
            NotificationBanner banner = new NotificationBanner(findContainer(view));
            banner.setTitle(title);
            banner.setMessage(message);
            banner.setData(data);
            banner.setActionText(actionText);
            banner.setBackgroundColorRes(colorRes);
            banner.setType(type);
            banner.setDuration(duration);
            banner.setListener(listener);
            banner.setActionListener(actionListener);
            banner.setTag(tag);
            banner.setKey(key);
            banner.setDismissable(dismissable);
            return banner;
        }

        @NonNull
        public Builder setActionText(CharSequence text) {
            this.actionText = text;
            return this;
        }

        @NonNull
        public Builder setBackgroundColorRes(@ColorRes int colorRes) {
            this.colorRes = colorRes;
            return this;
        }

        @NonNull
        public Builder setListener(BannerListener listener) {
            this.listener = listener;
            return this;
        }

        @NonNull
        public Builder setActionListener(ActionListener actionListener) {
            this.actionListener = actionListener;
            return this;
        }

        @NonNull
        public Builder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        @NonNull
        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        @NonNull
        public Builder setData(NotificationBannerResponse.ReturnObject data) {
            this.data = data;
            return this;
        }

        @NonNull
        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        @NonNull
        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        @NonNull
        public Builder setDismissable(boolean dismiss) {
            this.dismissable = dismiss;
            return this;
        }

        @NonNull
        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        @NonNull
        public Builder setType(int type) {
            // Also updates the static defaultType shared by all banners.
            defaultType = type;
            this.type = type;
            return this;
        }

    }


    @NonNull
    private void setActionText(@Nullable CharSequence text) {
        // Null text hides the button; otherwise the text is shown with no icon and clicking it
        // only dismisses.
        TextView actionTv = layout.getActionTv();
        if (text == null) {
            actionTv.setVisibility(View.GONE);
        } else {
            actionShown = true;
            actionTv.setText(text);
            actionTv.setCompoundDrawables(null, null, null, null);
            actionTv.setVisibility(View.VISIBLE);
            actionTv.setOnClickListener((v) -> onActionTextClick(v));
        }
    }

    @NonNull
    private void setBackgroundColorRes(@ColorRes int res) {
        layout.getRootLayout().setBackgroundColor(ContextCompat.getColor(layout.getContext(), res));
    }

    @NonNull
    private void setListener(BannerListener banner) {
        listener = banner;
    }

    private void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @NonNull
    private void setDuration(int bannerDuration) {
        duration = bannerDuration;
    }

    @NonNull
    private void setMessage(@NonNull CharSequence text) {
        // Null text hides the message view instead of showing it empty.
        TextView messageTv = layout.getMessageTv();
        if (text == null) {
            messageTv.setVisibility(View.GONE);
        } else {
            messageTv.setVisibility(View.VISIBLE);
            messageTv.setText(text);
        }
    }

    private void setKey(String key) {
        this.key = key;
    }

    private void setTag(String tag) {
        this.tag = tag;
    }


    /**
     * When true, turns the action view into an icon-only close button, overriding whatever
     * setActionText set up. When false, the action view is left as setActionText configured it.
     */
    private void setDismissable(boolean dismiss) {
        dismissable = dismiss;
        TextView actionTv = layout.getActionTv();
        if (dismiss) {
            actionShown = false;
            actionTv.setVisibility(View.VISIBLE);
            Drawable drawable = ResourcesCompat.getDrawable(getBannerLayout().getResources(), R.drawable.ic_close_white_24dp, null);
            actionTv.setText("");
            actionTv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            actionTv.setOnClickListener((v) -> onCloseClick(v));
        }
    }

    @NonNull
    private void setTitle(@NonNull CharSequence text) {
        // Null text hides the title view.
        TextView titleTv = layout.getTitleTv();
        if (text == null) {
            titleTv.setVisibility(View.GONE);
        } else {
            titleTv.setVisibility(View.VISIBLE);
            titleTv.setText(text);
        }
    }

    private void setType(int type) {
        this.type = type;
    }

    /**
     * The layout is inflated against parent only for its layout params and is not attached;
     * addToContainer attaches it later, inside the container.
     */
    private NotificationBanner(@NonNull ViewGroup parent) {
        this.parent = parent;
        context = parent.getContext();
        ensureContainer();
        layout = (PeekBarLayout) LayoutInflater.from(context).inflate(R.layout.layout_top_peekbar, parent, false);
        layout.setOnTouchListener(this);
        gestureListener = new SwipeTouchListener(context, this);
    }

    /**
     * Reuses an existing notifications_container under parent so banners share one host. If there
     * is none, it adds a full-width, wrap-content, white, vertical LinearLayout to parent.
     */
    private void ensureContainer() {
        container = parent.findViewById(R.id.notifications_container);
        if (container == null) {
            container = new LinearLayout(context);
            container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            container.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            container.setOrientation(LinearLayout.VERTICAL);
            container.setId(R.id.notifications_container);
            parent.addView(container);
        }
    }

    /**
     * Clearing the container first leaves at most this layout in it; adding is skipped if the
     * layout already has another parent.
     */
    private void addToContainer() {
        container.removeAllViews();
        if (layout.getParent() == null) {
            if (container != null) {
                if (type != 4)
                    container.addView(layout, 0);
                else
                    container.addView(layout);
            }
        }
        // If the layout leaves the window while the manager still tracks it, dismissInternal(3) is
        // posted so the manager's slot is freed; posting keeps that work out of the detach
        // callback itself.
        layout.setOnAttachStateChangeListener(new PeekBarLayout.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (isActive())
                    handler.post(() -> removeDetached());
            }

            private void removeDetached() {
                dismissInternal(3);
            }
        });
        // The slide-in starts from the layout's height, so an unmeasured layout waits for its
        // first changed layout pass.
        if (ViewCompat.isLaidOut(layout)) {
            animateIn();
        } else {
            layout.setOnLayoutChangeListener((v, left, top, right, bottom) -> onLayoutReady(v, left, top, right, bottom));
        }
    }

    /**
     * Starts one full height above its final place and slides to 0 over 250 ms, while the texts
     * fade in after 70 ms over 180 ms. At the end it notifies onShown and then resume starts the
     * timeout.
     */
    private void animateIn() {
        layout.setTranslationY(-layout.getHeight());
        ViewCompat.animate(layout)
                .translationY(0.0f)
                .setInterpolator(new FastOutSlowInInterpolator())
                .setDuration(ANIMATION_DURATION)
                .setListener(new ViewPropertyAnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(View view) {
                        if (listener != null) {
                            listener.onShown(NotificationBanner.this);
                        }
                        BannerManager.getInstance().resume(callback);
                    }


                    @Override
                    public void onAnimationStart(View view) {
                        layout.fadeIn(70, 180);
                    }
                }).start();
    }

    /**
     * Slides up by the full height while the texts fade out over 180 ms; once it ends,
     * dismissInternal finishes the dismissal with the same event.
     */
    private void animateOut(int event) {
        ViewCompat.animate(layout)
                .translationY(-layout.getHeight())
                .setInterpolator(new FastOutSlowInInterpolator())
                .setDuration(ANIMATION_DURATION)
                .setListener(new ViewPropertyAnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(View view) {
                        dismissInternal(event);
                    }


                    @Override
                    public void onAnimationStart(View view) {
                        layout.fadeOut(0, 180);
                    }
                })
                .start();
    }

    public interface BannerListener {
        void onDismissed(NotificationBanner banner, int event);

        void onShown(NotificationBanner banner);
    }

    public interface ActionListener {
        void onActionClick(NotificationBannerResponse.ReturnObject data);
    }

    /**
     * A user-started dismiss always uses event 3; type-4 banners also log the button press with
     * their key.
     */
    private void dismiss() {
        if (type == 4) {
            AnalyticsTracker analyticsTracker = AnalyticsTracker.Companion.getInstance();
            analyticsTracker.logEvent("notifications", analyticsTracker.sanitizeName(key), "button", "dismiss");
        }
        dispatchDismiss(3);
    }

    private void dispatchDismiss(int event) {
        BannerManager.getInstance().dismiss(callback, event);
    }

    /**
     * Walks up from v and returns the first FrameLayout whose id is android.R.id.content. Failing
     * that, it returns the topmost other FrameLayout it passed, since targetParent is overwritten
     * on each level; for example, a view inside FrameLayout A inside FrameLayout B yields B. It
     * returns null if there is no FrameLayout on the way up.
     */
    @Nullable
    private static ViewGroup findContainer(@Nullable View v) {
        ViewGroup targetParent = null;
        do {
            if (v instanceof FrameLayout) {
                if (v.getId() == android.R.id.content) {
                    return (ViewGroup) v;
                } else {
                    targetParent = (ViewGroup) v;
                }
            }
            if (v != null) {
                final ViewParent parent = v.getParent();
                v = parent instanceof View ? (View) parent : null;
            }
        } while (v != null);
        return targetParent;
    }

    /**
     * In milliseconds, shared by the slide-in and slide-out.
     */
    private static final long ANIMATION_DURATION = 250;
}

/*
 * Decides which banner view is on screen: at most one current banner and one pending banner, plus
 * a list of type-4 banners that are shown straight away without taking either slot. A view calls
 * show, and the manager does one of three things: it restarts the current banner's timer, or it
 * stores the new banner as pending and asks the current view to dismiss, or it shows the new
 * banner at once. When the current view later reports onDismissed, the pending banner is promoted.
 * Timeouts are delayed messages on a main-looper Handler, tokened by the Banner object, and they
 * dismiss the view with event 2. Banners hold their views only weakly, and every state change runs
 * under one lock.
 */
package com.drarato.compass.ui.custom.peekbar;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("UnusedReturnValue")

public class BannerManager {

    /**
     * Created on the first getInstance call and reused for every banner after that.
     */
    private static BannerManager instance;
    @Nullable
    private Banner currentBanner;
    @Nullable
    private Banner pendingBanner;
    @NonNull
    private final Handler handler;
    @NonNull
    private final Object lock = new Object();

    /**
     * Holds type-4 banners that are already on screen; entries leave only through dismiss or
     * dismissAll(4).
     */
    private List<Banner> queue = new ArrayList<>();

    private BannerManager() {
        // Built on the main looper so timeout messages are handled on the UI thread.
        handler = new Handler(Looper.getMainLooper(), this::handleMessage);
    }

    /**
     * Returns false when the view has been garbage collected, so show() can treat a dead current
     * banner as already gone.
     */
    private boolean dismissBanner(@NonNull Banner banner, int reason) {
        BannerView view = banner.callback.get();
        if (view != null) {
            view.dismiss(reason);
            return true;
        }
        return false;
    }

    /**
     * Matches the first entry whose live view equals the callback and dismisses that view before
     * removing the entry. A true result tells dismiss() to stop there and skip the current and
     * pending checks.
     */
    private boolean removeFromQueue(@NonNull BannerView callback, int reason) {
        Banner toBeRemoved = null;
        for (Banner banner : queue) {
            if (banner.callback.get() != null && banner.callback.get().equals(callback)) {
                toBeRemoved = banner;
                callback.dismiss(reason);
                break;
            }
        }
        if (toBeRemoved != null) {
            queue.remove(toBeRemoved);
            return true;
        }
        return false;
    }

    @NonNull
    public static BannerManager getInstance() {
        if (instance == null) {
            instance = new BannerManager();
        }
        return instance;
    }

    /**
     * The identity check drops timeouts for a banner that has already been replaced or promoted
     * away.
     */
    private void handleTimeout(@NonNull Banner banner) {
        synchronized (lock) {
            if (currentBanner == banner || pendingBanner == banner) {
                dismissBanner(banner, 2);
            }
        }
    }

    private boolean isCurrent(@Nullable BannerView callback) {
        return currentBanner != null && currentBanner.matches(callback);
    }

    private boolean isPending(@Nullable BannerView callback) {
        return pendingBanner != null && pendingBanner.matches(callback);
    }

    /**
     * Returning false for any other message leaves it to the Handler's default handling.
     */
    private boolean handleMessage(@NonNull Message message) {
        switch (message.what) {
            case MESSAGE_TIMEOUT:
                handleTimeout((Banner) message.obj);
                return true;
        }
        return false;
    }

    /**
     * The delay is chosen from the duration: 3000 gives 3000 ms, -1 gives 1500 ms, and 0 or any
     * other negative value falls back to 5000 ms.
     */
    private void scheduleDismiss(@NonNull Banner banner) {
        // -2 keeps the banner until it is dismissed explicitly
        if (banner.duration == -2)
            return;
        int delay = LENGTH_STANDARD;
        if (banner.duration > 0) {
            delay = banner.duration;
        } else if (banner.duration == -1) {
            delay = LENGTH_SHORT;
        }
        // Messages carry the banner as their obj, so this clears only this banner's earlier
        // timeout and keeps at most one timeout per banner.
        handler.removeCallbacksAndMessages(banner);
        handler.sendMessageDelayed(Message.obtain(handler, MESSAGE_TIMEOUT, banner), delay);
    }

    /**
     * If the pending view has been collected, current is reset to null and nothing is shown.
     */
    private void showPending() {
        if (pendingBanner != null) {
            currentBanner = pendingBanner;
            pendingBanner = null;
            BannerView callback = currentBanner.callback.get();
            if (callback != null)
                callback.show();
            else
                currentBanner = null;
        }
    }

    /**
     * Cancels the timeout while the banner is held; restartTimer or resume schedules a fresh one.
     */
    public void pause(BannerView callback) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                handler.removeCallbacksAndMessages(currentBanner);
            }
        }
    }

    public void dismiss(BannerView callback, int event) {
        synchronized (lock) {
            if (removeFromQueue(callback, event))
                return;
            // The shared paused flag is cleared for every event except 4.
            if (event != 4)
                NotificationBanner.paused = false;
            if (isCurrent(callback)) {
                dismissBanner(currentBanner, event);
            } else if (isPending(callback)) {
                dismissBanner(pendingBanner, event);
            }
        }
    }

    /**
     * Only event 4 has any effect: each live queued view is told to dismiss and the list is
     * emptied, while the current and pending banners are left alone.
     */
    public void dismissAll(int event) {
        synchronized (lock) {
            if (event == 4) {
                for (Banner banner : queue) {
                    if (banner.callback.get() != null) {
                        banner.callback.get().dismiss(event);
                    }
                }
                queue.clear();
            }
        }
    }

    public boolean isShowing(BannerView callback) {
        synchronized (lock) {
            return isCurrent(callback) || isPending(callback);
        }
    }

    /**
     * Only the current banner's report counts; it frees the slot and promotes the pending banner.
     */
    public void onDismissed(BannerView callback) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                currentBanner = null;
                if (pendingBanner != null) {
                    showPending();
                }
            }
        }
    }

    /**
     * Called once the slide-in animation ends, so the timeout counts from when the banner is fully
     * visible.
     */
    public void resume(BannerView callback) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                NotificationBanner.paused = true;
                scheduleDismiss(currentBanner);
            }
        }
    }

    public void restartTimer(BannerView callback) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                scheduleDismiss(currentBanner);
            }
        }
    }

    public void show(int type, int duration, @Nullable String tag, @NonNull String key, BannerView callback) {
        synchronized (lock) {
            // A type-0 request whose non-null tag equals the current banner's tag is ignored, so
            // repeated requests do not stack.
            if (currentBanner != null
                    && currentBanner.type == type
                    && type == 0
                    && currentBanner.tag != null
                    && tag != null
                    && currentBanner.tag.equals(tag)) {
                return;
            }
            // type 4 banners are shown at once and kept in the queue
            if (type == 4) {
                // These banners never get a timeout and never occupy the current or pending slot.
                callback.show();
                queue.add(new Banner(type, duration, tag, key, callback));
                return;
            }
            // Showing the current view again only updates its duration and restarts the full
            // timer.
            if (isCurrent(callback)) {
                currentBanner.duration = duration;
                handler.removeCallbacksAndMessages(currentBanner);
                scheduleDismiss(currentBanner);
                return;
            }
            if (isPending(callback)) {
                pendingBanner.duration = duration;
            } else {
                pendingBanner = new Banner(type, duration, tag, key, callback);
            }
            // the pending banner is shown once the current one has been dismissed
            if (currentBanner != null && dismissBanner(currentBanner, 4)) {
                return;
            }
            // Reached when there is no current banner or its view was collected, so the pending
            // banner is shown immediately.
            currentBanner = null;
            showPending();
        }
    }

    /**
     * Durations below are in milliseconds and are used as Handler delays.
     */
    private static final int LENGTH_STANDARD = 5000;
    private static final int LENGTH_SHORT = 1500;
    private static final int MESSAGE_TIMEOUT = 0;

    /**
     * Per-request record; duration can change while the banner waits or runs.
     */
    private static class Banner {

        @NonNull
        private final WeakReference<BannerView> callback;
        private int duration;
        private int type;
        private String tag;
        private String key;

        Banner(int type, int duration, String tag, String key, BannerView callback) {
            this.callback = new WeakReference<>(callback);
            this.duration = duration;
            this.type = type;
            this.tag = tag;
            this.key = key;
        }

        /**
         * Compares by identity; a null argument or a collected view never matches.
         */
        boolean matches(@Nullable BannerView callback) {
            return callback != null && this.callback.get() == callback;
        }
    }

    /**
     * Implemented by NotificationBanner, which posts both calls to its own main-thread handler.
     */
    interface BannerView {
        void dismiss(int event);

        void show();
    }
}

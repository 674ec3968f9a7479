package com.drarato.compass.network;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import com.drarato.compass.application.performance.PageTracker;
import com.drarato.compass.util.CrashlyticsLogger;
import com.drarato.compass.util.EventBus;
import com.drarato.compass.util.Logger;

import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

/**
 * Process-wide singleton that holds the IDs of in-flight requests and one tracker per page name.
 */
public final class RequestQueue {

    private final String TAG = RequestQueue.class.getName();

    @NonNull
    private Set<String> requests;

    private static final RequestQueue queue = new RequestQueue();

    private HashMap<String, PageTracker> pageLoadTrackers;

    @NonNull
    public static RequestQueue getInstance() {
        return queue;
    }

    @SuppressLint("CheckResult")
    private RequestQueue() {
        // A concurrent set lets the retry loop remove entries while iterating it without
        // ConcurrentModificationException. IDs are unique and are iterated in sorted order.
        requests = new ConcurrentSkipListSet<>();
        pageLoadTrackers = new HashMap<>();

        // Subscribes once, when the singleton is created, and stays subscribed for the life of the
        // process.
        EventBus.Companion.getInstance().getObservable()
                .subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.computation())
                .subscribe(notification -> {

                    try {
                        // A notification that is not a String throws ClassCastException here. That
                        // exception is logged by the catch below, not by the subscriber's error
                        // handler.
                        if (((String) notification).equalsIgnoreCase(CompassNotificationType.ACTION_RETRY.getValue())) {
                            // Each ID is removed before it is republished, so a retried call has
                            // to add itself again through addRequest.
                            for (String eventId : RequestQueue.getInstance().requests) {
                                RequestQueue.getInstance().requests.remove(eventId);
                                EventBus.Companion.getInstance().publish(eventId);
                            }
                        } else if (((String) notification).equalsIgnoreCase(CompassNotificationType.EMPTY_REQUESTS.getValue())) {
                            RequestQueue.getInstance().clearRequestQueue();
                        }
                    } catch (Exception ex) {
                        CrashlyticsLogger.recordException(new Exception("Error while requesting queue: " + ex));
                    }
                }, throwable -> Logger.warn(TAG, throwable.getMessage(), throwable));
    }

    /**
     * Adds a string representation of a request to the queue and starts the page's tracker.
     *
     * @param actionID        string representation of the event.
     * @param pageLoadTracker tracker of the page that issued the request.
     */
    public void addRequest(String actionID, PageTracker pageLoadTracker) {
        // pageLoadTracker must be non-null here, unlike in removeRequest. Adding an ID that is
        // already queued leaves the set unchanged.
        requests.add(actionID);
        PageTracker tracker;
        // The first tracker registered for a page name is kept. Later trackers with the same name
        // are ignored, and the stored one is started instead.
        if (pageLoadTrackers.containsKey(pageLoadTracker.getPageName())) {
            tracker = pageLoadTrackers.get(pageLoadTracker.getPageName());
        } else {
            pageLoadTrackers.put(pageLoadTracker.getPageName(), pageLoadTracker);
            tracker = pageLoadTracker;
        }
        tracker.start();
    }

    /**
     * Clears the entire request queue.
     */
    public void clearRequestQueue() {
        requests.clear();
    }

    /**
     * Checks if a particular API call is in progress based on its string representation.
     *
     * @param actionID String representation of the event.
     * @return boolean.
     */
    public boolean isAPICallInProgress(String actionID) {
        return requests.contains(actionID);
    }

    /**
     * Removes a particular string representation from the request queue.
     *
     * @param actionID        string representation of the event.
     * @param pageLoadTracker tracker of the page that issued the request.
     */
    public void removeRequest(String actionID, PageTracker pageLoadTracker) {
        // Removing an ID that is not queued does nothing.
        requests.remove(actionID);
        // Remove the page's registered tracker, if there is one.
        if (pageLoadTracker != null && pageLoadTracker.getPageName() != null) {
            PageTracker tracker = pageLoadTrackers.get(pageLoadTracker.getPageName());
            if (tracker != null)
                tracker.remove();
        }
    }

    /**
     * Restarts the registered tracker of the given page.
     *
     * @param pageLoadTracker tracker whose page name is looked up.
     */
    public void resetTracker(PageTracker pageLoadTracker) {

        // The argument only supplies the page-name key and must be non-null. Pages with no
        // registered tracker are ignored.
        PageTracker tracker = pageLoadTrackers.get(pageLoadTracker.getPageName());

        if (tracker != null) {
            tracker.restart();
        }

    }
}

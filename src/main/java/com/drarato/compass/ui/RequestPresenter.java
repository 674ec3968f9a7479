/*
 * Base class for presenters: on construction it subscribes to the shared event bus, and each item
 * the bus emits goes to the subclass's retryRequest as a tag string. Stream errors are only
 * logged. Queue calls are tagged with the page tracker. On an error, a timeout leaves the request
 * queued and publishes a timeout notification, while any other error removes the request. The
 * expected order is construct, use, then release, which disposes the subscription and drops every
 * reference.
 */
package com.drarato.compass.ui;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;

import com.drarato.compass.application.performance.PageTracker;
import com.drarato.compass.network.CompassNotificationType;
import com.drarato.compass.network.RequestQueue;
import com.drarato.compass.util.CrashlyticsLogger;
import com.drarato.compass.util.DisposableUtils;
import com.drarato.compass.util.EventBus;
import com.drarato.compass.util.LegacyNetworkUtils;
import com.drarato.compass.util.Logger;
import com.drarato.compass.util.SchedulerTransformers;

import io.reactivex.rxjava3.core.ObservableTransformer;
import io.reactivex.rxjava3.core.SingleTransformer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;

/**
 * The RequestPresenter is a base class for presenters that pass requests between
 * the view and the request queue.
 */
public abstract class RequestPresenter {
    /**
     * getName gives the fully qualified name of this base class, so warnings from every subclass
     * share one tag.
     */
    private final String logTag = RequestPresenter.class.getName();
    /**
     * Held weakly so the presenter does not keep the Context alive.
     */
    protected WeakReference<Context> contextRef;

    /**
     * Holds the event bus subscription made in subscribeRequests; release disposes it and empties
     * the container.
     */
    @NonNull
    protected final CompositeDisposable disposables = new CompositeDisposable();

    protected ObservableTransformer observableTransformer;
    /**
     * Supplies the transformer applied to the event stream; both constructors assign it before
     * subscribeRequests reads it.
     */
    protected SchedulerTransformers config;
    /**
     * Passed along with every queue call; it is null after release.
     */
    protected PageTracker pageTracker;
    protected SingleTransformer singleTransformer;

    // <editor-fold defaultstate="collapsed" desc="Lifecycle methods">
    protected RequestPresenter(PageTracker listener, SchedulerTransformers config) {

        // Without a Context, contextRef stays null, so checkNetwork returns false for presenters
        // built with this constructor.
        pageTracker = listener;
        this.config = config;
        subscribeRequests();
    }

    protected RequestPresenter(Context context, PageTracker listener, SchedulerTransformers config) {
        contextRef = new WeakReference<>(context);
        pageTracker = listener;
        this.config = config;
        subscribeRequests();
    }

    /**
     * Ends event delivery and drops references; nothing in this class subscribes again, so no
     * retries reach this presenter afterwards.
     */
    public void release() {
        releaseResources();
    }

    /**
     * Subscriptions are ended first so no retry callback runs against the fields cleared below.
     * After this call, queue operations pass a null pageTracker.
     */
    private void releaseResources() {
        DisposableUtils.disposeIfNotDisposed(disposables);
        // CompositeDisposable.clear disposes anything still held and leaves the container empty.
        disposables.clear();

        observableTransformer = null;
        singleTransformer = null;
        pageTracker = null;

        if (contextRef != null) {
            contextRef.clear();
            contextRef = null;
        }
    }
    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="EventBus subscriber for requests to retry">
    @SuppressLint("CheckResult")
    private void subscribeRequests() {
        // Each emitted item goes to onResult. A stream error goes to onError, which only logs, and
        // RxJava ends the stream after an error, so retries stop from then on.
        disposables.add(
                EventBus.Companion.getInstance()
                        .getObservable()
                        .compose(config.observableTransformer())
                        .subscribe(this::onResult,
                                this::onError));
    }

    private void onResult(Object result) throws Throwable {
        try {
            // The event is cast to String, so a non-String event throws ClassCastException here
            // and is recorded like any failure inside retryRequest.
            retryRequest((String) result);
        } catch (Exception e) {
            // Log and ignore any exception thrown while retrying.
            CrashlyticsLogger.recordException(new Exception("Error while retrying request: " + e));
        }
    }

    private void onError(final Throwable error) throws Throwable {
        Logger.warn(logTag, error.getMessage(), error);
    }

    /**
     * Receives the tag carried by the bus event; the subclass decides which request to issue
     * again.
     */
    public abstract void retryRequest(String tag);

    // UI_Operations
    public boolean checkNetwork(@NonNull RequestView view) {
        // Returns true when a problem was reported: with a stored context and no network, progress
        // is hidden and the key network_error goes to the view. If contextRef is null, the check
        // is skipped and false is returned.
        if (contextRef != null && !LegacyNetworkUtils.isNetworkAvailable(contextRef.get())) {
            view.hideProgress();
            view.showErrorMessage("network_error");
            return true;
        }

        return false;
    }
    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="RequestQueue operations">
    protected void addToRequestQueue(String request) {
        // Registers the request with the shared queue singleton under this presenter's tracker.
        RequestQueue.getInstance().addRequest(request, pageTracker);
    }

    protected void removeFromRequestQueue(String request) {
        RequestQueue.getInstance().removeRequest(request, pageTracker);
    }

    public void resetTracker() {
        RequestQueue.getInstance().resetTracker(pageTracker);
    }
    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="Handle request errors">
    public void handleError(final String request, @NonNull final Throwable error) {
        // Only the cause is inspected. If it is a SocketTimeoutException, the request stays queued
        // and the timeout event is published. Any other error removes the request, including a
        // SocketTimeoutException passed in directly with no cause.
        if (!(error.getCause() instanceof SocketTimeoutException)) {
            removeFromRequestQueue(request);
        } else {
            // time out error.
            EventBus.Companion.getInstance().publish(CompassNotificationType.EVENT_TIMEOUT.getValue());
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Listener interface">
    public interface Listener {
        void release();
    }
    // </editor-fold>
}

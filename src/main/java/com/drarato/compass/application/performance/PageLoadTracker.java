/*
 * Times how long a page takes to load with a Firebase Performance trace named "page_load: " plus
 * the page name. activeCount tracks nested start and remove calls, so the trace starts on the
 * first start and stops once the count falls to zero. For the three pages in knownPages the stop
 * waits 2000 ms on a Handler, and a start within that window cancels it so the same trace keeps
 * running. restart swaps in a fresh trace and drops any pending stop.
 */
package com.drarato.compass.application.performance;

import android.os.Handler;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import java.util.ArrayList;
import java.util.List;

public class PageLoadTracker implements PageTracker {
    private Trace trace;
    private String pageName = null;

    private int activeCount = 0;

    private Handler delayHandler = null;

    private Runnable stopRunnable = this::stopTrace;

    /**
     * Static and shared by every tracker; it is filled by the first constructor call.
     */
    private static final List<String> knownPages = new ArrayList<>();

    public PageLoadTracker(String pageName) {
        initKnownPages();
        this.pageName = pageName;
        trace = FirebasePerformance.getInstance().newTrace("page_load: " + pageName);
    }

    private void initKnownPages() {
        if (knownPages.size() <= 0) {
            knownPages.add("dashboard");
            knownPages.add("patient list");
            knownPages.add("treatments details");
        }
    }

    private void stopTrace() {
        trace.stop();
        activeCount = 0;
        delayHandler = null;
    }

    private void scheduleStop() {
        // The no-argument Handler uses the calling thread's Looper, so remove must run on a thread
        // that has one.
        delayHandler = new Handler();
        delayHandler.postDelayed(stopRunnable, 2000);
    }

    @Override
    public void restart() {
        activeCount = 0;
        trace = FirebasePerformance.getInstance().newTrace("page_load: " + pageName);
        if (delayHandler != null) {
            delayHandler.removeCallbacks(stopRunnable);
            delayHandler = null;
        }
    }

    @Override
    public String getPageName() {
        return pageName;
    }

    @Override
    public void start() {
        if (activeCount == 0) {
            trace.start();
        }
        activeCount++;
        // A pending stop means scheduleStop left activeCount at 1, and this call raised it to 2.
        // Cancelling the stop and decrementing brings it back to 1, with the trace still running.
        if (delayHandler != null) {
            delayHandler.removeCallbacks(stopRunnable);
            delayHandler = null;
            activeCount--;
        }
    }

    @Override
    public void remove() {
        // Known pages stop their trace after a delay, others stop it at once
        if (knownPages.contains(pageName)) {
            activeCount--;
            if (activeCount <= 0) {
                scheduleStop();
                // Holds the count at 1 while the stop is pending, so a following start does not
                // call trace.start again.
                activeCount++;
            }
        } else {
            // Pages not in the list stop at once, and the count is reset to 0 so extra remove
            // calls cannot push it below zero.
            activeCount--;
            if (activeCount <= 0) {
                trace.stop();
                activeCount = 0;
            }
        }
    }
}

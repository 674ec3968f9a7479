package com.drarato.compass.application.performance;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

public class PerformanceTrace implements PerformanceTracker {
    private Trace trace;
    private final String providerId;

    public PerformanceTrace(String path, String providerId) {
        this.providerId = providerId;
        trace = newTrace(path);
    }

    private Trace newTrace(String path) {
        Trace newTrace = FirebasePerformance.getInstance().newTrace(path);
        newTrace.putAttribute("provider_id", providerId);
        return newTrace;
    }

    @Override
    public void start() {
        trace.start();
    }

    @Override
    public void stop() {
        trace.stop();
    }

    /**
     * A trace's name is fixed when it is created, so a new trace replaces it; call before start.
     */
    @Override
    public void renameTrace(String name) {
        trace = newTrace(name);
    }
}

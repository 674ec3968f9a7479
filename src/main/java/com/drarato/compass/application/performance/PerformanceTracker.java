package com.drarato.compass.application.performance;

/**
 * Times one endpoint call: start when the call is subscribed, stop when its response arrives.
 * renameTrace replaces the name with the path once its placeholders are known.
 */
public interface PerformanceTracker {
    void start();

    void stop();

    void renameTrace(String name);
}

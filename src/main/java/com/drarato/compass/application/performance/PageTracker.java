/*
 * Hooks for starting, ending and restarting the load timing of a named page.
 */
package com.drarato.compass.application.performance;

public interface PageTracker {
    String getPageName();

    void start();

    void remove();

    void restart();
}

/*
 * Callback with a single onComplete method that takes no arguments and returns nothing.
 */
package com.drarato.compass.ui.notes.view;

public interface CompletionListener {
    void onComplete();
}

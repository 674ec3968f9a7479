/*
 * View contract that adds web content and empty-state display to RequestView.
 */
package com.drarato.compass.ui.home.whatsnew;

import com.drarato.compass.ui.RequestView;

public interface WhatsNewView extends RequestView {
    void showWebContent(String html);
    void showEmptyState();
}

/*
 * Presenter contract: load What's New content and acknowledge a seen item.
 */
package com.drarato.compass.ui.home.whatsnew;

import com.drarato.compass.ui.RequestPresenter;

public interface WhatsNewPresenter extends RequestPresenter.Listener {
    void loadContent();
    void acknowledge(boolean acknowledged, int id);
}

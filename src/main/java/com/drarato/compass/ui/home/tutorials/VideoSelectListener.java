/*
 * Callback that hands a chosen Brightcove Video to its receiver.
 */
package com.drarato.compass.ui.home.tutorials;

import com.brightcove.player.model.Video;

public interface VideoSelectListener {

    void onVideoSelected(Video video);
}

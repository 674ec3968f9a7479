// Stand-in for the Brightcove Android player SDK (not served): the ExoPlayer-backed video view,
// here the same plain view.
package com.brightcove.player.view;

import android.content.Context;

public class BrightcoveExoPlayerVideoView extends BrightcoveVideoView {
    public BrightcoveExoPlayerVideoView(Context context) {
        super(context);
    }
}

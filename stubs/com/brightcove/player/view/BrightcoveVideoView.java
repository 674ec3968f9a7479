// Stand-in for the Brightcove Android player SDK (not served): a plain view that queues videos and
// plays nothing; while "started" it shows the first queued video's name.
package com.brightcove.player.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brightcove.player.model.Video;

import java.util.ArrayList;
import java.util.List;

public class BrightcoveVideoView extends FrameLayout {
    private final List<Video> queue = new ArrayList<>();
    private final TextView title;

    public BrightcoveVideoView(Context context) {
        super(context);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
    }

    public void finishInitialization() {
        if (title.getParent() == null) {
            addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void add(Video video) {
        queue.add(video);
    }

    public void start() {
        if (!queue.isEmpty()) {
            title.setText(queue.get(0).getName());
        }
    }

    public void stopPlayback() {
        title.setText(null);
    }
}

/*
 * Plays one Brightcove tutorial video in a fragment. newInstance stores the Video in the arguments
 * under "video_tutorial", and onViewCreated reads it back and builds an ExoPlayer-based video view
 * inside video_frame, which starts playing at once. While the fragment is started, the activity
 * may rotate freely. On stop, phones are set back to portrait and playback stops.
 */
package com.drarato.compass.ui.home.tutorials;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brightcove.player.model.Video;
import com.brightcove.player.view.BrightcoveExoPlayerVideoView;
import com.brightcove.player.view.BrightcoveVideoView;
import com.drarato.compass.R;
import com.drarato.compass.ui.BaseFragment;
import com.drarato.compass.util.UiUtils;

public class VideoTutorialFragment extends BaseFragment {

    public final static @Nullable String CANONICAL_NAME = VideoTutorialFragment.class.getCanonicalName();
    private Video video;
    private BrightcoveVideoView videoView;
    private FrameLayout videoFrame;

    @NonNull
    public static VideoTutorialFragment newInstance(final Video video) {
        VideoTutorialFragment fragment = new VideoTutorialFragment();
        Bundle args = new Bundle();
        args.putParcelable("video_tutorial", video);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each call creates a new player view and adds it to video_frame. finishInitialization runs
     * before the video is added and started.
     */
    protected void setupVideoView(final View view) {

        videoFrame = view.findViewById(R.id.video_frame);
        videoView = new BrightcoveExoPlayerVideoView(getContext());
        videoFrame.addView(videoView);
        videoView.finishInitialization();
        videoView.add(video);
        videoView.start();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the container attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_video, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Enable landscape orientation
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (!UiUtils.isTablet(getActivity())) {
            // Back to portrait
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // videoView is created in onViewCreated, which runs before onStart, so in the normal
        // lifecycle it is set by the time onStop runs.
        videoView.stopPlayback();
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The key must match the one written in newInstance.
        video = getArguments().getParcelable("video_tutorial");
        setupVideoView(view);
    }
}

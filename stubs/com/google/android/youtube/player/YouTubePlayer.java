package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube Android Player API, which no package registry serves: a player that
 * cues a video id and reports when it plays, with no video decoding.
 */
public interface YouTubePlayer {

    void cueVideo(String videoId);

    void setPlaybackEventListener(PlaybackEventListener listener);

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);
    }

    interface PlaybackEventListener {
        void onPlaying();
    }
}

package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the YouTube Android Player API's fragment, which no package registry serves: a
 * plain player view that shows the cued video id; a tap plays it, with no video decoding.
 */
public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    private YouTubePlayer.OnInitializedListener initializedListener;

    /**
     * Ignores the developer key and only stores the listener, which onCreateView calls with
     * success each time it builds the view; the YouTube Android Player API instead checks the key
     * and may report initialization failure.
     */
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        initializedListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(getActivity());
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.BLACK);
        view.setTextColor(Color.WHITE);
        view.setText("\u25B6");
        final Player player = new Player(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.play();
            }
        });
        if (initializedListener != null) {
            initializedListener.onInitializationSuccess(this, player, savedInstanceState != null);
        }
        return view;
    }

    private static class Player implements YouTubePlayer {
        private final TextView view;
        private String videoId;
        private PlaybackEventListener playbackListener;

        Player(TextView view) {
            this.view = view;
        }

        @Override
        public void cueVideo(String id) {
            videoId = id;
            view.setText("\u25B6 " + id);
        }

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
            playbackListener = listener;
        }

        void play() {
            if (videoId != null && playbackListener != null) {
                playbackListener.onPlaying();
            }
        }
    }
}

package com.welvario.android.PaperTownsEmoji.Activities;

import android.os.Bundle;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.welvario.android.PaperTownsEmoji.HttpService.MyThread;
import com.welvario.android.PaperTownsEmoji.YoutubeUtils.Config;

/**
 * The home screen's video: the player is started with Config.DEVELOPER_KEY, cues
 * Config.YOUTUBE_VIDEO_CODE, and each start of playback is logged.
 */
public class YoutubeFragment extends YouTubePlayerSupportFragment implements YouTubePlayer.OnInitializedListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initialize(Config.DEVELOPER_KEY, this);
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
		player.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {
			@Override
			public void onPlaying() {
				Runnable r = new MyThread(getActivity().getApplicationContext(), "playVideo", null, MyThread.StoreDB, null, null, "APP");
				new Thread(r).start();
			}
		});
		// A restored player keeps the video it had.
		if (!wasRestored) {
			player.cueVideo(Config.YOUTUBE_VIDEO_CODE);
		}
	}
}

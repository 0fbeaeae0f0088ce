/*
 * Holds the YouTube API key and the id of one video.
 */
package com.welvario.android.PaperTownsEmoji.YoutubeUtils;

public class Config {
	
	public final static String DEVELOPER_KEY = "YOUR_YOUTUBE_API_KEY";
	public final static String YOUTUBE_VIDEO_CODE = "_oEA18Y8gM0";
}

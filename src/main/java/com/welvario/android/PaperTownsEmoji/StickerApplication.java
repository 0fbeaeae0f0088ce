package com.welvario.android.PaperTownsEmoji;

import android.app.Application;

import com.welvario.android.PaperTownsEmoji.Utilities.ServiceUtilities;

/**
 * Sets the app up before any screen or service starts: attribution, and on the first run the
 * "downloadContent" event.
 */
public class StickerApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		ServiceUtilities.setUpApp(this);
	}
}

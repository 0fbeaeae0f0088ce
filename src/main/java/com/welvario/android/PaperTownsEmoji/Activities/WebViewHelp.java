package com.welvario.android.PaperTownsEmoji.Activities;

import android.os.Bundle;

/**
 * The tutorial: the help page shipped in the app's assets.
 */
public class WebViewHelp extends WebViewCommon {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("URL", "file:///android_asset/help.html");
		getIntent().putExtra("TITLE", "Tutorial");
		super.onCreate(savedInstanceState);
	}
}

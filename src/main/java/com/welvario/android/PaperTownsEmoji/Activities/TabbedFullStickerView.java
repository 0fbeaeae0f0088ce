package com.welvario.android.PaperTownsEmoji.Activities;

import android.os.Bundle;

import com.welvario.android.PaperTownsEmoji.Sticker.NewStickerActivity;

/**
 * The picker's tabs shown inside the app, in its display-only mode.
 */
public class TabbedFullStickerView extends NewStickerActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("DisplayOnly", true);
		super.onCreate(savedInstanceState);
	}
}

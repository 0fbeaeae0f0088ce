package com.welvario.android.PaperTownsEmoji.Sticker;

import android.content.Context;

/**
 * Holds the bitmap memory cache of a grid of images.
 */
public class ImageLoader
{
	MemoryCache memoryCache = new MemoryCache();

	public ImageLoader(Context context)
	{
	}
}

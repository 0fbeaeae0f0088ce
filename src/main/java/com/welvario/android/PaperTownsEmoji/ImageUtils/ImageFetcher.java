package com.welvario.android.PaperTownsEmoji.ImageUtils;

import android.content.Context;
import android.support.v4.app.FragmentManager;

/**
 * Holds the settings of a grid's image loading: the image size, the loading image, the cache and
 * the pause and exit flags that scrolling and the fragment's lifecycle set.
 */
public class ImageFetcher {
	private int imageSize;
	private int loadingImageId;
	private ImageCache imageCache;
	private boolean pauseWork = false;
	private boolean exitTasksEarly = false;

	public ImageFetcher(Context context, int imageSize) {
		setImageSize(imageSize);
	}

	public void setImageSize(int size) {
		imageSize = size;
	}

	public void setLoadingImage(int resId) {
		loadingImageId = resId;
	}

	public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
		imageCache = ImageCache.getInstance(fragmentManager, cacheParams);
	}

	public void setPauseWork(boolean pauseWork) {
		this.pauseWork = pauseWork;
	}

	public void setExitTasksEarly(boolean exitTasksEarly) {
		this.exitTasksEarly = exitTasksEarly;
	}

	public void flushCache() {
		if (imageCache != null) {
			imageCache.flush();
		}
	}

	public void closeCache() {
		if (imageCache != null) {
			imageCache.close();
			imageCache = null;
		}
	}
}

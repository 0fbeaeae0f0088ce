package com.welvario.android.PaperTownsEmoji.ImageUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.LruCache;

import java.io.File;

/**
 * A memory cache of bitmaps, sized as a share of the app's memory, and the folder of its disk
 * cache. One instance outlives configuration changes in a retained headless fragment.
 */
public class ImageCache {
	private static final String TAG = "ImageCache";

	final LruCache<String, Bitmap> memoryCache;
	final File diskCacheDir;

	private ImageCache(ImageCacheParams cacheParams) {
		diskCacheDir = cacheParams.diskCacheDir;
		// Sized in kilobytes.
		memoryCache = new LruCache<String, Bitmap>(cacheParams.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return Math.max(1, bitmap.getByteCount() / 1024);
			}
		};
	}

	/**
	 * Returns the cache kept in the headless fragment of fragmentManager, making both when missing.
	 */
	public static ImageCache getInstance(FragmentManager fragmentManager, ImageCacheParams cacheParams) {
		RetainFragment retainFragment = (RetainFragment) fragmentManager.findFragmentByTag(TAG);
		if (retainFragment == null) {
			retainFragment = new RetainFragment();
			fragmentManager.beginTransaction().add(retainFragment, TAG).commitAllowingStateLoss();
		}
		if (retainFragment.imageCache == null) {
			retainFragment.imageCache = new ImageCache(cacheParams);
		}
		return retainFragment.imageCache;
	}

	/**
	 * Makes sure the disk cache folder exists.
	 */
	public void flush() {
		diskCacheDir.mkdirs();
	}

	/**
	 * Empties the memory cache.
	 */
	public void close() {
		memoryCache.evictAll();
	}

	public static class ImageCacheParams {
		File diskCacheDir;
		int memCacheSize = 5 * 1024;

		public ImageCacheParams(Context context, String diskCacheDirectoryName) {
			diskCacheDir = new File(context.getCacheDir(), diskCacheDirectoryName);
		}

		/**
		 * Sizes the memory cache as a share of the app's maximum memory.
		 */
		public void setMemCacheSizePercent(float percent) {
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}

	/**
	 * A headless fragment kept across configuration changes, holding the cache.
	 */
	public static class RetainFragment extends Fragment {
		ImageCache imageCache;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setRetainInstance(true);
		}
	}
}

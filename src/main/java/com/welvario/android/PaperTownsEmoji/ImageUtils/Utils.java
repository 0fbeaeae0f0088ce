/*
 * Checks whether the running Android version is at least a given release by comparing SDK_INT to
 * its version code.
 */
package com.welvario.android.PaperTownsEmoji.ImageUtils;

import android.os.Build;

public class Utils {

	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean hasJellyBean() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}
}

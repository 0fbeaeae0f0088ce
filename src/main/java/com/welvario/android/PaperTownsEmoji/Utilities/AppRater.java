package com.welvario.android.PaperTownsEmoji.Utilities;

import android.app.Activity;
import android.content.Intent;

public class AppRater {

    /**
     * The app's store page once its package name is appended.
     */
    public static final String STORE_LINK = "https://play.google.com/store/apps/details?id=";

    /**
     * Shares the app's store link as text, straight to packageName when it is given, else through a
     * chooser.
     */
    public static void shareApp(Activity activity, String packageName) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, STORE_LINK + activity.getPackageName());
        if (packageName != null) {
            share.setPackage(packageName);
            activity.startActivity(share);
        }
        else {
            activity.startActivity(Intent.createChooser(share, "Share via"));
        }
    }
}

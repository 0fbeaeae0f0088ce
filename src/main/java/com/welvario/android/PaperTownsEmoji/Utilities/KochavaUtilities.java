/*
 * Wraps one static Kochava Feature tracker. One of two initializers must run before SendEvent, or
 * kTracker is still null. SendEvent reports each event name at most once per install, using a
 * shared-preferences flag keyed by that name. The attribution initializer also registers a Handler
 * that logs the attribution JSON. getAttributionData returns data only after that initializer has
 * run.
 */
package com.welvario.android.PaperTownsEmoji.Utilities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.kochava.android.tracker.Feature;

import java.util.HashMap;

public class KochavaUtilities {

    public static final String INSTALL_EVENT = "App_installed";
    public static final String STICKER_EVENT = "sticker_sent";
    public static final String INTRO_COMPLETE_EVENT = "Intro_completed";
    private static Boolean isAttribute;
    private static Feature kTracker;

    /**
     * Receives attribution results as a Message whose Bundle carries an "attributionData" string.
     */
    static Handler callback = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            final Bundle bundle = msg.getData(); // Retrieve the data Bundle.
            final String dataString = bundle.getString("attributionData");
            Log.d(KochavaUtilities.class.getSimpleName(), dataString); // Log the attribution JSON string.
        }
    };

    public static void KtrackerInitialize(Context context, String APP_GUID) {
        kTracker = new Feature(context, APP_GUID);
        isAttribute = false;
    }

    public static void SendEvent(String event_name, String event_value) {
        if (!eventAlreadySent(event_name)) {
            // The flag is stored before the tracker call. A repeat call with the same name is
            // skipped even if this call throws.
            ServiceUtilities.saveBooleanValueInSharedPref(event_name, true);
            // The value sent is always the string "true", not event_value.
            kTracker.event(event_name, "true");
        }
    }

    private static boolean eventAlreadySent(String eventName) {
        return ServiceUtilities.getBoolean(eventName);
    }

    public static String getAttributionData() {
        String attributeData = null;
        // Boolean.TRUE.equals returns false when isAttribute is still null before any initializer
        // has run.
        if (Boolean.TRUE.equals(isAttribute)) {
            attributeData = Feature.getAttributionData();
        }
        return attributeData;

    }

    public static void KtrackerInitializeAttribution(Context context, String APP_GUID) {
        isAttribute = true;
        Feature.setAttributionHandler(callback);

        // Set the start up data for the Kochava Feature class.
        final HashMap<String, Object> startupData = new HashMap<String, Object>();

        // The Feature constructor takes its settings from this map, so the keys must match what
        // Feature expects.
        startupData.put("kochava_app_id", APP_GUID);

        // Turn on the attributionHandler.
        startupData.put("request_attribution", true);

        // Create an instance of the Kochava Feature class.
        kTracker = new Feature(context, startupData);
    }

}

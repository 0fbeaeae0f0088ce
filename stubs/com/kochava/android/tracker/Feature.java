package com.kochava.android.tracker;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for the Kochava attribution SDK's Feature class, which no package registry serves: it
 * records the events it is given instead of sending them, and has no attribution server behind it.
 */
public class Feature {

    /**
     * Names of the events given to any Feature, in the order they came.
     */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private final String appGuid;

    public Feature(Context context, String appGuid) {
        this.appGuid = appGuid;
    }

    public Feature(Context context, HashMap<String, Object> startupData) {
        this(context, (String) startupData.get("kochava_app_id"));
    }

    public void event(String name, String value) {
        events.add(name);
        Log.d("Feature", appGuid + ": " + name + "=" + value);
    }

    /**
     * No attribution server answers here, so the handler never gets a message.
     */
    public static void setAttributionHandler(Handler handler) {
    }

    /**
     * Null, as before any attribution data has arrived.
     */
    public static String getAttributionData() {
        return null;
    }
}

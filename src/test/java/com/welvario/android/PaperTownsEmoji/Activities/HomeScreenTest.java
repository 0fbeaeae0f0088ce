package com.welvario.android.PaperTownsEmoji.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.content.SharedPreferences;

import com.welvario.android.PaperTownsEmoji.AppTestBase;
import com.welvario.android.PaperTownsEmoji.R;
import com.welvario.android.PaperTownsEmoji.Service.ServiceFloating;
import com.welvario.android.PaperTownsEmoji.Utilities.ServiceUtilities;

import java.io.File;

import org.json.JSONArray;
import org.junit.Test;

public class HomeScreenTest extends AppTestBase {

    @Test
    public void startsFromTheLauncherAsANewInstall() throws Exception {
        HomeScreen home = launch();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        JSONArray stickers = new JSONArray(prefs.getString(ServiceUtilities.STICKERS, "0"));
        assertEquals("happy.png", stickers.getJSONObject(0).getString("fileName"));
        assertEquals(2, new JSONArray(prefs.getString(ServiceUtilities.GIF_STICKERS, "0")).length());
        assertEquals(2, new JSONArray(prefs.getString(ServiceUtilities.EMOJI_STICKERS, "0")).length());
        assertEquals(context.getPackageName(), ServiceUtilities.KeyPrefix);
        assertTrue(new File(ServiceUtilities.DirectoryName, ".nomedia").exists());
        Intent help = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewHelp.class.getName(), help.getComponent().getClassName());
        assertNotNull(waitForEvent("openApp"));
        assertEquals(ServiceFloating.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());
        assertNotNull(home.findViewById(R.id.LinearLayoutYoutube));
        System.out.println("HomeScreen started: help screen " + help.getComponent().getShortClassName()
                + ", queued " + queued(null).size() + " analytics events, stickers " + stickers);
    }
}

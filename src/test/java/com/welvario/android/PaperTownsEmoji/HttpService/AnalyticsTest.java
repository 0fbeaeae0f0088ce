/*
 * Checks the app's analytics pipeline against a local AnalyticsServer that records every post it
 * receives. Events are written as JSON rows into the SQLite queue, either by the app's own threads
 * or by running MyThread directly on the test thread. They leave the queue only when a send
 * succeeds: when the home screen closes, or when the fifteenth row is stored while a network is
 * up. The tests also cover the keys each event record carries, attribution events that must fire
 * only once, the connectivity receiver and the choice of default chat app.
 */
package com.welvario.android.PaperTownsEmoji.HttpService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import analytics.AnalyticsServer;

import com.sun.net.httpserver.HttpServer;

import com.kochava.android.tracker.Feature;
import com.welvario.android.PaperTownsEmoji.Activities.HomeScreen;
import com.welvario.android.PaperTownsEmoji.AppTestBase;
import com.welvario.android.PaperTownsEmoji.R;
import com.welvario.android.PaperTownsEmoji.Utilities.ServiceUtilities;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

public class AnalyticsTest extends AppTestBase {
    /**
     * Records the sender of each post in senders and every event it carried in events, so a test
     * can count batches and events separately.
     */
    private AnalyticsServer server;

    @Before
    public void startServer() throws Exception {
        // A new server on the fixed port before each test, stopped after it, so recorded posts
        // never carry over between tests.
        server = new AnalyticsServer(AnalyticsServer.PORT);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void queuedEventsReachTheServerInOneBatchWhenHomeCloses() throws Exception {
        ActivityController<HomeScreen> home = Robolectric.buildActivity(HomeScreen.class).setup();
        // The queue starts with the app's own downloadContent and openApp rows, so the batch below
        // holds exactly these two, in this order.
        waitForEvent("downloadContent");
        waitForEvent("openApp");

        // Closing home is what triggers the send; the queue empties only once the post succeeds,
        // and one entry in senders means both rows went out in a single post.
        home.pause().stop().destroy();
        waitForEmptyQueue();
        assertEquals(Collections.singletonList("stickerpack/sticker-pack-token"), server.senders);
        assertEquals(2, server.events.size());
        assertEquals("openApp", server.events.get(1).getString("event"));
    }

    @Test
    public void fifteenQueuedEventsAreSentWhenOnline() throws Exception {
        // Waiting for the app's own downloadContent row makes the queue start at one row, so
        // thirteen more give fourteen.
        waitForEvent("downloadContent");
        for (int i = 0; i < 13; i++) {
            // run() executes on the test thread, so each row is stored before the next line and
            // the counts below need no waiting.
            new MyThread(context, "aboutOpen", null, MyThread.StoreDB).run();
        }
        assertEquals(14, queued(null).size());
        assertTrue(server.senders.isEmpty());

        // The fifteenth row (1 + 13 + 1) is the one the test expects to post the whole queue at
        // once and empty it.
        new MyThread(context, "aboutOpen", null, MyThread.StoreDB).run();
        assertEquals(0, queued(null).size());
        assertEquals(15, server.events.size());
    }

    @Test
    public void eventsStayQueuedOfflineAndWhenThePostFails() throws Exception {
        waitForEvent("downloadContent");
        goOffline();
        // 1 + 14 = 15 rows while offline; the explicit send below must leave all fifteen queued.
        for (int i = 0; i < 14; i++) {
            new MyThread(context, "aboutOpen", null, MyThread.StoreDB).run();
        }
        // A handle to the app's shared database, held to check that a failed send doesn't close it
        // for everyone else.
        SQLiteDatabase shared = MyThread.mydb.getReadableDatabase();
        new MyThread(context, null, null, MyThread.SendAnalyticsNow).run();
        assertEquals(15, queued(null).size());
        assertTrue(shared.isOpen());

        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                network(ConnectivityManager.TYPE_WIFI));
        // Online again but nothing listening on the port, so the post fails to connect and the
        // rows must stay.
        server.stop();
        new MyThread(context, null, null, MyThread.SendAnalyticsNow).run();
        assertEquals(15, queued(null).size());

        // A bare server with no handler answers the post with an error response instead of
        // refusing it; the rows must stay in that case too.
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), AnalyticsServer.PORT), 0);
        failing.start();
        new MyThread(context, null, null, MyThread.SendAnalyticsNow).run();
        failing.stop(0);
        assertEquals(15, queued(null).size());
    }

    @Test
    public void eventRecordsCarryTheKeysOfTheirEvent() throws Exception {
        // Each event type fills its own keys from the positional arguments: clickAsset maps them
        // to itemId, assetType and from, and leaves keys it doesn't use, such as tabType, out
        // entirely.
        JSONObject click = SendAnalytics.createDataObject(context, "clickAsset", "s1", "sticker", null, "KB");
        assertEquals("s1", click.getString("itemId"));
        assertEquals("sticker", click.getString("assetType"));
        assertEquals("KB", click.getString("from"));
        assertFalse(click.has("tabType"));
        assertEquals("Whatsapp", SendAnalytics.createDataObject(context, "chatIconViewed", "Whatsapp", null, null, null).getString("appUsed"));
        assertEquals("4", SendAnalytics.createDataObject(context, "ratingDone", "4", null, null, null).getString("result"));

        // openApp ignores the item argument and carries exactly these seven keys.
        JSONObject open = SendAnalytics.createDataObject(context, "openApp", "ignored", null, null, null);
        assertEquals(Arrays.asList("OS", "brand", "content", "device", "event", "time", "userID"), keys(open));
        assertEquals(context.getString(R.string.content), open.getString("content"));
    }

    @Test
    public void attributionEventsAreSentOnceEach() throws Exception {
        HomeScreen home = launch();
        // Two taps give two viewInstructions rows and two sticker clicks follow, yet each
        // attribution event must reach the tracker once.
        home.findViewById(R.id.relativeViewTutorial).performClick();
        home.findViewById(R.id.relativeViewTutorial).performClick();
        new MyThread(context, "clickAsset", "s1", MyThread.StoreDB, "sticker", null, "KB").run();
        new MyThread(context, "clickAsset", "s2", MyThread.StoreDB, "sticker", null, "KB").run();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Also waiting for the single downloadContent row ensures the app's start-up work
                // has finished before the tracker's events are counted.
                return queued("viewInstructions").size() == 2 && queued("downloadContent").size() == 1;
            }
        });

        for (String event : new String[]{"App_installed", "Intro_completed", "sticker_sent"}) {
            assertEquals(event, 1, Collections.frequency(Feature.events, event));
        }
    }

    @Test
    public void connectivityChangesReachTheReceiver() {
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        List<BroadcastReceiver> receivers = shadowOf((android.app.Application) context).getReceiversForIntent(change);
        // The receiver for connectivity changes is found by the intent it handles, so a change to
        // its registration shows up here.
        assertTrue(receivers.get(0) instanceof NetworkChangeReceiver);

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));
        assertEquals("Wifi enabled", NetworkUtil.getConnectivityStatusString(context));
        shadowOf(manager).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE));
        assertEquals("Mobile data enabled", NetworkUtil.getConnectivityStatusString(context));
        goOffline();
        assertEquals("Not connected to Internet", NetworkUtil.getConnectivityStatusString(context));
    }

    @Test
    public void defaultAppIsTheFirstInstalledAndEnabledChatApp() {
        // Two chat packages installed in this order; setUpApp reads what is installed, so it must
        // run after both are in place.
        install("com.google.android.talk");
        install("com.viber.voip");
        ServiceUtilities.setUpApp(context.getResources(), context.getPackageName(), context);
        assertEquals("com.google.android.talk", ServiceUtilities.getFirstDefaultApp(context));

        // Disabling the first package makes the second the default; setDefaultApp refuses a
        // package that isn't installed and one that is disabled, and accepts it again once
        // enabled.
        ServiceUtilities.disableapp("com.google.android.talk");
        assertEquals("com.viber.voip", ServiceUtilities.getFirstDefaultApp(context));
        assertFalse(ServiceUtilities.setDefaultApp(context, "com.whatsapp"));
        assertFalse(ServiceUtilities.setDefaultApp(context, "com.google.android.talk"));
        ServiceUtilities.enableapp("com.google.android.talk");
        assertTrue(ServiceUtilities.setDefaultApp(context, "com.google.android.talk"));
        ServiceUtilities.disableapp("com.viber.voip");
        assertEquals("com.google.android.talk", ServiceUtilities.getFirstDefaultApp(context));
    }

    private static NetworkInfo network(int type) {
        // A connected, available network of the given type with subtype 0.
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
    }

    private static List<String> keys(JSONObject object) {
        List<String> keys = new java.util.ArrayList<String>();
        // Sorted so the comparison doesn't depend on the order JSONObject iterates its keys.
        object.keys().forEachRemaining(keys::add);
        Collections.sort(keys);
        return keys;
    }

    /**
     * Waits until a successful send has deleted every queued row.
     */
    private void waitForEmptyQueue() throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return queued(null).isEmpty();
            }
        });
    }
}

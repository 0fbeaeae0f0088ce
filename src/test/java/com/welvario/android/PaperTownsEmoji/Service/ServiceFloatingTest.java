/*
 * Drives ServiceFloating, which checks the running-process list on a 500 ms poll and shows its
 * floating chatHead view only while an enabled chat app is the process in front. Each test fakes
 * that list with setProcesses before or while the service runs, then waits on the icon's
 * visibility, because the poll reaches the view through the main looper. A tap on the icon opens
 * the sticker picker and logs an event; destroying the service must end the poll. The after-test
 * step empties the process list so a poll still running from one test can't act in the next.
 */
package com.welvario.android.PaperTownsEmoji.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.welvario.android.PaperTownsEmoji.AppTestBase;
import com.welvario.android.PaperTownsEmoji.Sticker.NewStickerActivity;
import com.welvario.android.PaperTownsEmoji.Utilities.ServiceUtilities;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class ServiceFloatingTest extends AppTestBase {

    @After
    public void stopPolling() throws Exception {
        // An empty process list ends the service's 500 ms poll at its next run.
        setProcesses();
        // Longer than one 500 ms poll period, so the poll has seen the empty list before the next
        // test starts.
        Thread.sleep(600);
    }

    @Test
    public void iconShowsOverAChatAppAndATapOpensThePicker() throws Exception {
        // The chat app is the process in front and this app is behind it, which is the case that
        // shows the icon.
        setProcesses("com.whatsapp", context.getPackageName());
        ServiceController<ServiceFloating> controller = Robolectric.buildService(ServiceFloating.class).create();
        ServiceFloating service = controller.get();
        View icon = icon(service);
        waitForVisibility(icon, View.VISIBLE);
        assertEquals(0, icon.getTranslationX(), 0);
        assertEquals("Whatsapp", waitForEvent("chatIconViewed").getString("appUsed"));
        // Over a second more of polling, so two more cycles run; the chat app is still in front,
        // yet the viewed event must still have been logged only once.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, queued("chatIconViewed").size());

        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart form a tap, not a drag, so the service
        // opens the picker.
        icon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        Intent picker = shadowOf(service.getApplication()).getNextStartedActivity();
        assertEquals(NewStickerActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals("Whatsapp", waitForEvent("chatIconClicked").getString("appUsed"));
        // Besides opening the picker, the tap must schedule an alarm and leave a line in the notes
        // file naming the chat package and the viewed flag.
        assertNotNull(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        String notes = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "Notes/notes.txt").toPath()));
        assertTrue(notes.contains("com.whatsapp") && notes.contains("chatIconViewed:True"));

        // The receiver is registered only after destroy, so any showIcon broadcast it gets would
        // come from a poll that outlived the service.
        controller.destroy();
        Thread.sleep(100);
        final List<Intent> polls = new ArrayList<Intent>();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                polls.add(intent);
            }
        }, new IntentFilter(context.getPackageName() + "showIcon"));
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(polls.isEmpty());
    }

    @Test
    public void iconHidesOverOtherAppsAndOverDisabledChatApps() throws Exception {
        // The launcher is in front, so after one poll period the icon must be hidden.
        setProcesses("com.android.launcher", context.getPackageName());
        View icon = icon(Robolectric.setupService(ServiceFloating.class));
        Thread.sleep(600);
        waitForVisibility(icon, View.GONE);

        // With the chat app disabled, having it in front must neither show the icon nor log a
        // viewed event.
        ServiceUtilities.disableapp("com.whatsapp");
        setProcesses("com.whatsapp", context.getPackageName());
        Thread.sleep(600);
        waitForVisibility(icon, View.GONE);
        assertTrue(queued("chatIconViewed").isEmpty());

        // Re-enabling must show the icon with no change to the process list, so the enabled state
        // is read again on every poll.
        ServiceUtilities.enableapp("com.whatsapp");
        waitForVisibility(icon, View.VISIBLE);
        setProcesses("com.android.launcher", context.getPackageName());
        waitForVisibility(icon, View.GONE);
    }

    @Test
    public void createNotificationPostsTheRestartNotification() {
        // A process list is set first because creating the service starts the poll, which reads
        // it.
        setProcesses("com.android.launcher", context.getPackageName());
        Robolectric.setupService(ServiceFloating.class).createNotification();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(manager).getNotification(ServiceFloating.ID_NOTIFICATION).contentIntent);
    }

    private static View icon(ServiceFloating service) throws Exception {
        // chatHead is private, so reflection is the only way to get the floating view.
        Field chatHead = ServiceFloating.class.getDeclaredField("chatHead");
        chatHead.setAccessible(true);
        return (View) chatHead.get(service);
    }

    /**
     * Visibility changes on the poll's schedule, so this polls instead of asserting at once.
     */
    private static void waitForVisibility(final View icon, final int visibility) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return icon.getVisibility() == visibility;
            }
        });
    }
}

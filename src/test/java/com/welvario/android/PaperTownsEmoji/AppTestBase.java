package com.welvario.android.PaperTownsEmoji;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.facebook.soloader.SoLoader;
import com.kochava.android.tracker.Feature;
import com.welvario.android.PaperTownsEmoji.HttpService.MyThread;
import com.welvario.android.PaperTownsEmoji.Utilities.DBHelper;
import com.welvario.android.PaperTownsEmoji.Utilities.ServiceUtilities;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the app in Robolectric as its host: Fresco's SoLoader in test mode (the host has no native
 * libraries), the app's static state cleared after each test so the next one starts as a new
 * install, and the analytics queue read back from SQLite.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Context context;
    protected ActivityController<? extends Activity> launched;

    @Before
    public void setUpHost() {
        SoLoader.setInTestMode();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void clearStaticState() throws Exception {
        // The app's analytics threads finish first, so none writes into the next test's queue.
        waitForAnalyticsThreads();
        for (String name : new String[]{"appContext", "prefs", "KeyPrefix", "installedApps"}) {
            Field field = ServiceUtilities.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        if (MyThread.mydb != null) {
            MyThread.mydb.close();
        }
        MyThread.mydb = null;
        Feature.events.clear();
    }

    protected static void waitForAnalyticsThreads() throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                    for (StackTraceElement frame : stack) {
                        if (frame.getClassName().equals(MyThread.class.getName())) {
                            return false;
                        }
                    }
                }
                return true;
            }
        });
    }

    /**
     * Starts the manifest's launcher activity as the launcher would; launched drives it on.
     */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T launch() throws Exception {
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<T> activity = (Class<T>) Class.forName(launcher.getComponent().getClassName());
        launched = Robolectric.buildActivity(activity, launcher).setup();
        return (T) launched.get();
    }

    protected <T extends Activity> T start(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<T> activity = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    protected void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(context.getPackageManager()).installPackage(info);
        shadowOf(context.getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(Color.GREEN));
    }

    protected void goOffline() {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * The running processes, the one in front first.
     */
    protected void setProcesses(String... names) {
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>();
        for (String name : names) {
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
            process.processName = name;
            processes.add(process);
        }
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
    }

    /**
     * The queued analytics rows of the given event, or all rows for null.
     */
    protected List<JSONObject> queued(String event) throws Exception {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        // Read through the app's own helper when it has one: a second helper opening the new
        // database at the same moment would create the table twice, and one of them would fail.
        DBHelper helper = MyThread.mydb != null ? MyThread.mydb : new DBHelper(context);
        Cursor cursor = helper.getAllData();
        while (cursor.moveToNext()) {
            JSONObject row = new JSONObject(cursor.getString(cursor.getColumnIndex(DBHelper.JSON_COLOUMN)));
            if (event == null || event.equals(row.optString("event"))) {
                rows.add(row);
            }
        }
        cursor.close();
        if (helper != MyThread.mydb) {
            helper.close();
        }
        return rows;
    }

    /**
     * Waits for the first queued row of the event, which the app writes on a thread of its own.
     */
    protected JSONObject waitForEvent(final String event) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return !queued(event).isEmpty();
            }
        });
        return queued(event).get(0);
    }

    /**
     * Polls the condition, running the main looper between polls, for at most 10 s.
     */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}

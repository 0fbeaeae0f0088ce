/*
 * Drives NewStickerActivity, the sticker picker that opens over a chat app. Each test fakes the
 * running processes with this app in front and a chat app behind it, since the picker closes when
 * none is behind it. Tabs come from the configured lists, and a tap on a grid item saves the asset
 * as a file in ServiceUtilities.DirectoryName. The tap then shares it through a chooser aimed at
 * the chat package and logs a clickAsset row. Further tests cover the share, settings and close
 * buttons, the gif tab's retained image cache and the least-recently-used memory cache.
 */
package com.welvario.android.PaperTownsEmoji.Sticker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.kochava.android.tracker.Feature;
import com.welvario.android.PaperTownsEmoji.Activities.NewSettings;
import com.welvario.android.PaperTownsEmoji.AppTestBase;
import com.welvario.android.PaperTownsEmoji.ImageUtils.ImageCache;
import com.welvario.android.PaperTownsEmoji.R;
import com.welvario.android.PaperTownsEmoji.Utilities.ServiceUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class PickerTest extends AppTestBase {

    @Test
    public void pickerHasOneTabPerListAndLogsTheTabShown() throws Exception {
        // Three lists are enabled by default, so three tabs; the tab shown first logs a viewTab
        // row for the sticker list.
        NewStickerActivity picker = openOverChatApp();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) picker.findViewById(R.id.sliding_tabs)).getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        assertEquals("\u2136", title(tabs, 0));
        assertEquals("\u2138", title(tabs, 1));
        assertEquals("\u2137", title(tabs, 2));
        assertEquals("sticker", waitForEvent("viewTab").getString("tabType"));

        // Clicking the third tab moves the pager to page 2 and must log a second viewTab row, this
        // one for the emoji list, while the picker stays open.
        tabs.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((ViewPager) picker.findViewById(R.id.pager)).getCurrentItem());
        waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return queued("viewTab").size() == 2;
            }
        });
        assertEquals("emoji", queued("viewTab").get(1).getString("tabType"));
        assertFalse(picker.isFinishing());
    }

    @Test
    public void pickerSharesTheAppToTheChatAppOpensSettingsAndCloses() throws Exception {
        NewStickerActivity picker = openOverChatApp();
        // The share button sends an ACTION_SEND aimed at the chat package behind the picker, logs
        // shareClicked from the keyboard and closes the picker.
        picker.findViewById(R.id.ImageButtonShare).performClick();
        Intent share = shadowOf(picker).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals("KB", waitForEvent("shareClicked").getString("from"));
        assertTrue(picker.isFinishing());

        // Each button gets a fresh picker because the share above already finished the previous
        // one.
        NewStickerActivity again = openOverChatApp();
        again.findViewById(R.id.ImageButonSettings).performClick();
        assertEquals(NewSettings.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        NewStickerActivity closed = openOverChatApp();
        closed.findViewById(R.id.button1).performClick();
        assertTrue(closed.isFinishing());
    }

    @Test
    public void pickerClosesWithNoChatAppBehindIt() throws Exception {
        // The picker needs a chat app directly behind it; the launcher behind it, or nothing at
        // all, must make it finish at once.
        setProcesses(context.getPackageName(), "com.android.launcher");
        assertTrue(Robolectric.buildActivity(NewStickerActivity.class).setup().get().isFinishing());
        setProcesses(context.getPackageName());
        assertTrue(Robolectric.buildActivity(NewStickerActivity.class).setup().get().isFinishing());
    }

    @Test
    public void disabledListLeavesNoGapInTheTabs() throws Exception {
        final Resources real = context.getResources();
        // Same assets and configuration as the real resources; only the flag for the gif tab reads
        // "false".
        final Resources noGif = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == R.string.gif_tab_enabled ? "false" : real.getString(id);
            }
        };
        // The static state must be cleared first; otherwise setUpApp keeps the configuration it
        // read earlier and the override has no effect.
        clearStaticState();
        ServiceUtilities.setUpApp(new ContextWrapper(context) {
            @Override
            public Resources getResources() {
                return noGif;
            }
        });

        NewStickerActivity picker = openOverChatApp();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) picker.findViewById(R.id.sliding_tabs)).getChildAt(0);
        // With the gif list off, the emoji tab moves from page 2 to page 1, so there is no empty
        // tab between the other two.
        assertEquals(2, tabs.getChildCount());
        assertEquals("\u2137", title(tabs, 1));
        tap(picker, EmojiStickerFragment.class, 1, 0);
    }

    @Test
    public void stickerTapSavesThePngAndSharesItToTheChatApp() throws Exception {
        NewStickerActivity picker = openOverChatApp();
        // Page 0, item 0 is the first sticker: it must be saved as a non-empty PNG whose file URI
        // is the share's stream.
        Intent share = tap(picker, StickerFragment.class, 0, 0);

        File saved = new File(ServiceUtilities.DirectoryName, "sticker_happy.png");
        assertTrue(saved.length() > 0);
        assertEquals("image/png", share.getType());
        assertEquals(Uri.fromFile(saved), share.getParcelableExtra(Intent.EXTRA_STREAM));
        JSONObject click = waitForEvent("clickAsset");
        assertEquals("sticker", click.getString("assetType"));
        assertEquals("s1", click.getString("itemId"));
        // A sticker share also reports sticker_sent to the tracker, then closes the picker.
        assertTrue(Feature.events.contains("sticker_sent"));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void savedStickerIsReusedAndOtherStickersAreCleared() throws Exception {
        File happy = new File(ServiceUtilities.DirectoryName, "sticker_happy.png");
        happy.getParentFile().mkdirs();
        // A file already holding marker bytes in place of the first sticker's PNG.
        FileOutputStream out = new FileOutputStream(happy);
        out.write("saved before".getBytes());
        out.close();

        tap(openOverChatApp(), StickerFragment.class, 0, 0);
        // The marker bytes survive the tap, so an existing file is shared as it is, not written
        // again.
        assertEquals("saved before", new String(Files.readAllBytes(happy.toPath())));

        // Tapping the second sticker deletes the first one's file and saves its own.
        tap(openOverChatApp(), StickerFragment.class, 0, 1);
        assertFalse(happy.exists());
        assertTrue(new File(ServiceUtilities.DirectoryName, "sticker_cool.png").exists());
    }

    @Test
    public void gifTapCopiesTheGifAndSharesIt() throws Exception {
        // The last stored entry lacks its file name, so the grid shows the two before it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(ServiceUtilities.GIF_STICKERS,
                "[{\"fileName\":\"wave.gif\",\"stickerID\":\"g1\"},{\"fileName\":\"dance.gif\",\"stickerID\":\"g2\"},{\"stickerID\":\"g3\"}]").commit();
        NewStickerActivity picker = openOverChatApp();
        // The gif list is page 1 and item 0 is its first valid entry; the copy must equal the raw
        // resource byte for byte.
        Intent share = tap(picker, GifStickerFragmentGlide.class, 1, 0);

        assertEquals("image/gif", share.getType());
        File copy = new File(ServiceUtilities.DirectoryName, "gif_wave.gif");
        InputStream raw = context.getResources().openRawResource(R.raw.wave);
        assertArrayEquals(readAll(raw), Files.readAllBytes(copy.toPath()));
        assertEquals(Uri.fromFile(copy), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("gif", waitForEvent("clickAsset").getString("assetType"));
    }

    @Test
    public void emojiTapSavesAndSharesTheEmoji() throws Exception {
        NewStickerActivity picker = openOverChatApp();
        // The emoji list is page 2 in the full three-tab layout; its item is saved as a PNG like a
        // sticker.
        Intent share = tap(picker, EmojiStickerFragment.class, 2, 0);

        assertTrue(new File(ServiceUtilities.DirectoryName, "sticker_smile.png").exists());
        assertEquals("com.whatsapp", share.getPackage());
        JSONObject click = waitForEvent("clickAsset");
        assertEquals("emoji", click.getString("assetType"));
        assertEquals("e1", click.getString("itemId"));
    }

    @Test
    public void gifTabKeepsItsImageCacheInAHeadlessFragmentAndFlushesOnPause() throws Exception {
        setProcesses(context.getPackageName(), "com.whatsapp");
        ActivityController<NewStickerActivity> controller = Robolectric.buildActivity(NewStickerActivity.class).setup();
        // The image cache lives in a headless fragment with a retained instance, so it survives
        // the activity being recreated.
        Fragment retained = controller.get().getSupportFragmentManager().findFragmentByTag("ImageCache");
        assertTrue(retained instanceof ImageCache.RetainFragment);
        assertTrue(retained.getRetainInstance());

        // Pausing flushes the cache, which must leave the thumbs directory on disk.
        controller.pause();
        assertTrue(new File(context.getCacheDir(), "thumbs").isDirectory());
    }

    @Test
    public void memoryCacheEvictsTheLeastRecentlyUsedPastItsLimit() {
        MemoryCache cache = new ImageLoader(context).memoryCache;
        // A one-megapixel bitmap still fits under the default limit.
        cache.put("photo", Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888));
        assertNotNull(cache.get("photo"));
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        // The limit is derived from the small bitmap so that exactly two of them fit.
        cache.setLimit(2 * cache.getSizeInBytes(bitmap) / 1024);
        cache.put("a", bitmap);
        cache.put("b", bitmap);
        // Putting b again replaces it instead of counting it twice; reading a then leaves b least
        // recently used, so adding c must evict b.
        cache.put("b", bitmap);
        cache.get("a");
        cache.put("c", bitmap);

        assertNotNull(cache.get("a"));
        assertNull(cache.get("b"));
        assertNotNull(cache.get("c"));
        // After clear the size count is back at zero, so d and e both fit again.
        cache.clear();
        cache.put("d", bitmap);
        cache.put("e", bitmap);
        assertNotNull(cache.get("d"));
    }

    private NewStickerActivity openOverChatApp() {
        // This app is in front with the chat app behind it, the case in which the picker stays
        // open.
        setProcesses(context.getPackageName(), "com.whatsapp");
        return Robolectric.buildActivity(NewStickerActivity.class).setup().get();
    }

    private static String title(ViewGroup tabs, int index) {
        // Each tab's title sits in its own textView1.
        return ((TextView) tabs.getChildAt(index).findViewById(R.id.textView1)).getText().toString();
    }

    /**
     * Swipes to the tab of the fragment class, taps its item and returns the share the chooser got.
     */
    private Intent tap(NewStickerActivity picker, Class<? extends Fragment> tab, int page, int item) throws Exception {
        ((ViewPager) picker.findViewById(R.id.pager)).setCurrentItem(page);
        // Running the main looper lets the pager create the fragment for the page just selected.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = null;
        // The loop keeps the last fragment of the class the manager lists.
        for (Fragment f : picker.getSupportFragmentManager().getFragments()) {
            if (f.getClass() == tab) {
                fragment = f;
            }
        }
        final GridView grid = (GridView) fragment.getView().findViewById(R.id.gridView);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Each tab's test data yields two items, loaded off the test thread, so the tap
                // waits until the grid holds both.
                return grid.getAdapter().getCount() == 2;
            }
        });
        grid.performItemClick(grid.getAdapter().getView(item, null, grid), item, 0);
        // The tap starts a chooser; the share intent itself travels inside it as EXTRA_INTENT and
        // must target the chat package.
        Intent chooser = shadowOf(picker).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", share.getPackage());
        return share;
    }

    private static byte[] readAll(InputStream in) throws Exception {
        // Reads the whole stream, then closes it, so the caller never has to.
        byte[] bytes = in.readAllBytes();
        in.close();
        return bytes;
    }
}

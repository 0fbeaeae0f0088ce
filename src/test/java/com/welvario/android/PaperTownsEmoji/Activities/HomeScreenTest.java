/*
 * Robolectric tests that drive the home screen and the screens it opens, checking the intents they
 * start, the views they set up and the analytics events they log. Each test launches an activity
 * through AppTestBase, taps controls, reads the next started activity or service from a shadow,
 * and uses waitForEvent, whose returned JSON lets the event's fields be checked. Order matters in
 * several tests: pending started activities are drained before a tap, so the intent read
 * afterwards belongs to that tap. Labels that change after a click are polled rather than read at
 * once.
 */
package com.welvario.android.PaperTownsEmoji.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welvario.android.PaperTownsEmoji.AppTestBase;
import com.welvario.android.PaperTownsEmoji.R;
import com.welvario.android.PaperTownsEmoji.Service.ServiceFloating;
import com.welvario.android.PaperTownsEmoji.Utilities.AppRater;
import com.welvario.android.PaperTownsEmoji.Utilities.BlurBuilder;
import com.welvario.android.PaperTownsEmoji.Utilities.ServiceUtilities;
import com.welvario.android.PaperTownsEmoji.YoutubeUtils.Config;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class HomeScreenTest extends AppTestBase {

    @Test
    public void startsFromTheLauncherAsANewInstall() throws Exception {
        HomeScreen home = launch();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // STICKERS holds the list that StickerFragment reads; its first entry's fileName,
        // happy.png, becomes the raw resource name "happy" in the grid.
        JSONArray stickers = new JSONArray(prefs.getString(ServiceUtilities.STICKERS, "0"));
        assertEquals("happy.png", stickers.getJSONObject(0).getString("fileName"));
        assertEquals(2, new JSONArray(prefs.getString(ServiceUtilities.GIF_STICKERS, "0")).length());
        assertEquals(2, new JSONArray(prefs.getString(ServiceUtilities.EMOJI_STICKERS, "0")).length());
        assertEquals(context.getPackageName(), ServiceUtilities.KeyPrefix);
        assertTrue(new File(ServiceUtilities.DirectoryName, ".nomedia").exists());
        // On a new install, the help page is the first activity started.
        Intent help = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewHelp.class.getName(), help.getComponent().getClassName());
        waitForEvent("downloadContent");
        waitForEvent("openApp");
        assertEquals(ServiceFloating.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());
        assertTrue(home.findViewById(R.id.LinearLayoutYoutube) != null);
        // Prints a summary only; nothing in it is asserted.
        System.out.println("HomeScreen started: opened " + help.getComponent().getShortClassName()
                + ", started " + ServiceFloating.class.getSimpleName() + ", queued analytics " + queued(null)
                + ", stored stickers " + stickers);

        // The user leaves the app: the destroyed home screen posts the queued batch.
        launched.pause().stop().destroy();
        // Lets the threads started by the destroy finish before the queue is read.
        waitForAnalyticsThreads();
        // An empty queue means the batch was posted; otherwise the leftovers are printed rather
        // than failed on, so the test also passes without a network.
        List<JSONObject> left = queued(null);
        String url = context.getString(R.string.analytics_url);
        System.out.println(left.isEmpty() ? "HomeScreen destroyed: posted the analytics batch to " + url
                : "HomeScreen destroyed: the post to " + url + " failed, analytics stay queued " + left);
    }

    @Test
    public void laterStartIsNoFirstRun() throws Exception {
        HomeScreen first = launch();
        // Takes the first launch's help intent off the queue, so the null below speaks for the
        // second launch only.
        shadowOf(first).getNextStartedActivity();
        clearStaticState();
        HomeScreen again = launch();
        // The first-run help page must not open again on a later start.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void menuButtonOpensAndClosesTheMenuBar() throws Exception {
        HomeScreen home = launch();
        View bar = home.findViewById(R.id.LinearLayoutTextBar);
        View menuButton = home.findViewById(R.id.textViewMenuButton);
        // The bar starts hidden, each tap on the menu button toggles it, and a tap on the main
        // layout hides it.
        assertEquals(View.INVISIBLE, bar.getVisibility());

        tap(menuButton);
        assertEquals(View.VISIBLE, bar.getVisibility());
        tap(menuButton);
        assertEquals(View.INVISIBLE, bar.getVisibility());
        tap(menuButton);
        // The third tap opens the bar again, and the tap outside it closes it.
        tap(home.findViewById(R.id.linearLayoutMain));
        assertEquals(View.INVISIBLE, bar.getVisibility());
    }

    @Test
    public void contactUsOpensItsPageAndBackClosesIt() throws Exception {
        HomeScreen home = launch();
        Intent contact = fromMenu(home, R.id.textViewWelvaRio);
        assertEquals("Contact Us", contact.getStringExtra("TITLE"));

        WebViewCommon page = start(contact);
        assertEquals("Contact Us", ((TextView) page.findViewById(R.id.textViewBackButton2)).getText().toString());
        // The page loads exactly the URL that the menu put in its intent.
        assertEquals(contact.getStringExtra("URL"), shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        // The back icon finishes the page.
        page.findViewById(R.id.textViewBackButton).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void tutorialShowsTheShippedHelpPage() throws Exception {
        HomeScreen home = launch();
        Intent tutorial = fromMenu(home, R.id.relativeViewTutorial);
        // The tutorial tap logs viewInstructions with from set to APP.
        assertEquals("APP", waitForEvent("viewInstructions").getString("from"));

        WebViewCommon help = start(tutorial);
        String url = shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals("file:///android_asset/help.html", url);
        // Checks the shipped asset itself, not only the URL that points to it.
        assertTrue(ServiceUtilities.readTextFile(context.getAssets().open("help.html")).contains("floating icon"));
    }

    @Test
    public void shareSendsTheStoreLinkThroughAChooser() throws Exception {
        HomeScreen home = launch();
        Intent chooser = fromMenu(home, R.id.relativeViewShareUs);
        assertEquals("APP", waitForEvent("shareClicked").getString("from"));

        // The share goes through a chooser, and the text intent itself sits in the chooser's
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals(AppRater.STORE_LINK + context.getPackageName(), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateShowsTheBlurredScreenAndAHighRatingOpensTheStore() throws Exception {
        HomeScreen home = launch();
        Intent rate = fromMenu(home, R.id.relativeViewRateUs);
        View screen = home.findViewById(R.id.relativeLayoutMain);
        // BlurBuilder shrinks the screenshot by SCALE 0.25, so a 480-px-wide screen gives a
        // 120-px-wide blur.
        assertEquals(Math.round(screen.getWidth() * 0.25f), BlurBuilder.screenshot.getWidth());

        RateMe rateMe = start(rate);
        ImageView behind = (ImageView) rateMe.findViewById(R.id.imageViewBlur);
        // RateMe shows the very bitmap object kept in BlurBuilder.screenshot.
        assertSame(BlurBuilder.screenshot, ((BitmapDrawable) behind.getDrawable()).getBitmap());
        ((RatingBar) rateMe.findViewById(R.id.ratingBar)).setRating(5);
        // setRating fires the listener; 5 rounds to 5 stars, which is at least HIGH_RATING (4), so
        // the store page opens.
        assertEquals("5", waitForEvent("ratingDone").getString("result"));
        Intent store = shadowOf(rateMe).getNextStartedActivity();
        assertEquals(Uri.parse(AppRater.STORE_LINK + context.getPackageName()), store.getData());
        assertTrue(rateMe.isFinishing());
    }

    @Test
    public void lowRatingOpensFeedbackAndCancelIsLogged() throws Exception {
        RateMe rateMe = Robolectric.buildActivity(RateMe.class).setup().get();
        ((RatingBar) rateMe.findViewById(R.id.ratingBar)).setRating(2);
        // 2 stars is below 4, so Feedback opens instead of the store.
        assertEquals("2", waitForEvent("ratingDone").getString("result"));
        assertEquals(Feedback.class.getName(), shadowOf(rateMe).getNextStartedActivity().getComponent().getClassName());

        // A second RateMe is needed, because the first one finished after the rating.
        RateMe cancelled = Robolectric.buildActivity(RateMe.class).setup().get();
        cancelled.findViewById(R.id.buttonCancel).performClick();
        waitForEvent("ratingCancel");
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void feedbackIsQueuedAndTheScreenCloses() throws Exception {
        Feedback feedback = Robolectric.buildActivity(Feedback.class).setup().get();
        ((EditText) feedback.findViewById(R.id.editText1)).setText("More cats please");
        feedback.findViewById(R.id.button1).performClick();

        // The typed text is logged as the event's result, and a thank-you toast follows.
        assertEquals("More cats please", waitForEvent("feedback").getString("result"));
        assertEquals("Thanks for your valuable feedback.", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void feedbackIgnoresEmptyTextAndAsksForAConnectionOffline() throws Exception {
        Feedback feedback = Robolectric.buildActivity(Feedback.class).setup().get();
        feedback.findViewById(R.id.button1).performClick();
        // With empty text the tap shows no toast.
        assertEquals(0, ShadowToast.shownToastCount());

        goOffline();
        ((EditText) feedback.findViewById(R.id.editText1)).setText("Hello");
        feedback.findViewById(R.id.button1).performClick();
        // Offline, the same tap shows a toast and leaves the screen open.
        assertEquals("Please check your internet connection.", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void aboutShowsTheAppAndOpensItsLinks() throws Exception {
        HomeScreen home = launch();
        AboutScreen about = start(fromMenu(home, R.id.relativeViewAboutUs));
        waitForEvent("aboutOpen");

        // Each label is compared with its string resource; the sticker count has " Stickers"
        // appended.
        assertEquals(context.getString(R.string.about_desc), text(about, R.id.textViewVersion));
        assertEquals(context.getString(R.string.number_of_stickers) + " Stickers", text(about, R.id.textViewNumberStickers));
        assertEquals(context.getString(R.string.textViewDesigner), text(about, R.id.textViewDesigner));
        // The privacy link reuses WebViewCommon with its own title.
        about.findViewById(R.id.relativeLayoutPrivacy).performClick();
        Intent privacy = shadowOf(about).getNextStartedActivity();
        assertEquals(WebViewCommon.class.getName(), privacy.getComponent().getClassName());
        assertEquals("Privacy Policy", privacy.getStringExtra("TITLE"));
        about.findViewById(R.id.textViewBackButton2).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void settingsTurnTheIconOffAndOnPerChatApp() throws Exception {
        install("com.whatsapp");
        install("com.viber.voip");
        install("com.google.android.talk");
        HomeScreen home = launch();
        // Three packages are installed before launch, then the one at installedApps[2] is removed,
        // so the grid lists two.
        shadowOf(context.getPackageManager()).removePackage(ServiceUtilities.installedApps[2]);
        NewSettings settings = start(fromMenu(home, R.id.relativeViewSettings));
        final Button button = (Button) settings.findViewById(R.id.buttonselectAll);
        GridView grid = (GridView) settings.findViewById(R.id.gridView);
        assertEquals(2, grid.getAdapter().getCount());
        assertTrue(((ImageView) grid.getChildAt(1).findViewById(R.id.image)).getDrawable() != null);
        // The label is polled because it may change after the click has returned.
        waitForLabel(button, "Clear All");

        String first = ServiceUtilities.installedApps[0];
        // Tapping a cell toggles that app off, then on again, with the button label following each
        // change.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertFalse(ServiceUtilities.isappEnabled(context, first));
        waitForLabel(button, "Select All");
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertTrue(ServiceUtilities.isappEnabled(context, first));
        waitForLabel(button, "Clear All");

        // With every app on, the button turns all of them off; the next click turns all of them on
        // again.
        button.performClick();
        assertFalse(ServiceUtilities.isappEnabled(context, "com.whatsapp") || ServiceUtilities.isappEnabled(context, "com.viber.voip"));
        waitForLabel(button, "Select All");
        button.performClick();
        assertTrue(ServiceUtilities.checkIfAllAppsEnabled());
        waitForLabel(button, "Clear All");
    }

    @Test
    public void videoIsCuedAndPlayingIsLogged() throws Exception {
        HomeScreen home = launch();
        // Found by the tag "HELLO" under which the home screen adds the fragment.
        YoutubeFragment video = (YoutubeFragment) home.getSupportFragmentManager().findFragmentByTag("HELLO");
        assertTrue(((TextView) video.getView()).getText().toString().endsWith(Config.YOUTUBE_VIDEO_CODE));

        // Clicking the player view must log playVideo with from set to APP.
        video.getView().performClick();
        assertEquals("APP", waitForEvent("playVideo").getString("from"));
    }

    @Test
    public void showStickersOpensThePickerForDisplayOnly() throws Exception {
        HomeScreen home = launch();
        // Drains the first-run help intent, so the next intent read is the picker's.
        shadowOf(home).getNextStartedActivity();
        home.findViewById(R.id.ButtonShowSticker).performClick();

        TabbedFullStickerView stickers = start(shadowOf(home).getNextStartedActivity());
        assertFalse(stickers.isFinishing());
        // In display-only mode the share and settings buttons are gone.
        assertEquals(View.GONE, stickers.findViewById(R.id.ImageButtonShare).getVisibility());
        assertEquals(View.GONE, stickers.findViewById(R.id.ImageButonSettings).getVisibility());
    }

    private void tap(View view) {
        view.performClick();
        // Runs the main looper for 300 ms, so that work posted by the click finishes before
        // anything is asserted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * Opens the menu, taps the control and returns the activity it started.
     */
    private Intent fromMenu(HomeScreen home, int id) {
        // Clears any pending start first, so the returned intent comes from this tap.
        shadowOf(home).getNextStartedActivity();
        tap(home.findViewById(R.id.textViewMenuButton));
        tap(home.findViewById(id));
        return shadowOf(home).getNextStartedActivity();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Polls through waitUntil until the button shows the expected label.
     */
    private static void waitForLabel(final Button button, final String label) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return label.equals(button.getText().toString());
            }
        });
    }
}

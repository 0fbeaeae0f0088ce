/*
 * Defines string constants for analytics event names and their labels. No code here records or
 * sends them; they only fix the spelling that callers share.
 */
package com.welvario.android.PaperTownsEmoji.Utilities;

public class AnalyticsEvent {
    public static final String OPEN_APP = "openApp";
    public static final String ABOUT_PAGE_OPEN = "aboutOpen";
    public static final String SETTINGS_OPEN = "settingsOpen";
    public static final String HELP_OPEN = "viewInstructions";
    public static final String FEEDBACK = "feedback";
    public static final String VIEW_TAB = "viewTab";
    /**
     * The asset-type values below are the same strings as the tab-type values. A check on the
     * value alone cannot tell an asset label from a tab label.
     */
    public static final String ASSET_TYPE_GIF = "gif";
    public static final String ASSET_TYPE_EMOJI = "emoji";
    public static final String ASSET_TYPE_STICKER = "sticker";
    public static final String TAB_TYPE_GIF = "gif";
    public static final String TAB_TYPE_EMOJI = "emoji";
    public static final String TAB_TYPE_STICKER = "sticker";
    /**
     * Source labels that tell whether an action came from the keyboard or from the app.
     */
    public static final String FROM_KB = "KB";
    public static final String FROM_APP = "APP";
    public static final String CLICK_ASSET = "clickAsset";
    public static final String PLAY_VIDEO_APP = "playVideo";
    /**
     * A video played from the keyboard gets its own event name and is not tagged with FROM_KB.
     */
    public static final String PLAY_VIDEO_KB = "playVideoKB";
    public static final String DOWNLOAD_CONTENT = "downloadContent";
    public static final String SHARE_CLICKED = "shareClicked";
    public static final String RATING_DONE = "ratingDone";
    public static final String RATING_CANCEL = "ratingCancel";
    public static final String CHAT_ICON_VIEWED = "chatIconViewed";
    public static final String CHAT_ICON_CLICKED = "chatIconClicked";
}

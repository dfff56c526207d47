/*
 * Defines the event names that are passed as the event argument to
 * AnalyticsManager.tagAmazonEvent, each a string constant whose text matches its field name, with
 * blank lines grouping related events. The text, not the field name, is what gets sent, so
 * changing a value changes the recorded event name even where the Java identifier stays the same.
 */
package com.dramerio.quizoptions.analytics;

public class AnalyticsEvent {

    public static final String WrongAnswer = "WrongAnswer";
    public static final String Hint = "Hint";
    public static final String WatchRewardedVideo = "WatchRewardedVideo";
    public static final String CancelRewardedVideo = "CancelRewardedVideo";

    public static final String DownloadWallpaper = "DownloadWallpaper";
    public static final String ApplyWallpaper = "ApplyWallpaper";

    public static final String LevelEntered = "LevelEntered";
    public static final String LevelFinished = "LevelFinished";
    public static final String RetryLevel = "RetryLevel";
    public static final String NextLevel = "NextLevel";
    public static final String LevelFailed = "LevelFailed";

    public static final String ViewStoreItem = "ViewStoreItem";

    public static final String ViewPromotedTheme = "ViewPromotedTheme";
    public static final String DownloadPromotedTheme = "DownloadPromotedTheme";

    /**
     * Event names are case-sensitive strings, so "Open" and "open" would count as different
     * events.
     */
    public static final String Open = "Open";
    public static final String FreeWallpapers = "FreeWallpapers";
    public static final String Rate = "Rate";


}

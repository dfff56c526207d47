/*
 * Four parameterless user actions that the implementing host handles when they are reported.
 */
package com.dramerio.quizoptions.fragments.selectWallpaper;

public interface ISelectWallpaperFragmentCallback {

    void onSelectTopicAction();

    void onResumePlayingAction();

    void onMoreWallpapersAction();

    void onRateUsAction();
}

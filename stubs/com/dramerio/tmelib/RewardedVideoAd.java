/*
 * Stand-in for the rewarded video ads that TmeLib shows through its ad service (the app configures
 * it with an AdMob test device). It shows no ad: it reports the video as watched to the end.
 */
package com.dramerio.tmelib;

import android.app.Activity;

public class RewardedVideoAd {

    public interface Listener {
        /**
         * The video was watched to the end and its reward is due.
         */
        void onRewarded();
    }

    public static void show(Activity activity, Listener listener) {
        listener.onRewarded();
    }
}

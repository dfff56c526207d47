/*
 * Shows a non-cancelable CircularProgressBar dialog fragment only after a 500 ms delay, and once
 * it appears keeps it up for at least 500 ms, so brief work causes no flicker. show() posts
 * mDelayedShow on the Handler. dismiss() removes a pending show, then either hides at once or
 * posts mDelayedHide for the time still owed. The mPosted flags stop duplicate posts, mStartTime
 * records when the show ran, and fragmentVisible gates the runnables' fragment calls.
 */
package com.dramerio.quizoptions.utils.view;

import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.dramerio.quizoptions.utils.LoggingUtil;

public class AppProgressBar {
    private static final String TAG = AppProgressBar.class.getSimpleName();

    private static final int MIN_SHOW_TIME = 500; // ms
    private static final int MIN_DELAY = 500; // ms

    private CircularProgressBar loading;
    /**
     * True from the moment show() posts the delayed show, before anything is on screen, until a
     * hide path or setAppProcessing clears it.
     */
    private boolean isAppProcessing;
    private AppCompatActivity activity;
    private boolean fragmentVisible;
    private Handler handler;
    /**
     * -1 means the delayed show has not run in this cycle; otherwise it holds the wall-clock time
     * at which it ran.
     */
    private long mStartTime = -1;
    private boolean mPostedHide = false;
    private boolean mPostedShow = false;
    private boolean mDismissed = false;

    public AppProgressBar(AppCompatActivity activity, boolean fragmentVisible) {
        this.activity = activity;
        this.fragmentVisible = fragmentVisible;
        initDialog();
    }

    private void initDialog() {
        loading = new CircularProgressBar();
        loading.setCancelable(false);
        // Bound to the Looper of the constructing thread, so both runnables run there and touch
        // these fields on that thread.
        handler = new Handler();
    }

    public void show() {
        mStartTime = -1;
        mDismissed = false;
        mPostedHide = false;
        // Repeated show() calls while one is pending queue a single runnable, so the 500 ms counts
        // from the first call.
        if (!mPostedShow) {
            isAppProcessing = true;
            handler.postDelayed(mDelayedShow, MIN_DELAY);
            mPostedShow = true;
        }
    }

    public void dismiss() {
        mDismissed = true;
        mPostedShow = false;
        // A show still waiting out its delay is dropped, so that a later show() waits afresh.
        handler.removeCallbacks(mDelayedShow);
        // Example: the show ran at 1000 ms and dismiss comes at 1200 ms, so diff is 200 and the
        // hide is posted 300 ms later.
        long diff = System.currentTimeMillis() - mStartTime;
        if (diff >= MIN_SHOW_TIME || mStartTime == -1) {
            // The progress dialog has been shown long enough
            // or was not shown.  Hide it immediately.
            isAppProcessing = false;
            if (activity == null || activity.isFinishing() || loading == null || !loading.isAdded()) {
                return;
            }
            try {
                // dismiss() commits a fragment transaction, which throws IllegalStateException
                // once the activity state has been saved; the exception is logged instead of
                // crashing.
                loading.dismiss();
            } catch (IllegalStateException e) {
                LoggingUtil.e(TAG, ".dismiss() " + e.getMessage());
            }
        } else {
            // The dialog is shown but not long enough yet,
            // so hide it once the minimum show time has passed.
            if (!mPostedHide) {
                handler.postDelayed(mDelayedHide, MIN_SHOW_TIME - diff);
                mPostedHide = true;
            }
        }
    }

    private final Runnable mDelayedHide = new Runnable() {
        @Override
        public void run() {
            mPostedHide = false;
            mStartTime = -1;
            // Cleared before the checks, so that it also ends while the fragment is not visible.
            isAppProcessing = false;
            if (activity == null || activity.isFinishing() || !fragmentVisible) {
                return;
            }
            try {
                loading.dismiss();
            } catch (IllegalStateException e) {
                LoggingUtil.e(TAG, "mDelayedHide" + e.getMessage());
            }
        }
    };
    private final Runnable mDelayedShow = new Runnable() {
        @Override
        public void run() {
            mPostedShow = false;
            if (!mDismissed) {
                // Set before the visibility check, so a dismiss within 500 ms still waits out the
                // minimum time even when nothing was shown.
                mStartTime = System.currentTimeMillis();
                if (activity == null || activity.isFinishing() || !fragmentVisible) {
                    return;
                }
                try {
                    loading.show(activity.getSupportFragmentManager(), CircularProgressBar.TAG);
                } catch (IllegalStateException e) {
                    LoggingUtil.e(TAG, "mDelayedShow" + e.getMessage());
                }
            }
        }
    };

    public boolean isAppProcessing() {
        return isAppProcessing;
    }

    public void setAppProcessing(boolean appProcessing) {
        isAppProcessing = appProcessing;
    }

    public void setFragmentVisible(boolean fragmentVisible) {
        this.fragmentVisible = fragmentVisible;
    }
}

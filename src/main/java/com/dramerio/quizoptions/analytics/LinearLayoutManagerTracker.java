/*
 * Polls a LinearLayoutManager every 300 ms and reports, once each, the adapter positions that
 * become visible through onNewAdapterItemIsVisible. Positions already reported are kept in
 * mViewedItems; stopTimer saves them to the activity's SharedPreferences under keys suffixed with
 * getUniqueHash. startTimer restores them only if they were saved less than 300 seconds earlier,
 * so a recreated screen does not report them again. Subclasses supply the hash and the callback,
 * and owners call onResume and onPause to start and stop polling.
 */
package com.dramerio.quizoptions.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dramerio.tmelib.internal.kinesis.KinesisFactory;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Extend this class in order to track the items of a list that are visible on the screen.
 */
public abstract class LinearLayoutManagerTracker {

    public static final String _TAG = "GridLayoutFragment";
    /**
     * Both preference keys get getUniqueHash appended, so each tracked list keeps its own saved
     * entries.
     */
    private static final String ITEMSLIST = "viewedItem";
    private static final String ITEMSTIME = "viewedTime";
    private SharedPreferences mSharedPref;
    private TimerTask mTimerTask;
    private Timer mTimer;
    /**
     * A Handler created with no arguments is bound to the looper of the thread that builds the
     * tracker, and every tick runs on that thread.
     */
    private Handler mTimerHandler = new Handler();
    /**
     * Adapter positions stored as decimal strings, e.g. "7", so Gson can save and restore them as
     * a plain string list.
     */
    private ArrayList<String> mViewedItems = new ArrayList<String>();
    protected LinearLayoutManager mLinearLayoutManager;
    /**
     * The range seen on the previous tick; it starts at 0..0, so the first tick never reports
     * anything.
     */
    private int firstVisibleItem = 0;
    private int lastVisibleItem = 0;

    private Activity mActivity;

    /**
     * Polling starts straight away, so getUniqueHash is already called from inside this
     * constructor.
     */
    public LinearLayoutManagerTracker(Activity activity, LinearLayoutManager linearLayoutManager) {
        mActivity = activity;
        mLinearLayoutManager = linearLayoutManager;
        startTimer();
    }

    /**
     * Should get called in onResume()
     */
    public void onResume() {
         startTimer();
    }

    public void onPause() {
         stopTimer();
    }

    /**
     * A no-op apart from the log when no timer is running, e.g. onPause without a successful
     * start.
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;

            // Nothing is written when the list is empty, so a previously saved list is left in
            // place.
            if (mViewedItems.size() > 0) {
                // store viewed items
                SharedPreferences.Editor editor = mSharedPref.edit();
                Gson gson = new Gson();
                editor.putString(ITEMSLIST + getUniqueHash(), gson.toJson(mViewedItems));
                // Stored in seconds to match the freshness check in startTimer.
                editor.putLong(ITEMSTIME + getUniqueHash(), System.currentTimeMillis() / 1000);
                editor.commit();
                // A fresh list is started so the next startTimer fills it again from the saved
                // copy.
                mViewedItems = new ArrayList<String>();
            }
            // Runs on every stop that had a running timer, the counterpart of the
            // disableAutoSubmit call made at start.
            KinesisFactory.submitEvents();

        }
        Log.d(_TAG, "stop Timer " + getUniqueHash());
    }

    /**
     * Starts the timer which monitors the items visible on the screen
     */
    private void startTimer() {
        if (mActivity != null) {
            // mTimer doubles as the running flag, so the constructor and a following onResume
            // create only one Timer.
            if (mTimer == null) {
                mSharedPref = mActivity.getPreferences(Context.MODE_PRIVATE);
                try {
                    // If the Kinesis instance cannot be reached, tracking stays off and mTimer
                    // stays null, so the next onResume tries again.
                    KinesisFactory.getInstance().disableAutoSubmit();
                } catch (Exception e) {
                    Log.d(_TAG, e.getMessage());
                    return;
                }
                String storedViewedItems = mSharedPref.getString(ITEMSLIST + getUniqueHash(), null);
                Long time = mSharedPref.getLong(ITEMSTIME + getUniqueHash(), 0);
                Long now = System.currentTimeMillis() / 1000;
                // Both times are in seconds, so saved data counts only if it is under 300 s (five
                // minutes) old; with no saved time the default 0 always fails the check.
                if (storedViewedItems != null && (now - time) < 300) {
                    // values are stored fresh enough
                    Gson gson = new Gson();
                    Type type = new TypeToken<ArrayList<String>>() {
                    }.getType();
                    mViewedItems = gson.fromJson(storedViewedItems, type);
                } else {
                    Log.d(_TAG, "No stored elements for " + getUniqueHash());
                    mViewedItems = new ArrayList<String>();
                }

                Log.d(_TAG, "started Timer " + getUniqueHash());
                mTimer = new Timer();
                mTimerTask = new TimerTask() {
                    public void run() {
                        // The TimerTask runs on the Timer's background thread; posting to the
                        // Handler moves the layout reads and list changes onto the Handler's
                        // thread.
                        mTimerHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A tick posted before stopTimer ran is dropped.
                                if (mTimer != null && mLinearLayoutManager != null) {
                                    int firstVisible = mLinearLayoutManager.findFirstVisibleItemPosition();
                                    int lastVisible = mLinearLayoutManager.findLastVisibleItemPosition();
                                    int firstViewIdx = 0;
                                    int lastViewIdx = 0;

                                    // Only positions visible on two consecutive ticks are
                                    // reported. With a previous range 3..8 and a new range 5..10,
                                    // first=5 lies inside, giving 5..8; with a new range 1..5,
                                    // only last=5 lies inside, giving 3..5; with no overlap both
                                    // indexes stay 0.
                                    if (firstVisible >= firstVisibleItem && firstVisible <= lastVisibleItem) {
                                        firstViewIdx = firstVisible;
                                        lastViewIdx = lastVisibleItem;
                                    } else if (lastVisible >= firstVisibleItem && lastVisible <= lastVisibleItem) {
                                        firstViewIdx = firstVisibleItem;
                                        lastViewIdx = lastVisible;
                                    }

                                    // Filters out the no-overlap case and negative positions, e.g.
                                    // -1..-1 when the list has no visible items; an overlap that
                                    // ends at position 0 is also skipped.
                                    if (firstViewIdx >= 0 && lastViewIdx > 0) {
                                        for (int i = firstViewIdx; i <= lastViewIdx; i++) {
                                            if (!mViewedItems.contains("" + i)) {
                                                mViewedItems.add("" + i);
                                                onNewAdapterItemIsVisible(i);

                                            }
                                        }
                                    }
                                    // Updated after the comparison so the next tick measures
                                    // against this one.
                                    firstVisibleItem = firstVisible;
                                    lastVisibleItem = lastVisible;
                                }
                            }
                        });
                    }
                };
                // First tick after 50 ms, then one every 300 ms.
                mTimer.schedule(mTimerTask, 50, 300);
            }
        }
    }

    /**
     * returns some unique hash for the current list / fragment to keep item tracking stable even if
     * the fragment is recreated
     */
    protected abstract String getUniqueHash();

    /**
     * Clears only the in-memory list; the copy in SharedPreferences stays, and a later start can
     * restore it if it is still fresh.
     */
    public void clearCache() {
        mViewedItems.clear();
    }

    /**
     * gets called when a new element becomes visible
     */
    protected abstract void onNewAdapterItemIsVisible(int adapterItemIndex);

}

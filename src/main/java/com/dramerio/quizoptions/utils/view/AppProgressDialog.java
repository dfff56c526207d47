/*
 * Wraps a platform ProgressDialog spinner in the same timing scheme as AppProgressBar: show()
 * waits 500 ms before the dialog appears, and dismiss() hides it at once or after the rest of a
 * 500 ms minimum. The with* methods set the title, message and dismiss listener and return this
 * for chaining. It has no busy flag or visibility gate, and it calls the dialog directly with no
 * exception handling.
 */
package com.dramerio.quizoptions.utils.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;

import com.dramerio.quizoptions.R;

public class AppProgressDialog {
    private static final int MIN_SHOW_TIME = 500; // ms
    private static final int MIN_DELAY = 500; // ms

    private ProgressDialog loading;
    private Activity activity;
    private Handler handler;
    private long mStartTime = -1;
    private boolean mPostedHide = false;
    private boolean mPostedShow = false;
    private boolean mDismissed = false;


    public AppProgressDialog(Activity activity) {
        this.activity = activity;
        initDialog(activity);
    }

    private void initDialog(Context context) {
        // Lollipop and later get AppProgressDialogStyle, and older releases get the Holo variant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            loading = new ProgressDialog(context, R.style.AppProgressDialogStyle);
        } else {
            loading = new ProgressDialog(context, R.style.AppProgressDialogStyleHolo);
        }
        loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loading.setIndeterminate(true);
        loading.setCancelable(false);
        handler = new Handler();
    }

    public AppProgressDialog withTitle(String title) {
        // A null or empty title keeps any earlier title rather than clearing it. Example chain:
        // new AppProgressDialog(a).withTitle(t).withMessage(m).show().
        if (title != null && !title.isEmpty()) {
            loading.setTitle(title);
        }
        return this;
    }

    public AppProgressDialog withMessage(String message) {
        if (message != null && !message.isEmpty()) {
            loading.setMessage(message);
        }
        return this;
    }

    public AppProgressDialog withDismissListener(DialogInterface.OnDismissListener dismissListener) {
        // A null listener leaves any earlier listener in place.
        if (dismissListener != null) {
            loading.setOnDismissListener(dismissListener);
        }
        return this;
    }

    public void show() {
        // Starts a new cycle, so a dismiss that comes before the delayed show runs sees -1 and
        // takes the immediate path.
        mStartTime = -1;
        mDismissed = false;
        mPostedHide = false;
        // Only one delayed show is queued at a time, and the delay counts from the first call.
        if (!mPostedShow) {
            handler.postDelayed(mDelayedShow, MIN_DELAY);
            mPostedShow = true;
        }
    }

    public void dismiss() {
        mDismissed = true;
        mPostedShow = false;
        // A show still waiting out its delay is dropped, so that a later show() waits afresh.
        handler.removeCallbacks(mDelayedShow);
        // Example: the show ran at 1000 ms and dismiss comes at 1450 ms, so diff is 450 and the
        // hide is posted 50 ms later.
        long diff = System.currentTimeMillis() - mStartTime;
        if (diff >= MIN_SHOW_TIME || mStartTime == -1) {
            // The progress dialog has been shown long enough
            // or was not shown.  Hide it immediately.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            loading.dismiss();
        } else {
            // The dialog is shown but not long enough yet,
            // so hide it once the minimum show time has passed.
            if (!mPostedHide) {
                // mPostedHide keeps repeated dismiss calls from queueing more hides.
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
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Both paths call dismiss(), so the window goes and a dismiss listener set through
            // withDismissListener fires either way.
            loading.dismiss();
        }
    };
    private final Runnable mDelayedShow = new Runnable() {
        @Override
        public void run() {
            mPostedShow = false;
            if (!mDismissed) {
                // Recorded before the finishing check, so even a skipped show makes a quick
                // dismiss wait out the minimum.
                mStartTime = System.currentTimeMillis();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                loading.show();
            }
        }
    };
}

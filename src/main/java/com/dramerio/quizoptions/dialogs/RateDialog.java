/*
 * A title-less dialog offering to rate the app now or later. Rating goes through the static
 * rateApp, which marks the app as rated in shared preferences, tags an analytics event and opens
 * the store page for this package. Both buttons end in dismiss, and every dismissal, including
 * back presses and outside taps, reaches onDismiss, which tells the callback if one was set.
 */
package com.dramerio.quizoptions.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dramerio.quizoptions.R;
import com.dramerio.quizoptions.analytics.AnalyticsEvent;
import com.dramerio.quizoptions.analytics.AnalyticsManager;
import com.dramerio.quizoptions.sharedPref.SharePrefManager;

/**
 * Asks the player to rate the app. Either way, the callback hears when the dialog has closed.
 */
public class RateDialog extends DialogFragment {
    public static final String TAG = RateDialog.class.getSimpleName();

    private IRateDialogCallback callback;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.rate_dialog, container, false);
        rootView.findViewById(R.id.rate_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateApp(getActivity());
                // Called after rateApp, so the callback hears of the closing only once the store
                // page has been requested.
                dismiss();
            }
        });
        rootView.findViewById(R.id.rate_later_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The callback is optional; without one, the dismissal passes silently.
        if (callback != null) {
            callback.onRateDialogDismissed();
        }
    }

    public void setCallback(IRateDialogCallback callback) {
        this.callback = callback;
    }

    /**
     * Opens the app's own page on the store and remembers that the app was rated.
     */
    public static void rateApp(Activity activity) {
        // Being static, this is also called directly by the activity's rate-us action, with no
        // dialog shown.
        SharePrefManager.getInstance(activity).setAppWasRated(true);
        AnalyticsManager.tagAmazonEvent(AnalyticsEvent.Rate);
        // Runs after setAppWasRated and the analytics tag, so if no app can handle the market
        // scheme and startActivity throws, both have already happened.
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName())));
    }
}

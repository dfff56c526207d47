/*
 * A title-less dialog with two buttons: one starts a rewarded video, the other closes the dialog.
 * Watching tags an analytics event, tells the callback a video was requested, then shows the ad
 * through RewardedVideoAd. The ad's listener sets the rewarded flag and notifies the callback.
 * However the dialog goes away, a cancel event is tagged unless a reward arrived first, and the
 * callback is told of the dismissal.
 */
package com.dramerio.quizoptions.dialogs;

import android.content.DialogInterface;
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
import com.dramerio.tmelib.RewardedVideoAd;

/**
 * Offers a rewarded video for more hints once none are left. The callback hears when the video is
 * asked for, when it has been watched, and when the dialog goes away.
 */
public class GetMoreHintsDialogFragment extends DialogFragment {
    public static final String TAG = GetMoreHintsDialogFragment.class.getSimpleName();

    private IHintsDialogCallback callback;
    /**
     * Set only by the ad listener and never reset, so once a reward has arrived no later dismissal
     * of this instance counts as a cancellation.
     */
    private boolean rewarded;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.get_more_hints_dialog, container, false);
        rootView.findViewById(R.id.watch_video_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                watchVideo();
            }
        });
        rootView.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return rootView;
    }

    private void watchVideo() {
        AnalyticsManager.tagAmazonEvent(AnalyticsEvent.WatchRewardedVideo);
        // The callback is optional, and each of the three notifications checks it for null first.
        if (callback != null) {
            callback.onVideoRequested();
        }
        // The dialog stays open while the ad shows. It is closed only by the close button or the
        // usual dialog dismissals.
        RewardedVideoAd.show(getActivity(), new RewardedVideoAd.Listener() {
            @Override
            public void onRewarded() {
                rewarded = true;
                if (callback != null) {
                    callback.onRewarded();
                }
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // If the reward arrives only after the dialog was dismissed, the cancel event has already
        // been tagged by then.
        if (!rewarded) {
            AnalyticsManager.tagAmazonEvent(AnalyticsEvent.CancelRewardedVideo);
        }
        if (callback != null) {
            callback.onDialogDismissed();
        }
    }

    public void setCallback(IHintsDialogCallback callback) {
        this.callback = callback;
    }
}

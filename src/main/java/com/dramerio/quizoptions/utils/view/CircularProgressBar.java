/*
 * A full-screen dialog fragment shows the loading layout on a transparent window and cannot be
 * cancelled. AppProgressBar shows it under CircularProgressBar.TAG.
 */
package com.dramerio.quizoptions.utils.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.dramerio.quizoptions.R;

public class CircularProgressBar extends DialogFragment {
    public static final String TAG = CircularProgressBar.class.getSimpleName();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.loading, null, false);
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps back presses from cancelling the fragment's dialog.
        setCancelable(false);
        dialog.setContentView(rootView);
        if (dialog.getWindow() != null) {
            // The transparent background and the MATCH_PARENT size let the loading layout cover
            // the whole screen without the default window background.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        return dialog;
    }
}

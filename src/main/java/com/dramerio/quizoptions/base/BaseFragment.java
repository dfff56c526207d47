package com.dramerio.quizoptions.base;

import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.dramerio.quizoptions.R;
import com.dramerio.quizoptions.analytics.LinearLayoutManagerTracker;
import com.dramerio.quizoptions.utils.view.AppProgressBar;

/**
 * Base of the app's screens: the loading indicator, the list tracker's pause and resume, and control
 * of the host activity's toolbar (its support action bar, with the id toolbar).
 */
public class BaseFragment extends Fragment {

    /**
     * Created on the first showLoadingDialog and then kept for the fragment's life.
     */
    private AppProgressBar progressBar;
    /**
     * True only between onResume and onPause.
     */
    private boolean fragmentVisible;
    /**
     * A screen's list tracker, if it has one: stopped while the screen is paused.
     */
    protected LinearLayoutManagerTracker tracker;

    @Override
    public void onResume() {
        super.onResume();
        // onPause undoes these steps in reverse order.
        setFragmentVisible(true);
        if (tracker != null) {
            tracker.onResume();
        }
    }

    @Override
    public void onPause() {
        if (tracker != null) {
            tracker.onPause();
        }
        setFragmentVisible(false);
        super.onPause();
    }

    /**
     * The tracker watched this view's list, so it goes with the view.
     */
    @Override
    public void onDestroyView() {
        tracker = null;
        super.onDestroyView();
    }

    public boolean isFragmentVisible() {
        return fragmentVisible;
    }

    /**
     * Keeps an existing progress bar in step with whether the screen is in front.
     */
    private void setFragmentVisible(boolean visible) {
        fragmentVisible = visible;
        if (progressBar != null) {
            progressBar.setFragmentVisible(visible);
        }
    }

    public void showLoadingDialog() {
        // Outside an AppCompatActivity, or before attach, no bar is made and the call does
        // nothing. A new bar starts with the current visibility.
        if (progressBar == null && getActivity() instanceof AppCompatActivity) {
            progressBar = new AppProgressBar((AppCompatActivity) getActivity(), isFragmentVisible());
        }
        if (progressBar != null) {
            progressBar.show();
        }
    }

    public void dismissLoadingDialog() {
        // Does nothing if loading was never shown.
        if (progressBar != null) {
            progressBar.dismiss();
        }
    }

    public void hideToolbar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    /**
     * Also shows the toolbar, which the main screen hides.
     */
    public void setToolbarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
            actionBar.setTitle(title);
        }
    }

    public void setToolbarBackground(int colour) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(colour));
        }
    }

    public void setToolbarBackArrow() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Colours the toolbar's title and back arrow.
     */
    public void setToolbarElementsColor(int colour) {
        // Title colour and navigation icon are Toolbar calls, so the view is looked up by id
        // rather than through the action bar.
        Toolbar toolbar = getActivity() != null ? getActivity().findViewById(R.id.toolbar) : null;
        if (toolbar != null) {
            toolbar.setTitleTextColor(colour);
            Drawable navigationIcon = toolbar.getNavigationIcon();
            if (navigationIcon != null) {
                // mutate() keeps the tint on this icon instead of on other drawables sharing its
                // state. Only the icon present now is tinted, so setToolbarBackArrow must come
                // first.
                navigationIcon.mutate().setColorFilter(colour, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * Every toolbar method quietly does nothing when this is null.
     */
    private ActionBar getSupportActionBar() {
        return getActivity() instanceof AppCompatActivity ? ((AppCompatActivity) getActivity()).getSupportActionBar() : null;
    }
}

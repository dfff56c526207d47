/*
 * Wraps one private SharedPreferences file, QuizOptions, behind a lazily created singleton that
 * reads and writes the first-run flag, the app-rated flag and the hint count. Each setter opens a
 * new editor and applies it, so the in-memory value changes at once and the disk write happens in
 * the background. When a key is absent, the getters return defaults: first run true, rated false,
 * hints AppConstants.INITIAL_NO_OF_HINTS.
 */
package com.dramerio.quizoptions.sharedPref;

import android.content.Context;
import android.content.SharedPreferences;

import com.dramerio.quizoptions.utils.AppConstants;

/**
 * Manager class for app settings management
 *
 */
public class SharePrefManager {

    private static SharePrefManager instance = null;
    private SharedPreferences settingsPref;
    private SharedPreferences.Editor settingEdit;

    private SharePrefManager(Context context) {
        settingsPref = context.getSharedPreferences(ManagerConstants.PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static SharePrefManager getInstance(Context context) {
        // Only the first caller's context opens the file; contexts passed on later calls are
        // ignored.
        if (instance == null)
            instance = new SharePrefManager(context);
        return instance;
    }

    /**
     * Reset all user data and app settings
     */
    public void clearSharePref() {
        // After clearing, every getter returns its default again, so the app reads as being on its
        // first run, with 10 hints and not rated.
        settingsPref.edit().clear().apply();
    }

    public void setIsAppOnFirstRun(boolean isAppOnFirstRun) {
        settingEdit = settingsPref.edit();
        settingEdit.putBoolean(ManagerConstants.APP_FIRST_RUN,
                isAppOnFirstRun);
        settingEdit.apply();
    }

    public boolean isAppOnFirstRun() {
        return settingsPref.getBoolean(ManagerConstants.APP_FIRST_RUN, true);
    }

    public void setAvailableHints(int availableHints) {
        settingEdit = settingsPref.edit();
        settingEdit.putInt(ManagerConstants.AVAILABLE_HINTS,
                availableHints);
        settingEdit.apply();
    }

    public int getAvailableHints() {
        return settingsPref.getInt(ManagerConstants.AVAILABLE_HINTS, AppConstants.INITIAL_NO_OF_HINTS);
    }

    public void setAppWasRated(boolean appWasRated) {
        settingEdit = settingsPref.edit();
        settingEdit.putBoolean(ManagerConstants.APP_WAS_RATED,
                appWasRated);
        settingEdit.apply();
    }

    public boolean getAppWasRated() {
        return settingsPref.getBoolean(ManagerConstants.APP_WAS_RATED, false);
    }


}

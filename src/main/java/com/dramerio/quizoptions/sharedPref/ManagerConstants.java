/*
 * Names the private preferences file and the keys under which SharePrefManager stores the
 * first-run flag, the rated flag and the hint count.
 */
package com.dramerio.quizoptions.sharedPref;

/**
 * Shared preferences file name and keys
 */
public class ManagerConstants {
    public static final String PREFS_NAME = "QuizOptions";
    public static final String APP_FIRST_RUN = "APP_FIRST_RUN";

    public static final String APP_WAS_RATED = "APP_WAS_RATED";

    public static final String AVAILABLE_HINTS = "AVAILABLE_HINTS";

}

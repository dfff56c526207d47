/*
 * Application subclass that installs MultiDex before startup, then in onCreate enables vector
 * resources, installs LeakCanary and sets up the quiz SDK, Kinesis analytics, TmeLib and
 * Crashlytics in that order. In the LeakCanary analyzer process onCreate returns before
 * LeakCanary.install, so none of these services exist there. The public static fabricInitialized
 * flag turns true only once Crashlytics has been registered with Fabric, which other code can
 * check before using it.
 */
package com.dramerio.quizoptions.application;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.v7.app.AppCompatDelegate;

import com.amazonaws.regions.Regions;
import com.crashlytics.android.Crashlytics;
import com.squareup.leakcanary.LeakCanary;
import com.dramerio.quizoptions.R;
import com.dramerio.quizoptions.settings.TmeLibSettings;
import com.dramerio.quizoptions.utils.LoggingUtil;
import com.dramerio.tmelib.TmeLib;
import com.dramerio.tmelib.internal.kinesis.KinesisFactory;

import io.fabric.sdk.android.Fabric;

import quiz.dramerio.com.quizoptionssdk.QuizOptionsSDK;

public class QuizOptionsApplication extends Application {

    private static final String TAG = QuizOptionsApplication.class.getSimpleName();

    public static boolean fabricInitialized = false;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, ahead of onCreate, so classes from secondary dex files can be
        // loaded before any setup code touches them.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        if ( LeakCanary.isInAnalyzerProcess( this ) ) //Check if the current process is the Analyzer process
            return;

        LeakCanary.install( this ); // Init Leak Canary
        initSDK();
        // Kinesis is set up before TmeLib and the rest, so analytics calls made during their setup
        // already find a configured KinesisFactory.
        initKinesisFactory();
        initTmeLib();
        initStetho();
        initCrashlytics();

    }

    private void initSDK() {
        LoggingUtil.d( TAG, ".initSDK() SDK initializing.." );
        QuizOptionsSDK.getInstance().init(this);
    }

    private void initKinesisFactory() {
        // The Cognito identity comes from a string resource, while the region is fixed to
        // US_EAST_1.
        KinesisFactory.setup(this.getApplicationContext(), getString( R.string.aws_cognito_id ), Regions.US_EAST_1 );
    }

    private void initTmeLib() {
        TmeLib.initialize(this, new TmeLib.ConfigBuilder()
                .setExportId(17089)
                .setThemeId(22669)
                .setStore("googleplay")
                .setPlatform("timmy")
                .setProjectIdentifier("quizz")
                .addAdMobTestDevice("220AE3A77688FD9A5D158EE6BA8385A2")
                .setBuildVersion(8)
                .setCustomSettingsClass(TmeLibSettings.class)
                .build()
                );
    }

    private void initStetho() {
    }

    private void initCrashlytics() {

        Fabric.with(this, new Crashlytics());
        // Set only after Fabric.with returns, so an exception there leaves the flag false.
        fabricInitialized = true;

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

    }

}

/*
 * Hosts every screen in one fragment container and routes the screens' and dialogs' callbacks. The
 * main screen is the base, and level selection, topics, wallpapers and questions are pushed on the
 * back stack, each under its own tag. On a first start the bundled quiz data is saved through
 * QuizOptionsSDK before the main screen shows; later starts show it at once. Store links open
 * market pages, with analytics tagged for promotions. The toolbar's up arrow pops one screen.
 */
package com.dramerio.quizoptions.screens;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.dramerio.quizoptions.R;
import com.dramerio.quizoptions.analytics.AnalyticsAttribute;
import com.dramerio.quizoptions.analytics.AnalyticsEvent;
import com.dramerio.quizoptions.analytics.AnalyticsManager;
import com.dramerio.quizoptions.analytics.AttributeBuilder;
import com.dramerio.quizoptions.dialogs.IQuestionDialogFragmentCallback;
import com.dramerio.quizoptions.dialogs.RateDialog;
import com.dramerio.quizoptions.fragments.general.GeneralFragment;
import com.dramerio.quizoptions.fragments.general.IGeneralFragmentCallback;
import com.dramerio.quizoptions.fragments.question.QuestionFragment;
import com.dramerio.quizoptions.fragments.selectLevel.ISelectLevelFragmentCallback;
import com.dramerio.quizoptions.fragments.selectLevel.SelectLevelFragment;
import com.dramerio.quizoptions.fragments.selectTopic.ISelectTopicFragmentCallback;
import com.dramerio.quizoptions.fragments.selectTopic.SelectTopicFragment;
import com.dramerio.quizoptions.fragments.selectWallpaper.ISelectWallpaperFragmentCallback;
import com.dramerio.quizoptions.fragments.selectWallpaper.SelectWallpaperFragment;
import com.dramerio.quizoptions.settings.TmeLibSettings;
import com.dramerio.quizoptions.sharedPref.SharePrefManager;
import com.dramerio.quizoptions.utils.AppConstants;
import com.dramerio.quizoptions.utils.LoggingUtil;
import com.dramerio.tmelib.TmeLib;

import java.util.List;

import quiz.dramerio.com.quizoptionssdk.QuizOptionsSDK;
import quiz.dramerio.com.quizoptionssdk.callback.IBaseListResponse;
import quiz.dramerio.com.quizoptionssdk.callback.IBaseResponse;
import quiz.dramerio.com.quizoptionssdk.model.BaseIdentity;
import quiz.dramerio.com.quizoptionssdk.model.CrossPromo;

/**
 * The launcher activity: a toolbar as action bar above the container of the app's screens, and the
 * host of every screen's and dialog's callbacks.
 */
public class GeneralScreenActv extends AppCompatActivity implements IGeneralFragmentCallback,
        ISelectLevelFragmentCallback, ISelectTopicFragmentCallback, ISelectWallpaperFragmentCallback,
        IQuestionDialogFragmentCallback {

    private static final String TAG = GeneralScreenActv.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_screen);
        setSupportActionBar(findViewById(R.id.toolbar));
        // On recreation the fragment manager restores the shown screens itself, so a screen is
        // added only on a fresh start; replacing here would discard the restored one.
        if (savedInstanceState == null) {
            if (SharePrefManager.getInstance(this).isAppOnFirstRun()) {
                storeBundledData();
            } else {
                showGeneralFragment();
            }
        }
    }

    /**
     * On the first run the data of TmeLib's settings is stored, then the main screen shows; a later
     * start keeps the stored progress.
     */
    private void storeBundledData() {
        // TmeLib's custom settings must be a TmeLibSettings, or this cast throws
        // ClassCastException.
        TmeLibSettings settings = (TmeLibSettings) TmeLib.getCustomSettings();
        QuizOptionsSDK.getInstance().saveModelHashMap(settings.getModelMap(), new IBaseListResponse() {
            @Override
            public <T extends BaseIdentity> void onSuccess(List<List<T>> result) {
                // The first-run flag is cleared only on success, so a failed save is tried again
                // on the next fresh start, while the main screen shows either way.
                SharePrefManager.getInstance(GeneralScreenActv.this).setIsAppOnFirstRun(false);
                showGeneralFragment();
            }

            @Override
            public void onFailure(Throwable throwable) {
                LoggingUtil.e(TAG, ".storeBundledData() failed with error: " + throwable.getMessage());
                showGeneralFragment();
            }
        });
    }

    private void showGeneralFragment() {
        // Replaces without a back-stack entry, so the main screen sits at the bottom and back from
        // it leaves the activity.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, new GeneralFragment(), GeneralFragment.TAG)
                .commit();
    }

    /**
     * Each pushed screen gets a back-stack entry named by its tag, so back or the up arrow returns
     * to the screen before it.
     */
    private void showFragment(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    private void openStorePage(String packageName) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // With an empty back stack nothing is popped, yet true is still returned, so up on the
        // main screen has no effect.
        getSupportFragmentManager().popBackStack();
        return true;
    }

    /**
     * The storage permission is asked for by the wallpaper screen through this activity, so the
     * answer is handed on to the screen shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Only the fragment now in the container is told. If it does not implement the callback,
        // the answer is dropped.
        if (fragment instanceof ActivityCompat.OnRequestPermissionsResultCallback) {
            ((ActivityCompat.OnRequestPermissionsResultCallback) fragment)
                    .onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onPromoAdClicked(final Long promoId, final int position) {
        // The promo is looked up by id to get its package name. On failure only a log line is
        // written and no page opens.
        QuizOptionsSDK.getInstance().getModelObjectByID(CrossPromo.class, promoId, new IBaseResponse() {
            @Override
            public <T extends BaseIdentity> void onSuccess(List<T> result) {
                // An empty result means no promo with that id exists, and then nothing is tagged
                // or opened. Otherwise the first match's package builds the store link.
                if (!result.isEmpty()) {
                    AnalyticsManager.tagAmazonEvent(AnalyticsEvent.ViewPromotedTheme, new AttributeBuilder()
                            .add(AnalyticsAttribute.Key.themeId, promoId)
                            .add(AnalyticsAttribute.Key.pos, position)
                            .add(AnalyticsAttribute.Key.Source, AnalyticsAttribute.Value.mainMenuScreen)
                            .build());
                    openStorePage(((CrossPromo) result.get(0)).getPackageName());
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                LoggingUtil.e(TAG, ".onPromoAdClicked() failed with error: " + throwable.getMessage());
            }
        });
    }

    @Override
    public void onPlayCardClicked() {
        showFragment(new SelectLevelFragment(), SelectLevelFragment.TAG);
    }

    @Override
    public void onWallpapersCardClicked() {
        showFragment(new SelectWallpaperFragment(), SelectWallpaperFragment.TAG);
    }

    @Override
    public void onItemClicked(Long componentId) {
        // The Long is unboxed to long here, so a null id throws NullPointerException.
        goToQuestionFragment(componentId);
    }

    @Override
    public void onCrossPromoClicked(String packagePath, Long crossPromoId, int position) {
        AnalyticsManager.tagAmazonEvent(AnalyticsEvent.DownloadPromotedTheme, new AttributeBuilder()
                .add(AnalyticsAttribute.Key.themeId, crossPromoId)
                .add(AnalyticsAttribute.Key.pos, position)
                .add(AnalyticsAttribute.Key.Source, AnalyticsAttribute.Value.crossPromoScreen)
                .build());
        // The package comes straight from the caller, so no lookup is needed as in
        // onPromoAdClicked.
        openStorePage(packagePath);
    }

    @Override
    public void onSelectTopicAction() {
        goToSelectTopicFragment();
    }

    @Override
    public void onResumePlayingAction() {
        // Resuming play reopens the level list, the same path as the main screen's play card.
        onPlayCardClicked();
    }

    @Override
    public void onMoreWallpapersAction() {
        onWallpapersCardClicked();
    }

    @Override
    public void onRateUsAction() {
        RateDialog.rateApp(this);
    }

    @Override
    public void goToQuestionFragment(long levelId) {
        QuestionFragment questionFragment = new QuestionFragment();
        Bundle arguments = new Bundle();
        // The level id travels in the fragment's arguments under LEVEL_ID_EXTRA, which the
        // fragment manager restores along with the fragment on recreation.
        arguments.putLong(AppConstants.LEVEL_ID_EXTRA, levelId);
        questionFragment.setArguments(arguments);
        showFragment(questionFragment, QuestionFragment.TAG);
        AnalyticsManager.tagAmazonEvent(AnalyticsEvent.LevelEntered, new AttributeBuilder()
                .add(AnalyticsAttribute.Key.levelNumber, levelId)
                .build());
    }

    @Override
    public void goToGeneralFragment() {
        // A null name with the inclusive flag pops every back-stack entry, leaving the main screen
        // that showGeneralFragment placed without an entry.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void goToSelectTopicFragment() {
        showFragment(new SelectTopicFragment(), SelectTopicFragment.TAG);
    }
}

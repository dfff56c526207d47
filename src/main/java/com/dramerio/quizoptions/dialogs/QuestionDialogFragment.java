/*
 * Shows a full-screen, non-cancelable end-of-level dialog for a quiz level, in one of two modes:
 * completed (badge, stars, score) or game over (a tip container). onCreate reads the level's type,
 * id, star count and score from the arguments, and onCreateDialog inflates and binds the views. It
 * then asks the SDK for all levels behind a progress dialog, because the highest level number
 * decides whether "next level" is offered. Only when that request returns, by success or failure,
 * does setupItems fill in the badge, title, score and the three buttons. Each button dismisses the
 * dialog, pops the activity's back stack and then routes through the callback given to
 * setCallback.
 */
package com.dramerio.quizoptions.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dramerio.quizoptions.R;
import com.dramerio.quizoptions.analytics.AnalyticsAttribute;
import com.dramerio.quizoptions.analytics.AnalyticsEvent;
import com.dramerio.quizoptions.analytics.AnalyticsManager;
import com.dramerio.quizoptions.analytics.AttributeBuilder;
import com.dramerio.quizoptions.utils.AppConstants;
import com.dramerio.quizoptions.utils.LoggingUtil;
import com.dramerio.quizoptions.utils.view.AppProgressDialog;
import com.dramerio.quizoptions.utils.view.ViewUtils;

import java.util.List;

import quiz.dramerio.com.quizoptionssdk.QuizOptionsSDK;
import quiz.dramerio.com.quizoptionssdk.callback.IBaseResponse;
import quiz.dramerio.com.quizoptionssdk.model.BaseIdentity;
import quiz.dramerio.com.quizoptionssdk.model.Level;

public class QuestionDialogFragment extends DialogFragment {
    public static final String TAG = QuestionDialogFragment.class.getSimpleName();

    /**
     * Filled only from the arguments bundle; a missing bundle leaves the Java defaults (0, 0, 0
     * and null), and Bundle getters return 0 or null for absent keys.
     */
    private int dialogType;
    private long levelID;
    /**
     * Passed to ViewUtils.getStarsFromCount, and setupScore reads three drawables from the result.
     */
    private int levelStarsCount;
    /**
     * Shown verbatim in progressText, with no formatting.
     */
    private String levelScore;

    private ImageView dialogBadge;
    private TextView dialogTitle;

    private ImageView imageOne;
    private ImageView imageTwo;
    private ImageView imageThree;
    private TextView progressText;

    private LinearLayout firstBtn;
    private TextView firstBtnText;
    private ImageView firstBtnImage;

    private LinearLayout secondBtn;
    private TextView secondBtnText;
    private ImageView secondBtnImage;

    private LinearLayout thirdBtn;
    private TextView thirdBtnText;
    private ImageView thirdBtnImage;

    private LinearLayout dialogProgressContainer;
    private LinearLayout levelGameOverContainer;
    private LinearLayout dialogHeader;

    /**
     * May stay null, in which case every button still dismisses and pops the back stack but
     * navigates nowhere.
     */
    private IQuestionDialogFragmentCallback callback;

    /**
     * Created in initializeViews and shown only while getMaxLevelNumber waits for the SDK.
     */
    AppProgressDialog progressDialog;
    /**
     * Written by the SDK callback before setupItems runs, and read again by the second button's
     * click listener.
     */
    private int maxLevelNumber;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.dialogType = getArguments().getInt(AppConstants.QUESTION_DIALOG_TYPE_EXTRA);
            this.levelID = getArguments().getLong(AppConstants.LEVEL_ID_EXTRA);
            this.levelStarsCount = getArguments().getInt(AppConstants.LEVEL_STARS_COUNT_EXTRA);
            this.levelScore = getArguments().getString(AppConstants.LEVEL_SCORE_EXTRA);
        }
        this.setStyle(STYLE_NORMAL, R.style.AppTheme);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout params are set by hand on the next line.
        View dialogBody = getActivity().getLayoutInflater().inflate(R.layout.question_dialog, null, false);
        dialogBody.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Dialog dialog = new Dialog(getActivity());
        // The title feature has to be requested before setContentView, or Android rejects the
        // request.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back press and outside touches cannot close the dialog, so only the three buttons
        // dismiss it.
        setCancelable(false);
        dialog.setContentView(dialogBody);
        if (dialog.getWindow() != null) {
            // A transparent window background lets the layout's own background define what the
            // user sees.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // The order matters: initializeViews creates progressDialog, and getMaxLevelNumber shows
        // it at once.
        initializeViews(dialogBody);
        getMaxLevelNumber();
        return dialog;
    }

    /**
     * The three button containers reuse the same child ids, so each text and image is looked up
     * inside its own container. A lookup from the root would return the first match for all of
     * them.
     */
    private void initializeViews(View container) {
        dialogBadge = container.findViewById(R.id.dialog_badge_image);
        dialogTitle = container.findViewById(R.id.dialog_title_text);
        imageOne = container.findViewById(R.id.image_one);
        imageTwo = container.findViewById(R.id.image_two);
        imageThree = container.findViewById(R.id.image_three);
        progressText = container.findViewById(R.id.progress_text);
        firstBtn = container.findViewById(R.id.dialog_first_button_container);
        firstBtnText = firstBtn.findViewById(R.id.dialog_button_text);
        firstBtnImage = firstBtn.findViewById(R.id.dialog_button_image);
        secondBtn = container.findViewById(R.id.dialog_second_button_container);
        secondBtnText = secondBtn.findViewById(R.id.dialog_button_text);
        secondBtnImage = secondBtn.findViewById(R.id.dialog_button_image);
        thirdBtn = container.findViewById(R.id.dialog_third_button_container);
        thirdBtnText = thirdBtn.findViewById(R.id.dialog_button_text);
        thirdBtnImage = thirdBtn.findViewById(R.id.dialog_button_image);
        dialogProgressContainer = container.findViewById(R.id.dialog_progress_container);
        levelGameOverContainer = container.findViewById(R.id.dialog_game_over_tip_container);
        dialogHeader = container.findViewById(R.id.dialog_header);
        if (getContext() != null) {
            container.findViewById(R.id.question_dialog_container).setBackgroundColor(
                    ContextCompat.getColor(getContext(), R.color.white)
            );
        }

        progressDialog = new AppProgressDialog(getActivity());
    }

    /**
     * Takes the level number of the last element of the SDK list as the highest level, so it
     * depends on the list's order. For levels numbered 1 to 10, the last element gives 10.
     */
    private void getMaxLevelNumber() {
        progressDialog.show();
        QuizOptionsSDK.getInstance().getAll(Level.class, new IBaseResponse() {
            @Override
            public <T extends BaseIdentity> void onSuccess(List<T> body) {
                progressDialog.dismiss();
                // Runs from the SDK callback; setupItems touches views and getContext(), so it
                // does nothing once the fragment is no longer attached when the response arrives.
                if (body != null && !body.isEmpty()) {
                    // The SDK returns a generic BaseIdentity list, so the element is cast to Level
                    // to read its number.
                    maxLevelNumber = ((Level) body.get(body.size() - 1)).getLevelNumber();
                } else {
                    // 0 means unknown; no levelID below 1 equals it, so next level is only hidden,
                    // and only stops at the last level, when the maximum is known.
                    maxLevelNumber = 0;
                }
                setupItems();
            }

            @Override
            public void onFailure(Throwable throwable) {
                // A failure is handled like an empty list, so the dialog is still built rather
                // than left blank.
                progressDialog.dismiss();
                maxLevelNumber = 0;
                setupItems();
                LoggingUtil.e(TAG, ".getMaxLevelNumber() .onFailure() error: " + throwable.getMessage());
            }
        });
    }

    private void setupItems() {
        if (!isAdded()) {
            return;
        }
        // dialog type 0 means the level was completed; anything else is game over
        if (dialogType == AppConstants.QUESTION_DIALOG_TYPE_LEVEL_COMPLETED) {
            setupScore();
        } else {
            // The game-over branch only reveals the tip container, and the score container keeps
            // its layout visibility.
            levelGameOverContainer.setVisibility(View.VISIBLE);
        }
        setupBadge();
        setupDialogHeader();
        setupDialogTitle();
        setupFirstButton();
        setupSecondButton();
        setupThirdButton();
    }

    /**
     * Below API 17 the circle background is set in code; from API 17 on, the layout's background
     * stays. SRC_ATOP tints only the drawable's opaque pixels with colorPrimary, keeping the
     * icon's shape.
     */
    private void setupBadge() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            dialogBadge.setBackground(getResources().getDrawable(R.drawable.question_dialog_circle));
        }
        Drawable image = (dialogType == AppConstants.QUESTION_DIALOG_TYPE_LEVEL_COMPLETED) ?
                ContextCompat.getDrawable(getContext(), R.drawable.ic_completed) :
                ContextCompat.getDrawable(getContext(), R.drawable.ic_failed);
        dialogBadge.setImageDrawable(image);
        dialogBadge.getDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
        // Editing the LayoutParams fields in place does not relayout the view, which is why
        // requestLayout follows below.
        dialogBadge.getLayoutParams().height = (int) getResources().getDimension(R.dimen.dialog_badge_size);
        dialogBadge.getLayoutParams().width = (int) getResources().getDimension(R.dimen.dialog_badge_size);
        int dialogBadgePadding = (int) getResources().getDimension(R.dimen.dialog_badge_padding);
        dialogBadge.setPadding(
                dialogBadgePadding,
                dialogBadgePadding,
                dialogBadgePadding,
                dialogBadgePadding
        );
        dialogBadge.requestLayout();
        // 16 is converted from dp to pixels; ViewCompat leaves the view unchanged on platforms
        // without elevation.
        ViewCompat.setElevation(dialogBadge, ViewUtils.dpToPx(getContext(), 16));
    }

    private void setupDialogHeader() {
        dialogHeader.getLayoutParams().height = (int) getResources().getDimension(R.dimen.dialog_header_height);
        dialogHeader.requestLayout();
    }

    /**
     * Needs the stars list to hold at least three drawables, or the index reads throw. Each star
     * is resized to the same dimension and tinted colorPrimary.
     */
    private void setupScore() {
        dialogProgressContainer.setVisibility(View.VISIBLE);
        LoggingUtil.d(TAG, ".setupScore() accessed");
        // The list's contents are decided by ViewUtils from levelStarsCount; this method only
        // places them in order.
        List<Drawable> stars = ViewUtils.getStarsFromCount(getContext(), levelStarsCount);
        int starSize = (int) getResources().getDimension(R.dimen.dialog_progress_container_star_size);
        imageOne.setImageDrawable(stars.get(0));
        imageOne.getLayoutParams().height = starSize;
        imageOne.getLayoutParams().width = starSize;
        imageTwo.setImageDrawable(stars.get(1));
        imageTwo.getLayoutParams().height = starSize;
        imageTwo.getLayoutParams().width = starSize;
        imageThree.setImageDrawable(stars.get(2));
        imageThree.getLayoutParams().height = starSize;
        imageThree.getLayoutParams().width = starSize;
        imageOne.getDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
        imageTwo.getDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
        imageThree.getDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
        progressText.setText(levelScore);
    }

    /**
     * Any dialogType other than the completed constant gets the game-over title.
     */
    private void setupDialogTitle() {
        String title = (dialogType == AppConstants.QUESTION_DIALOG_TYPE_LEVEL_COMPLETED) ?
                getResources().getString(R.string.lvl_dialog_completed) :
                getResources().getString(R.string.lvl_dialog_game_over);
        dialogTitle.setText(title);
    }

    /**
     * The retry button is the same in both modes and always reloads levelID.
     */
    private void setupFirstButton() {
        firstBtnText.setText(getResources().getString(R.string.lvl_dialog_retry_btn_text));
        Drawable image = ContextCompat.getDrawable(getContext(), R.drawable.ic_retry);
        firstBtnImage.setImageDrawable(image);
        firstBtnImage.getDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.white), PorterDuff.Mode.SRC_ATOP);
        firstBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleRetryLevelAction();
            }
        });
    }

    private void setupSecondButton() {
        // Next level is hidden on the last level. This compares levelID with the highest level
        // number from the SDK, so it relies on level IDs matching level numbers; if maxLevelNumber
        // is 0 after a failed or empty fetch, the button stays visible and opens the next level.
        if (dialogType == AppConstants.QUESTION_DIALOG_TYPE_LEVEL_COMPLETED && levelID == maxLevelNumber) {
            secondBtn.setVisibility(View.GONE);
        } else {
            // In game-over mode the button is never hidden, even at the last level, because the
            // hiding condition also requires the completed type; it then offers the main menu.
            String secondBtnString = (dialogType == AppConstants.QUESTION_DIALOG_TYPE_LEVEL_COMPLETED) ?
                    getResources().getString(R.string.lvl_dialog_next_lvl_btn_text) :
                    getResources().getString(R.string.lvl_dialog_main_menu_btn_text);
            secondBtnText.setText(secondBtnString);
            Drawable image = (dialogType == AppConstants.QUESTION_DIALOG_TYPE_LEVEL_COMPLETED) ?
                    ContextCompat.getDrawable(getContext(), R.drawable.ic_next_level) :
                    ContextCompat.getDrawable(getContext(), R.drawable.ic_main_menu);
            secondBtnImage.setImageDrawable(image);
            secondBtnImage.getDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.white), PorterDuff.Mode.SRC_ATOP);
            secondBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dialogType is read when the click happens, but it is set once in onCreate,
                    // so the branch matches the label chosen above.
                    if (dialogType == AppConstants.QUESTION_DIALOG_TYPE_LEVEL_COMPLETED) {
                        // Guard against moving past the last level, e.g. levelID 9 with
                        // maxLevelNumber 10 goes to 10, while levelID 10 does nothing and leaves
                        // the dialog open. An unknown maximum (0) does not stop it.
                        if (maxLevelNumber == 0 || levelID + 1 <= maxLevelNumber) {
                            handleNextLevelAction();
                        }
                    } else {
                        handleMainMenuAction();
                    }

                }
            });
        }
    }

    /**
     * The change-topic button is shown in both modes; its icon is tinted colorAccent instead of
     * white.
     */
    private void setupThirdButton() {
        String thirdBtnString = getResources().getString(R.string.lvl_dialog_change_topic_btn_text);
        thirdBtnText.setText(thirdBtnString);
        Drawable image = ContextCompat.getDrawable(getContext(), R.drawable.ic_change_topic);
        thirdBtnImage.setImageDrawable(image);
        thirdBtnImage.getDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        thirdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleChangeTopicAction();
            }
        });
    }

    /**
     * When dismiss throws IllegalStateException, for example after the fragment's state is saved,
     * the error is logged and the method still pops and navigates. The analytics event is tagged
     * only when a callback exists, after navigation is requested.
     */
    private void handleRetryLevelAction() {
        try {
            dismiss();
        } catch (IllegalStateException ex) {
            LoggingUtil.e(TAG, ".handleRetryLevelAction() dismiss() " + ex.getMessage());
        }
        popBackStack();
        if (callback != null) {
            callback.goToQuestionFragment(levelID);
            AnalyticsManager.tagAmazonEvent(
                    AnalyticsEvent.RetryLevel,
                    new AttributeBuilder()
                            .add(AnalyticsAttribute.Key.levelNumber, levelID)
                            .build());
        }
    }

    /**
     * Navigates to levelID + 1, while the analytics event records levelID, the level just
     * completed. With levelID 4, it opens level 5 and tags 4.
     */
    private void handleNextLevelAction() {
        dismiss();
        popBackStack();
        if (callback != null) {
            callback.goToQuestionFragment(levelID + 1);
            AnalyticsManager.tagAmazonEvent(
                    AnalyticsEvent.NextLevel,
                    new AttributeBuilder()
                            .add(AnalyticsAttribute.Key.levelNumber, levelID)
                            .build());
        }
    }

    /**
     * Unlike retry and next level, neither this action nor change topic tags an analytics event.
     */
    private void handleMainMenuAction() {
        dismiss();
        popBackStack();
        if (callback != null) {
            callback.goToGeneralFragment();
        }
    }

    private void handleChangeTopicAction() {
        dismiss();
        popBackStack();
        if (callback != null) {
            callback.goToSelectTopicFragment();
        }
    }

    /**
     * FragmentManager.popBackStack is queued rather than run immediately, so the callback's
     * navigation is requested before the pop completes.
     */
    private void popBackStack() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        fm.popBackStack();
    }

    /**
     * Must be called before the user taps a button, or the taps only close the dialog.
     */
    public void setCallback(IQuestionDialogFragmentCallback callback) {
        LoggingUtil.d(TAG, ".setCallback() setter called");
        this.callback = callback;
    }
}

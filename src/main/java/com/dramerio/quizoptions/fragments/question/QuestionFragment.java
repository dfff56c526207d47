/*
 * Runs one level of the quiz: it loads the level's questions through QuestionPresenter, shows them
 * one at a time on four answer buttons with a countdown, and ends in a level-completed or
 * game-over dialog. The presenter reports back through the IView callbacks, and
 * onQuestionFetchCompleted starts the question loop. handleNextQuestion, the answer listener, the
 * timer callbacks and the animation callbacks hand control to one another. They share
 * currentQuestionIndex, numberOfLives, timerManager and scoreUtils. Results that arrive while the
 * fragment is hidden are queued in pendingActionList and replayed in onResume. Hint taps spend
 * hints stored in SharePrefManager by clicking the correct button for the player.
 */
package com.dramerio.quizoptions.fragments.question;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.dramerio.quizoptions.R;
import com.dramerio.quizoptions.analytics.AnalyticsAttribute;
import com.dramerio.quizoptions.analytics.AnalyticsEvent;
import com.dramerio.quizoptions.analytics.AnalyticsManager;
import com.dramerio.quizoptions.analytics.AttributeBuilder;
import com.dramerio.quizoptions.animations.IAnimationCallback;
import com.dramerio.quizoptions.base.BaseFragment;
import com.dramerio.quizoptions.dialogs.GetMoreHintsDialogFragment;
import com.dramerio.quizoptions.dialogs.IHintsDialogCallback;
import com.dramerio.quizoptions.dialogs.IQuestionDialogFragmentCallback;
import com.dramerio.quizoptions.dialogs.IRateDialogCallback;
import com.dramerio.quizoptions.dialogs.QuestionDialogFragment;
import com.dramerio.quizoptions.dialogs.RateDialog;
import com.dramerio.quizoptions.fragments.question.views.QuestionFragmentViews;
import com.dramerio.quizoptions.receivers.HintsBroadcastReceiver;
import com.dramerio.quizoptions.receivers.IHintsListener;
import com.dramerio.quizoptions.sharedPref.SharePrefManager;
import com.dramerio.quizoptions.timer.IOnTimerEventCallback;
import com.dramerio.quizoptions.timer.TimerManager;
import com.dramerio.quizoptions.utils.AppConstants;
import com.dramerio.quizoptions.utils.LoggingUtil;
import com.dramerio.quizoptions.utils.QuestionUtils;
import com.dramerio.quizoptions.utils.ScoreUtils;
import com.dramerio.quizoptions.utils.view.ViewUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import quiz.dramerio.com.quizoptionssdk.QuizOptionsSDK;
import quiz.dramerio.com.quizoptionssdk.callback.IBaseResponse;
import quiz.dramerio.com.quizoptionssdk.model.BaseIdentity;
import quiz.dramerio.com.quizoptionssdk.model.Question;

public class QuestionFragment extends BaseFragment implements QuestionContract.IView, IHintsDialogCallback, IRateDialogCallback, IHintsListener {

    public static final String TAG = QuestionFragment.class.getSimpleName();

    /**
     * Deferred UI steps, queued when an answer or a timeout lands while the fragment is not
     * visible, and replayed by onResume in the order they were queued.
     */
    private enum PendingAction {
        ACTION_SHOW_CORRECT_ANSWER_ANIMATION, ACTION_SHOW_GAME_OVER_DIALOG
    }

    //Presenter
    private QuestionPresenter questionPresenter;

    //Views
    private QuestionFragmentViews views;

    /**
     * Holds the question being shown; handleNextQuestion must call setQuestion before
     * mapQuestionObjectToView reads its text and shuffled answers.
     */
    private QuestionMapper questionMapper;
    /**
     * Replaced by a new instance on every startTimer call and set to null by cancelTimer, so every
     * use is guarded by a null check.
     */
    private TimerManager timerManager;
    /**
     * Created only once questions arrive, from the first question's level ID and the question
     * count; the timer's onCanceled adds time to it.
     */
    private ScoreUtils scoreUtils;

    private List<Question> questionList;
    /**
     * Counts the questions shown so far, so the question on screen is at currentQuestionIndex - 1.
     * When it equals the list size, the level is finished; with 5 questions, a correct answer on
     * the fifth leaves it at 5.
     */
    private int currentQuestionIndex;
    /**
     * Starts at AppConstants.INITIAL_NO_OF_LIVES; a wrong answer or a timeout each take one life,
     * and game over comes when it reaches zero.
     */
    private int numberOfLives;
    private int numberOfLevels;
    /**
     * Set only when the rate dialog is dismissed, and it keeps the dialog from showing again while
     * this fragment lives.
     */
    private boolean rateUsShown = false;

    private GetMoreHintsDialogFragment hintsDialog;

    /**
     * Created in setupItems; onResume reads it only when it is non-null and not empty.
     */
    private List<PendingAction> pendingActionList;

    /**
     * Kept in a field because the answer listener detaches itself on a click, and
     * showWrongAnswerAnimation attaches this same instance again afterwards.
     */
    private View.OnClickListener answerClickedListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.question_fragment, container, false);
        // views is built before setupItems runs, because the presenter's results are drawn
        // straight into it.
        views = new QuestionFragmentViews(getContext(), rootView);
        setupItems();
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupToolbar();
    }

    @Override
    public void onVideoRequested() {
        // The countdown is paused while a rewarded video plays, so the player does not lose time
        // or a life while watching it.
        timerManager.pauseTimer();
    }

    @Override
    public void onRewarded() {
        // Closes the get-more-hints dialog, stores AppConstants.REWARDED_NO_OF_HINTS extra hints,
        // and then runs setupHints so the badge and the click listener read the new count.
        dismissHintDialog();
        int availableHints = SharePrefManager.getInstance(getActivity()).getAvailableHints();
        SharePrefManager.getInstance(getActivity()).setAvailableHints(availableHints + AppConstants.REWARDED_NO_OF_HINTS);
        setupHints();
    }

    @Override
    public void onDialogDismissed() {
        if (null != timerManager) {
            timerManager.resumeTimer();
        }
    }

    @Override
    public void onHintsAmountChanged() {
        // The hints listener is registered statically in setupItems, so it can fire after this
        // fragment has left its activity; the guard makes sure it is still attached first.
        if (null != getActivity() && !getActivity().isFinishing() && isAdded()) {
            setupHints();
        }
    }

    @Override
    public void onRateDialogDismissed() {
        // Marking the dialog as shown on dismissal stops displayRateUsDialog from offering it
        // again when later questions load.
        rateUsShown = true;
        if (isAdded() && null != timerManager) {
            timerManager.resumeTimer();
        }
    }

    @Override
    public void dismissLoading() {
        dismissLoadingDialog();
    }

    @Override
    public void onQuestionFetchCompleted(List<Question> questionList) {
        // An empty list pops back with a toast while the fragment is still on screen (it has a
        // fragment manager), and ends here either way.
        if (questionList != null && questionList.isEmpty()) {
            if (getFragmentManager() != null) {
                Toast.makeText(getContext(), "An unexpected error occurred, please try again later.", Toast.LENGTH_SHORT).show();
                getFragmentManager().popBackStack();
            }
            return;
        }
        // A null list is not caught by the check above and reaches the lines below.
        this.questionList = questionList;
        // The progress bar gets one step per question, and showCorrectAnswerAnimation advances it
        // to currentQuestionIndex.
        views.getProgressBar().setStepCount(this.questionList.size());
        scoreUtils = new ScoreUtils(this.questionList.get(0).getLevelID().intValue(), this.questionList.size());
        handleNextQuestion();
    }

    @Override
    public void onGetNumberOfLevelsCompleted(int numberOfLevels) {
        this.numberOfLevels = numberOfLevels;
    }

    public void handleNextQuestion() {
        // The index advances only after a question has been drawn. Reaching the list size
        // therefore means every question has been answered correctly.
        if (currentQuestionIndex == questionList.size()) {//End of Level
            showLevelCompletedDialog();
        } else { //Still questions left
            questionMapper.setQuestion(questionList.get(currentQuestionIndex));

            // The index advances only when the fragment is attached; the mapper already holds the
            // new question either way.
            if (isAdded()) {
                prepareViews(questionList.get(currentQuestionIndex));
                currentQuestionIndex++;
                //Check for the rate dialog after a short delay
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        displayRateUsDialog();
                    }
                }, 50);
            }
        }
    }

    @Override
    public void showLevelCompletedDialog() {
        // Stops the timer and clears the field, so no timeout can cost a life while the result is
        // being saved.
        cancelTimer();
        scoreUtils.setRemainingLives(numberOfLives);
        // Stars and ratio are read into finals here so the save callback below can put the same
        // values into the dialog's arguments.
        final int currentLevelNumberOfStars = scoreUtils.calculateNumberOfStars();
        final String currentLevelScoreRatio = scoreUtils.getScoreRatio();
        // The star count is logged as a fraction of three, for example "2/3".
        AnalyticsManager.tagAmazonEvent(AnalyticsEvent.LevelFinished,
                new AttributeBuilder()
                        .add(AnalyticsAttribute.Key.levelNumber, questionList.get(0).getLevelID())
                        .add(AnalyticsAttribute.Key.starCount, currentLevelNumberOfStars + "/3")
                        .build());

        //Check for next level unlock
        questionPresenter.unlockNextLevel(questionList.get(0).getLevelID());

        // The completion dialog is shown only after the level result has been saved. If the save
        // fails, the failure is logged, and the player is told and taken back, as with a level
        // whose questions cannot be had.
        questionPresenter.updateCurrentLevel(questionList.get(0).getLevelID(), scoreUtils.calculateNumberOfStars(), scoreUtils.getScoreRatio(), new IBaseResponse() {
            @Override
            public <T extends BaseIdentity> void onSuccess(List<T> result) {
                QuestionDialogFragment dialogFragment = new QuestionDialogFragment();
                Bundle extras = new Bundle();
                extras.putInt(AppConstants.QUESTION_DIALOG_TYPE_EXTRA, AppConstants.QUESTION_DIALOG_TYPE_LEVEL_COMPLETED);
                extras.putLong(AppConstants.LEVEL_ID_EXTRA, questionList.get(0).getLevelID());
                extras.putString(AppConstants.LEVEL_SCORE_EXTRA, currentLevelScoreRatio);
                extras.putInt(AppConstants.LEVEL_STARS_COUNT_EXTRA, currentLevelNumberOfStars);
                dialogFragment.setArguments(extras);
                // The hosting activity must implement IQuestionDialogFragmentCallback; otherwise
                // this cast throws.
                dialogFragment.setCallback((IQuestionDialogFragmentCallback) QuestionFragment.this.getActivity());
                if (null != getActivity() && !getActivity().isFinishing()) {
                    FragmentTransaction ft = QuestionFragment.this.getActivity().getSupportFragmentManager().beginTransaction();
                    ft.add(dialogFragment, QuestionDialogFragment.TAG);
                    // commitAllowingStateLoss lets the dialog be added even if the save finishes
                    // after the activity has saved its state, where a plain commit would throw.
                    ft.commitAllowingStateLoss();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                LoggingUtil.e(TAG, ".showLevelCompletedDialog() onFailure() error: " + t.getMessage());
                if (isAdded()) {
                    Toast.makeText(getContext(), getString(R.string.general_error), Toast.LENGTH_SHORT).show();
                    getFragmentManager().popBackStack();
                }
            }
        });

    }

    @Override
    public void showGameOverDialog() {
        // Stopping the timer first keeps a late onFinished from taking another life or opening a
        // second game-over dialog. The hint dialog is closed so it does not stay on top of the
        // result.
        cancelTimer();
        dismissHintDialog();
        QuestionDialogFragment dialogFragment = new QuestionDialogFragment();
        Bundle extras = new Bundle();
        extras.putInt(AppConstants.QUESTION_DIALOG_TYPE_EXTRA, AppConstants.QUESTION_DIALOG_TYPE_GAME_OVER);
        extras.putLong(AppConstants.LEVEL_ID_EXTRA, questionList.get(0).getLevelID());
        AnalyticsManager.tagAmazonEvent(AnalyticsEvent.LevelFailed,
                new AttributeBuilder()
                        .add(AnalyticsAttribute.Key.levelNumber, questionList.get(0).getLevelID())
                        .add(AnalyticsAttribute.Key.currentQuestionNumber, currentQuestionIndex + "/" + questionList.size())
                        .build());
        dialogFragment.setArguments(extras);
        if (isAdded() && getActivity() != null && !getActivity().isFinishing() && getFragmentManager() != null) {
            dialogFragment.setCallback((IQuestionDialogFragmentCallback) getActivity());
            // show() throws IllegalStateException once the activity state has been saved; the
            // exception is logged, and the dialog is then not shown.
            try {
                dialogFragment.show(getFragmentManager(), QuestionDialogFragment.TAG);
            } catch (IllegalStateException e) {
                LoggingUtil.e(TAG, ".showGameOverDialog() " + e.getMessage());
            }

        }
    }

    @Override
    public void showCorrectAnswerAnimation(String correctAnswer) {
        // currentQuestionIndex equals the number of questions answered so far, so the bar fills
        // one more step for each correct answer.
        views.getProgressBar().startProgressWithAnimation(currentQuestionIndex);
        QuestionUtils.getInstance().correctAnswerAnimation(getContext(), views.getButtonByAnswer(correctAnswer), new IAnimationCallback() {
            @Override
            public void onAnimationCompleted() {
                // The hint was disabled when the answer was tapped; it is enabled again before the
                // next question loads.
                QuestionFragment.this.views.getHintContainer().setClickable(true);
                handleNextQuestion();
            }
        });
    }

    @Override
    public void showWrongAnswerAnimation(final String wrongAnswer) {
        QuestionUtils.getInstance().wrongAnswerAnimation(getContext(), views.getButtonByAnswer(wrongAnswer), new IAnimationCallback() {
            @Override
            public void onAnimationCompleted() {
                // After a wrong but not final answer, the same question starts a new full
                // countdown, and the stored listener is put back on the buttons.
                startTimer();
                QuestionFragment.this.views.getHintContainer().setClickable(true);
                setButtonsListener(answerClickedListener);
            }
        });
        AnalyticsManager.tagAmazonEvent(AnalyticsEvent.WrongAnswer,
                new AttributeBuilder().add(AnalyticsAttribute.Key.questionId, questionList.get(currentQuestionIndex - 1).get_id()).build());
    }

    @Override
    public void showFinalWrongAnswerAnimation(String wrongAnswer, String correctAnswer) {
        // Both buttons are passed in: the one tapped by mistake and the one with the correct
        // answer.
        QuestionUtils.getInstance().finalWrongAnswerAnimation(getContext(), views.getButtonByAnswer(wrongAnswer), views.getButtonByAnswer(correctAnswer), new IAnimationCallback() {
            @Override
            public void onAnimationCompleted() {
                QuestionFragment.this.views.getHintContainer().setClickable(true);
                // A dialog cannot be shown while the fragment is hidden, so the game over is
                // queued for onResume.
                if (isFragmentVisible()) {
                    showGameOverDialog();
                } else {
                    pendingActionList.add(PendingAction.ACTION_SHOW_GAME_OVER_DIALOG);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingActionList != null && !pendingActionList.isEmpty()) {
            // The loop runs over a copy, because removing from pendingActionList while looping
            // over it directly would throw ConcurrentModificationException.
            for (PendingAction pendingAction : new ArrayList<>(pendingActionList)) {
                switch (pendingAction) {
                    case ACTION_SHOW_CORRECT_ANSWER_ANIMATION:
                        // The answer is read again from the question on screen
                        // (currentQuestionIndex - 1); the tapped text is not kept in the queue.
                        showCorrectAnswerAnimation(questionList.get(currentQuestionIndex -1).getCorrectAnswer());
                        // remove(Object) drops only the first matching entry, so each replay uses
                        // up one queued action.
                        pendingActionList.remove(PendingAction.ACTION_SHOW_CORRECT_ANSWER_ANIMATION);
                        break;
                    case ACTION_SHOW_GAME_OVER_DIALOG:
                        showGameOverDialog();
                        pendingActionList.remove(PendingAction.ACTION_SHOW_GAME_OVER_DIALOG);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void setupToolbar() {
        setToolbarTitle("");
        setToolbarBackground(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        setToolbarBackArrow();
        setToolbarElementsColor(ContextCompat.getColor(getContext(), R.color.white));
    }

    private void setupItems() {
        questionPresenter = new QuestionPresenter(this);
        questionMapper = new QuestionMapper(getContext());
        // This fragment registers itself statically as the hints listener; onHintsAmountChanged
        // checks that it is still attached before it acts.
        HintsBroadcastReceiver.setHintsListener(this);
        pendingActionList = new ArrayList<>();
        numberOfLives = AppConstants.INITIAL_NO_OF_LIVES;
        currentQuestionIndex = 0;
        // A missing argument bundle or key gives level ID 0, which is then used for the fetch as
        // is.
        Long levelID = getArgs();
        // The level count is requested along with the questions and is stored by
        // onGetNumberOfLevelsCompleted. Until it arrives it stays 0, which affects the rate-dialog
        // check.
        questionPresenter.getNumberOfLevels();
        getLevelQuestions(levelID);
    }

    public Long getArgs() {
        // Level ID comes from the arguments; both a missing bundle and a missing key give 0.
        return null != getArguments() ? getArguments().getLong(AppConstants.LEVEL_ID_EXTRA, 0) : 0L;
    }

    private void prepareViews(Question question) {
        setBannerGradient();
        setHeaderBackgroundImage();

        drawNumberOfLives();
        mapQuestionObjectToView(question);
        // The timer starts last, after the question and answers are on screen.
        startTimer();
    }

    private void displayRateUsDialog() {
        long levelNumber = questionList.get(0).getLevelID();
        if(!SharePrefManager.getInstance(getContext()).getAppWasRated() && !rateUsShown &&
                (levelNumber % 3 == 0 || levelNumber == numberOfLevels)){
            RateDialog rateDialog = new RateDialog();
            rateDialog.setCallback(this);
            rateDialog.show(getFragmentManager(), RateDialog.TAG);
            // The countdown stays paused until onRateDialogDismissed resumes it.
            timerManager.pauseTimer();
        }
    }

    private void startTimer() {
        // The label is reset to the full duration at once, so the old remaining time does not
        // linger until the first tick.
        views.getQuestionTime().setText(questionMapper.getQuestionTimeFromMillis(AppConstants.QUESTION_MAX_TIME_DURATION_IN_MS));
        // Every call builds a new TimerManager and overwrites the field; callers stop the previous
        // one first where one could still be running.
        timerManager = new TimerManager(new IOnTimerEventCallback() {
            @Override
            public void updateTimerView(long millisUntilFinished) {
                views.getQuestionTime().setText(questionMapper.getQuestionTimeFromMillis(millisUntilFinished));

            }

            @Override
            public void onCanceled(long spentTime) {
                LoggingUtil.d(TAG, ".startTimer() onCanceled() adding spentTime: " + spentTime);
                // The time spent on a question goes into scoreUtils and counts toward the level's
                // score.
                scoreUtils.approximateTimeSpentOnQuestion(spentTime);
            }

            @Override
            public void onFinished() {
                // A timeout costs a life, just like a wrong answer. For example, with 3 lives, two
                // timeouts on the same question leave 1 life and a third countdown.
                decrementLives();
                if (numberOfLives == 0) { //Game over
                    if (isFragmentVisible()) {
                        showGameOverDialog();
                    } else {
                        pendingActionList.add(PendingAction.ACTION_SHOW_GAME_OVER_DIALOG);
                    }
                } else {
                    // The player keeps the same question, with its listeners still attached, and
                    // gets a full new countdown.
                    startTimer();
                }
            }
        });
        timerManager.startTimer();
    }

    private void mapQuestionObjectToView(Question question) {
        views.getQuestionText().setText(questionMapper.getQuestionText());
        setupHints();
        LoggingUtil.d(TAG, ".mapQuestionObjectToView() reset btns bg color..");
        // Buttons may still show the colours of the previous question's right or wrong animation,
        // so they are reset before the new answers are set.
        views.resetButtonsBackgroundColor(getContext());
        setButtonsText();
        // A new listener is built for each question so that it compares taps with this question's
        // correct answer.
        defineAnswerClickedListener(question);
        setButtonsListener(answerClickedListener);
    }

    private void setupHints() {
        // The count is read once here and captured by the listener below, so any change to it must
        // call setupHints again. onRewarded, onHintsAmountChanged and every new question all do
        // so.
        final int availableHints = SharePrefManager.getInstance(getActivity()).getAvailableHints();
        setHintBadgeText(availableHints);
        views.getHintContainer().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.tagAmazonEvent(AnalyticsEvent.Hint,
                        new AttributeBuilder()
                                .add(AnalyticsAttribute.Key.questionId, questionList.get(currentQuestionIndex - 1).get_id())
                                .build());
                // A hint works by clicking the correct button for the player, so the answer
                // listener scores it as a normal correct answer. The hint is taken from storage
                // first.
                if (availableHints > 0) {
                    SharePrefManager.getInstance(getContext()).setAvailableHints(availableHints - 1);
                    String correctAnswer = questionList.get(currentQuestionIndex - 1).getCorrectAnswer();
                    View button = views.getButtonByAnswer(correctAnswer);
                    if (button != null) {
                        button.performClick();
                    } else {
                        LoggingUtil.w(TAG, ".setupHints() onClick() getButtonByAnswer returned null");
                        // With no matching button, the hint just taken is put back, so a failed
                        // hint costs nothing.
                        SharePrefManager.getInstance(getContext()).setAvailableHints(availableHints + 1);
                        if (null != getContext()) {
                            Toast.makeText(getContext(), getString(R.string.general_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // With no hints left, the tap opens the get-more-hints dialog, which reports
                    // back through onVideoRequested, onRewarded and onDialogDismissed.
                    hintsDialog = new GetMoreHintsDialogFragment();
                    hintsDialog.setCallback(QuestionFragment.this);
                    hintsDialog.show(getFragmentManager(), GetMoreHintsDialogFragment.TAG);
                }
            }
        });
    }

    private void setHintBadgeText(int availableHints) {
        // A count of zero or less shows "+" to invite buying more; otherwise the number is
        // formatted for the locale, for example 1200 as "1,200" in US English.
        String valueToDisplay = availableHints > 0 ? NumberFormat.getInstance().format(availableHints) : "+";
        views.getHintBadgeText().setText(valueToDisplay);
    }

    private void setBannerGradient() {
        if (null != getContext()) {
            // The gradient runs from solid primary colour at the top to alpha 127 and then 76 out
            // of 255 at the bottom.
            GradientDrawable gradientDrawable = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{ContextCompat.getColor(getContext(), R.color.colorPrimary),
                            ColorUtils.setAlphaComponent(ContextCompat.getColor(getContext(), R.color.colorPrimary), 127), //50%
                            ColorUtils.setAlphaComponent(ContextCompat.getColor(getContext(), R.color.colorPrimary), 76) //30%
                    }
            );
            // setBackground exists from API 16 (Jelly Bean); older devices use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                views.getBanner().setBackground(gradientDrawable);
            } else {
                views.getBanner().setBackgroundDrawable(gradientDrawable);
            }
        }
    }

    private void setHeaderBackgroundImage() {
        if (null != getContext()) {
            // The header picture comes from the drawables named with the "frame_" prefix, chosen
            // by ViewUtils from the level ID.
            List<Integer> backgroundDrawableIDs = ViewUtils.buildDrawableIDsArrayListFromPrefix("frame_");
            int backgroundImageID = ViewUtils.getCorrespondingDrawable(backgroundDrawableIDs, questionList.get(0).getLevelID().intValue());
            views.getHeaderBackgroundImage().setImageDrawable(ContextCompat.getDrawable(getContext(), backgroundImageID));
        }
    }

    private void drawNumberOfLives() {
        if (null != getContext()) {
            ArrayList<Drawable> livesDrawableList = ViewUtils.getLivesFromCount(getContext(), numberOfLives);
            // The three life icons are updated only when exactly three drawables come back;
            // otherwise the old icons stay.
            if (null != livesDrawableList && livesDrawableList.size() == 3) {
                views.getImageOne().setImageDrawable(livesDrawableList.get(0));
                views.getImageTwo().setImageDrawable(livesDrawableList.get(1));
                views.getImageThree().setImageDrawable(livesDrawableList.get(2));
            }
        }

    }

    private void setButtonsText() {
        List<String> shuffledAnswers = questionMapper.getShuffledAnswerList();
        // Buttons get text only when the mapper returns exactly four answers; otherwise they keep
        // the previous question's text.
        if (shuffledAnswers.size() == 4) {
            views.getButton1().setText(shuffledAnswers.get(0));
            views.getButton2().setText(shuffledAnswers.get(1));
            views.getButton3().setText(shuffledAnswers.get(2));
            views.getButton4().setText(shuffledAnswers.get(3));
        }
    }

    private void setButtonsListener(final View.OnClickListener onClickListener) {
        views.getButton1().setOnClickListener(onClickListener);
        views.getButton2().setOnClickListener(onClickListener);
        views.getButton3().setOnClickListener(onClickListener);
        views.getButton4().setOnClickListener(onClickListener);
    }

    private void defineAnswerClickedListener(final Question question) {
        answerClickedListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taking the listeners off the buttons and disabling the hint stops a second tap
                // from being scored while this answer is handled.
                setButtonsListener(null);
                views.getHintContainer().setClickable(false);
                if (timerManager != null) {
                    timerManager.pauseTimer();
                }
                // The tapped button's text is compared with the correct answer as an exact string
                // match, which works because the buttons show the answers as they are.
                String currentAnswer = ((Button) v).getText().toString();
                String correctAnswer = question.getCorrectAnswer();
                if (currentAnswer.equals(correctAnswer)) { // Correct Answer
                    if (timerManager != null) {
                        // On a correct answer the timer is canceled, not just stopped, so its time
                        // spent is recorded in scoreUtils through onCanceled.
                        timerManager.cancelTimer();
                    }
                    question.setQuestionAnswered(true);
                    // Saving the answered flag runs on its own: the next question does not wait
                    // for it, and a failure is only logged.
                    QuizOptionsSDK.getInstance().saveModelObject(question, new IBaseResponse() {
                        @Override
                        public <T extends BaseIdentity> void onSuccess(List<T> result) {
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            LoggingUtil.e(TAG, ".defineAnswerClickedListener() saveModelObject() failed: " + t.getMessage());
                        }
                    });
                    if (isFragmentVisible()) {
                        showCorrectAnswerAnimation(currentAnswer);
                    } else {
                        // A hidden fragment queues the animation; onResume then plays it using the
                        // question at currentQuestionIndex - 1.
                        pendingActionList.add(PendingAction.ACTION_SHOW_CORRECT_ANSWER_ANIMATION);
                    }
                } else { // Wrong Answer
                    // Lives are checked before the decrement, so exactly 1 here means this mistake
                    // ends the game.
                    if (numberOfLives == 1) { //This is the last remaining life
                        if (timerManager != null) {
                            timerManager.stopTimer();
                        }
                        decrementLives();
                        // The final animation shows both the wrong and the correct answer, and
                        // then opens the game-over dialog or queues it.
                        showFinalWrongAnswerAnimation(currentAnswer, correctAnswer);
                    } else { //User still have chances
                        if (timerManager != null) {
                            timerManager.stopTimer();
                        }
                        decrementLives();
                        // This path leaves the listeners detached; showWrongAnswerAnimation
                        // restores them and restarts the timer when its animation ends.
                        showWrongAnswerAnimation(currentAnswer);
                    }
                }
            }
        };
    }

    private void getLevelQuestions(Long levelID) {
        // The loading dialog stays up until the presenter calls dismissLoading.
        showLoadingDialog();
        questionPresenter.getQuestionsForLevel(levelID);
    }

    private void dismissHintDialog() {
        if (getActivity() != null) {
            Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(GetMoreHintsDialogFragment.TAG);
            if (fragment != null) {
                // The tagged fragment is dismissed, not the field: a dialog restored after a
                // rotation is not the one stored in hintsDialog.
                ((DialogFragment) fragment).dismiss();
            }
        }
    }

    private void decrementLives() {
        // There is no floor at zero; game over is decided by the callers, which check for zero or
        // for one life left.
        numberOfLives -= 1;
        drawNumberOfLives();
    }

    private void cancelTimer() {
        if (timerManager != null) {
            timerManager.stopTimer();
            // Setting the field to null makes the later null checks in the dialog callbacks skip
            // resuming a timer that has stopped.
            timerManager = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the timer on destroy keeps its callbacks from touching views or lives after the
        // fragment is gone.
        cancelTimer();
    }
}

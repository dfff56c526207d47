/*
 * Checks the level list, playing a level and its result dialog, score and star arithmetic in
 * ScoreUtils, how QuestionModel keeps a level's best result, and how StepProgressBar paints. The
 * screen tests launch the app through AppDriver and move between the fragments held in
 * fragment_container by clicking cards, dialog buttons and the toolbar's home item. They then
 * compare views, the back stack, rows read through QuizOptionsSDK and analytics events taken from
 * the log. The 1200 ms answer blink and the 20 s countdown per question are moved on with
 * AppDriver.idleFor, and work done on other threads is awaited with AppDriver.waitUntil. In the
 * stored data there are four levels, and only level 1 starts unlocked.
 */
package com.dramerio.quizoptions.play;

import android.app.Activity;
import android.app.Dialog;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramerio.database_repository.DatabaseRepository;
import com.dramerio.quizoptions.AppDriver;
import com.dramerio.quizoptions.R;
import com.dramerio.quizoptions.dialogs.QuestionDialogFragment;
import com.dramerio.quizoptions.fragments.general.GeneralFragment;
import com.dramerio.quizoptions.fragments.question.QuestionFragment;
import com.dramerio.quizoptions.fragments.question.QuestionModel;
import com.dramerio.quizoptions.fragments.selectLevel.SelectLevelFragment;
import com.dramerio.quizoptions.fragments.selectTopic.SelectTopicFragment;
import com.dramerio.quizoptions.screens.GeneralScreenActv;
import com.dramerio.quizoptions.utils.AppConstants;
import com.dramerio.quizoptions.utils.ScoreUtils;
import com.dramerio.quizoptions.utils.view.StepProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import quiz.dramerio.com.quizoptionssdk.QuizOptionsSDK;
import quiz.dramerio.com.quizoptionssdk.model.Level;
import quiz.dramerio.com.quizoptionssdk.model.Question;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The level list, playing a level and its result dialog, through GeneralScreenActv.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelPlayTest {
    /**
     * Drawable resource ids of the filled and empty icons; icons() reports each icon by the
     * resource its drawable was created from.
     */
    private static final int STAR = R.drawable.ic_star_filled, NO_STAR = R.drawable.ic_star_empty;
    private static final int LIFE = R.drawable.ic_life_filled, NO_LIFE = R.drawable.ic_life_empty;
    /**
     * Progress text shown on a locked level card instead of a score.
     */
    private static final String HINT = "Finish the previous level to unlock";

    @Test
    public void selectLevelListsTheLevelsAndOpensOnlyAnUnlockedOne() throws Exception {
        GeneralScreenActv activity = AppDriver.launch();
        View playCard = AppDriver.waitForMainScreen(activity).findViewHolderForAdapterPosition(1).itemView;
        // Kept so level 1's card can be checked to use the same frame picture as the play card.
        int playFrame = res((ImageView) playCard.findViewById(R.id.text_container_background));
        playCard.findViewById(R.id.general_card).performClick();
        RecyclerView levels = AppDriver.waitForList(activity, R.id.cards_recycler_view, 4);
        assertTrue(shown(activity) instanceof SelectLevelFragment);
        // Opening the level list adds one back-stack entry.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(4, levels.getAdapter().getItemCount());
        // the level cards take their frame_ picture by level number, as the play card does for level 1
        assertArrayEquals(new int[]{playFrame, R.drawable.frame_2}, new int[]{frame(levels, 0), frame(levels, 1)});

        View unlocked = levels.findViewHolderForAdapterPosition(0).itemView;
        // Level number, difficulty, then score over the level's maximum.
        assertEquals("1 Amateur 0/100", card(unlocked));
        assertArrayEquals(new int[]{NO_STAR, NO_STAR, NO_STAR}, icons(unlocked));
        assertEquals(View.VISIBLE, unlocked.findViewById(R.id.play_btn_container).getVisibility());
        assertEquals(View.GONE, unlocked.findViewById(R.id.locked_container).getVisibility());

        View locked = levels.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("2 Amateur " + HINT, card(locked));
        assertLocked(locked);
        // performClick returns false because a locked card has no click listener, and the level
        // list stays in place.
        assertFalse(locked.findViewById(R.id.unlocked_card_view).performClick());
        AppDriver.idleFor(100);
        assertTrue(shown(activity) instanceof SelectLevelFragment);

        unlocked.findViewById(R.id.unlocked_card_view).performClick();
        AppDriver.waitForQuestion(activity);
        assertTrue(shown(activity) instanceof QuestionFragment);
        // The level to play is passed to the question screen as the LEVEL_ID_EXTRA argument.
        assertEquals(1L, shown(activity).getArguments().getLong(AppConstants.LEVEL_ID_EXTRA));
        assertEquals(Long.valueOf(1), AppDriver.questionOnScreen(activity).getLevelID());
        // Only the LevelEntered event is logged so far.
        assertEquals(Arrays.asList("LevelEntered {levelNumber=1}"), events());

        shadowOf(activity).clickMenuItem(android.R.id.home); // the toolbar's back arrow
        AppDriver.waitForList(activity, R.id.cards_recycler_view, 4);
        assertTrue(shown(activity) instanceof SelectLevelFragment);
    }

    @Test
    public void playingALevelAWrongAnswerCostsALifeAndRightAnswersMoveOn() throws Exception {
        GeneralScreenActv activity = AppDriver.launch();
        AppDriver.openLevel(activity, 1);
        Question first = AppDriver.questionOnScreen(activity);
        assertEquals(new HashSet<>(Arrays.asList(first.getCorrectAnswer(), first.getWrongAnswer1(), first.getWrongAnswer2(),
                first.getWrongAnswer3())), new HashSet<>(Arrays.asList(texts(shown(activity).getView(),
                R.id.button1, R.id.button2, R.id.button3, R.id.button4).split(" "))));
        // Each question's countdown starts at 20 s.
        assertEquals("20", text(activity.findViewById(R.id.question_time_text)));
        assertArrayEquals(new int[]{LIFE, LIFE, LIFE}, lives(activity));

        Button wrong = AppDriver.answerButton(activity, false);
        wrong.performClick();
        assertEquals(color(activity, R.color.red), background(wrong));
        // A wrong answer turns its button red and empties the rightmost life.
        assertArrayEquals(new int[]{LIFE, LIFE, NO_LIFE}, lives(activity));
        AppDriver.idleFor(400);
        // After 400 ms the button is back to colorAccent and the same question stays on screen.
        assertEquals(color(activity, R.color.colorAccent), background(wrong));
        assertEquals(first.getQuestion(), AppDriver.questionOnScreen(activity).getQuestion());

        Button right = AppDriver.answerButton(activity, true);
        right.performClick(); // blinks for 1200 ms, every 200 ms
        // 1 ms runs the blink's first step, which turns the button green.
        AppDriver.idleFor(1);
        assertEquals(color(activity, R.color.green), background(right));
        AppDriver.idleFor(200);
        // 200 ms later the blink has turned the button back to accent.
        assertEquals(color(activity, R.color.colorAccent), background(right));
        AppDriver.idleFor(1000);
        // 1 + 200 + 1000 = 1201 ms is past the 1200 ms blink, so the next question is shown.
        assertEquals("What colour is a clear daytime sky?", AppDriver.questionOnScreen(activity).getQuestion());
        AppDriver.waitUntil(() -> question(first.get_id()).isQuestionAnswered());
        // Only the answered question is marked in storage; the one with the next _id is not.
        assertFalse(question(first.get_id() + 1).isQuestionAnswered());

        // Three more right answers finish the level's four questions.
        answerRight(activity, 3);
        // 0.3 + 0.7 x 2/3 = 0.767, which makes 76.7 of 100 and is shown rounded as 77.
        View dialog = resultDialog(activity); // full time left, 2 of 3 lives: 0.3 + 0.7 * 2/3 of 100
        assertEquals("Level completed! 77/100", texts(dialog, R.id.dialog_title_text, R.id.progress_text));
        assertArrayEquals(new int[]{STAR, STAR, NO_STAR}, icons(dialog.findViewById(R.id.dialog_progress_container)));
        // WrongAnswer names the question's _id, and LevelFinished reports 2 of 3 stars.
        assertEquals(Arrays.asList("LevelEntered {levelNumber=1}", "WrongAnswer {questionId=1}",
                "LevelFinished {starCount=2/3, levelNumber=1}"), events());
    }

    @Test
    public void finishingALevelKeepsItsResultUnlocksTheNextAndNextLevelOpensIt() throws Exception {
        GeneralScreenActv activity = AppDriver.launch();
        AppDriver.openLevel(activity, 1);
        answerRight(activity, 4);
        View dialog = resultDialog(activity);
        // No lives lost and full time on every question gives 0.3 + 0.7 = 1, the full 100.
        assertEquals("Level completed! 100/100", texts(dialog, R.id.dialog_title_text, R.id.progress_text));
        assertArrayEquals(new int[]{STAR, STAR, STAR}, icons(dialog.findViewById(R.id.dialog_progress_container)));
        // The game-over tip is hidden when a level is completed.
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_game_over_tip_container).getVisibility());
        assertEquals("Retry Next level Change topic", buttons(dialog));
        // Unlocking the next level is written on another thread, so it is polled.
        AppDriver.waitUntil(() -> levels().get(1).isUnlocked());
        // Each stored level as unlocked flag, star count and score: level 1 keeps 3 stars and
        // 100/100, and level 2 is now unlocked with no result yet.
        assertEquals("[true 3 100/100, true null null, false null null, false null null]", stored());

        // The second button is Next level after a completed level that is not the last.
        dialog.findViewById(R.id.dialog_second_button_container).performClick();
        AppDriver.waitForQuestion(activity);
        // The result dialog is gone once the next level is shown.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(QuestionDialogFragment.TAG));
        assertEquals(2L, shown(activity).getArguments().getLong(AppConstants.LEVEL_ID_EXTRA));
        assertEquals(Long.valueOf(2), AppDriver.questionOnScreen(activity).getLevelID());
        // The back stack holds two entries after moving on, as it does after a retry.
        assertEquals(2, activity.getSupportFragmentManager().getBackStackEntryCount());
        // NextLevel carries the number of the level just finished, and it is logged after level
        // 2's LevelEntered.
        assertEquals(Arrays.asList("LevelEntered {levelNumber=1}", "LevelFinished {starCount=3/3, levelNumber=1}",
                "LevelEntered {levelNumber=2}", "NextLevel {levelNumber=1}"), events());
    }

    @Test
    public void afterRetryTheLevelListAndMainScreenShowTheNewResult() throws Exception {
        GeneralScreenActv activity = AppDriver.launch();
        AppDriver.openLevel(activity, 1);
        AppDriver.answerButton(activity, false).performClick();
        // One wrong answer costs a life; 400 ms lets its red flash clear before the next tap.
        AppDriver.idleFor(400);
        // Four right answers with 2 of 3 lives left finish the level at 77/100.
        answerRight(activity, 4);
        // The first button is Retry, which restarts level 1 from its first question with all three
        // lives.
        resultDialog(activity).findViewById(R.id.dialog_first_button_container).performClick();
        AppDriver.waitForQuestion(activity);
        assertEquals(1L, shown(activity).getArguments().getLong(AppConstants.LEVEL_ID_EXTRA));
        assertEquals("How many days are in a week?", AppDriver.questionOnScreen(activity).getQuestion());
        assertArrayEquals(new int[]{LIFE, LIFE, LIFE}, lives(activity));
        assertEquals(2, activity.getSupportFragmentManager().getBackStackEntryCount());
        // Events 0 to 2 are the first run's LevelEntered, WrongAnswer and LevelFinished; the retry
        // logs LevelEntered and RetryLevel after them.
        assertEquals(Arrays.asList("LevelEntered {levelNumber=1}", "RetryLevel {levelNumber=1}"), events().subList(3, 5));

        shadowOf(activity).clickMenuItem(android.R.id.home);
        RecyclerView levels = AppDriver.waitForList(activity, R.id.cards_recycler_view, 4);
        View first = levels.findViewHolderForAdapterPosition(0).itemView;
        // The level list shows the result kept from the first run.
        assertEquals("1 Amateur 77/100", card(first));
        assertArrayEquals(new int[]{STAR, STAR, NO_STAR}, icons(first));
        View second = levels.findViewHolderForAdapterPosition(1).itemView;
        // Level 2 is unlocked and is scored out of 200.
        assertEquals("2 Amateur 0/200", card(second));
        assertEquals(View.VISIBLE, second.findViewById(R.id.play_btn_container).getVisibility());

        shadowOf(activity).clickMenuItem(android.R.id.home);
        RecyclerView main = AppDriver.waitForMainScreen(activity);
        assertTrue(shown(activity) instanceof GeneralFragment);
        // The main screen's play card now names level 2 as the current level.
        assertEquals("Current level: 2", text(main.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.general_card_description_text)));
        View statistics = main.findViewHolderForAdapterPosition(2).itemView;
        // Levels: 1 of 4 done is 25%. Stars: 2 of 4 x 3 = 12 is 16.7%, shown as 17%.
        assertEquals("25% 17% 25%", percent(statistics, R.id.levels_progress_with_badge) + " "
                + percent(statistics, R.id.stars_progress_with_badge) + " "
                + percent(statistics, R.id.questions_progress_with_badge));
    }

    @Test
    public void timeoutsCostLivesUntilGameOverWhoseMainMenuGoesHome() throws Exception {
        GeneralScreenActv activity = AppDriver.launch();
        AppDriver.openLevel(activity, 1);
        AppDriver.idleFor(5000); // of the 20 s countdown
        // After 5 s the countdown reads 15.
        assertEquals("15", text(activity.findViewById(R.id.question_time_text)));
        AppDriver.idleFor(15000);
        assertArrayEquals(new int[]{LIFE, LIFE, NO_LIFE}, lives(activity));
        // The first timeout costs a life and restarts the countdown at 20 on the same question.
        assertEquals("20", text(activity.findViewById(R.id.question_time_text)));
        assertEquals("How many days are in a week?", AppDriver.questionOnScreen(activity).getQuestion());
        AppDriver.idleFor(20000);
        assertArrayEquals(new int[]{LIFE, NO_LIFE, NO_LIFE}, lives(activity));
        // With one life left there is no result dialog yet.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(QuestionDialogFragment.TAG));
        AppDriver.idleFor(20000);
        assertArrayEquals(new int[]{NO_LIFE, NO_LIFE, NO_LIFE}, lives(activity));

        View dialog = resultDialog(activity);
        assertEquals("Game over", text(dialog.findViewById(R.id.dialog_title_text)));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_game_over_tip_container).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_progress_container).getVisibility());
        assertEquals("Retry Main menu Change topic", buttons(dialog));
        // LevelFailed reports the question reached, 1 of the level's 4.
        assertEquals(Arrays.asList("LevelEntered {levelNumber=1}",
                "LevelFailed {currentQuestionNumber=1/4, levelNumber=1}"), events());
        // A failed level stores no stars or score and does not unlock the next level.
        assertEquals("[true null null, false null null, false null null, false null null]", stored());

        // After game over the second button is Main menu, which empties the back stack.
        dialog.findViewById(R.id.dialog_second_button_container).performClick();
        AppDriver.waitForMainScreen(activity);
        assertTrue(shown(activity) instanceof GeneralFragment);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void lastLifeLostOnAWrongAnswerShowsTheRightOneThenGameOver() throws Exception {
        GeneralScreenActv activity = AppDriver.launch();
        AppDriver.openLevel(activity, 1);
        AppDriver.idleFor(40000); // two timeouts leave the last life
        Button wrong = AppDriver.answerButton(activity, false), right = AppDriver.answerButton(activity, true);
        wrong.performClick();
        assertArrayEquals(new int[]{NO_LIFE, NO_LIFE, NO_LIFE}, lives(activity));
        AppDriver.idleFor(1200);
        assertEquals(color(activity, R.color.red), background(wrong));
        // After the 1200 ms blink, the wrong answer stays red and the right one is shown green.
        assertEquals(color(activity, R.color.green), background(right));

        // The third button is Change topic, which opens the topic list with two back-stack
        // entries.
        resultDialog(activity).findViewById(R.id.dialog_third_button_container).performClick();
        AppDriver.waitUntil(() -> shown(activity) instanceof SelectTopicFragment);
        assertEquals(2, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void lastLevelResultHasNoNextLevelButtonAlsoAfterARotationWhileItLoads() throws Exception {
        GeneralScreenActv activity = AppDriver.launch();
        AppDriver.waitForMainScreen(activity);
        QuestionDialogFragment result = new QuestionDialogFragment();
        Bundle arguments = new Bundle();
        // A completed-level result for level 4, built and shown directly rather than by playing.
        arguments.putInt(AppConstants.QUESTION_DIALOG_TYPE_EXTRA, AppConstants.QUESTION_DIALOG_TYPE_LEVEL_COMPLETED);
        arguments.putLong(AppConstants.LEVEL_ID_EXTRA, 4);
        result.setArguments(arguments);
        result.setCallback(activity);
        result.show(activity.getSupportFragmentManager(), QuestionDialogFragment.TAG);
        // The dialog is added before the rotation, so the fragment manager restores it in the new
        // activity.
        activity.getSupportFragmentManager().executePendingTransactions();
        activity = AppDriver.rotate(); // before the dialog has its level count; the old one then gets it
        View dialog = resultDialog(activity);
        assertEquals("Level completed!", text(dialog.findViewById(R.id.dialog_title_text)));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_third_button_container).getVisibility());
        // The last level's result hides Next level and shows Change topic.
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_second_button_container).getVisibility());
    }

    @Test
    public void aRecycledLevelCardTakesTheStateOfItsNewLevel() throws Exception {
        GeneralScreenActv activity = AppDriver.launch();
        AppDriver.waitForMainScreen(activity).findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.general_card).performClick();
        RecyclerView levels = AppDriver.waitForList(activity, R.id.cards_recycler_view, 4);
        RecyclerView.ViewHolder holder = levels.findViewHolderForAdapterPosition(0);
        View card = holder.itemView;
        // Rebinds the same holder first to the locked level 2 and then back to level 1, so each
        // bind has to set every view's state and the click listener itself.
        levels.getAdapter().onBindViewHolder(holder, 1);
        assertEquals("2 Amateur " + HINT, card(card));
        assertLocked(card);
        // A locked card gets no click listener.
        assertFalse(card.findViewById(R.id.unlocked_card_view).hasOnClickListeners());

        levels.getAdapter().onBindViewHolder(holder, 0);
        assertEquals("1 Amateur 0/100", card(card));
        assertEquals(View.VISIBLE, card.findViewById(R.id.progress_in_images_container).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.play_btn_container).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.locked_container).getVisibility());
        assertEquals(R.drawable.ic_level_unlocked, res((ImageView) card.findViewById(R.id.badge_level_image)));
        assertTrue(card.findViewById(R.id.unlocked_card_view).hasOnClickListeners());
    }

    @Test
    public void scoreWeighsTimeAndLivesAndStarsUseStrictThresholds() {
        // Each remaining time in ms is one question. 81/100 earns 3 stars while 80/100 earns 2, so
        // three stars need a score above 80.
        assertEquals("81/100 3", score(1, 3, 20000, 2000, 0));
        assertEquals("80/100 2", score(1, 3, 13000, 0, 0));       // 13 s left counts as the full 20 s
        assertEquals("76/100 2", score(1, 3, 12999, 0, 0));
        // Eight questions with full time but one life left score 50 and earn 1 star.
        assertEquals("50/100 1", score(1, 1, 20000, 20000, 20000, 20000, 20000, 20000, 20000, 20000, 0));
        // No lives and one question with no time left give 0 and no stars.
        assertEquals("0/100 0", score(1, 0, 0));
        // Level 2 is scored out of 200.
        assertEquals("153/200 2", score(2, 2, 20000, 20000, 20000, 20000));
    }

    @Test
    public void updateCurrentLevelKeepsTheBestScoreAndTheMostStars() throws Exception {
        GeneralScreenActv activity = AppDriver.launch();
        AppDriver.waitForMainScreen(activity);
        QuestionModel model = new QuestionModel(null);
        assertEquals("1 50/100", update(model, 1, "50/100"));
        // Stars and score keep their maxima apart: 2 stars replace 1 even though the score 40 is
        // lower than the kept 50.
        assertEquals("2 50/100", update(model, 2, "40/100"));
        // A higher score with fewer stars raises the score only.
        assertEquals("2 90/100", update(model, 1, "90/100"));
        assertEquals("2 90/100", update(model, 2, "90/100"));
        // Only level 1 was updated; the other levels keep their state.
        assertEquals("[true 2 90/100, false null null, false null null, false null null]", stored());

        // a failed lookup of the level is reported, not dropped
        ((SQLiteOpenHelper) ReflectionHelpers.getStaticField(DatabaseRepository.class, "instance")).close();
        // AppDriver.await turns onFailure into an AssertionError reading "call failed"; if the
        // update succeeds instead, the IllegalStateException is not caught and fails the test.
        try {
            AppDriver.await(callback -> model.updateCurrentLevel(1L, 3, "100/100", callback));
            throw new IllegalStateException("no failure reported");
        } catch (AssertionError reported) {
            assertEquals("call failed", reported.getMessage());
        }
    }

    @Test
    public void aLevelLeftBeforeItsEmptyQuestionListComesStaysLeft() throws Exception {
        GeneralScreenActv activity = AppDriver.launch();
        AppDriver.waitForMainScreen(activity);
        FragmentManager fragments = activity.getSupportFragmentManager();
        activity.goToQuestionFragment(99); // a level with no questions
        // Runs the transaction so the question screen is on the back stack before it is popped.
        fragments.executePendingTransactions();
        fragments.popBackStackImmediate(); // left before its questions come
        long until = System.currentTimeMillis() + 1000;
        // Runs the main looper for a real second while the level's questions arrive; their arrival
        // must not move the screen away from the main screen.
        AppDriver.waitUntil(() -> System.currentTimeMillis() > until); // meanwhile they come
        assertTrue(shown(activity) instanceof GeneralFragment);
    }

    @Test
    @Config(qualifiers = "ar-rEG")
    public void aLevelFindsItsQuestionsWhereTheLocaleWritesOtherDigits() throws Exception {
        GeneralScreenActv activity = AppDriver.launch();
        AppDriver.openLevel(activity, 1);
        // The ar-EG locale writes 20 in Arabic-Indic digits.
        assertEquals("٢٠", text(activity.findViewById(R.id.question_time_text)));
        // The level's questions are still found by its numeric id.
        assertEquals(Long.valueOf(1), AppDriver.questionOnScreen(activity).getLevelID());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void progressBarPaintsWithItsLayoutsAlphaOrElseOpaque() {
        // A plain activity provides a context for creating the bars.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StepProgressBar fromLayout = new StepProgressBar(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.pb_backgroundAlpha, "64").addAttribute(R.attr.pb_backgroundTint, "#0000ff").build());
        // The drawn pixel takes its alpha from the layout's pb_backgroundAlpha, 64.
        assertEquals(64, Color.alpha(drawnPixel(fromLayout)));
        StepProgressBar fromCode = new StepProgressBar(activity);
        fromCode.setBackgroundTint(Color.BLUE);
        // A bar created in code with no alpha attribute paints its tint fully opaque, 255.
        assertEquals(255, Color.alpha(drawnPixel(fromCode)));
    }

    private static int drawnPixel(View view) {
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // Lays the view out at the bitmap's 10x10 size and reads the pixel at the centre.
        view.layout(0, 0, 10, 10);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(5, 5);
    }

    private static String score(int level, int lives, long... remainingTimes) {
        // The number of questions is the number of remaining times given.
        ScoreUtils scoreUtils = new ScoreUtils(level, remainingTimes.length);
        scoreUtils.setRemainingLives(lives);
        for (long remaining : remainingTimes) {
            // One call per answered question, each with that question's remaining time in ms.
            scoreUtils.approximateTimeSpentOnQuestion(remaining);
        }
        return scoreUtils.getScoreRatio() + " " + scoreUtils.calculateNumberOfStars();
    }

    /** Stars and score of level 1 after the update has answered. */
    private static String update(QuestionModel model, int stars, String score) throws Exception {
        // Waits for the callback so the stored level has been updated before it is read back.
        AppDriver.await(callback -> model.updateCurrentLevel(1L, stars, score, callback));
        Level level = levels().get(0);
        return level.getStarsCount() + " " + level.getLevelScore();
    }

    /** The frame_ drawable a level card shows; Picasso hands its results over after a delay. */
    private static int frame(RecyclerView levels, int position) throws Exception {
        ImageView image = levels.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.background_image);
        AppDriver.waitUntil(() -> {
            // Moves the looper clock on inside the wait, so Picasso's delayed hand-over of the
            // loaded image can run.
            AppDriver.idleFor(250);
            return image.getDrawable() != null;
        });
        // The resource the loaded bitmap was decoded from.
        return shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromResId();
    }

    private static void answerRight(GeneralScreenActv activity, int count) {
        for (int i = 0; i < count; i++) {
            AppDriver.answerButton(activity, true).performClick();
            // 1200 ms is the length of the blink, so the next question is on screen before the
            // next answer.
            AppDriver.idleFor(1200);
        }
    }

    /** The result dialog's view, once the dialog has fetched the level count and set up its buttons. */
    private static View resultDialog(GeneralScreenActv activity) throws Exception {
        AppDriver.waitUntil(() -> resultDialogOrNull(activity) != null
                && text(resultDialogOrNull(activity).findViewById(R.id.dialog_button_text)).length() > 0);
        return resultDialogOrNull(activity);
    }

    private static View resultDialogOrNull(GeneralScreenActv activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(QuestionDialogFragment.TAG);
        Dialog dialog = fragment == null ? null : ((QuestionDialogFragment) fragment).getDialog();
        // The decor view of the dialog's window holds the whole dialog.
        return dialog == null ? null : dialog.getWindow().getDecorView();
    }

    private static String buttons(View dialog) {
        // Labels of the first, second and third buttons, separated by spaces.
        return text(dialog.findViewById(R.id.dialog_first_button_container).findViewById(R.id.dialog_button_text)) + " "
                + text(dialog.findViewById(R.id.dialog_second_button_container).findViewById(R.id.dialog_button_text)) + " "
                + text(dialog.findViewById(R.id.dialog_third_button_container).findViewById(R.id.dialog_button_text));
    }

    private static void assertLocked(View card) {
        assertEquals(View.VISIBLE, card.findViewById(R.id.locked_container).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.play_btn_container).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.progress_in_images_container).getVisibility());
        assertEquals(R.drawable.ic_level_locked, res((ImageView) card.findViewById(R.id.badge_level_image)));
    }

    /** Level number, difficulty and progress text of a level card. */
    private static String card(View card) {
        return texts(card, R.id.badge_level_text, R.id.badge_difficulty_text, R.id.progress_text);
    }

    private static String percent(View statistics, int badgeId) {
        return text(statistics.findViewById(badgeId).findViewById(R.id.statistics_progress_percent));
    }

    /** The drawables of the three icons (stars or lives) under root. */
    private static int[] icons(View root) {
        int[] ids = {R.id.image_one, R.id.image_two, R.id.image_three};
        for (int i = 0; i < ids.length; i++) {
            // Overwrites each view id in the array with the drawable resource of that view's icon.
            ids[i] = res((ImageView) root.findViewById(ids[i]));
        }
        return ids;
    }

    private static int[] lives(GeneralScreenActv activity) {
        // The lives are the three icons in the view of the fragment that is currently shown.
        return icons(shown(activity).getView());
    }

    private static String texts(View root, int... ids) {
        String texts = "";
        for (int id : ids) {
            texts += text(root.findViewById(id)) + " ";
        }
        // Each text is followed by a space, and trim removes the last one.
        return texts.trim();
    }

    private static int res(ImageView image) {
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private static int background(View view) {
        // The button's background has to be a ColorDrawable for its colour to be read.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private static int color(GeneralScreenActv activity, int colorId) {
        return ContextCompat.getColor(activity, colorId);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static Fragment shown(GeneralScreenActv activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static List<Level> levels() {
        return QuizOptionsSDK.getInstance().getAll(Level.class).blockingGet();
    }

    private static String stored() {
        List<String> rows = new ArrayList<>();
        for (Level level : levels()) {
            // Each stored level as unlocked flag, star count and score, in the order the SDK
            // returns them.
            rows.add(level.isUnlocked() + " " + level.getStarsCount() + " " + level.getLevelScore());
        }
        return rows.toString();
    }

    private static Question question(long id) {
        for (Question question : QuizOptionsSDK.getInstance().getAll(Question.class).blockingGet()) {
            // get_id() is unboxed here, so the comparison is by value.
            if (question.get_id() == id) {
                return question;
            }
        }
        throw new AssertionError("no question " + id);
    }

    /** The analytics events tagged so far, without the stream name. */
    private static List<String> events() {
        List<String> events = new ArrayList<>();
        for (String event : AppDriver.submittedEvents()) {
            // Drops the stream prefix so events can be compared by name and attributes alone.
            events.add(event.replace("tme-user-events ", ""));
        }
        return events;
    }
}

/*
 * Drives the question screen of a level through AppDriver to check the hint badge and tap, the
 * get-more-hints dialog with its rewarded video, the hints-changed broadcast and the rate prompt.
 * Each test starts with launch(), which drops the SharePrefManager singleton, so hint counts and
 * the rated flag read or set through prefs() belong to that test's application. Stored questions
 * and levels are read and saved through QuizOptionsSDK, and analytics are checked as log messages
 * that start with EVENT. Clock-driven steps such as the answer blink, the countdown and the
 * delayed rate check are moved on with AppDriver.idleFor, and shown() drains the main looper
 * before it looks a dialog up.
 */
package com.dramerio.quizoptions.hints;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.dramerio.quizoptions.AppDriver;
import com.dramerio.quizoptions.R;
import com.dramerio.quizoptions.dialogs.GetMoreHintsDialogFragment;
import com.dramerio.quizoptions.dialogs.QuestionDialogFragment;
import com.dramerio.quizoptions.dialogs.RateDialog;
import com.dramerio.quizoptions.screens.GeneralScreenActv;
import com.dramerio.quizoptions.sharedPref.SharePrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import quiz.dramerio.com.quizoptionssdk.QuizOptionsSDK;
import quiz.dramerio.com.quizoptionssdk.model.Level;
import quiz.dramerio.com.quizoptionssdk.model.Question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Hints (badge, tap, get-more-hints dialog with its rewarded video, the hints-changed broadcast)
 * and the rate prompt, on the question screen.
 */
@RunWith(RobolectricTestRunner.class)
public class HintsAndRatePromptTest {
    /**
     * Prefix of each logged analytics message; the events checked here carry no attributes, so
     * each is matched as EVENT plus its name plus " {}".
     */
    private static final String EVENT = "tme-user-events ";

    @Test
    public void hintAnswersTheQuestionRightAndCostsOneHint() throws Exception {
        GeneralScreenActv activity = AppDriver.launch();
        AppDriver.openLevel(activity, 1);
        assertEquals("10", text(activity, R.id.hint_badge_text));
        // Kept from before the hint so the same row can be found again by _id once the screen has
        // moved on.
        final Question question = AppDriver.questionOnScreen(activity);

        activity.findViewById(R.id.hint_container).performClick();
        AppDriver.idleFor(1300); // the right answer's blink, then the next question
        // The hint answers with the right answer, so after the 1200 ms blink another question is
        // shown.
        assertNotEquals(question.getQuestion(), text(activity, R.id.question_text));
        assertEquals(9, prefs(activity).getAvailableHints());
        assertEquals("9", text(activity, R.id.hint_badge_text));
        // The answered flag is written through the SDK on another thread, so it is polled rather
        // than read once.
        AppDriver.waitUntil(() -> stored(question).isQuestionAnswered());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h800dp")
    public void watchingTheVideoGivesFiveHintsWithTheTimerPaused() throws Exception {
        GeneralScreenActv activity = AppDriver.launch();
        AppDriver.waitForMainScreen(activity);
        // Set once the main screen is up and before the level opens, so the question screen starts
        // with no hints and its badge shows "+" instead of a number.
        prefs(activity).setAvailableHints(0);
        AppDriver.openLevel(activity, 1);
        assertEquals("+", text(activity, R.id.hint_badge_text));

        activity.findViewById(R.id.hint_container).performClick();
        DialogFragment dialog = shown(activity, GetMoreHintsDialogFragment.TAG);
        // The native graphics mode and the fixed 360x800 dp screen let the message wrap and
        // measure as it would on a device.
        assertMessageShowsWhole(dialog, R.string.hints_dialog_message);
        dialog.getDialog().findViewById(R.id.watch_video_button).performClick();
        // 5 s pass while the video plays; the question's time must not run meanwhile
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        // The dialog closes on its own once the video has paid out.
        assertNull(shown(activity, GetMoreHintsDialogFragment.TAG));
        assertEquals(5, prefs(activity).getAvailableHints());
        assertEquals("5", text(activity, R.id.hint_badge_text));
        // Only the watch event may be logged; a cancel here would mean the video was counted as
        // dismissed.
        List<String> events = AppDriver.submittedEvents();
        assertTrue(events.contains(EVENT + "WatchRewardedVideo {}"));
        assertFalse(events.contains(EVENT + "CancelRewardedVideo {}"));

        AppDriver.idleFor(2500); // 20 s less the 2.5 s since the dialog closed, not the video's 5 s
        // 20 s less the 2.5 s just run leaves 17.5 s, which reads as 17; had the video's 5 s
        // counted too, 12.5 s would be left.
        assertEquals("17", text(activity, R.id.question_time_text));
    }

    @Test
    public void aHintsDialogRestoredAfterARotationGoesWhenTheGameEnds() throws Exception {
        GeneralScreenActv activity = AppDriver.launch();
        AppDriver.waitForMainScreen(activity);
        prefs(activity).setAvailableHints(0);
        AppDriver.openLevel(activity, 1);
        activity.findViewById(R.id.hint_container).performClick();
        assertNotNull(shown(activity, GetMoreHintsDialogFragment.TAG));

        // The recreated activity gets its fragments back from the fragment manager, including the
        // open hints dialog.
        GeneralScreenActv rotated = AppDriver.rotate();
        AppDriver.waitForQuestion(rotated);
        assertNotNull(shown(rotated, GetMoreHintsDialogFragment.TAG));
        // 3 x 20000 ms of timeouts is 60000 ms; the extra 1000 ms lets the third timeout and the
        // game-over step run.
        AppDriver.idleFor(61000); // three timeouts: game over
        assertNull(shown(rotated, GetMoreHintsDialogFragment.TAG));
        // Game over replaces the restored hints dialog with the result dialog.
        assertNotNull(rotated.getSupportFragmentManager().findFragmentByTag(QuestionDialogFragment.TAG));
    }

    @Test
    public void hintsChangedBroadcastRefreshesTheBadge() throws Exception {
        GeneralScreenActv activity = AppDriver.launch();
        AppDriver.openLevel(activity, 1);
        assertEquals("10", text(activity, R.id.hint_badge_text));

        prefs(activity).setAvailableHints(3);
        // The broadcast is limited to the app's own package, so only its own receivers get it.
        activity.sendBroadcast(new Intent("com.dramerio.quizoptions.HINTS_CHANGED").setPackage(activity.getPackageName()));
        // Runs the main looper so the registered receiver handles the broadcast before the badge
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3", text(activity, R.id.hint_badge_text));
        activity.findViewById(R.id.hint_container).performClick(); // the tap uses the new count
        // 3 less one is 2; had the tap used the 10 read when the level opened, 9 would be left.
        assertEquals(2, prefs(activity).getAvailableHints());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h800dp")
    public void ratePromptOnLevelThreePausesTheTimerAndRatingOpensTheStorePage() throws Exception {
        GeneralScreenActv activity = AppDriver.launch();
        AppDriver.waitForMainScreen(activity);
        // openLevel clicks the unlocked part of the card, so level 3 has to be unlocked in storage
        // first.
        unlockLevel(3);
        AppDriver.openLevel(activity, 3);
        AppDriver.idleFor(100); // the prompt is checked 50 ms after the question shows
        DialogFragment dialog = shown(activity, RateDialog.TAG);
        assertMessageShowsWhole(dialog, R.string.rate_dialog_message);
        // Read after the prompt has shown; under native graphics the countdown may already have
        // ticked.
        String time = text(activity, R.id.question_time_text); // under native graphics a moment has passed
        AppDriver.idleFor(5000);
        // Five seconds with the prompt up leave the shown time unchanged: the countdown is paused.
        assertEquals(time, text(activity, R.id.question_time_text));

        dialog.getDialog().findViewById(R.id.rate_button).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store page opened is the one for the app's own package.
        assertEquals("market://details?id=com.dramerio.quizoptions", store.getDataString());
        assertTrue(prefs(activity).getAppWasRated());
        assertTrue(AppDriver.submittedEvents().contains(EVENT + "Rate {}"));
        assertNull(shown(activity, RateDialog.TAG));
        AppDriver.idleFor(2500); // resumed where it was paused
        // The countdown resumes from about 20 s when the dialog closes; 2.5 s later it reads 17.
        assertEquals("17", text(activity, R.id.question_time_text));
    }

    @Test
    public void noHintsLeftOpensTheDialogWithoutAnsweringAndClosingTagsCancel() throws Exception {
        GeneralScreenActv activity = AppDriver.launch();
        AppDriver.waitForMainScreen(activity);
        prefs(activity).setAvailableHints(0);
        AppDriver.openLevel(activity, 1);
        String question = text(activity, R.id.question_text);

        activity.findViewById(R.id.hint_container).performClick();
        // As long as a hint answer would take; with no hints the question must still be the same
        // one.
        AppDriver.idleFor(1300);
        assertEquals(question, text(activity, R.id.question_text));
        assertEquals(0, prefs(activity).getAvailableHints());
        shown(activity, GetMoreHintsDialogFragment.TAG).getDialog().findViewById(R.id.close_button).performClick();
        assertNull(shown(activity, GetMoreHintsDialogFragment.TAG));
        List<String> events = AppDriver.submittedEvents();
        // Closing without watching logs the cancel event and no watch event, and leaves the count
        // at 0.
        assertTrue(events.contains(EVENT + "CancelRewardedVideo {}"));
        assertFalse(events.contains(EVENT + "WatchRewardedVideo {}"));
        assertEquals(0, prefs(activity).getAvailableHints());
        assertEquals("+", text(activity, R.id.hint_badge_text));
    }

    @Test
    public void ratePromptOnlyOnEveryThirdAndTheLastLevelOnceAndNeverAfterRating() throws Exception {
        GeneralScreenActv activity = AppDriver.launch();
        AppDriver.waitForMainScreen(activity);
        play(activity, 1);
        // Levels 1 and 2 are neither a third level nor the last one, so no prompt shows.
        assertNull(shown(activity, RateDialog.TAG));
        play(activity, 2);
        assertNull(shown(activity, RateDialog.TAG));

        play(activity, 4); // the last level
        // Rate later closes the prompt without opening the store, setting the rated flag or
        // logging Rate.
        shown(activity, RateDialog.TAG).getDialog().findViewById(R.id.rate_later_button).performClick();
        assertNull(shown(activity, RateDialog.TAG));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(prefs(activity).getAppWasRated());
        assertFalse(AppDriver.submittedEvents().contains(EVENT + "Rate {}"));
        String question = text(activity, R.id.question_text);
        AppDriver.answerButton(activity, true).performClick();
        AppDriver.idleFor(1300);
        // Answering right moves on to the next question, after which the rate check runs again.
        assertNotEquals(question, text(activity, R.id.question_text));
        AppDriver.idleFor(100);
        // The prompt is not shown a second time within the same level.
        assertNull(shown(activity, RateDialog.TAG)); // once per level

        prefs(activity).setAppWasRated(true);
        // Level 3 would prompt, but with the rated flag set it does not.
        play(activity, 3);
        assertNull(shown(activity, RateDialog.TAG));
    }

    private static SharePrefManager prefs(Activity activity) {
        return SharePrefManager.getInstance(activity);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The dialog with that tag once pending work has run, or null if none is showing. */
    private static DialogFragment shown(GeneralScreenActv activity, String tag) {
        // Drains posted work so shows and dismissals started by the last tap have taken effect.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // A fragment that is still attached but whose dialog is gone or hidden counts as not
        // shown.
        return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing() ? dialog : null;
    }

    /** The dialog's message has the height of all the lines it is wrapped to. */
    private static void assertMessageShowsWhole(DialogFragment dialog, int message) {
        ArrayList<View> found = new ArrayList<>();
        // Finds the message view by its string's text inside the dialog's own view.
        dialog.getView().findViewsWithText(found, dialog.getString(message), View.FIND_VIEWS_WITH_TEXT);
        TextView view = (TextView) found.get(0);
        int lines = view.getLayout().getLineCount();
        // Fails if the wrapped lines need more height than the view has, e.g. 3 lines of 20 px in
        // a 50 px view.
        assertTrue(lines + " lines in " + view.getHeight() + " px", lines * view.getLineHeight() <= view.getHeight());
    }

    /** Opens a level as its card in the level list does, and lets the rate check run. */
    private static void play(final GeneralScreenActv activity, final long level) throws Exception {
        // Called on the activity directly, skipping the level list, so level 4 can be played
        // without unlocking it.
        activity.goToQuestionFragment(level);
        AppDriver.waitUntil(() -> text(activity, R.id.question_text).length() > 0
                && AppDriver.questionOnScreen(activity).getLevelID() == level);
        // The rate check runs 50 ms after the question shows; 100 ms covers it.
        AppDriver.idleFor(100);
    }

    private static Question stored(Question question) {
        for (Question q : QuizOptionsSDK.getInstance().getAll(Question.class).blockingGet()) {
            // Both ids are boxed Long values, so equals compares their values where == would
            // compare references.
            if (q.get_id().equals(question.get_id())) {
                return q;
            }
        }
        throw new AssertionError("question gone");
    }

    private static void unlockLevel(int number) throws Exception {
        // Finds the level by its number rather than its position in the stored list.
        Level level = QuizOptionsSDK.getInstance().getAll(Level.class).blockingGet().stream()
                .filter(stored -> stored.getLevelNumber() == number).findFirst().get();
        level.setUnlocked(true);
        // Saves through the SDK and waits for the callback, which AppDriver.await requires on the
        // main thread, so the level is unlocked before the list is opened.
        AppDriver.await(callback -> QuizOptionsSDK.getInstance().saveModelObject(level, callback));
    }
}

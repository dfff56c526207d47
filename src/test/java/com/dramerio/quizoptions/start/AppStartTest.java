/*
 * Drives the app through Robolectric to check what a start does: the bundled levels, questions and
 * cross promos are stored on the first run, stored progress is shown on later runs, and a main
 * screen list is not filled once the user has left it. Each test launches GeneralScreenActv
 * through AppDriver and waits for the main list. It then reads rows by adapter position through
 * row, which scrolls and polls until that holder is bound, while text and ratios pull strings out
 * of a row's views. The second test writes progress through DatabaseRepository between two
 * launches, so its assertions rely on the stored data lasting across launches within one test.
 */
package com.dramerio.quizoptions.start;

import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramerio.database_repository.DatabaseRepository;
import com.dramerio.quizoptions.AppDriver;
import com.dramerio.quizoptions.R;
import com.dramerio.quizoptions.screens.GeneralScreenActv;
import com.dramerio.quizoptions.sharedPref.SharePrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import quiz.dramerio.com.quizoptionssdk.QuizOptionsSDK;
import quiz.dramerio.com.quizoptionssdk.model.Level;
import quiz.dramerio.com.quizoptionssdk.model.Question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** First run: the bundled data is stored, the flag cleared and the main screen shows it. */
    @Test
    public void firstStartSeedsDataAndShowsMainScreen() throws Exception {
        GeneralScreenActv activity = AppDriver.launch();
        RecyclerView list = AppDriver.waitForMainScreen(activity);

        assertFalse(SharePrefManager.getInstance(activity).isAppOnFirstRun());
        assertFalse(activity.getSupportActionBar().isShowing());
        // Seven rows: four fixed cards at positions 0 to 3 (title, play, statistics, wallpaper
        // preview), then one row for each stored cross promo, here three, whose titles are checked
        // at positions 4 to 6.
        assertEquals(4 + 3, list.getAdapter().getItemCount());
        // The title row is read through its first child view rather than by id.
        assertEquals("Quiz Options", ((TextView) ((ViewGroup) row(list, 0)).getChildAt(0)).getText().toString());

        View play = row(list, 1);
        assertEquals("Current level: 1", text(play, R.id.general_card_description_text));
        // getCreatedFromResId gives the drawable resource the image was inflated from; only the
        // entry name's prefix is checked, so any frame_ drawable passes.
        int frame = shadowOf(((ImageView) play.findViewById(R.id.text_container_background)).getDrawable()).getCreatedFromResId();
        assertTrue(activity.getResources().getResourceEntryName(frame).startsWith("frame_"));

        // Nothing has been played on a fresh install, so all three badges read zero.
        assertEquals(Arrays.asList("Levels 0%", "Stars 0%", "Questions 0%"), ratios(row(list, 2)));
        // The preview card's overflow label; its count depends on how many wallpapers were seeded.
        assertEquals("+2\nmore", text(row(list, 3), R.id.preview_section_more_text));
        assertEquals("History Quiz", text(row(list, 4), R.id.general_card_title_text));
        assertEquals("Science Quiz", text(row(list, 5), R.id.general_card_title_text));
        assertEquals("Geography Quiz", text(row(list, 6), R.id.general_card_title_text));

        // The same counts the SDK test finds when it parses the bundled asset: 4 levels and 16
        // questions.
        assertEquals(4, QuizOptionsSDK.getInstance().getAll(Level.class).blockingGet().size());
        assertEquals(16, QuizOptionsSDK.getInstance().getAll(Question.class).blockingGet().size());
    }

    /** A later start does not seed again: stored progress shows on the main screen. */
    @Test
    public void laterStartKeepsStoredProgress() throws Exception {
        AppDriver.waitForMainScreen(AppDriver.launch());
        List<Level> levels = QuizOptionsSDK.getInstance().getAll(Level.class).blockingGet();
        // Only the first two levels are changed, so putAll writes back just that sublist: level 1
        // gets a score and three stars, and level 2 is unlocked.
        levels.get(0).setLevelScore("400");
        levels.get(0).setStarsCount(3);
        levels.get(1).setUnlocked(true);
        DatabaseRepository.putAll(levels.subList(0, 2)).blockingGet();
        Question first = QuizOptionsSDK.getInstance().getAll(Question.class).blockingGet().get(0);
        first.setQuestionAnswered(true);
        DatabaseRepository.put(first).blockingGet();

        // A second launch in the same test; if it seeded again, the progress written above would
        // be lost and the level count checked below could change.
        GeneralScreenActv activity = AppDriver.launch();
        RecyclerView list = AppDriver.waitForMainScreen(activity);

        // Level 2 is now unlocked, so the play card moves on to it.
        assertEquals("Current level: 2", text(row(list, 1), R.id.general_card_description_text));
        // One of 16 questions answered is 6.25%, shown as 6%; Levels and Stars each read a quarter
        // after the changes to level 1, even though a second level is now unlocked.
        assertEquals(Arrays.asList("Levels 25%", "Stars 25%", "Questions 6%"), ratios(row(list, 2)));
        Level stored = QuizOptionsSDK.getInstance().getAll(Level.class).blockingGet().get(0);
        assertEquals(Integer.valueOf(3), stored.getStarsCount());
        assertEquals(4, QuizOptionsSDK.getInstance().getAll(Level.class).blockingGet().size());
    }

    /** A main screen left before its items come is not filled in afterwards. */
    @Test
    public void mainScreenLeftWhileLoadingIsLeftEmpty() throws Exception {
        GeneralScreenActv activity = AppDriver.launch();
        AppDriver.waitForMainScreen(activity);
        FragmentManager fragments = activity.getSupportFragmentManager();
        activity.onPlayCardClicked();
        fragments.executePendingTransactions();
        fragments.popBackStackImmediate(); // back on the main screen, which fetches its items anew
        // The main screen's list is captured now, while it is attached, so it can still be
        // inspected after the play screen replaces it.
        RecyclerView list = activity.findViewById(R.id.cross_promos_container_recycler_view);
        activity.onPlayCardClicked(); // and leaves before they come
        fragments.executePendingTransactions();
        // Waiting for the play screen's four-item list gives the main screen's fetch time to
        // answer.
        AppDriver.waitForList(activity, R.id.cards_recycler_view, 4);
        // A further 500 ms of wall-clock time for any late result to arrive.
        long until = System.currentTimeMillis() + 500;
        AppDriver.waitUntil(() -> System.currentTimeMillis() > until);
        // A null adapter shows that the late items were dropped rather than bound to the list that
        // was left.
        assertNull(list.getAdapter());
    }

    /**
     * RecyclerView only binds holders for laid-out positions, so the row is scrolled into view
     * first and polled until layout has bound it.
     */
    private static View row(final RecyclerView list, final int position) throws Exception {
        list.scrollToPosition(position);
        AppDriver.waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Casts without checking, so an id that is not a TextView fails with ClassCastException.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Each statistics badge as "tag ratio". */
    private static List<String> ratios(View card) {
        // Same order as the expected lists in the tests: levels, stars, questions.
        int[] badges = {R.id.levels_progress_with_badge, R.id.stars_progress_with_badge, R.id.questions_progress_with_badge};
        String[] result = new String[3];
        for (int i = 0; i < 3; i++) {
            View badge = card.findViewById(badges[i]);
            result[i] = text(badge, R.id.statistics_badge_number) + " " + text(badge, R.id.statistics_progress_percent);
        }
        return Arrays.asList(result);
    }
}

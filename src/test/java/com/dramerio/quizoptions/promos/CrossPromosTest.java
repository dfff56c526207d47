/*
 * Drives the launched app through AppDriver and checks how the bundled promos appear, what tapping
 * them opens, and which analytics events they submit. The main screen and the topic grid are
 * looked up under one view id, so helpers tell them apart by layout manager and by which screen
 * was opened last. Events are compared as formatted strings built by event() against
 * AppDriver.submittedEvents(). Each test launches its own activity and keeps it in the activity
 * field.
 */
package com.dramerio.quizoptions.promos;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dramerio.quizoptions.AppDriver;
import com.dramerio.quizoptions.R;
import com.dramerio.quizoptions.screens.GeneralScreenActv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import quiz.dramerio.com.quizoptionssdk.QuizOptionsSDK;
import quiz.dramerio.com.quizoptionssdk.model.CrossPromo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bundled promos (1 History, 2 Science, 3 Geography) on the topic grid and as cards in rows 4..6
 * of the main screen, and the analytics events they tag.
 */
@RunWith(RobolectricTestRunner.class)
public class CrossPromosTest {
    /**
     * Set afresh at the start of every test; the helpers take the activity as a parameter instead
     * of reading this field.
     */
    private GeneralScreenActv activity;

    @Test
    public void topicGridShowsPromosInTwoColumnsAndTapOpensStore() throws Exception {
        activity = AppDriver.launch();
        AppDriver.waitForMainScreen(activity);
        RecyclerView grid = openTopics(activity);

        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(3, grid.getAdapter().getItemCount());
        String[] titles = {"History Quiz", "Science Quiz", "Geography Quiz"};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], topicTitle(grid, i).getText().toString());
        }
        // Position 1 is Science, so this checks the title background of the Science tile only.
        assertEquals(Color.parseColor("#00838F"), ((ColorDrawable) topicTitle(grid, 1).getBackground()).getColor());

        // The card, not the whole item view, takes the click; getNextStartedActivity below
        // consumes the intent it started.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cross_promo_card).performClick();
        assertStorePage(shadowOf(activity).getNextStartedActivity(), "org.example.quiz.science");
        // pos is the 0-based grid position and themeId the promo id, so Science gives pos 1 and
        // themeId 2.
        assertEquals(Arrays.asList(event("DownloadPromotedTheme", 1, 2, "crossPromoScreen")), events("DownloadPromotedTheme"));
    }

    @Test
    public void mainScreenPromoCardOpensStore() throws Exception {
        activity = AppDriver.launch();
        AppDriver.waitForMainScreen(activity);

        // Promo cards sit in rows 4 to 6, so row 5 is the second promo, Science (pos 1, themeId
        // 2).
        mainRow(activity, 5).findViewById(R.id.general_card).performClick();
        // peek leaves the intent queued, so the wait does not consume what assertStorePage then
        // reads.
        AppDriver.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertStorePage(shadowOf(activity).getNextStartedActivity(), "org.example.quiz.science");
        assertEquals(Arrays.asList(event("ViewPromotedTheme", 1, 2, "mainMenuScreen")), events("ViewPromotedTheme"));
    }

    @Test
    public void seenPromoIsTaggedOnce() throws Exception {
        activity = AppDriver.launch();
        RecyclerView main = AppDriver.waitForMainScreen(activity);
        main.scrollToPosition(4); // rows 3 (wallpapers) and 4 (History) in view
        AppDriver.waitUntil(() -> events("ViewStoreItem").size() >= 1);
        main.scrollBy(0, 200); // History stays in view, Science comes in
        AppDriver.waitUntil(() -> events("ViewStoreItem").size() >= 2);

        // Comparing the full list proves History, still in view after the scroll, was not
        // submitted a second time.
        assertEquals(Arrays.asList(event("ViewStoreItem", 0, 1, "mainMenuScreen"),
                event("ViewStoreItem", 1, 2, "mainMenuScreen")), AppDriver.submittedEvents());
    }

    @Test
    public void promoLeftBeforeTheSecondTickIsTaggedWhenSeenAfterComingBack() throws Exception {
        activity = AppDriver.launch();
        RecyclerView main = AppDriver.waitForMainScreen(activity);
        main.scrollToPosition(4); // History comes into view, and the screen is left before a second tick
        openTopics(activity);
        // The three grid tiles are tagged with source crossPromoScreen, and History from the
        // earlier main screen is not among them.
        AppDriver.waitUntil(() -> events("ViewStoreItem").size() >= 3); // the grid's three
        activity.onBackPressed(); // a new main list, at the top
        AppDriver.waitForMainScreen(activity).scrollToPosition(5); // rows 4 and 5 in view
        // History is tagged on this second visit, so the earlier brief view was not counted and
        // not remembered as seen.
        AppDriver.waitUntil(() -> events("ViewStoreItem").size() >= 5);

        assertEquals(Arrays.asList(event("ViewStoreItem", 0, 1, "crossPromoScreen"),
                event("ViewStoreItem", 1, 2, "crossPromoScreen"), event("ViewStoreItem", 2, 3, "crossPromoScreen"),
                event("ViewStoreItem", 0, 1, "mainMenuScreen"), event("ViewStoreItem", 1, 2, "mainMenuScreen")),
                AppDriver.submittedEvents());
    }

    @Test
    public void topicScreenWithoutPromosShowsNoElementsText() throws Exception {
        activity = AppDriver.launch();
        AppDriver.waitForMainScreen(activity);
        // Deletes every stored CrossPromo through the SDK and blocks until its callback fires, so
        // the topic screen opens with none.
        AppDriver.await(callback -> QuizOptionsSDK.getInstance().deleteModelObjectList(
                QuizOptionsSDK.getInstance().getAll(CrossPromo.class).blockingGet(), callback));

        activity.goToSelectTopicFragment();
        AppDriver.waitUntil(() -> {
            View text = activity.findViewById(R.id.no_elements_text);
            return text != null && text.getVisibility() == View.VISIBLE;
        });
        assertEquals("No topics available", ((TextView) activity.findViewById(R.id.no_elements_text)).getText().toString());
        // With no promos, the list is left without an adapter instead of getting an empty one.
        assertNull(((RecyclerView) activity.findViewById(R.id.cross_promos_container_recycler_view)).getAdapter());
    }

    @Test
    public void mainScreenPromoCardsAlternateButtonStyles() throws Exception {
        activity = AppDriver.launch();
        AppDriver.waitForMainScreen(activity);
        int accent = Color.parseColor("#1565C0");
        // Rows 4 and 6 use the accent text colour and row 5 white, so index row - 4 picks the
        // expected colour.
        int[] expected = {accent, Color.WHITE, accent};
        for (int row = 4; row <= 6; row++) {
            TextView button = mainRow(activity, row).findViewById(R.id.preview_btn_text);
            assertEquals("row " + row, expected[row - 4], button.getCurrentTextColor());
        }
    }

    private static RecyclerView openTopics(GeneralScreenActv activity) throws Exception {
        activity.goToSelectTopicFragment();
        // The main list shares this view id, so waiting for a GridLayoutManager with three
        // children ensures the topic grid has replaced it and is fully laid out.
        AppDriver.waitUntil(() -> {
            RecyclerView grid = activity.findViewById(R.id.cross_promos_container_recycler_view);
            return grid.getLayoutManager() instanceof GridLayoutManager && grid.getChildCount() == 3;
        });
        return activity.findViewById(R.id.cross_promos_container_recycler_view);
    }

    private static TextView topicTitle(RecyclerView grid, int position) {
        // Returns null (and the caller fails) if that position has no laid-out holder; openTopics
        // waits until all three are laid out.
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_cross_promo_title);
    }

    /** Scrolls the main screen's list to the row and returns its view. */
    private static View mainRow(GeneralScreenActv activity, int position) throws Exception {
        // Uses the same id as the topic grid, so this must only be called while the main screen is
        // showing.
        RecyclerView main = activity.findViewById(R.id.cross_promos_container_recycler_view);
        main.scrollToPosition(position);
        // scrollToPosition only takes effect on a later layout pass, hence the wait before reading
        // the holder.
        AppDriver.waitUntil(() -> main.findViewHolderForAdapterPosition(position) != null);
        return main.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void assertStorePage(Intent intent, String packageName) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=" + packageName, intent.getDataString());
    }

    private static String event(String name, int pos, long themeId, String source) {
        // For example event("ViewStoreItem", 0, 1, "mainMenuScreen") gives "tme-user-events
        // ViewStoreItem {pos=0, themeId=1, Source=mainMenuScreen}".
        return "tme-user-events " + name + " {pos=" + pos + ", themeId=" + themeId + ", Source=" + source + "}";
    }

    /** The submitted analytics events of that name. */
    private static List<String> events(String name) {
        List<String> found = new ArrayList<>();
        for (String event : AppDriver.submittedEvents()) {
            // The trailing space stops a name from also matching longer event names that begin
            // with it.
            if (event.startsWith("tme-user-events " + name + " ")) {
                found.add(event);
            }
        }
        return found;
    }
}

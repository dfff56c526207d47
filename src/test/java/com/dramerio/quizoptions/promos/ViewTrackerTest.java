package com.dramerio.quizoptions.promos;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dramerio.quizoptions.AppDriver;
import com.dramerio.quizoptions.analytics.LinearLayoutManagerTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;

/**
 * LinearLayoutManagerTracker on a real list of 40 rows of 50 px in a 250 px window (5 rows in
 * view), scrolled between its real-time ticks.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewTrackerTest {
    /**
     * Five rows of 50 px fill the 250 px window set below, so rows 0-4 show at first.
     */
    private static final int ROW = 50;

    @Test
    public void countsOnlyRowsInViewOnTwoTicksAndEachOnce() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        // Scrolled (in px) right after the tracker reads the visible range on ticks 0, 1, 2, 3.
        int[] scrollAfterTick = {0, 10 * ROW, 20 * ROW, 2 * ROW};
        AtomicInteger ticks = new AtomicInteger();
        list.setLayoutManager(new LinearLayoutManager(activity) {
            @Override
            public int findLastVisibleItemPosition() { // the tracker's last read on each tick
                int last = super.findLastVisibleItemPosition();
                // Counting here makes each call of this method one tick; the scroll that follows
                // runs after the range is read, so this tick still returns the rows from before
                // it.
                int tick = ticks.getAndIncrement();
                // After the fourth tick the list rests at 0 + 500 + 1000 + 100 = 1600 px, which is
                // row 32.
                if (tick < scrollAfterTick.length) {
                    list.scrollBy(0, scrollAfterTick[tick]);
                }
                return last;
            }
        });
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = new View(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ROW));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 40;
            }
        });
        activity.setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 5 * ROW));
        // The tracker should only start once 250 / 50 = 5 rows are laid out.
        AppDriver.waitUntil(() -> list.getChildCount() == 5);

        List<Integer> seen = new ArrayList<>();
        LinearLayoutManagerTracker tracker = new LinearLayoutManagerTracker(activity, (LinearLayoutManager) list.getLayoutManager()) {
            @Override
            protected String getUniqueHash() {
                return "list";
            }

            @Override
            protected void onNewAdapterItemIsVisible(int adapterItemIndex) {
                seen.add(adapterItemIndex);
            }
        };
        // Ticks see rows 0-4, 0-4, 10-14, 30-34, then 32-36 from then on: 10-14 and 30-31 were in
        // view on one tick only.
        AppDriver.waitUntil(() -> ticks.get() >= 7);
        // A row is counted only once it is in view on two ticks in a row, and only once.
        List<Integer> expected = Arrays.asList(0, 1, 2, 3, 4, 32, 33, 34, 35, 36);
        assertEquals(expected, seen);

        // Paused and resumed (as the screens do), it keeps what was seen: rows 32-36 stay in view
        // on later ticks without being counted again, while rows 20-24 are counted.
        tracker.onPause();
        tracker.onResume();
        int resumedAt = ticks.get();
        // Two ticks with rows 32-36 still in view, so they would be counted again here if pause
        // and resume had dropped them.
        AppDriver.waitUntil(() -> ticks.get() >= resumedAt + 2);
        // 1600 - 600 = 1000 px, which brings rows 20-24 into view.
        list.scrollBy(0, -12 * ROW);
        // The ten earlier rows plus the five new ones.
        AppDriver.waitUntil(() -> seen.size() >= 15);
        tracker.onPause();
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 32, 33, 34, 35, 36, 20, 21, 22, 23, 24), seen);

        // A tracker that never started (no activity) can be cleared too.
        new LinearLayoutManagerTracker(null, null) {
            @Override
            protected String getUniqueHash() {
                return "none";
            }

            @Override
            protected void onNewAdapterItemIsVisible(int adapterItemIndex) {
            }
        }.clearCache();
    }
}

/*
 * Robolectric tests for three rules about stored data: how StatisticsMapper turns stored levels
 * and questions into percentage ratios, how CollectionDeserializer sets each Level's unlocked
 * flag, and how list fields of an entity survive a write and read through DatabaseRepository.
 * Every write blocks on its Single, so the data is stored before the code under test reads it.
 */
package quiz.dramerio.com.quizoptionssdk;

import com.dramerio.database_repository.DatabaseRepository;
import com.dramerio.quizoptions.AppDriver;
import com.dramerio.quizoptions.fragments.general.viewItems.StatisticsItem;
import com.dramerio.quizoptions.mappers.IStatisticsFetchListener;
import com.dramerio.quizoptions.mappers.StatisticsMapper;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import quiz.dramerio.com.quizoptionssdk.helpers.CollectionDeserializer;
import quiz.dramerio.com.quizoptionssdk.model.Level;
import quiz.dramerio.com.quizoptionssdk.model.Question;
import quiz.dramerio.com.quizoptionssdk.model.Wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class StoredDataRulesTest {

    /** Each ratio counts only the leading run of completed levels, starred levels, answered questions. */
    @Test
    public void statisticsCountLeadingRuns() throws Exception {
        DatabaseRepository.putAll(Arrays.asList(
                level(1, true, "300", 3), level(2, true, "200", 2),
                level(3, false, "100", 2),  // locked: ends the completed run, its stars still count
                level(4, true, null, 0),    // no stars: ends the stars run
                level(5, true, "100", 3))).blockingGet();
        Gson gson = new Gson();
        List<Question> questions = new ArrayList<>();
        // The null third entry ends the answered run, so the three true answers after it add
        // nothing and only 2 of 6 count.
        for (String answered : new String[]{"true", "true", "null", "true", "true", "true"}) {
            // Gson reads the unquoted field name, so each Question has only questionAnswered set.
            questions.add(gson.fromJson("{questionAnswered:" + answered + "}", Question.class));
        }
        DatabaseRepository.putAll(questions).blockingGet();

        // Holds either the ratio text or the failure, so the wait below ends on both paths and a
        // failure shows up in the assertion.
        AtomicReference<Object> result = new AtomicReference<>();
        // The instance is not kept; constructing it is the only step that leads to a callback.
        new StatisticsMapper(new IStatisticsFetchListener() {
            @Override
            public void onStatisticsPrepared(StatisticsItem item) {
                result.set(item.getCompletedLevelsRatio() + " " + item.getStarsEarnedRatio() + " " + item.getQuestionsAnsweredRatio());
            }

            @Override
            public void onFailure(Throwable throwable) {
                result.set(throwable);
            }
        });
        AppDriver.waitUntil(() -> result.get() != null);
        // levels 2 of 5, stars 7 of 15 (46.7 rounds up), questions 2 of 6
        assertEquals("40% 47% 33%", result.get());
    }

    /** Only the level with _id 1 is unlocked by the deserializer; others keep the JSON's flag. */
    @Test
    public void deserializerUnlocksFirstLevel() throws Exception {
        // Level 1 is second in the array. Expected flags: _id 2 has no flag and stays false, _id 1
        // is unlocked by the deserializer, and _id 3 keeps its true.
        JSONArray json = new JSONArray("[{_id:2,levelNumber:2},{_id:1,levelNumber:1},{_id:3,levelNumber:3,isUnlocked:true}]");
        List<Level> levels = CollectionDeserializer.convertFromJsonArray(json, Level.class);
        assertEquals(3, levels.size());
        assertEquals(Arrays.asList(false, true, true),
                Arrays.asList(levels.get(0).isUnlocked(), levels.get(1).isUnlocked(), levels.get(2).isUnlocked()));
        // Confirms the result keeps the JSON order and is not sorted by level number.
        assertEquals(Integer.valueOf(1), levels.get(1).getLevelNumber());
    }

    /** List fields are stored as JSON text by the repository's Cupboard and read back with their element types. */
    @Test
    public void listFieldsRoundTripThroughTheDatabase() throws Exception {
        // Bag must be registered before put so the repository's Cupboard can map it to a table.
        DatabaseRepository.registerType(Bag.class);
        Wallpaper wallpaper = new Wallpaper(4L);
        wallpaper.setPreviewUrl("file:///android_asset/w4.png");
        Bag bag = new Bag();
        bag.names = Arrays.asList("a", "b");
        bag.wallpapers = Arrays.asList(wallpaper);
        bag.counts = Arrays.asList(3, 1);
        bag.raw = Arrays.asList("x", 2);
        DatabaseRepository.put(bag).blockingGet();

        // bag._id is read after put, which relies on the put having set the id.
        Bag read = DatabaseRepository.get(Bag.class, bag._id).blockingGet().get(0);
        assertEquals(Arrays.asList("a", "b"), read.names);
        assertEquals(Long.valueOf(4), read.wallpapers.get(0).get_id());
        assertEquals("file:///android_asset/w4.png", read.wallpapers.get(0).getPreviewUrl());
        // counts is declared as a Collection, so it is copied into an ArrayList before being
        // compared with a List.
        assertEquals(Arrays.asList(3, 1), new ArrayList<>(read.counts));
        // raw has no element type, so the 2 comes back as 2.0, the number type Gson uses when no
        // type is given.
        assertEquals(Arrays.asList("x", 2.0), read.raw);
        assertNull(read.empty);
    }

    /**
     * Public fields let Cupboard map the columns, and _id is a Long so a new Bag can start out
     * null.
     */
    public static class Bag {
        public Long _id;
        public List<String> names;
        public List<Wallpaper> wallpapers;
        public Collection<Integer> counts;
        public List raw;
        public List<String> empty;
    }

    /**
     * Uses number for both the _id and the level number.
     */
    private static Level level(long number, boolean unlocked, String score, Integer stars) {
        Level level = new Level(number);
        level.setLevelNumber((int) number);
        level.setUnlocked(unlocked);
        level.setLevelScore(score);
        level.setStarsCount(stars);
        return level;
    }
}

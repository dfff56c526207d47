/*
 * Tests QuizOptionsSDK directly: parsing the bundled JSON asset into levels, questions and cross
 * promos, the callback-based save, get, select and delete calls, getLastUnlockedLevel and
 * per-level question counts. AppDriver.await and awaitLists turn a callback call into the list it
 * delivers, and a reported failure comes out as an AssertionError carrying the error as its cause,
 * which the missing-asset test relies on. Some tests write through DatabaseRepository and read
 * back through the SDK, so both must reach the same store.
 */
package quiz.dramerio.com.quizoptionssdk;


import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.dramerio.database_repository.DatabaseRepository;
import com.dramerio.quizoptions.AppDriver;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import quiz.dramerio.com.quizoptionssdk.model.BaseIdentity;
import quiz.dramerio.com.quizoptionssdk.model.CrossPromo;
import quiz.dramerio.com.quizoptionssdk.model.Level;
import quiz.dramerio.com.quizoptionssdk.model.Question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QuizOptionsSDKTest {
    private final QuizOptionsSDK sdk = QuizOptionsSDK.getInstance();

    /** The bundled asset is parsed and stored; levels then report their question counts. */
    @Test
    public void parseInputJsonStoresBundledData() throws Exception {
        // The saved lists come back in the order levels, questions, cross promos.
        List<List<BaseIdentity>> saved = AppDriver.awaitLists(callback -> sdk.parseInputJSON(RuntimeEnvironment.getApplication(), callback));
        assertEquals(Arrays.asList(4, 16, 3), Arrays.asList(saved.get(0).size(), saved.get(1).size(), saved.get(2).size()));
        assertTrue(saved.get(0).get(0) instanceof Level && saved.get(2).get(0) instanceof CrossPromo);

        List<Level> levels = AppDriver.await(sdk::getAllLevelsWithNoOfQuestionsPerLevel);
        // Only level 1 starts unlocked, and each level has 4 questions, making the 16 stored.
        assertEquals("1:4:true 2:4:false 3:4:false 4:4:false", describe(levels));
        assertEquals(Integer.valueOf(1), ((Level) AppDriver.await(sdk::getLastUnlockedLevel).get(0)).getLevelNumber());
        // Index 1 is the second stored promo, the same one shown in row 5 of the main screen.
        CrossPromo promo = (CrossPromo) sdk.getAll(CrossPromo.class).blockingGet().get(1);
        // The three fields are joined so a single assertion compares them all.
        assertEquals("Science Quiz #00838F org.example.quiz.science", promo.getTitle() + " " + promo.getColorHEX() + " " + promo.getPackageName());
    }

    /** Without its asset, the parse fails through the callback. */
    @Test
    public void parseInputJsonReportsAMissingAsset() throws Exception {
        // Hands out the system asset manager, which does not hold the app's bundled asset.
        Context noAsset = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        };
        try {
            AppDriver.awaitLists(callback -> sdk.parseInputJSON(noAsset, callback));
            // IllegalStateException is not an AssertionError, so it escapes the catch and fails
            // the test if no failure was reported.
            throw new IllegalStateException("no failure reported");
        } catch (AssertionError reported) {
            // The missing asset surfaces as a NullPointerException delivered through the callback.
            assertTrue(reported.getCause() instanceof NullPointerException);
        }
    }

    /** Save, read by id, by selection and all, then delete one and a list. */
    @Test
    public void saveGetAndDeleteObjects() throws Exception {
        // A null id lets the store assign one, which is read back from the saved copy.
        List<Level> saved = AppDriver.await(callback -> sdk.saveModelObject(level(null, 7, true), callback));
        Long id = saved.get(0).get_id();
        assertNotNull(id);
        AppDriver.await(callback -> sdk.saveModelObject(level(null, 8, false), callback));
        AppDriver.await(callback -> sdk.saveModelObject(level(null, 9, false), callback));

        assertEquals(Integer.valueOf(7), ((Level) AppDriver.await(callback -> sdk.getModelObjectByID(Level.class, id, callback)).get(0)).getLevelNumber());
        // An unknown id yields an empty list rather than an error.
        assertEquals(0, AppDriver.await(callback -> sdk.getModelObjectByID(Level.class, 99L, callback)).size());
        // Selection arguments are strings and the flag is compared as "0", so this selects levels
        // above 7 that are locked: 8 and 9.
        List<Level> selected = AppDriver.await(callback -> sdk.getModelObjectBySelection(Level.class, "levelNumber > ? AND isUnlocked = ?", callback, "7", "0"));
        assertEquals("8:0:false 9:0:false", describe(selected));

        // an update through the same call keeps one row
        saved.get(0).setLevelScore("300");
        AppDriver.await(callback -> sdk.saveModelObject(saved.get(0), callback));
        List<Level> all = AppDriver.await(callback -> sdk.getAll(Level.class, callback));
        // No questions are stored here, so every count is 0.
        assertEquals("7:0:true 8:0:false 9:0:false", describe(all));
        assertEquals("300", all.get(0).getLevelScore());

        AppDriver.await(callback -> sdk.deleteModelObject(all.get(0), callback));
        assertEquals("8:0:false 9:0:false", describe(sdk.getAll(Level.class).blockingGet()));
        // subList(1, 3) is levels 8 and 9, and the call returns both deleted objects.
        List<Level> deleted = AppDriver.await(callback -> sdk.deleteModelObjectList(all.subList(1, 3), callback));
        assertEquals(2, deleted.size());
        assertEquals(0, sdk.getAll(Level.class).blockingGet().size());
    }

    /** The last unlocked level ends the leading run of unlocked levels; none gives a null element. */
    @Test
    public void lastUnlockedLevelAndQuestionCounts() throws Exception {
        // With no levels stored, the result is a list holding one null element, not an empty list.
        assertNull(AppDriver.await(sdk::getLastUnlockedLevel).get(0));
        // Level 1 is locked, so the result is still null even though level 2 is unlocked.
        DatabaseRepository.putAll(Arrays.asList(level(1L, 1, false), level(2L, 2, true))).blockingGet();
        assertNull(AppDriver.await(sdk::getLastUnlockedLevel).get(0));

        // Reusing id 1 overwrites level 1, leaving 1 and 2 unlocked, 3 locked and 4 unlocked; the
        // run ends at 2, and level 4 after the gap does not count.
        DatabaseRepository.putAll(Arrays.asList(level(1L, 1, true), level(3L, 3, false), level(4L, 4, true))).blockingGet();
        assertEquals(Integer.valueOf(2), ((Level) AppDriver.await(sdk::getLastUnlockedLevel).get(0)).getLevelNumber());

        Gson gson = new Gson();
        // Gson accepts the unquoted key, giving questions with only levelID set: two for level 2
        // and one for level 4.
        DatabaseRepository.putAll(Arrays.asList(gson.fromJson("{levelID:2}", Question.class),
                gson.fromJson("{levelID:4}", Question.class), gson.fromJson("{levelID:2}", Question.class))).blockingGet();
        assertEquals("1:0:true 2:2:true 3:0:false 4:1:true", describe(AppDriver.await(sdk::getAllLevelsWithNoOfQuestionsPerLevel)));
    }

    /**
     * A null id inserts a new row; a fixed id overwrites the row with that id.
     */
    private static Level level(Long id, int number, boolean unlocked) {
        Level level = new Level(id);
        level.setLevelNumber(number);
        level.setUnlocked(unlocked);
        return level;
    }

    /** "levelNumber:numberOfQuestions:unlocked" of each level. */
    private static String describe(List<? extends BaseIdentity> levels) {
        List<String> parts = new ArrayList<>();
        for (BaseIdentity item : levels) {
            Level level = (Level) item;
            parts.add(level.getLevelNumber() + ":" + level.getNumberOfQuestions() + ":" + level.isUnlocked());
        }
        return String.join(" ", parts);
    }
}

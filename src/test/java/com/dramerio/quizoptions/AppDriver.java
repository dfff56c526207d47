package com.dramerio.quizoptions;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dramerio.quizoptions.screens.GeneralScreenActv;
import com.dramerio.quizoptions.sharedPref.SharePrefManager;
import com.dramerio.tmelib.internal.kinesis.KinesisFactory;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import quiz.dramerio.com.quizoptionssdk.QuizOptionsSDK;
import quiz.dramerio.com.quizoptionssdk.callback.IBaseListResponse;
import quiz.dramerio.com.quizoptionssdk.callback.IBaseResponse;
import quiz.dramerio.com.quizoptionssdk.model.BaseIdentity;
import quiz.dramerio.com.quizoptionssdk.model.Question;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app under Robolectric: starts it, waits for work on RxJava's real threads while
 * running the main looper, answers questions and draws the screen.
 */
public class AppDriver {
    private static final long TIMEOUT_MS = 10000;
    private static final int[] ANSWER_BUTTONS = {R.id.button1, R.id.button2, R.id.button3, R.id.button4};

    private static ActivityController<GeneralScreenActv> running;

    /**
     * Starts the launcher activity. Android creates the manifest's content providers when the app
     * starts; Robolectric does not, so Picasso's provider is set up here first. The app's process-wide
     * singletons outlive a test under Robolectric, so those bound to the previous test's
     * application are dropped, and the activity of an earlier test is paused, which stops its
     * screens' list trackers. An exception that RxJava hands to the main thread's uncaught-exception
     * handler ends the app on Android; here it fails the test.
     */
    public static GeneralScreenActv launch() {
        // This is set on the test thread, which is the main looper's thread under Robolectric, so
        // a crash throws out of whatever step runs the looper.
        Thread.currentThread().setUncaughtExceptionHandler((thread, error) -> {
            throw new AssertionError("the app crashed", error);
        });
        if (running != null) {
            running.pause();
        }
        // The string must match the private static field's name exactly, or ReflectionHelpers
        // fails.
        ReflectionHelpers.setStaticField(SharePrefManager.class, "instance", null);
        // Cleared before the provider is set up, so Picasso is built again for this test's
        // application.
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        // The authority is the app id followed by .com.squareup.picasso, as Picasso declares its
        // provider.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.dramerio.quizoptions.com.squareup.picasso");
        // setup() runs create, start and resume and makes the activity visible, so its views are
        // attached and measured.
        running = Robolectric.buildActivity(GeneralScreenActv.class).setup();
        return running.get();
    }

    /**
     * Recreates the activity as a rotation does: the fragment manager restores its fragments.
     */
    public static GeneralScreenActv rotate() {
        running.recreate();
        return running.get();
    }

    /**
     * Runs the main looper until the condition holds; fails after the timeout.
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Wall-clock time is used, since the awaited work runs on real threads that the looper's
        // own clock does not drive.
        long deadline = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // Checked after the condition, so the condition is tried at least once even if a
            // looper pass outlasts the timeout.
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met within " + TIMEOUT_MS + " ms");
            }
            // A short real sleep gives the background threads time to post their results.
            Thread.sleep(5);
        }
    }

    /**
     * Lets the main looper's clock run on, firing timers and delayed work.
     */
    public static void idleFor(long millis) {
        // Only work due within this span runs; later delays stay queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Waits until a list of the screen (found by id) shows at least the given number of rows.
     */
    public static RecyclerView waitForList(final Activity activity, final int listId, final int rows) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = activity.findViewById(listId);
                // A child view means rows are laid out, not just counted, so view holders for them
                // can be found.
                return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() >= rows
                        && list.getChildCount() > 0;
            }
        });
        return activity.findViewById(listId);
    }

    public static RecyclerView waitForMainScreen(Activity activity) throws Exception {
        return waitForList(activity, R.id.cross_promos_container_recycler_view, 4);
    }

    /**
     * From the main screen: the play card, then the card of the given level in the level list.
     */
    public static void openLevel(final Activity activity, int levelNumber) throws Exception {
        RecyclerView main = waitForMainScreen(activity);
        // Adapter position 1 holds the play card.
        main.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.general_card).performClick();
        RecyclerView levels = waitForList(activity, R.id.cards_recycler_view, levelNumber);
        // findViewHolderForAdapterPosition returns null for rows not laid out, so the level's row
        // is scrolled in first.
        levels.scrollToPosition(levelNumber - 1);
        // Always true: this only makes one looper pass so the scroll's layout runs.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return true;
            }
        });
        // levelNumber starts at 1, while adapter positions start at 0.
        levels.findViewHolderForAdapterPosition(levelNumber - 1).itemView.findViewById(R.id.unlocked_card_view).performClick();
        waitForQuestion(activity);
    }

    public static void waitForQuestion(final Activity activity) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView question = activity.findViewById(R.id.question_text);
                return question != null && question.getText().length() > 0;
            }
        });
    }

    /**
     * The stored question shown on screen.
     */
    public static Question questionOnScreen(Activity activity) {
        String text = ((TextView) activity.findViewById(R.id.question_text)).getText().toString();
        // Questions are matched by text, so of two with the same wording the first stored one is
        // returned.
        for (Question question : QuizOptionsSDK.getInstance().getAll(Question.class).blockingGet()) {
            if (question.getQuestion().equals(text)) {
                return question;
            }
        }
        throw new AssertionError("no stored question reads " + text);
    }

    /**
     * The answer button that shows the right (or else a wrong) answer of the question on screen.
     */
    public static Button answerButton(Activity activity, boolean right) {
        String correctAnswer = questionOnScreen(activity).getCorrectAnswer();
        for (int id : ANSWER_BUTTONS) {
            Button button = activity.findViewById(id);
            // With right false, this returns the first button whose text differs from the correct
            // answer.
            if (button.getText().toString().equals(correctAnswer) == right) {
                return button;
            }
        }
        throw new AssertionError("no such answer button");
    }

    /**
     * Submits the analytics stand-in's queue and returns every event it has handed to the log, e.g.
     * "tme-user-events Rate {}".
     */
    public static List<String> submittedEvents() {
        // Events are only logged once submitted, so this has to come before reading the log.
        KinesisFactory.submitEvents();
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("KinesisFactory")) {
            events.add(item.msg);
        }
        return events;
    }

    public static void savePicture(Activity activity, File file) throws IOException {
        savePicture(activity.getWindow().getDecorView(), file);
    }

    public static void savePicture(View root, File file) throws IOException {
        // The view must be laid out, because a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // getAbsoluteFile gives a bare file name a parent directory; without it getParentFile
        // would be null.
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Runs an SDK call and waits for the list its callback reports, which must arrive on the main
     * thread; a failure fails the test.
     */
    @SuppressWarnings("unchecked")
    public static <R> List<R> await(Consumer<IBaseResponse> call) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        call.accept(new IBaseResponse() {
            @Override
            public <T extends BaseIdentity> void onSuccess(List<T> list) {
                // A callback off the main thread is stored as an error, so check fails the test
                // instead of returning the list.
                result.set(Looper.myLooper() == Looper.getMainLooper() ? list : new AssertionError("not on main thread"));
            }

            @Override
            public void onFailure(Throwable throwable) {
                result.set(throwable);
            }
        });
        // The cast is unchecked, so a wrong R surfaces only as a ClassCastException where an
        // element is used.
        return (List<R>) check(result);
    }

    @SuppressWarnings("unchecked")
    public static List<List<BaseIdentity>> awaitLists(Consumer<IBaseListResponse> call) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        call.accept(new IBaseListResponse() {
            @Override
            public <T extends BaseIdentity> void onSuccess(List<List<T>> lists) {
                // Unlike await, this does not check which thread the callback runs on.
                result.set(lists);
            }

            @Override
            public void onFailure(Throwable throwable) {
                result.set(throwable);
            }
        });
        return (List<List<BaseIdentity>>) check(result);
    }

    private static Object check(AtomicReference<Object> result) throws Exception {
        // A success that reports a null list leaves the result null, so this waits out the full
        // timeout.
        AppDriver.waitUntil(() -> result.get() != null);
        if (result.get() instanceof Throwable) {
            throw new AssertionError("call failed", (Throwable) result.get());
        }
        return result.get();
    }
}

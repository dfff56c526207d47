package com.dramerio.quizoptions;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app under Robolectric: waits for work on RxJava's real threads while running the
 * main looper, and draws the screen.
 */
public class AppDriver {
    private static final long TIMEOUT_MS = 10000;

    /**
     * Runs the main looper until the condition holds; fails after the timeout.
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met within " + TIMEOUT_MS + " ms");
            }
            Thread.sleep(5);
        }
    }

    /**
     * Waits until a list of the screen (found by id) shows at least the given number of rows.
     */
    public static RecyclerView waitForList(final Activity activity, final int listId, final int rows) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = activity.findViewById(listId);
                return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() >= rows
                        && list.getChildCount() > 0;
            }
        });
        return activity.findViewById(listId);
    }

    public static RecyclerView waitForMainScreen(Activity activity) throws Exception {
        return waitForList(activity, R.id.cross_promos_container_recycler_view, 4);
    }

    public static void savePicture(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

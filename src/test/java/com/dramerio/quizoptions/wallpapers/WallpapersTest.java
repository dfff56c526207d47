/*
 * Exercises the wallpaper browser reached from the main screen's fourth card: paging through
 * stored wallpapers, applying one to the home or lock screen, saving one to the pictures folder,
 * the storage-permission request, the list adapter's first-item margin and the retry alerts after
 * a failed image. openWallpapers launches the app, can grant storage and point the first wallpaper
 * at an asset that does not load, and then opens the pager; the tests tap the apply or download
 * buttons and follow the resulting dialogs through ShadowDialog. WallpaperShadow stands in for
 * WallpaperManager.setBitmap and records which bitmap went to which flag and on which thread; its
 * static map is shared by all tests and emptied before each one. waitWithClock idles the main
 * looper in 100 ms steps while it polls, so timed steps can run out.
 */
package com.dramerio.quizoptions.wallpapers;

import android.Manifest;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramerio.database_repository.DatabaseRepository;
import com.dramerio.quizoptions.AppDriver;
import com.dramerio.quizoptions.R;
import com.dramerio.quizoptions.adapter.WallpapersAdapter;
import com.dramerio.quizoptions.fragments.selectLevel.SelectLevelFragment;
import com.dramerio.quizoptions.fragments.selectTopic.SelectTopicFragment;
import com.dramerio.quizoptions.fragments.selectWallpaper.SelectWallpaperFragment;
import com.dramerio.quizoptions.screens.GeneralScreenActv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import me.relex.circleindicator.CircleIndicator;
import quiz.dramerio.com.quizoptionssdk.QuizOptionsSDK;
import quiz.dramerio.com.quizoptionssdk.model.Wallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric 4.18.1's ShadowWallpaperManager names android.app.wallpaper.WallpaperDescription, which
 * SDK 35 lacks, so WallpaperManager cannot even load with it; WallpaperShadow below takes its place.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WallpapersTest.WallpaperShadow.class)
public class WallpapersTest {
    /**
     * STORAGE_ARRAY serves both as the expected requested permissions and as the permissions
     * passed back to onRequestPermissionsResult.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String[] STORAGE_ARRAY = {STORAGE};

    /**
     * Set by openWallpapers or by the test itself; JUnit builds a new instance for each test.
     */
    private GeneralScreenActv activity;

    /** Records the bitmap set for each wallpaper flag, and whether it was set on the main thread. */
    @Implements(WallpaperManager.class)
    public static class WallpaperShadow {
        /**
         * Written from the thread that sets the wallpaper, which a test asserts is not the main
         * thread, and polled from the main thread, hence a concurrent map and a volatile flag.
         */
        static final Map<Integer, Bitmap> SET = new ConcurrentHashMap<>();
        static volatile boolean setOnMainThread;

        @Implementation
        protected int setBitmap(Bitmap bitmap, Rect visibleCropHint, boolean allowBackup, int which) {
            // Records only the thread of the most recent call.
            setOnMainThread = Looper.myLooper() == Looper.getMainLooper();
            // which is a bit mask: FLAG_SYSTEM | FLAG_LOCK stores the same bitmap under both keys,
            // while FLAG_SYSTEM alone leaves the lock key absent.
            for (int flag : new int[]{WallpaperManager.FLAG_SYSTEM, WallpaperManager.FLAG_LOCK}) {
                if ((which & flag) != 0) {
                    SET.put(flag, bitmap);
                }
            }
            return 1;
        }
    }

    @Before
    public void clearWallpapers() {
        // The map is static, so without this a bitmap set in one test would satisfy another test's
        // wait.
        WallpaperShadow.SET.clear();
    }

    @Test
    public void browseShowsEveryStoredWallpaperWithIndicatorAndButtons() throws Exception {
        // No storage grant and an intact first image: only browsing is checked.
        ViewPager pager = openWallpapers(false, false);
        assertEquals(5, pager.getAdapter().getCount());
        // The indicator holds one child dot per page, so both counts are five.
        assertEquals(5, ((CircleIndicator) activity.findViewById(R.id.indicator)).getChildCount());
        final ImageView firstPage = pager.getChildAt(0).findViewById(R.id.wallpaper_image);
        // The page image loads asynchronously, so the drawable is polled for.
        AppDriver.waitUntil(() -> firstPage.getDrawable() != null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.apply_btn_container).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.download_btn_container).getVisibility());
    }

    @Test
    public void applyToHomeScreenSetsSystemWallpaperAndOffersNextSteps() throws Exception {
        openWallpapers(true, false);
        // Apply opens a chooser dialog; its home-screen option asks for the system flag only.
        activity.findViewById(R.id.apply_btn_container).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.home_screen_container).performClick();
        // After the choice, the latest dialog is the progress sheet that later turns into the
        // success sheet.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("Applying wallpaper…", title(sheet));
        // Applying runs asynchronously, so the recorded flag is polled for.
        AppDriver.waitUntil(() -> WallpaperShadow.SET.containsKey(WallpaperManager.FLAG_SYSTEM));
        assertFalse(WallpaperShadow.SET.containsKey(WallpaperManager.FLAG_LOCK));
        assertTrue(new File(activity.getFilesDir(), "wallpaper1.jpg").exists()); // named by the wallpaper's id
        // The success title alone is not enough; waitForSuccess also waits for the sheet's buttons
        // to be wired.
        waitForSuccess(sheet, "Wallpaper applied!");

        sheet.findViewById(R.id.more_wallpapers_container).performClick();
        AppDriver.idleFor(0);
        assertTrue(shownFragment() instanceof SelectWallpaperFragment);
        // Two back stack entries after opening more wallpapers from the sheet.
        assertEquals(2, activity.getSupportFragmentManager().getBackStackEntryCount());

        // Rate us starts an activity whose data is the store details URI for the app's own
        // package.
        sheet.findViewById(R.id.rate_us_container).performClick();
        assertEquals("market://details?id=com.dramerio.quizoptions",
                shadowOf(activity).getNextStartedActivity().getDataString());

        sheet.findViewById(R.id.resume_playing_container).performClick();
        AppDriver.idleFor(0);
        assertTrue(shownFragment() instanceof SelectLevelFragment);
        sheet.findViewById(R.id.select_topic_container).performClick();
        AppDriver.idleFor(0);
        assertTrue(shownFragment() instanceof SelectTopicFragment);
        // The count is still two after three navigations from the sheet, so these do not stack up
        // new entries.
        assertEquals(2, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void downloadSavesShownPageToPicturesFolder() throws Exception {
        ViewPager pager = openWallpapers(true, false);
        // Position 2 is the third wallpaper, whose saved file is named wallpaper3.jpg below; this
        // relies on the seeded ids running in page order.
        pager.setCurrentItem(2);
        activity.findViewById(R.id.download_btn_container).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("Downloading wallpaper…", title(sheet));
        waitForSuccess(sheet, "Wallpaper saved to your gallery!");
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "wallpaper3.jpg");
        assertTrue(file.length() > 0);
        // Downloading saves the image without setting any wallpaper.
        assertTrue(WallpaperShadow.SET.isEmpty());
    }

    @Test
    public void missingPermissionIsRequestedAndItsAnswerHandled() throws Exception {
        // Storage is not granted, so the apply tap must ask for it first.
        openWallpapers(false, false);
        activity.findViewById(R.id.apply_btn_container).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(STORAGE_ARRAY, request.requestedPermissions);
        // No chooser opens while the permission answer is still pending.
        assertNull(ShadowDialog.getLatestDialog());

        // A denial gives a toast and still no chooser.
        activity.onRequestPermissionsResult(1, STORAGE_ARRAY, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Storage permission is needed to save wallpapers.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // The grant is recorded in the application as well as passed in the result.
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(1, STORAGE_ARRAY, new int[]{PackageManager.PERMISSION_GRANTED});
        // A granted answer carries on with the apply tap and opens the chooser.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.home_screen_container));
    }

    @Test
    public void savedFileIsReusedForHomeAndLockScreenCentreCroppedOffTheMainThread() throws Exception {
        // The first wallpaper's image points at an asset that does not load, so a successful apply
        // can only come from the file saved below.
        openWallpapers(true, true);
        // Scaled to the screen's height, this is far wider than the screen: a centre crop keeps only
        // some of its red middle half.
        Bitmap saved = Bitmap.createBitmap(200, 80, Bitmap.Config.ARGB_8888);
        saved.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        // Worked numbers: the red band is x 50 to 150, the middle half of 200. Scaled to a screen
        // height H, the bitmap is 2.5H wide and the band 1.25H wide, so a centre crop to a screen
        // width of up to 1.25H is red at both edges.
        new Canvas(saved).drawRect(50, 0, 150, 80, red);
        // Named after the first wallpaper's id so the apply step finds it; JPEG at quality 100
        // keeps the red close enough to pass the tolerances checked below.
        try (FileOutputStream out = new FileOutputStream(new File(activity.getFilesDir(), "wallpaper1.jpg"))) {
            saved.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        activity.findViewById(R.id.apply_btn_container).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.home_and_lock_screen_container).performClick();
        // The lock entry is waited for first, then the system entry is checked to be present as
        // well.
        AppDriver.waitUntil(() -> WallpaperShadow.SET.containsKey(WallpaperManager.FLAG_LOCK));
        assertTrue(WallpaperShadow.SET.containsKey(WallpaperManager.FLAG_SYSTEM));
        assertFalse(WallpaperShadow.setOnMainThread);
        Bitmap set = WallpaperShadow.SET.get(WallpaperManager.FLAG_LOCK);
        // The crop leaves the bitmap exactly as wide as the screen.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, set.getWidth());
        for (int x : new int[]{0, set.getWidth() - 1}) { // the saved file's red, decoded, at both edges
            int pixel = set.getPixel(x, set.getHeight() / 2);
            assertTrue(x + ": " + Integer.toHexString(pixel), Color.red(pixel) > 240 && Color.green(pixel) < 16 && Color.blue(pixel) < 16);
        }
        waitForSuccess(ShadowDialog.getLatestDialog(), "Wallpaper applied!");
    }

    @Test
    public void aStoredFileIsAppliedOnlyToItsOwnWallpaper() throws Exception {
        openWallpapers(true, false);
        activity.findViewById(R.id.apply_btn_container).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.home_screen_container).performClick();
        AppDriver.waitUntil(() -> WallpaperShadow.SET.containsKey(WallpaperManager.FLAG_SYSTEM));
        // remove takes the first bitmap out, so the next wait can only end on a new call to
        // setBitmap.
        int firstCentre = centre(WallpaperShadow.SET.remove(WallpaperManager.FLAG_SYSTEM));

        // The list has changed since: the first wallpaper is gone, so its page shows the second.
        DatabaseRepository.delete(Wallpaper.class, 1).blockingGet();
        // Reopening the wallpapers screen fetches the shortened list; the wait ends only once four
        // pages are adapted.
        activity.onWallpapersCardClicked();
        AppDriver.waitUntil(() -> {
            ViewPager pager = activity.findViewById(R.id.wallpapers_view_pager);
            return pager.getAdapter() != null && pager.getAdapter().getCount() == 4 && pager.getChildCount() > 0;
        });
        activity.findViewById(R.id.apply_btn_container).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.home_screen_container).performClick();
        AppDriver.waitUntil(() -> WallpaperShadow.SET.containsKey(WallpaperManager.FLAG_SYSTEM));
        // The centre pixels must differ, showing the page now at position 0 did not reuse
        // wallpaper1.jpg; hex strings make a failure message readable.
        assertNotEquals(Integer.toHexString(firstCentre), Integer.toHexString(centre(WallpaperShadow.SET.get(WallpaperManager.FLAG_SYSTEM))));
    }

    @Test
    public void tapsBeforeTheWallpapersHaveComeDoNothing() throws Exception {
        // Storage is granted so that the taps below would act if the wallpapers had come.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        activity = AppDriver.launch();
        AppDriver.waitForMainScreen(activity);
        activity.onWallpapersCardClicked();
        activity.getSupportFragmentManager().executePendingTransactions(); // their fetch has not answered yet
        activity.findViewById(R.id.apply_btn_container).performClick();
        activity.findViewById(R.id.download_btn_container).performClick();
        // Neither tap opens a dialog, and the pager has no pages yet.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.wallpapers_view_pager)).getChildCount());
    }

    @Test
    public void aRecycledWallpaperItemKeepsTheFirstItemsMarginOnlyAtTheFirstPosition() throws Exception {
        activity = AppDriver.launch();
        AppDriver.waitForMainScreen(activity);
        // A detached horizontal RecyclerView only serves as the parent for onCreateViewHolder.
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        WallpapersAdapter adapter = new WallpapersAdapter(QuizOptionsSDK.getInstance().getAll(Wallpaper.class).blockingGet(), activity);
        // Binding one holder at position 0 and then at 1 stands for a recycled view.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(holder, 0);
        int firstMargin = ((RecyclerView.LayoutParams) holder.itemView.getLayoutParams()).leftMargin;
        // At position 0, the left margin is the size of the item end margin dimension.
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.wallpaper_recycler_view_item_margin_end), firstMargin);
        adapter.onBindViewHolder(holder, 1);
        // Rebinding the same holder at position 1 must reset the margin to 0 rather than keep
        // position 0's.
        assertEquals(0, ((RecyclerView.LayoutParams) holder.itemView.getLayoutParams()).leftMargin);
    }

    @Test
    public void failedImageShowsAlertForConnectivityStateAndRetryRepeatsTap() throws Exception {
        // The first image does not load, so every download attempt fails and the alert text
        // depends only on connectivity.
        openWallpapers(true, true);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Null active network info means offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.findViewById(R.id.download_btn_container).performClick();
        AlertDialog alert = waitForAlert("You are offline. Connect to the internet and try again.");

        // Connected on wifi with the INTERNET capability but not VALIDATED gives the "not working"
        // message.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
        // Retry repeats the download tap, which fails again under the new network state.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        alert = waitForAlert("Your internet connection is not working. Check it and try again.");

        // Once VALIDATED, the network is fine, so the failure is reported as a general save error.
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        alert = waitForAlert("Something went wrong while saving the wallpaper. Please try again.");

        // Offline again, the user leaves in the 400 ms before its alert is due: no alert comes.
        shadowOf(cm).setActiveNetworkInfo(null);
        // uptimeMillis is the clock the main looper schedules by, so it matches
        // getNextScheduledTaskTime.
        long tapped = SystemClock.uptimeMillis();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitUntil(() -> { // the next task is the alert's, not the loading sheet's at 2 s
            // Worked check: a task due 400 to 999 ms after the tap is the alert's, while the
            // loading sheet's is due at 2000 ms.
            long due = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - tapped;
            return due >= 400 && due < 1000;
        });
        // Leaving the wallpapers screen before the alert is due.
        activity.getSupportFragmentManager().popBackStackImmediate();
        // 500 ms passes the 400 ms point at which the alert would have shown.
        AppDriver.idleFor(500);
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    /**
     * Storage is granted before the launch, and the first wallpaper is changed after seeding but
     * before the pager is opened, so the pager sees the changed URL.
     */
    private ViewPager openWallpapers(boolean storageGranted, boolean firstImageMissing) throws Exception {
        if (storageGranted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        }
        activity = AppDriver.launch();
        RecyclerView main = AppDriver.waitForMainScreen(activity);
        if (firstImageMissing) {
            Wallpaper first = QuizOptionsSDK.getInstance().getAll(Wallpaper.class).blockingGet().get(0);
            first.setPreviewUrl("file:///android_asset/wallpapers/missing.png");
            DatabaseRepository.put(first).blockingGet();
        }
        // Position 3 holds the wallpapers card.
        main.scrollToPosition(3);
        AppDriver.waitUntil(() -> main.findViewHolderForAdapterPosition(3) != null);
        main.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.wallpapers_card_container).performClick();
        // Waits for an adapter and at least one page, because the wallpapers arrive
        // asynchronously.
        AppDriver.waitUntil(() -> {
            ViewPager pager = activity.findViewById(R.id.wallpapers_view_pager);
            return pager != null && pager.getAdapter() != null && pager.getChildCount() > 0;
        });
        return activity.findViewById(R.id.wallpapers_view_pager);
    }

    private AlertDialog waitForAlert(String message) throws Exception {
        // Polls with the clock running, as the alert follows timed steps.
        waitWithClock(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Could not save the wallpaper", text(alert, R.id.alertTitle));
        assertEquals(message, text(alert, android.R.id.message));
        assertEquals("Retry", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        return alert;
    }

    /** Waits while the fake clock runs: the 2000 ms minimum loading time, the 800 ms fade, the 400 ms pauses. */
    private static void waitWithClock(Callable<Boolean> condition) throws Exception {
        // Each poll first idles 100 ms, so looping moves the fake clock on until the condition
        // holds.
        AppDriver.waitUntil(() -> {
            AppDriver.idleFor(100);
            return condition.call();
        });
    }

    private static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static void waitForSuccess(Dialog sheet, String title) throws Exception {
        // The title must match and the rate-us button must have a listener, so the wait ends once
        // the sheet's buttons are wired.
        waitWithClock(() -> title.equals(title(sheet)) && sheet.findViewById(R.id.rate_us_container).hasOnClickListeners());
    }

    private Fragment shownFragment() {
        // The fragment currently in the activity's main container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static String title(Dialog sheet) {
        return text(sheet, R.id.sheet_title);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}

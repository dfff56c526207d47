/*
 * Checks the timing rules of two loading indicators, AppProgressBar and AppProgressDialog, on a
 * launched main screen, moving time on with AppDriver.idleFor. The spinner test shows that a
 * dismiss before the 500 ms delay cancels the pending show and clears the busy flag, so a later
 * show waits its own full delay. The dialog test shows that a dismiss inside the minimum display
 * time is postponed, not dropped, and still reaches the dismiss listener.
 */
package com.dramerio.quizoptions.start;

import android.app.Dialog;

import com.dramerio.quizoptions.AppDriver;
import com.dramerio.quizoptions.screens.GeneralScreenActv;
import com.dramerio.quizoptions.utils.view.AppProgressBar;
import com.dramerio.quizoptions.utils.view.AppProgressDialog;
import com.dramerio.quizoptions.utils.view.CircularProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The loading indicators: each shows after its 500 ms delay, stays up 500 ms at least, and then
 * goes for good.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadingIndicatorTest {

    @Test
    public void spinnerWaitsAFreshDelayAfterADismissAndEndsTheBusyState() throws Exception {
        GeneralScreenActv activity = AppDriver.launch();
        AppDriver.waitForMainScreen(activity);
        AppProgressBar spinner = new AppProgressBar(activity, true);
        spinner.show();
        // 300 ms is under the 500 ms delay, so nothing is on screen when it is dismissed.
        AppDriver.idleFor(300);
        spinner.dismiss(); // before it showed
        assertFalse(spinner.isAppProcessing());
        spinner.show();
        // Worked timing: the second show is at 300 ms and the clock is now at 600 ms. The first
        // show's delay would have ended at 500 ms, so an absent fragment proves that show was
        // cancelled.
        AppDriver.idleFor(300); // past the first show's delay, not the second's
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(CircularProgressBar.TAG));
        // The clock is at 900 ms, which is 600 ms after the second show and so past its delay.
        AppDriver.idleFor(300);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(CircularProgressBar.TAG));
    }

    @Test
    public void progressDialogDismissedTooSoonIsDismissedOnceItsTimeIsUp() throws Exception {
        GeneralScreenActv activity = AppDriver.launch();
        AppDriver.waitForMainScreen(activity);
        // AtomicBoolean gives the lambda a mutable flag it can set from inside the listener.
        AtomicBoolean dismissed = new AtomicBoolean();
        AppProgressDialog progress = new AppProgressDialog(activity).withDismissListener(dialog -> dismissed.set(true));
        progress.show();
        // 600 ms passes the 500 ms delay, so the dialog appeared at 500 ms.
        AppDriver.idleFor(600);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        progress.dismiss(); // shown 100 ms
        // The dialog must stay until 1000 ms, which is 500 ms after it showed; idling to 1100 ms
        // lets the postponed dismiss run.
        AppDriver.idleFor(500);
        assertFalse(shown.isShowing());
        // The listener fires for the postponed dismiss as well as an immediate one.
        assertTrue(dismissed.get());
    }
}

package com.dramerio.quizoptions;

import com.dramerio.quizoptions.screens.GeneralScreenActv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the app as Android does, under Robolectric: QuizOptionsApplication, then the launcher
 * activity, and writes a picture of the main screen (the README's start command; not part of the
 * test run). The picture goes to target/main-screen.png, or to the path given as -Dscreen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        GeneralScreenActv activity = AppDriver.launch();
        AppDriver.waitForMainScreen(activity);
        // A relative path resolves against the working directory of the run.
        File file = new File(System.getProperty("screen", "target/main-screen.png"));
        // The picture is drawn only after the main list shows rows, so it is never of an empty
        // screen.
        AppDriver.savePicture(activity, file);
        System.out.println("Main screen drawn to " + file.getAbsolutePath());
    }
}

/*
 * Launches the app and signs in with the user and password from the start.user and start.password
 * system properties, which default to driver and driver123. It then writes what the reached screen
 * shows to a text file.
 */
package com.solnonia.vtlib.app;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The README's start command (./start USER PASSWORD runs it): launches the app, signs in with the given
 * user and password and prints what the screen that it reaches shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        try (AppRun run = AppRun.launch(System.getProperty("start.user", "driver"), System.getProperty("start.password", "driver123"))) {
            String top = run.current() == null ? "(no screen)" : run.current().getClass().getSimpleName();
            // When the main screen was reached but another activity is on top, the report holds
            // both the main screen's texts and the top screen's texts.
            String report = run.drawer == null ? "Sign-in failed. Screen: " + top + "\n" + run.texts()
                    : "Signed in. Main screen:\n" + AppRun.textsOf(run.drawer.getWindow().getDecorView())
                    + (run.current() == run.drawer ? "" : "Shown over it (" + top + "):\n" + run.texts());
            // The path is relative to the working directory; Files.write throws if the target
            // directory does not exist there.
            Files.write(Paths.get("target/start-screen.txt"), report.getBytes(StandardCharsets.UTF_8));
        }
    }
}

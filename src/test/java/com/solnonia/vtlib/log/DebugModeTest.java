package com.solnonia.vtlib.log;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import com.solnonia.vtlib.crashreports.VTUncaughtExceptionHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Debug mode turns the logging of uncaught exceptions on and off. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DebugModeTest {

    @Test
    public void enableInstallsTheLoggingHandlerAndDisableRemovesIt() {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        DebugMode.Companion.enable(ApplicationProvider.getApplicationContext());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof VTUncaughtExceptionHandler);
        DebugMode.Companion.disable();
        assertFalse(Thread.getDefaultUncaughtExceptionHandler() instanceof VTUncaughtExceptionHandler);
        Thread.setDefaultUncaughtExceptionHandler(before);
    }
}

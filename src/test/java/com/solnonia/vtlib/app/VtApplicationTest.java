package com.solnonia.vtlib.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import androidx.test.core.app.ApplicationProvider;

import com.solnonia.vtlib.di.component.AppComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The manifest's Application starts, builds the graph and hands out the start path's singletons. */
@RunWith(RobolectricTestRunner.class)
public class VtApplicationTest {

    @Test
    public void applicationStartsAndGraphHandsOutSingletons() {
        VtApplication app = ApplicationProvider.getApplicationContext();
        AppComponent component = app.getAppComponent();

        assertSame(app, VtApplication.Companion.getInstance());
        assertSame(component.getApplicationState(), VtApplication.Companion.appState(app));
        assertSame(component.getSyncHelper(), component.getSyncManager());
        assertSame(component.getEquipmentUtil(), component.getAssetManager());
        assertNotNull(component.getDriverDailyUtil());
        assertNotNull(app.getWorkerFactory());
    }
}

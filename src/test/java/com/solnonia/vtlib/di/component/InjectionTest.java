package com.solnonia.vtlib.di.component;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.test.core.app.ApplicationProvider;

import com.solnonia.hvat.main_activity.SplashFragment;
import com.solnonia.hvat.main_activity.SplashFragmentViewModel;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.broadcast_receiver.AccountRemovedReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Android injector fills a fragment, and the component fills a receiver, with the graph's objects. */
@RunWith(RobolectricTestRunner.class)
public class InjectionTest {

    @Test
    public void splashFragmentInjectionGivesItsViewModel() {
        VtApplication app = ApplicationProvider.getApplicationContext();
        SplashFragment fragment = new SplashFragment();

        app.androidInjector().inject(fragment);

        assertNotNull(fragment.notificationManager);
        assertTrue(fragment.viewModelFactory.create(SplashFragmentViewModel.class) instanceof SplashFragmentViewModel);
    }

    @Test
    public void receiverInjectionFillsItsFields() {
        VtApplication app = ApplicationProvider.getApplicationContext();
        AccountRemovedReceiver receiver = new AccountRemovedReceiver();

        app.getAppComponent().inject(receiver);

        assertSame(app.getAppComponent().getApplicationState(), receiver.appState);
        assertSame(app.getAppComponent().getAccountHelper(), receiver.accountGeneral);
        assertNotNull(receiver.loggedInUserDbHelper);
    }
}

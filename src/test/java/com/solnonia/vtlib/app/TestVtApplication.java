package com.solnonia.vtlib.app;

import androidx.work.impl.WorkManagerImpl;

import java.lang.reflect.Field;

/**
 * The real VtApplication, for Robolectric (robolectric.properties): Robolectric keeps WorkManager's
 * singletons from one test to the next in the same class loader, and VtApplication.onCreate
 * initializes WorkManager, which throws the second time; so they are cleared first.
 */
public class TestVtApplication extends VtApplication {
    @Override
    public void onCreate() {
        try {
            for (String name : new String[] {"sDelegatedInstance", "sDefaultInstance"}) {
                Field field = WorkManagerImpl.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}

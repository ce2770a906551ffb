/*
 * Clears library singletons that survive between Robolectric apps in one class loader, then runs
 * the real onCreate. After that it marks the city index as already read for every app after the
 * first, so the index is not read again.
 */
package com.solnonia.vtlib.app;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.impl.WorkManagerImpl;

import com.solnonia.geospatial.GeoLocationsUtil;

import kotlin.Unit;
import kotlinx.coroutines.CompletableDeferredKt;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The real VtApplication, for Robolectric (robolectric.properties): Robolectric keeps WorkManager's
 * singletons from one test to the next in the same class loader, and VtApplication.onCreate
 * initializes WorkManager, which throws the second time; so they are cleared first, with FileProvider's cached roots
 * and LocalBroadcastManager (an earlier app's receivers, such as a firmware updater's, still got this app's broadcasts). GeoLocationsUtil's city index
 * is kept too, and built once a process: a later app finds it as read.
 */
public class TestVtApplication extends VtApplication {
    /**
     * Static, so it outlives each app object; it is false only while the first app of the process
     * is being created.
     */
    private static boolean citiesRead;

    @Override
    public void onCreate() {
        try {
            // Both WorkManager instances are nulled so that initialization inside super.onCreate
            // starts fresh.
            for (String name : new String[] {"sDelegatedInstance", "sDefaultInstance"}) {
                Field field = WorkManagerImpl.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
            Field roots = FileProvider.class.getDeclaredField("sCache"); // the file roots of an earlier test's app
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
            Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance"); // and the receivers that earlier apps registered
            broadcasts.setAccessible(true);
            broadcasts.set(null, null);
        } catch (ReflectiveOperationException e) {
            // A renamed or missing library field fails app creation outright, rather than leaving
            // the old state in place.
            throw new IllegalStateException(e);
        }
        // Must come after the clearing, because this onCreate initializes WorkManager, which
        // throws if an instance is left over.
        super.onCreate();
        try {
            // From the second app on, the deferred is replaced by one already completed with Unit,
            // so anything awaiting the index finds it done.
            if (citiesRead) {
                Field deferred = GeoLocationsUtil.class.getDeclaredField("deferred");
                deferred.setAccessible(true);
                deferred.set(null, CompletableDeferredKt.CompletableDeferred(Unit.INSTANCE));
            }
            citiesRead = true;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

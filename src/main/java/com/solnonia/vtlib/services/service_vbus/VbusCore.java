/*
 * Builds the vehicle bus pipeline for the selected vehicle when onStart runs. The device factory
 * makes one connection controller, and the processing factory wraps it in a processing object and,
 * unless an account property turns it off, a cache-processing object. onStop disposes only the two
 * processors, and the controller keeps running until stopVbusManager is called. All three fields
 * stay null until onStart, and every dispose path checks for null first, so stopping before
 * starting does nothing.
 */
package com.solnonia.vtlib.services.service_vbus;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.services.PreferenceWatcher;
import com.solnonia.vtlib.vbus.connection.VbusConnectionController;
import com.solnonia.vtlib.vbus.connection.VbusDeviceFactory;

/**
 * Runs the vehicle bus connection and its processors for one vehicle, between onStart and onStop.
 */
public final class VbusCore extends PreferenceWatcher {
    /**
     * Assigned last in onStart and released only by stopVbusManager, never by onStop.
     */
    private VbusConnectionController vbusManager;
    private VbusProcessing processing;
    /**
     * Null whenever the account property disabled cache processing at the last onStart.
     */
    private VbusCacheProcessing cacheProcessing;

    private final VbusVehicle selectedVehicle;
    private final VbusDeviceFactory vbusManagerFactory;
    private final VbusProcessingFactory vbusProcessingFactory;

    public VbusCore(Context context, Handler workerHandler, IUserSession userSession,
                        VtDevicePreferences devicePrefs, SharedPreferences sharedPrefs,
                        VbusVehicle selectedVehicle, VbusDeviceFactory vbusManagerFactory,
                        VbusProcessingFactory vbusProcessingFactory) {
        // The superclass constructor runs before the null checks below; each check throws, naming
        // the parameter, if its argument is null.
        super(context, workerHandler, userSession, devicePrefs, sharedPrefs);
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(context, "context");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(workerHandler, "workerHandler");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(userSession, "userSession");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(devicePrefs, "devicePrefs");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(sharedPrefs, "sharedPrefs");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(selectedVehicle, "selectedVehicle");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(vbusManagerFactory, "vbusManagerFactory");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(vbusProcessingFactory, "vbusProcessingFactory");
        this.selectedVehicle = selectedVehicle;
        this.vbusManagerFactory = vbusManagerFactory;
        this.vbusProcessingFactory = vbusProcessingFactory;
    }

    @Override
    public void onStart() {
        // One connection controller feeds both processors, so they see the same data stream.
        VbusConnectionController deviceManager = this.vbusManagerFactory.createHandler(this.selectedVehicle, this.getWorkerHandler());
        // Only the main processor receives the user session; the cache processor is built from the
        // controller and vehicle alone.
        this.processing = this.vbusProcessingFactory.createVbusProcessing(this.getUserSession(), deviceManager, this.selectedVehicle);

        // The cache processor is optional. When the account property disables it, cacheProcessing
        // stays null, and onStop handles that case.
        boolean accountPropCacheProcessingDisabled = VtApplication.Companion.getInstance().getAppComponent().getAccountPropertyReader().isCacheProcessingDisabled();

        if(!accountPropCacheProcessingDisabled) {
            this.cacheProcessing = this.vbusProcessingFactory.createVbusCacheProcessing(deviceManager, this.selectedVehicle);
        }

        // Until this assignment runs, stopVbusManager finds null and does nothing.
        this.vbusManager = deviceManager;
    }

    /**
     * The main processor is disposed before the cache processor, and the connection controller is
     * left running.
     */
    @Override
    public void onStop() {
        VbusProcessing currentProcessing = this.processing;
        if (currentProcessing != null) {
            currentProcessing.dispose();
        }

        VbusCacheProcessing currentCacheProcessing = this.cacheProcessing;
        if (currentCacheProcessing != null) {
            currentCacheProcessing.dispose();
        }

    }

    /**
     * This disposes the manager, ending its connection. It does nothing before onStart has set
     * vbusManager.
     */
    public final void stopVbusManager() {
        VbusConnectionController manager = this.vbusManager;
        if (manager != null) {
            // The field is not cleared, so a second call disposes the same controller again.
            manager.dispose();
        }

    }

};

/*
 * Stores the context, handler, preferences, session and the two lower factories once, then builds
 * a new VbusCore for a given vehicle on each request. Every core it creates shares these same
 * dependency objects.
 */
package com.solnonia.vtlib.services.service_vbus;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.vbus.connection.VbusDeviceFactory;

/**
 * Holds the shared dependencies so a VbusCore can be built per vehicle, with only the vehicle
 * supplied by the caller.
 */
public final class VbusServiceFactory {
    private final Context context;
    private final VtDevicePreferences devicePrefs;
    private final Handler handler;
    private final SharedPreferences sharedPreferences;
    private final IUserSession userSession;
    private final VbusDeviceFactory vbusManagerFactory;
    private final VbusProcessingFactory vbusProcessingFactory;

    public VbusServiceFactory(Context appContext, VtDevicePreferences devicePrefs,
                              Handler handler, SharedPreferences sharedPreferences,
                              IUserSession userSessionProvider,
                              VbusDeviceFactory vbusManagerFactory,
                              VbusProcessingFactory vbusProcessingFactory) {
        // Each null argument throws immediately, so createVbusService never passes a missing
        // dependency on.
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(appContext, "appContext");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(devicePrefs, "devicePrefs");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(handler, "handler");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(sharedPreferences, "sharedPreferences");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(userSessionProvider, "userSessionProvider");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(vbusManagerFactory, "vbusManagerFactory");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(vbusProcessingFactory, "vbusProcessingFactory");
        this.context = appContext;
        this.devicePrefs = devicePrefs;
        this.handler = handler;
        this.sharedPreferences = sharedPreferences;
        // The session passed as userSessionProvider is stored as-is and handed to every core.
        this.userSession = userSessionProvider;
        this.vbusManagerFactory = vbusManagerFactory;
        this.vbusProcessingFactory = vbusProcessingFactory;
    }

    /**
     * Builds a new VbusCore on each call; nothing is cached, so calling twice for one vehicle
     * gives two separate cores.
     */
    public final VbusCore createVbusService(VbusVehicle selectedVehicle) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(selectedVehicle, "selectedVehicle");
        return new VbusCore(this.context, this.handler, this.userSession, this.devicePrefs,
                this.sharedPreferences, selectedVehicle, this.vbusManagerFactory, this.vbusProcessingFactory);
    }

};

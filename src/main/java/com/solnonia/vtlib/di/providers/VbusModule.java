/*
 * Static provider methods that assemble the vbus pipeline in layers. A started background
 * HandlerThread feeds provideVbusHandler, and the resulting Handler goes into the service factory.
 * In parallel, the reader factory feeds the device factory, and the device and processing
 * factories both feed provideVbusService. Every method builds a new object per call, so how many
 * threads or factories exist depends on how the callers scope these results.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;

import com.solnonia.hos_integration.util.IntegrationPointsPublisher;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.driverhistory.EventFactory;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.AssetProvider;
import com.solnonia.vtlib.provider.dao.DeviceManagerConnectionStatusDbHelper;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.provider.dao.VbusDataProvider;
import com.solnonia.vtlib.services.service_vbus.VbusProcessingFactory;
import com.solnonia.vtlib.sync.syncadapter.SyncHelper;
import com.solnonia.vtlib.vbus.ble.DataReaderFactory;
import com.solnonia.vtlib.vbus.connection.VbusDeviceFactory;

/**
 * Provider methods for the vbus pipeline. The factory classes in this package call these static
 * methods, so their signatures and parameter order must stay in step with those callers.
 */
public abstract class VbusModule {

    /**
     * Starts a dedicated background-priority looper thread so vbus work does not run on the main
     * thread. The thread is started here because getLooper() on an unstarted HandlerThread does
     * not return a usable looper.
     */
    static HandlerThread provideVbusThread() {
        // Each call creates and starts a new thread with its own looper. Background priority ranks
        // this thread below the UI thread for CPU scheduling.
        HandlerThread serviceThread = new HandlerThread("VbusServiceThread",
                android.os.Process.THREAD_PRIORITY_BACKGROUND);
        // Must run before the thread is handed out: provideVbusHandler calls getLooper(), which
        // needs a started thread.
        serviceThread.start();
        // A started HandlerThread keeps looping until its looper is quit, so the thread outlives
        // this method.
        return serviceThread;
    }

    /**
     * Binds a Handler to the vbus thread's looper. Every message posted through it runs serially
     * on that one thread.
     */
    static Handler provideVbusHandler(HandlerThread serviceThread) {
        // For a started thread, getLooper() waits until the looper is prepared, so the handler is
        // bound as soon as it is created.
        return new Handler(serviceThread.getLooper());
    }

    /**
     * The returned DataReaderFactory is what provideVbusDeviceFactory receives as its dataReaderFactory.
     */
    static DataReaderFactory provideDataReaderFactory(Context context,
                                                VtDevicePreferences preferences,
                                                IUserSession userSession) {
        // Each call yields a new DataReaderFactory. It has no link to a device factory until it is
        // passed to provideVbusDeviceFactory.
        return new DataReaderFactory(context, preferences, userSession);
    }

    /**
     * Builds the device factory from the reader factory above plus the shared stores. The argument
     * order must match the VbusDeviceFactory constructor.
     */
    static VbusDeviceFactory provideVbusDeviceFactory(IUserSession userSession,
                                               DeviceManagerConnectionStatusDbHelper deviceManagerConnectionStatusDbHelper,
                                               VtDevicePreferences preferences,
                                               DataReaderFactory dataReaderFactory,
                                               EldMalfunctionDao eldMalfunctionDao,
                                               EventFactory eventFactory) {
        // eldMalfunctionDao and eventFactory are also parameters of provideVbusProcessingFactory,
        // so both factories share those instances whenever the caller passes the same ones.
        return new VbusDeviceFactory(userSession,
                deviceManagerConnectionStatusDbHelper,
                preferences,
                dataReaderFactory,
                eldMalfunctionDao,
                eventFactory);
    }

    /**
     * Builds the processing side of the pipeline. Unlike provideVbusDeviceFactory it takes no session or
     * reader factory, but it does take the asset, sync and vbus data stores.
     */
    static VbusProcessingFactory provideVbusProcessingFactory(AssetProvider assetProvider,
                                                        DeviceManagerConnectionStatusDbHelper deviceManagerConnectionStatusDbHelper,
                                                        VtDevicePreferences preferences,
                                                        EldMalfunctionDao eldMalfunctionDao,
                                                        EventFactory eventFactory,
                                                        IntegrationPointsPublisher integrationPointsPublisher,
                                                        SyncHelper syncHelper,
                                                        VbusDataProvider vbusDataProvider) {
        // Every parameter type here differs, so swapped arguments fail to compile rather than
        // binding wrongly. All eight are passed through unchanged and in declared order.
        return new VbusProcessingFactory(assetProvider, deviceManagerConnectionStatusDbHelper, preferences,
                eldMalfunctionDao, eventFactory, integrationPointsPublisher,
                syncHelper,
                vbusDataProvider);
    }

    /**
     * Assembles the controller from the device and processing factories. vbusHandler is expected
     * to be the one bound to the VbusServiceThread looper.
     */
    static com.solnonia.vtlib.services.service_vbus.VbusServiceFactory provideVbusService(Context context,
                                                    VtDevicePreferences preferences,
                                                    Handler vbusHandler,
                                                    SharedPreferences sharedPreferences,
                                                    IUserSession userSession,
                                                    VbusDeviceFactory vbusDeviceFactory,
                                                    VbusProcessingFactory vbusProcessingFactory) {
        // Context, preferences and the session arrive here directly as well as inside the two
        // factories. The service factory therefore works with the same instances the factories
        // were built with only when the caller passes them through unchanged.
        return new com.solnonia.vtlib.services.service_vbus.VbusServiceFactory(context, preferences, vbusHandler, sharedPreferences, userSession,
                vbusDeviceFactory, vbusProcessingFactory);
    }

    /**
     * Hands out the background session, not a foreground one, so vbus components keep a session
     * while no screen is active.
     */
    static IUserSession provideUserSession(UserSessionManager userSessionManager) {
        // Each call asks the manager again, so the result is whatever background session it holds
        // at that moment.
        return userSessionManager.getBackgroundSession();
    }
}

/*
 * Static setters that write dependencies straight into a VtService's fields, so another component
 * can inject them without constructor or setter support in VtService.
 */
package com.solnonia.vtlib.services;

import android.os.HandlerThread;

import com.solnonia.vtlib.model.IUserPreferenceUtil;
import com.solnonia.vtlib.services.driverstatus.ConnectionStatusWatcher;
import com.solnonia.vtlib.services.gps.GpsTracker;
import com.solnonia.vtlib.services.service_cargo_securement.CargoSecurementMonitor;
import com.solnonia.vtlib.services.service_malfunction.MalfunctionMonitor;
import com.solnonia.vtlib.services.service_violation.DriverViolationCore;

public final class VtServiceInjector {

    /**
     * Each setter overwrites the field unconditionally. It relies on VtService exposing these
     * fields to classes in the same package.
     */
    public static void setHandlerThread(VtService service, HandlerThread handlerThread) {
        service.workerThread = handlerThread;
    }

    public static void setUserPreferenceUtil(VtService service, IUserPreferenceUtil userPrefs) {
        service.userPrefs = userPrefs;
    }

    public static void setCargoSecurementCore(VtService service, CargoSecurementMonitor cargoSecurementCore) {
        service.cargoSecurementCore = cargoSecurementCore;
    }

    public static void setDriverViolationCore(VtService service, DriverViolationCore driverViolationCore) {
        service.driverViolationCore = driverViolationCore;
    }

    public static void setPositionCore(VtService service, GpsTracker positionService) {
        service.positionCore = positionService;
    }

    public static void setDriverStatusCore(VtService service, ConnectionStatusWatcher driverStatusCore) {
        service.driverStatusCore = driverStatusCore;
    }

    public static void setMalfunctionCore(VtService service, MalfunctionMonitor malfunctionCore) {
        service.malfunctionCore = malfunctionCore;
    }
}

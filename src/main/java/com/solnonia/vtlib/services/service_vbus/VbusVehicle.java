/*
 * Holds the vehicle and ELD connection settings the vbus service works with, as an immutable value
 * with twelve fields. It is usually built from an IAsset through Companion.fromAsset, which maps
 * each asset getter onto one constructor argument. The constructor rejects null for every
 * reference field except eldEsn. equals and hashCode both cover all twelve fields in the same
 * order, and toString prints them in declaration order.
 */
package com.solnonia.vtlib.services.service_vbus;

import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.impl.GpsSource;
import com.solnonia.hos.model.impl.RegulationMode;
import com.solnonia.vtlib.util.UserUtils;

import kotlin.jvm.internal.Intrinsics;

public final class VbusVehicle {

    /**
     * Single stateless instance that carries the factory method; the static fromAsset below
     * forwards to it.
     */
    public static final Companion Companion = new Companion(null);

    /** The same as Companion.fromAsset, for Kotlin callers. */
    public static VbusVehicle fromAsset(IAsset asset) {
        return Companion.fromAsset(asset);
    }
    private final long vehicleId;
    private final VbusDeviceType vbusDeviceInfo;
    private final boolean useGpsOdometer;
    private final boolean useManualEngineHours;
    private final RegulationMode regulationMode;
    private final GpsSource gpsSource;
    /**
     * eldEsn is the one reference field the constructor does not null-check, so it may be null and
     * getEldEsn may return null.
     */
    private final Long eldEsn;
    private final String eldMacAddress;
    private final String eldPin;
    private final String eldPassword;
    private final String eldWifiSsid;
    private final String vin;

    public VbusVehicle(long vehicleId, VbusDeviceType vbusDeviceInfo, boolean useGpsOdometer, boolean useManualEngineHours, RegulationMode regulationMode, GpsSource gpsSource, Long eldEsn, String eldMacAddress, String eldPin, String eldPassword, String eldWifiSsid, String vin) {
        // Each check throws at once, naming the parameter, if its argument is null, so a
        // half-built vehicle is never created.
        Intrinsics.checkParameterIsNotNull(vbusDeviceInfo, "vbusDeviceInfo");
        Intrinsics.checkParameterIsNotNull(regulationMode, "regulationMode");
        Intrinsics.checkParameterIsNotNull(gpsSource, "gpsSource");
        Intrinsics.checkParameterIsNotNull(eldMacAddress, "eldMacAddress");
        Intrinsics.checkParameterIsNotNull(eldPin, "eldPin");
        Intrinsics.checkParameterIsNotNull(eldPassword, "eldPassword");
        Intrinsics.checkParameterIsNotNull(eldWifiSsid, "eldWifiSsid");
        Intrinsics.checkParameterIsNotNull(vin, "vin");
        this.vehicleId = vehicleId;
        this.vbusDeviceInfo = vbusDeviceInfo;
        this.useGpsOdometer = useGpsOdometer;
        this.useManualEngineHours = useManualEngineHours;
        this.regulationMode = regulationMode;
        this.gpsSource = gpsSource;
        this.eldEsn = eldEsn;
        this.eldMacAddress = eldMacAddress;
        this.eldPin = eldPin;
        this.eldPassword = eldPassword;
        this.eldWifiSsid = eldWifiSsid;
        this.vin = vin;
    }

    public final long getVehicleId() {
        return this.vehicleId;
    }

    public final VbusDeviceType getVbusDeviceInfo() {
        return this.vbusDeviceInfo;
    }

    public final boolean getUseGpsOdometer() {
        return this.useGpsOdometer;
    }

    public final boolean getUseManualEngineHours() {
        return this.useManualEngineHours;
    }

    public final RegulationMode getRegulationMode() {
        return this.regulationMode;
    }

    public final GpsSource getGpsSource() {
        return this.gpsSource;
    }

    public final Long getEldEsn() {
        return this.eldEsn;
    }

    public final String getEldMacAddress() {
        return this.eldMacAddress;
    }

    public final String getEldPin() {
        return this.eldPin;
    }

    public final String getEldPassword() {
        return this.eldPassword;
    }

    public final String getEldWifiSsid() {
        return this.eldWifiSsid;
    }

    public final String getVin() {
        return this.vin;
    }

    public static final class Companion {

        private Companion() {
        }

        public final VbusVehicle fromAsset(IAsset iAsset) {
            // The asset itself must be non-null. A null from any string getter used here fails in
            // the constructor checks. The device type is derived by UserUtils.toVbusDeviceInfo,
            // and the vin field is filled from the asset's license plate.
            Intrinsics.checkParameterIsNotNull(iAsset, "vehicle");
            return new VbusVehicle(iAsset.getId(), UserUtils.Companion.toVbusDeviceInfo(iAsset), iAsset.getUseGpsOdometer(), iAsset.getUseManualEngineHours(), iAsset.getRegulationMode(), iAsset.getGpsSource(), iAsset.getEldEsn(), iAsset.getEldMacAddress(), iAsset.getEldPin(), iAsset.getEldPassword(), iAsset.getEldWifiSsid(), iAsset.getLicensePlate());
        }

        /**
         * The marker argument is ignored; this constructor only lets the outer class create the
         * single Companion instance through the private one.
         */
        public Companion(Object marker) {
            this();
        }
    }

    public boolean equals(Object obj) {
        // Same reference returns true at once; otherwise the other object must be a VbusVehicle
        // and every field must match. Intrinsics.areEqual treats two nulls as equal, which matters
        // for eldEsn.
        if (this != obj) {
            if (obj instanceof VbusVehicle) {
                VbusVehicle vbusVehicle = (VbusVehicle) obj;
                if ((this.vehicleId == vbusVehicle.vehicleId) && Intrinsics.areEqual((Object) this.vbusDeviceInfo, (Object) vbusVehicle.vbusDeviceInfo)) {
                    if (this.useGpsOdometer == vbusVehicle.useGpsOdometer) {
                        if ((this.useManualEngineHours == vbusVehicle.useManualEngineHours) && Intrinsics.areEqual((Object) this.regulationMode, (Object) vbusVehicle.regulationMode) && Intrinsics.areEqual((Object) this.gpsSource, (Object) vbusVehicle.gpsSource) && Intrinsics.areEqual((Object) this.eldEsn, (Object) vbusVehicle.eldEsn) && Intrinsics.areEqual((Object) this.eldMacAddress, (Object) vbusVehicle.eldMacAddress) && Intrinsics.areEqual((Object) this.eldPin, (Object) vbusVehicle.eldPin) && Intrinsics.areEqual((Object) this.eldPassword, (Object) vbusVehicle.eldPassword) && Intrinsics.areEqual((Object) this.eldWifiSsid, (Object) vbusVehicle.eldWifiSsid) && Intrinsics.areEqual((Object) this.vin, (Object) vbusVehicle.vin)) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the long id to an int by XOR-ing its upper and lower 32 bits, then chains fields
        // with multiply-by-31. The field order matches equals, so equal vehicles hash equally. For
        // example, vehicleId 5 and device hash h give (5*31 + h)*31 before the booleans are added.
        int result = ((int) (this.vehicleId ^ (this.vehicleId >>> 32)) * 31 + (this.vbusDeviceInfo != null ? this.vbusDeviceInfo.hashCode() : 0)) * 31;
        // Each boolean adds 1 for true or 0 for false before the next multiplication by 31.
        result = (result + (this.useGpsOdometer ? 1 : 0)) * 31;
        result = (result + (this.useManualEngineHours ? 1 : 0)) * 31;
        result = (result + (this.regulationMode != null ? this.regulationMode.hashCode() : 0)) * 31;
        result = (result + (this.gpsSource != null ? this.gpsSource.hashCode() : 0)) * 31;
        result = (result + (this.eldEsn != null ? this.eldEsn.hashCode() : 0)) * 31;
        result = (result + (this.eldMacAddress != null ? this.eldMacAddress.hashCode() : 0)) * 31;
        result = (result + (this.eldPin != null ? this.eldPin.hashCode() : 0)) * 31;
        result = (result + (this.eldPassword != null ? this.eldPassword.hashCode() : 0)) * 31;
        result = (result + (this.eldWifiSsid != null ? this.eldWifiSsid.hashCode() : 0)) * 31;
        // The last field is added without a trailing multiplication.
        return result + (this.vin != null ? this.vin.hashCode() : 0);
    }

    public String toString() {
        return "VbusVehicle(vehicleId=" + this.vehicleId + ", vbusDeviceInfo=" + this.vbusDeviceInfo + ", useGpsOdometer=" + this.useGpsOdometer + ", useManualEngineHours=" + this.useManualEngineHours + ", regulationMode=" + this.regulationMode + ", gpsSource=" + this.gpsSource + ", eldEsn=" + this.eldEsn + ", eldMacAddress=" + this.eldMacAddress + ", eldPin=" + this.eldPin + ", eldPassword=" + this.eldPassword + ", eldWifiSsid=" + this.eldWifiSsid + ", vin=" + this.vin + ")";
    }
}

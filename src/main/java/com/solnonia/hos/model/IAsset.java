package com.solnonia.hos.model;

import com.solnonia.hos.model.impl.AssetType;
import com.solnonia.hos.model.impl.GpsSource;
import com.solnonia.hos.model.impl.RegulationMode;
import com.solnonia.hos.model.impl.State;
import com.solnonia.vtlib.services.service_vbus.VbusDeviceType;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * An asset record that also carries its ELD connection settings through IEldConn.
 */
public interface IAsset extends IEldConn, IModel, Serializable {
	/**
	 * Returns an asset with the given field map applied; whether that is the same object is up to
	 * the implementation.
	 */
	IAsset applyFields(Map<String, String> fields);

	AssetType getAssetType();

	void setOdometerOffsetKm(double odometerOffsetKm);

	void setAssetType(AssetType assetType);

	void setGpsSource(GpsSource gpsSource);

	void setRegulationMode(RegulationMode regulationMode);

	void setLicensePlateState(State licensePlateState);

	void setVin(String vin);

	void setDeletedAt(DateTime deletedAt);

	void setVbusConnectionRequired(boolean vbusConnectionRequired);

	DateTime getDeactivatedAt();

	void setFirmwareVersion(String firmwareVersion);

	void setUseManualEngineHours(boolean useManualEngineHours);

	DateTime getDeletedAt();

	void setName(String name);

	void setUseGpsOdometer(boolean useGpsOdometer);

	String getFirmwareVersion();

	List<Long> getFormIds();

	GpsSource getGpsSource();

	/**
	 * The id of the asset's home terminal; 0 when it has none.
	 */
	long getHomeTerminalId();

	String getVin();

	State getLicensePlateState();

	String getName();

	double getOdometerOffsetKm();

	RegulationMode getRegulationMode();

	boolean getVbusConnectionRequired();

	boolean getUseManualEngineHours();

	boolean getUseGpsOdometer();

	String getLicensePlate();

	/**
	 * IDs of the visibility sets of this asset.
	 */
	long[] getVisibilitySetIds();

	boolean isPowered();

	/**
	 * The ELD device fields, read through the IEldConn getters that hold them.
	 */
	default String getMacAddress() {
		return getEldMacAddress();
	}

	default String getDeviceName() {
		return getEldDeviceName();
	}

	default String getDeviceType() {
		return getEldDevice();
	}

	/**
	 * The vehicle-bus device the asset connects to, by the name of its VbusDeviceType; null when it has none
	 * (devices without a MAC address, as a Lytx camera on Wi-Fi or a Geotab on USB, connect too).
	 */
	default String getVbusDeviceId() {
		return VbusDeviceType.Companion.fromDevice(getVbusDevice()) == VbusDeviceType.NONE ? null : getVbusDevice();
	}

	/**
	 * A powered unit (a vehicle), not a trailer.
	 */
	default boolean isMotorized() {
		return getAssetType() == AssetType.Vehicle;
	}

	/**
	 * The odometer is read from GPS (the useGpsOdometer flag).
	 */
	default boolean getHasGpsOdometer() {
		return getUseGpsOdometer();
	}

	/**
	 * The kind of vehicle-bus device the asset uses, by the name of its VbusDeviceType.
	 */
	default String getVbusDevice() {
		return getEldDevice();
	}

	default String getVbusDeviceName() {
		return getEldDevice();
	}

	/** The setters of the ELD device fields that getMacAddress, getDeviceName and getDeviceType read. */
	default void setMacAddress(String macAddress) {
		setEldMacAddress(macAddress);
	}

	default void setDeviceName(String deviceName) {
		setEldDeviceName(deviceName);
	}

	default void setDeviceType(String deviceType) {
		setEldDevice(deviceType);
	}
}

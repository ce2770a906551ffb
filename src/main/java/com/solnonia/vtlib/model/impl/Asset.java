/*
 * A serializable IAsset holding a vehicle's data: name, VIN, plate and plate state, type, GPS
 * source, odometer and engine-hour settings, regulation mode, visibility-set and form ids,
 * deletion and deactivation times, and ELD connection settings. applyFields is the bulk entry
 * point: it walks a string map and routes each recognised EldConfigParam key to the matching
 * setter. The constructor seeds non-null defaults for the enums and strings, while name and
 * visibilitySetIds start unset and their getters throw until they are written.
 */
package com.solnonia.vtlib.model.impl;

import com.google.gson.annotations.SerializedName;
import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.impl.AssetType;
import com.solnonia.hos.model.impl.GpsSource;
import com.solnonia.hos.model.impl.RegulationMode;
import com.solnonia.hos.model.impl.State;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.joda.time.DateTime;

/**
 * Asset backed by fields; each getter and setter is named after the field it reads or writes.
 */
public final class Asset extends Model implements IAsset, Serializable
{
	/**
	 * Set to AssetType.User before the constructor body runs; setAssetType refuses null, so it
	 * stays non-null through the setter.
	 */
	private AssetType assetType = AssetType.User;
	/**
	 * Gson reads and writes this field under the JSON key deactivatedDate instead of the field
	 * name.
	 */
	@SerializedName("deactivatedDate")
	private DateTime deactivatedAt;
	private DateTime deletedAt;
	private String firmwareVersion;
	private GpsSource gpsSource;
	private long homeTerminalId;
	private String licensePlate;
	private State licensePlateState;
	/**
	 * Public and null on a new asset; getName throws until setName or a direct assignment gives it
	 * a value.
	 */
	public String name;
	/**
	 * A plain double; the setter takes any value, including negatives.
	 */
	private double odometerOffsetKm;
	private RegulationMode regulationMode;
	private boolean useGpsOdometer;
	private boolean useManualEngineHours;
	private boolean vbusConnectionRequired;
	/**
	 * Like name, public and null until set; getVisibilitySetIds throws while it is null.
	 */
	public long[] visibilitySetIds;

	@Override
	public AssetType getAssetType()
	{
		return this.assetType;
	}

	@Override
	public void setAssetType(AssetType assetType)
	{
		// The Kotlin null check throws for a null argument, so a Java caller cannot clear the
		// asset type through this setter.
		Intrinsics.checkParameterIsNotNull(assetType, "<set-?>");
		this.assetType = assetType;
	}

	@Override
	public DateTime getDeactivatedAt()
	{
		return this.deactivatedAt;
	}

	/**
	 * Accepts null, which clears the deactivation; isPowered then depends only on deletedAt.
	 */
	public void setDeactivatedAt(DateTime deactivatedAt)
	{
		this.deactivatedAt = deactivatedAt;
	}

	@Override
	public void setDeletedAt(DateTime deletedAt)
	{
		// Null is allowed; isPowered is true only when both this and deactivatedAt are null.
		this.deletedAt = deletedAt;
	}

	@Override
	public DateTime getDeletedAt()
	{
		return this.deletedAt;
	}

	@Override
	public void setFirmwareVersion(String firmwareVersion)
	{
		this.firmwareVersion = firmwareVersion;
	}

	@Override
	public String getFirmwareVersion()
	{
		return this.firmwareVersion;
	}

	/**
	 * A final list created empty for each asset; getFormIds returns this same list, so callers
	 * change the form ids by mutating what they get back.
	 */
	private final List<Long> formIds = (List<Long>) new ArrayList();

	@Override
	public List<Long> getFormIds()
	{
		return this.formIds;
	}

	@Override
	public void setGpsSource(GpsSource gpsSource)
	{
		Intrinsics.checkParameterIsNotNull(gpsSource, "<set-?>");
		// The constructor sets EITHER_DEVICE and this setter rejects null.
		this.gpsSource = gpsSource;
	}

	@Override
	public GpsSource getGpsSource()
	{
		return this.gpsSource;
	}

	/**
	 * Any long is accepted, including zero.
	 */
	public void setHomeTerminalId(long homeTerminalId)
	{
		this.homeTerminalId = homeTerminalId;
	}

	@Override
	public long getHomeTerminalId()
	{
		return this.homeTerminalId;
	}

	/**
	 * Accepts null, unlike setName and setVin.
	 */
	public void setLicensePlate(String licensePlate)
	{
		this.licensePlate = licensePlate;
	}

	@Override
	public String getLicensePlate()
	{
		return this.licensePlate;
	}

	@Override
	public void setLicensePlateState(State licensePlateState)
	{
		// Accepts null, so the plate state can be cleared.
		this.licensePlateState = licensePlateState;
	}

	@Override
	public State getLicensePlateState()
	{
		return this.licensePlateState;
	}

	@Override
	public void setName(String name)
	{
		Intrinsics.checkParameterIsNotNull(name, "<set-?>");
		this.name = name;
	}

	@Override
	public String getName()
	{
		String name = this.name;
		if (name == null) {
			Intrinsics.throwUninitializedPropertyAccessException("name");
		}
		return name;
	}

	@Override
	public void setOdometerOffsetKm(double odometerOffsetKm)
	{
		this.odometerOffsetKm = odometerOffsetKm;
	}

	@Override
	public double getOdometerOffsetKm()
	{
		return this.odometerOffsetKm;
	}

	@Override
	public void setRegulationMode(RegulationMode regulationMode)
	{
		Intrinsics.checkParameterIsNotNull(regulationMode, "<set-?>");
		// The constructor sets ELD and this setter rejects null.
		this.regulationMode = regulationMode;
	}

	@Override
	public RegulationMode getRegulationMode()
	{
		return this.regulationMode;
	}

	@Override
	public void setVbusConnectionRequired(boolean vbusConnectionRequired)
	{
		this.vbusConnectionRequired = vbusConnectionRequired;
	}

	@Override
	public boolean getVbusConnectionRequired()
	{
		return this.vbusConnectionRequired;
	}

	@Override
	public void setUseGpsOdometer(boolean useGpsOdometer)
	{
		this.useGpsOdometer = useGpsOdometer;
	}

	@Override
	public boolean getUseGpsOdometer()
	{
		return this.useGpsOdometer;
	}

	@Override
	public void setUseManualEngineHours(boolean useManualEngineHours)
	{
		this.useManualEngineHours = useManualEngineHours;
	}

	@Override
	public boolean getUseManualEngineHours()
	{
		return this.useManualEngineHours;
	}

	@Override
	public void setVin(String vin)
	{
		Intrinsics.checkParameterIsNotNull(vin, "<set-?>");
		// Starts as an empty string in the constructor and cannot be set to null through this
		// setter.
		this.vin = vin;
	}

	@Override
	public String getVin()
	{
		return this.vin;
	}

	public void setVisibilitySetIds(long[] visibilitySetIds)
	{
		Intrinsics.checkParameterIsNotNull(visibilitySetIds, "<set-?>");
		this.visibilitySetIds = visibilitySetIds;
	}

	@Override
	public long[] getVisibilitySetIds()
	{
		// Reads the field once into a local so the null check and the return see the same value.
		long[] v = this.visibilitySetIds;
		if (v == null) {
			Intrinsics.throwUninitializedPropertyAccessException("visibilitySetIds");
		}
		return v;
	}

	/**
	 * The VIN and the ELD string settings are each given an empty string in the constructor, so
	 * their getters return empty text before applyFields or a setter runs.
	 */
	private String vin;
	private String eldConnectionType;
	private String eldDevice;
	private String eldDeviceDescription;
	private String eldDeviceManufacturer;
	private String eldDeviceName;
	private String eldMacAddress;
	private String eldPassword;
	private String eldPin;
	private String eldWifiApSsid;
	private String eldWifiApPassword;
	private String eldWifiSsid;

	@Override
	public void setEldConnectionType(String eldConnectionType)
	{
		Intrinsics.checkParameterIsNotNull(eldConnectionType, "<set-?>");
		this.eldConnectionType = eldConnectionType;
	}

	@Override
	public String getEldConnectionType()
	{
		return this.eldConnectionType;
	}

	@Override
	public void setEldDevice(String eldDevice)
	{
		Intrinsics.checkParameterIsNotNull(eldDevice, "<set-?>");
		this.eldDevice = eldDevice;
	}

	@Override
	public String getEldDevice()
	{
		return this.eldDevice;
	}

	@Override
	public void setEldDeviceDescription(String eldDeviceDescription)
	{
		Intrinsics.checkParameterIsNotNull(eldDeviceDescription, "<set-?>");
		this.eldDeviceDescription = eldDeviceDescription;
	}

	@Override
	public String getEldDeviceDescription()
	{
		return this.eldDeviceDescription;
	}

	@Override
	public void setEldDeviceManufacturer(String eldDeviceManufacturer)
	{
		Intrinsics.checkParameterIsNotNull(eldDeviceManufacturer, "<set-?>");
		this.eldDeviceManufacturer = eldDeviceManufacturer;
	}

	@Override
	public String getEldDeviceManufacturer()
	{
		return this.eldDeviceManufacturer;
	}

	@Override
	public void setEldDeviceName(String eldDeviceName)
	{
		Intrinsics.checkParameterIsNotNull(eldDeviceName, "<set-?>");
		this.eldDeviceName = eldDeviceName;
	}

	@Override
	public String getEldDeviceName()
	{
		return this.eldDeviceName;
	}

	/**
	 * A boxed Long, so it can hold null; applyFields stores the parsed number or null.
	 */
	private Long eldEsn;

	public void setEldEsn(Long eldEsn)
	{
		this.eldEsn = eldEsn;
	}

	@Override
	public Long getEldEsn()
	{
		return this.eldEsn;
	}

	@Override
	public void setEldMacAddress(String eldMacAddress)
	{
		Intrinsics.checkParameterIsNotNull(eldMacAddress, "<set-?>");
		this.eldMacAddress = eldMacAddress;
	}

	@Override
	public String getEldMacAddress()
	{
		return this.eldMacAddress;
	}

	@Override
	public String getEldPassword()
	{
		return this.eldPassword;
	}

	public void setEldPassword(String eldPassword)
	{
		Intrinsics.checkParameterIsNotNull(eldPassword, "<set-?>");
		this.eldPassword = eldPassword;
	}

	public void setEldPin(String eldPin)
	{
		Intrinsics.checkParameterIsNotNull(eldPin, "<set-?>");
		this.eldPin = eldPin;
	}

	@Override
	public String getEldPin()
	{
		return this.eldPin;
	}

	@Override
	public String getEldWifiApSsid()
	{
		return this.eldWifiApSsid;
	}

	@Override
	public void setEldWifiApSsid(String eldWifiApSsid)
	{
		Intrinsics.checkParameterIsNotNull(eldWifiApSsid, "<set-?>");
		this.eldWifiApSsid = eldWifiApSsid;
	}

	@Override
	public String getEldWifiApPassword()
	{
		return this.eldWifiApPassword;
	}

	public void setEldWifiApPassword(String eldWifiApPassword)
	{
		Intrinsics.checkParameterIsNotNull(eldWifiApPassword, "<set-?>");
		this.eldWifiApPassword = eldWifiApPassword;
	}

	@Override
	public String getEldWifiSsid()
	{
		return this.eldWifiSsid;
	}

	@Override
	public void setEldWifiSsid(String eldWifiSsid)
	{
		Intrinsics.checkParameterIsNotNull(eldWifiSsid, "<set-?>");
		this.eldWifiSsid = eldWifiSsid;
	}

	// True while the asset is neither deleted nor deactivated.
	@Override
	public boolean isPowered()
	{
		return getDeletedAt() == null && getDeactivatedAt() == null;
	}

	// Copies the values whose keys are known ELD configuration parameters onto this asset.
	@Override
	public IAsset applyFields(Map<String, String> fields)
	{
		Intrinsics.checkParameterIsNotNull(fields, "fields");
		Iterator<Map.Entry<String, String>> iterator = fields.entrySet().iterator();

		// Keys are compared in order against each EldConfigParam name; the first match decides the
		// setter and unknown keys are skipped without error. A null value under any known key
		// except the ESN one throws from the setter's null check.
		while(iterator.hasNext())
		{
			Map.Entry<String, String> entry = iterator.next();
			String key = entry.getKey();
			if(Intrinsics.areEqual(key, EldConfigParam.Companion.getEldConnectionType()))
			{
				this.setEldConnectionType(entry.getValue());
			} else if(Intrinsics.areEqual(key, EldConfigParam.Companion.getEldDevice()))
			{
				this.setEldDevice(entry.getValue());
			} else if(Intrinsics.areEqual(key, EldConfigParam.Companion.getEldDeviceDescription()))
			{
				this.setEldDeviceDescription(entry.getValue());
			} else if(Intrinsics.areEqual(key, EldConfigParam.Companion.getEldDeviceManufacturer()))
			{
				this.setEldDeviceManufacturer(entry.getValue());
			} else if(Intrinsics.areEqual(key, EldConfigParam.Companion.getEldDeviceName()))
			{
				this.setEldDeviceName(entry.getValue());
			} else if(Intrinsics.areEqual(key, EldConfigParam.Companion.getEldEsn()))
			{
				// toLongOrNull returns null instead of throwing for text that is not a valid long,
				// so "42" stores 42 and "12a" stores null, clearing the ESN.
				this.setEldEsn(StringsKt.toLongOrNull(entry.getValue()));
			} else if(Intrinsics.areEqual(key, EldConfigParam.Companion.getEldMacAddress()))
			{
				this.setEldMacAddress(entry.getValue());
			} else if(Intrinsics.areEqual(key, EldConfigParam.Companion.getEldPassword()))
			{
				this.setEldPassword(entry.getValue());
			} else if(Intrinsics.areEqual(key, EldConfigParam.Companion.getEldPin()))
			{
				this.setEldPin(entry.getValue());
			} else if(Intrinsics.areEqual(key, EldConfigParam.Companion.getEldWifiApPassword()))
			{
				this.setEldWifiApPassword(entry.getValue());
			} else if(Intrinsics.areEqual(key, EldConfigParam.Companion.getEldWifiApSsid()))
			{
				this.setEldWifiApSsid(entry.getValue());
			} else if(Intrinsics.areEqual(key, EldConfigParam.Companion.getEldWifiSsid()))
			{
				this.setEldWifiSsid(entry.getValue());
			}
		}

		// Returns this same instance, so calls can be chained.
		return (IAsset) this;
	}

	public Asset()
	{
		super();
		// These are the values a new asset reports from getGpsSource and getRegulationMode until a
		// setter changes them.
		this.gpsSource = GpsSource.EITHER_DEVICE;
		this.regulationMode = RegulationMode.ELD;
		// Makes getVbusConnectionRequired true for a new asset.
		this.vbusConnectionRequired = true;
		// Empty strings rather than null let the getters be used without null checks on a new
		// asset.
		this.vin = "";
		this.eldConnectionType = "";
		this.eldDevice = "";
		this.eldDeviceDescription = "";
		this.eldDeviceManufacturer = "";
		this.eldDeviceName = "";
		this.eldMacAddress = "";
		this.eldPassword = "";
		this.eldPin = "";
		this.eldWifiApSsid = "";
		this.eldWifiApPassword = "";
		this.eldWifiSsid = "";
	}
}

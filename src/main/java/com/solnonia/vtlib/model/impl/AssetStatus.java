/*
 * A snapshot of one vehicle's state at an event time: latitude, longitude, total odometer in
 * kilometres and total engine hours, plus the asset and user ids. Gson maps vehicleAssetId and
 * userServerId to the JSON keys assetId and userId. The trailing getters expose the same values
 * under other names.
 */
package com.solnonia.vtlib.model.impl;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public final class AssetStatus extends Model
{
	private double latitude;
	private double longitude;
	private double totalOdometerKm;
	@SerializedName("assetId")
	private long vehicleAssetId;
	/**
	 * Public and null on a new status; getEventTime and getTimestamp throw until it is set.
	 */
	public DateTime eventTime;

	public DateTime getEventTime()
	{
		DateTime time = this.eventTime;
		if (time == null) {
			Intrinsics.throwUninitializedPropertyAccessException("eventTime");
		}
		return time;
	}

	public void setEventTime(DateTime eventTime)
	{
		Intrinsics.checkParameterIsNotNull(eventTime, "<set-?>");
		this.eventTime = eventTime;
	}

	public void setLatitude(double latitude)
	{
		this.latitude = latitude;
	}

	public double getLatitude()
	{
		return this.latitude;
	}

	public void setLongitude(double longitude)
	{
		this.longitude = longitude;
	}

	public double getLongitude()
	{
		return this.longitude;
	}

	/**
	 * Starts as a zero Duration in the constructor, and the setter rejects null.
	 */
	private Duration totalEngineHours;

	public void setTotalEngineHours(Duration totalEngineHours)
	{
		Intrinsics.checkParameterIsNotNull(totalEngineHours, "<set-?>");
		this.totalEngineHours = totalEngineHours;
	}

	public Duration getTotalEngineHours()
	{
		return this.totalEngineHours;
	}

	public void setTotalOdometerKm(double totalOdometerKm)
	{
		this.totalOdometerKm = totalOdometerKm;
	}

	public double getTotalOdometerKm()
	{
		return this.totalOdometerKm;
	}

	@SerializedName("userId")
	private  long userServerId;

	public void setUserServerId(long userServerId)
	{
		this.userServerId = userServerId;
	}

	public  long getUserServerId()
	{
		return this.userServerId;
	}

	public void setVehicleAssetId(long vehicleAssetId)
	{
		this.vehicleAssetId = vehicleAssetId;
	}

	public long getVehicleAssetId()
	{
		return this.vehicleAssetId;
	}

	public AssetStatus()
	{
		super();
		this.totalEngineHours = new Duration(0L);
	}

	// The names the sync code uses for the members above
	public long getAssetId()
	{
		// Returns the same id that Gson maps to assetId.
		return getVehicleAssetId();
	}

	public DateTime getTimestamp()
	{
		return getEventTime();
	}

	public double getOdometerKm()
	{
		return getTotalOdometerKm();
	}

	/**
	 * getOdometerKm and getOdometer both return the total odometer in kilometres, unchanged.
	 */
	public double getOdometer()
	{
		return getTotalOdometerKm();
	}
}

/*
 * Carries one immutable status snapshot. It holds identifiers; remaining break, cycle, drive and
 * shift durations; the triggering event and its time; gain-time figures; position, heading, speed
 * and odometer; fuel level; app and OS versions; the next expected violation; and vehicle bus and
 * power flags. Values are gathered in the mutable nested Builder, through plain setters or fluent
 * methods that wrap those setters, often under other names. build() passes the builder to the
 * private constructor, which reads each value through the builder's getters into final fields. Six
 * of those getters throw when their field is unset, so eventTime, eventType and the four gain-time
 * values must be supplied before build().
 */
package com.solnonia.vtlib.model.impl;

import com.google.gson.annotations.SerializedName;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.GpsSource;

import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public final class DriverStatus extends Model
{
  /**
   * Gson maps this field to the JSON key accountId. The builder fills it through accountId(long)
   * or setAccountServerId.
   */
  @SerializedName("accountId")
  private final long accountServerId;
  /**
   * Boxed, so it can be null. It is filled by setAssetId or by assetUpdatedAt, which stores its
   * argument here.
   */
  private final Long assetId;
  /**
   * Only setAvailableBreak fills this; no fluent builder method does.
   */
  private final Duration availableBreak;
  /**
   * Filled by drivingTimeLeft or setAvailableCycle.
   */
  private final Duration availableCycle;
  private final Duration availableDrive;
  private final Duration availableShift;
  private final Duration engineHours;
  /**
   * eventTime and eventType, like the gainTime fields below, are never null in a built instance,
   * because the constructor reads them through builder getters that throw on null.
   */
  private final DateTime eventTime;
  private final EventType eventType;
  private final Integer fuelLevel;
  /**
   * Filled by gainTime, gainTimeNextDay, gainTimeAt and resetType respectively, or by the matching
   * setters.
   */
  private final Duration gainTimeHowMuch;
  private final Duration gainTimeHowMuchNextDay;
  private final DateTime gainTimeWhen;
  private final String gainTimeWhich;
  private final GpsSource gpsSource;
  /**
   * heading, latitude, longitude, odometerKm and speedKph read 0, and the two booleans read false,
   * whenever the builder never set them. An unset value therefore cannot be told apart from a real
   * zero.
   */
  private final int heading;
  private final double latitude;
  private final double longitude;
  private final String location;
  private final String mobileOSVersion;
  private final String nextViolation;
  /**
   * violationOccurredAt builds this from epoch milliseconds. It is null when no time was given.
   */
  private final DateTime nextViolationTimestamp;
  private final double odometerKm;
  private final String softwareVersion;
  private final double speedKph;
  @SerializedName("userId")
  private final long userServerId;
  /**
   * Both vbusState and connected set this flag, so whichever runs last decides its value.
   */
  private final boolean vbusConnected;
  private final boolean vehiclePowerOn;
  
  /**
   * Reads the six guarded values through the builder's getters. A missing one aborts construction
   * with an UninitializedPropertyAccessException before any instance exists. Only the id reaches
   * Model here.
   */
  private DriverStatus(DriverStatus.Builder builder)
  {
    // The builder's id is stored through setId.
    setId(builder.getId());
    this.accountServerId = builder.getAccountServerId();
    this.assetId = builder.getAssetId();
    this.availableBreak = builder.getAvailableBreak();
    this.availableCycle = builder.getAvailableCycle();
    this.availableDrive = builder.getAvailableDrive();
    this.availableShift = builder.getAvailableShift();
    this.engineHours = builder.getEngineHours();
    this.eventTime = builder.getEventTime();
    this.eventType = builder.getEventType();
    this.fuelLevel = builder.getFuelLevel();
    this.gainTimeHowMuch = builder.getGainTimeHowMuch();
    this.gainTimeHowMuchNextDay = builder.getGainTimeHowMuchNextDay();
    this.gainTimeWhen = builder.getGainTimeWhen();
    this.gainTimeWhich = builder.getGainTimeWhich();
    this.gpsSource = builder.getGpsSource();
    this.heading = builder.getHeading();
    this.latitude = builder.getLatitude();
    this.longitude = builder.getLongitude();
    this.location = builder.getLocation();
    this.mobileOSVersion = builder.getMobileOSVersion();
    this.nextViolation = builder.getNextViolation();
    this.nextViolationTimestamp = builder.getNextViolationTimestamp();
    this.odometerKm = builder.getOdometerKm();
    this.softwareVersion = builder.getSoftwareVersion();
    this.speedKph = builder.getSpeedKph();
    this.userServerId = builder.getUserServerId();
    this.vbusConnected = builder.isVbusConnected();
    this.vehiclePowerOn = builder.isVehiclePowerOn();
  }
  
  public long getAccountServerId()
  {
    return accountServerId;
  }
  
  public Long getAssetId()
  {
    return assetId;
  }
  
  public Duration getAvailableBreak()
  {
    return availableBreak;
  }
  
  public Duration getAvailableCycle()
  {
    return availableCycle;
  }
  
  public Duration getAvailableDrive()
  {
    return availableDrive;
  }
  
  public Duration getAvailableShift()
  {
    return availableShift;
  }
  
  public Duration getEngineHours()
  {
    return engineHours;
  }
  
  public DateTime getEventTime()
  {
    return eventTime;
  }
  
  public EventType getEventType()
  {
    return eventType;
  }
  
  public Integer getFuelLevel()
  {
    return fuelLevel;
  }
  
  public Duration getGainTimeHowMuch()
  {
    return gainTimeHowMuch;
  }
  
  public Duration getGainTimeHowMuchNextDay()
  {
    return gainTimeHowMuchNextDay;
  }
  
  public DateTime getGainTimeWhen()
  {
    return gainTimeWhen;
  }
  
  public String getGainTimeWhich()
  {
    return gainTimeWhich;
  }
  
  public GpsSource getGpsSource()
  {
    return gpsSource;
  }
  
  public int getHeading()
  {
    return heading;
  }
  
  public double getLatitude()
  {
    return latitude;
  }
  
  public double getLongitude()
  {
    return longitude;
  }
  
  public String getLocation()
  {
    return location;
  }
  
  public String getMobileOSVersion()
  {
    return mobileOSVersion;
  }
  
  public String getNextViolation()
  {
    return nextViolation;
  }
  
  public DateTime getNextViolationTimestamp()
  {
    return nextViolationTimestamp;
  }
  
  public double getOdometerKm()
  {
    return odometerKm;
  }
  
  public String getSoftwareVersion()
  {
    return softwareVersion;
  }
  
  public double getSpeedKph()
  {
    return speedKph;
  }
  
  public long getUserServerId()
  {
    return userServerId;
  }
  
  public boolean isVbusConnected()
  {
    return vbusConnected;
  }
  
  public boolean isVehiclePowerOn()
  {
    return vehiclePowerOn;
  }
  
  /**
   * Mutable and reusable. Each build() makes a new DriverStatus from the current values, and later
   * builder changes do not reach instances already built, because the constructor copies values
   * into final fields.
   */
  public static final class Builder
  {
    private long accountServerId;
    private Long assetId;
    private Duration availableBreak;
    private Duration availableCycle;
    private Duration availableDrive;
    private Duration availableShift;
    private Duration engineHours;
    /**
     * These public fields can be assigned directly, null included, which skips the setters' null
     * checks. The matching getter then throws at build().
     */
    public DateTime eventTime;
    public EventType eventType;
    private Integer fuelLevel;
    public Duration gainTimeHowMuch;
    public Duration gainTimeHowMuchNextDay;
    public DateTime gainTimeWhen;
    public String gainTimeWhich;
    private GpsSource gpsSource;
    private int heading;
    /**
     * Passed to setId by the DriverStatus constructor.
     */
    private long id;
    private double latitude;
    private String location;
    private double longitude;
    private String mobileOSVersion;
    private String nextViolation;
    private DateTime nextViolationTimestamp;
    private double odometerKm;
    private String softwareVersion;
    private double speedKph;
    private long userServerId;
    private boolean vbusConnected;
    private boolean vehiclePowerOn;
    
    public final long getAccountServerId()
    {
      return accountServerId;
    }
    
    public final Long getAssetId()
    {
      return assetId;
    }
    
    public final Duration getAvailableBreak()
    {
      return availableBreak;
    }
    
    public final Duration getAvailableCycle()
    {
      return availableCycle;
    }
    
    public final Duration getAvailableDrive()
    {
      return availableDrive;
    }
    
    public final Duration getAvailableShift()
    {
      return availableShift;
    }
    
    public final Duration getEngineHours()
    {
      return engineHours;
    }
    
    // Throws if the event time was never set.
    public final DateTime getEventTime()
    {
      DateTime eventTime = this.eventTime;
      if (eventTime == null) {
        Intrinsics.throwUninitializedPropertyAccessException("eventTime");
      }
      return eventTime;
    }
    
    public final EventType getEventType()
    {
      // Same guard as getEventTime: the field is read into a local, and
      // UninitializedPropertyAccessException is thrown when it is null.
      EventType eventType = this.eventType;
      if (eventType == null) {
        Intrinsics.throwUninitializedPropertyAccessException("eventType");
      }
      return eventType;
    }
    
    public final Integer getFuelLevel()
    {
      return fuelLevel;
    }
    
    public final Duration getGainTimeHowMuch()
    {
      // The four gain-time getters use the same guard, so each of those values is mandatory for
      // build().
      Duration gainTimeHowMuch = this.gainTimeHowMuch;
      if (gainTimeHowMuch == null) {
        Intrinsics.throwUninitializedPropertyAccessException("gainTimeHowMuch");
      }
      return gainTimeHowMuch;
    }
    
    public final Duration getGainTimeHowMuchNextDay()
    {
      Duration gainTimeHowMuchNextDay = this.gainTimeHowMuchNextDay;
      if (gainTimeHowMuchNextDay == null) {
        Intrinsics.throwUninitializedPropertyAccessException("gainTimeHowMuchNextDay");
      }
      return gainTimeHowMuchNextDay;
    }
    
    public final DateTime getGainTimeWhen()
    {
      DateTime gainTimeWhen = this.gainTimeWhen;
      if (gainTimeWhen == null) {
        Intrinsics.throwUninitializedPropertyAccessException("gainTimeWhen");
      }
      return gainTimeWhen;
    }
    
    public final String getGainTimeWhich()
    {
      String gainTimeWhich = this.gainTimeWhich;
      if (gainTimeWhich == null) {
        Intrinsics.throwUninitializedPropertyAccessException("gainTimeWhich");
      }
      return gainTimeWhich;
    }
    
    public final long getId()
    {
      return id;
    }
    
    public final int getHeading()
    {
      return heading;
    }
    
    public final double getLatitude()
    {
      return latitude;
    }
    
    public final double getLongitude()
    {
      return longitude;
    }
    
    public final String getLocation()
    {
      return location;
    }
    
    public final String getMobileOSVersion()
    {
      return mobileOSVersion;
    }
    
    public final String getNextViolation()
    {
      return nextViolation;
    }
    
    public final DateTime getNextViolationTimestamp()
    {
      return nextViolationTimestamp;
    }
    
    public final double getOdometerKm()
    {
      return odometerKm;
    }
    
    public final String getSoftwareVersion()
    {
      return softwareVersion;
    }
    
    public final double getSpeedKph()
    {
      return speedKph;
    }
    
    public final long getUserServerId()
    {
      return userServerId;
    }
    
    public final GpsSource getGpsSource()
    {
      return gpsSource;
    }
    
    public final boolean isVbusConnected()
    {
      return vbusConnected;
    }
    
    public final boolean isVehiclePowerOn()
    {
      return vehiclePowerOn;
    }

    public void setId(long value) {
      id = value;
    }

    public void setAccountServerId(long value) {
      accountServerId = value;
    }

    public void setMobileOSVersion(String value) {
      this.mobileOSVersion = value;
    }

    public void setAssetId(Long value) {
      this.assetId = value;
    }

    public void setAvailableBreak(Duration value) {
      this.availableBreak = value;
    }

    public void setAvailableCycle(Duration value) {
      this.availableCycle = value;
    }

    public void setAvailableDrive(Duration value) {
      this.availableDrive = value;
    }

    public void setAvailableShift(Duration value) {
      this.availableShift = value;
    }

    public void setEngineHours(Duration value) {
      this.engineHours = value;
    }

    public void setEventTime(DateTime value) {
      // Rejects null. Only the setters for the six guarded fields check for null; all the other
      // setters accept null.
      Intrinsics.checkParameterIsNotNull(value, "<set-?>");
      this.eventTime = value;
    }

    public void setEventType(EventType value) {
      Intrinsics.checkParameterIsNotNull(value, "<set-?>");
      this.eventType = value;
    }

    public void setFuelLevel(Integer value) {
      this.fuelLevel = value;
    }

    public void setGainTimeHowMuch(Duration value) {
      Intrinsics.checkParameterIsNotNull(value, "<set-?>");
      this.gainTimeHowMuch = value;
    }

    public void setGainTimeHowMuchNextDay(Duration value) {
      Intrinsics.checkParameterIsNotNull(value, "<set-?>");
      this.gainTimeHowMuchNextDay = value;
    }

    public void setGainTimeWhen(DateTime value) {
      Intrinsics.checkParameterIsNotNull(value, "<set-?>");
      this.gainTimeWhen = value;
    }

    public void setGainTimeWhich(String value) {
      Intrinsics.checkParameterIsNotNull(value, "<set-?>");
      this.gainTimeWhich = value;
    }

    public void setGpsSource(GpsSource value) {
      this.gpsSource = value;
    }

    public void setHeading(int value) {
      this.heading = value;
    }

    public void setLatitude(double value) {
      this.latitude = value;
    }

    public void setLongitude(double value) {
      this.longitude = value;
    }

    public void setLocation(String value) {
      this.location = value;
    }

    public void setNextViolation(String value) {
      this.nextViolation = value;
    }

    public void setNextViolationTimestamp(DateTime value) {
      this.nextViolationTimestamp = value;
    }

    public void setOdometerKm(double value) {
      this.odometerKm = value;
    }

    public void setSoftwareVersion(String value) {
      this.softwareVersion = value;
    }

    public void setSpeedKph(double value) {
      this.speedKph = value;
    }

    public void setUserServerId(long value) {
      this.userServerId = value;
    }

    public void setVbusConnected(boolean value) {
      this.vbusConnected = value;
    }

    public void setVehiclePowerOn(boolean value) {
      this.vehiclePowerOn = value;
    }

    /**
     * Fails if any of the six required fields is still null.
     */
    // The names the status sender uses, one per setter above
    public final Builder accountId(long value) {
      setAccountServerId(value);
      return this;
    }

    /**
     * drivingTimeLeft fills availableCycle, not availableDrive; availableDriveTime is the method
     * that fills availableDrive.
     */
    public final Builder drivingTimeLeft(Duration value) {
      setAvailableCycle(value);
      return this;
    }

    public final Builder availableDriveTime(Duration value) {
      setAvailableDrive(value);
      return this;
    }

    public final Builder availableShiftTime(Duration value) {
      setAvailableShift(value);
      return this;
    }

    public final Builder engineHours(Duration value) {
      setEngineHours(value);
      return this;
    }

    public final Builder eventType(EventType value) {
      setEventType(value);
      return this;
    }

    public final Builder eventTime(DateTime value) {
      setEventTime(value);
      return this;
    }

    public final Builder vbusState(boolean value) {
      setVbusConnected(value);
      return this;
    }

    public final Builder connected(boolean value) {
      setVbusConnected(value);
      return this;
    }

    public final Builder powerOn(boolean value) {
      setVehiclePowerOn(value);
      return this;
    }

    public final Builder gainTime(Duration value) {
      setGainTimeHowMuch(value);
      return this;
    }

    public final Builder gainTimeAt(DateTime value) {
      setGainTimeWhen(value);
      return this;
    }

    public final Builder resetType(String value) {
      // The string passed to resetType is stored as gainTimeWhich, one of the six values build()
      // requires.
      setGainTimeWhich(value);
      return this;
    }

    public final Builder gainTimeNextDay(Duration value) {
      setGainTimeHowMuchNextDay(value);
      return this;
    }

    public final Builder gpsSource(GpsSource value) {
      setGpsSource(value);
      return this;
    }

    public final Builder latitude(double value) {
      setLatitude(value);
      return this;
    }

    public final Builder longitude(double value) {
      setLongitude(value);
      return this;
    }

    public final Builder osVersion(String value) {
      setMobileOSVersion(value);
      return this;
    }

    public final Builder appVersion(String value) {
      setSoftwareVersion(value);
      return this;
    }

    public final Builder violationTitle(String value) {
      setNextViolation(value);
      return this;
    }

    public final Builder violationOccurredAt(Long value) {
      // The long is read as milliseconds since the epoch. For example, violationOccurredAt(0L)
      // stores the epoch instant, and violationOccurredAt(null) sets the timestamp to null rather
      // than throwing.
      setNextViolationTimestamp(value != null ? new DateTime(value.longValue()) : null);
      return this;
    }

    public final Builder odometer(double value) {
      // Both odometer and speed store their argument unchanged, as odometerKm and speedKph.
      setOdometerKm(value);
      return this;
    }

    public final Builder speed(double value) {
      setSpeedKph(value);
      return this;
    }

    public final Builder userServerId(long value) {
      setUserServerId(value);
      return this;
    }

    public final Builder assetUpdatedAt(Long value) {
      // assetUpdatedAt stores its argument as assetId; nothing else here reads it as a time.
      setAssetId(value);
      return this;
    }

    public final Builder location(String value) {
      setLocation(value);
      return this;
    }

    /**
     * The status record has no field for these, so the sender's values are not kept.
     */
    public final Builder satelliteCount(int value) {
      return this;
    }

    /**
     * Like satelliteCount, this ignores its argument and only returns this for chaining.
     */
    public final Builder personalUseTimeLeft(Duration value) {
      return this;
    }

    public final DriverStatus build() {
      // Throws if any of eventTime, eventType, gainTimeHowMuch, gainTimeHowMuchNextDay,
      // gainTimeWhen or gainTimeWhich is unset, because the constructor reads them through the
      // guarded getters.
      return new DriverStatus(this);
    }
  }
}

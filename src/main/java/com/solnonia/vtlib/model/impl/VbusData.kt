/*
 * Holds one vehicle-bus sample as a mutable data class: device readers fill it, and VbusProcessing
 * then sets userId and the rest state, stores it and syncs it. The many alias properties have no
 * storage of their own. Each getter and setter goes straight to one constructor field, so code
 * that writes under one name and code that reads under another share a single value. The
 * @Transient values are still constructor properties, so the generated equals, hashCode, toString
 * and copy include them, even though Java serialization skips their fields. The companion holds
 * the string keys under which readings are named elsewhere.
 */
package com.solnonia.vtlib.model.impl

import org.joda.time.DateTime
import java.io.Serializable

/**
 * One vehicle-bus sample. The constructor's first block is what the vbus_data table and the
 * server's JSON hold; the @Transient block is live reader state that is never synced. The
 * reader-side names (rpm, speed, odometerKm, ...) are views on the stored fields, so a value set
 * under one name is read under the others.
 */
data class VbusData(
        var assetId: Long? = null,
        var driverHistoryId: Long? = null,
        var batteryVoltage: Double? = null,
        var engineSpeedRpm: Double? = null,
        var engineCoolantTemp: Double? = null,
        var engineOilPressure: Double? = null,
        var engineTotalHours: Double? = null,
        var fuelEconomy: Double? = null,
        var fuelTotalUsed: Double? = null,
        var fuelRate: Double? = null,
        var highResOdometer: Double? = null,
        var ignition: Boolean? = null,
        var latitude: Double? = null,
        var longitude: Double? = null,
        var odometer: Double? = null,
        var parkingBrake: Int? = null,
        var ptoStatus: Boolean? = null,
        var seatBelt: Boolean? = null,
        var throttle: Double? = null,
        var timestamp: DateTime? = null,
        var transCurrentGear: Int? = null,
        var tripOdometer: Double? = null,
        var userId: Long = 0L,
        var vehicleSpeed: Double? = null,
        var vin: String? = null,
        @Transient var manager: String? = null,
        @Transient var firmwareVersion: String? = null,
        @Transient var serial: String? = null,
        @Transient var deviceSerialNumber: String? = null,
        @Transient var fuelLevel: Double? = null,
        @Transient var heading: Int? = null,
        @Transient var altitude: Double? = null,
        @Transient var airPressure: Double? = null,
        @Transient var brakePressure: Double? = null,
        @Transient var ambientTemperature: Int? = null,
        @Transient var brakeSwitch: Boolean? = null,
        @Transient var clutchSwitch: Boolean? = null,
        @Transient var gearEngaged: Boolean? = null,
        @Transient var engineLoad: Int? = null,
        @Transient var vehicleSpeedLimit: Int? = null,
        @Transient var satelliteCount: Int? = null,
        @Transient var gpsAccuracy: Int? = null,
        @Transient var auxValue: Double? = null,
        @Transient var faultCode: String? = null,
        @Transient var faultCodeTime: DateTime? = null,
        @Transient var odometerTimestamp: DateTime? = null,
        @Transient var engineHoursTimestamp: DateTime? = null,
        @Transient var speedTimestamp: DateTime? = null,
        @Transient var rpmTimestamp: DateTime? = null,
        @Transient var gpsTimestamp: DateTime? = null,
        @Transient var headingTime: DateTime? = null,
        @Transient var fuelRateTime: DateTime? = null,
        @Transient var fuelTime: DateTime? = null,
        @Transient var voltageTime: DateTime? = null,
        @Transient var lastDataTime: DateTime? = null,
        @Transient var statusFlags: Int? = null,
        @Transient var brakeLevel: Double? = null,
        @Transient var adcOne: Double? = null,
        @Transient var adcTwo: Double? = null
) : Model(), Serializable {

    // Reader-side names for the stored values
    /** The trackers' readers report the device's firmware version under this name. */
    var deviceVersion: String?
        get() = firmwareVersion
        set(value) { firmwareVersion = value }
    // rpm, engineRpm and engineSpeed all read and write engineSpeedRpm. For example, setting
    // engineSpeed = 1500.0 makes rpm and engineRpm return 1500.0, and VbusProcessing reads it as
    // engineRpm.
    var rpm: Double?
        get() = engineSpeedRpm
        set(value) { engineSpeedRpm = value }
    var engineRpm: Double?
        get() = engineSpeedRpm
        set(value) { engineSpeedRpm = value }
    var engineSpeed: Double?
        get() = engineSpeedRpm
        set(value) { engineSpeedRpm = value }
    // speed, speedKph and wheelBasedSpeed share vehicleSpeed. VbusProcessing reads wheelBasedSpeed
    // both for its driving logic and for the moving flag it publishes.
    var speed: Double?
        get() = vehicleSpeed
        set(value) { vehicleSpeed = value }
    var speedKph: Double?
        get() = vehicleSpeed
        set(value) { vehicleSpeed = value }
    var wheelBasedSpeed: Double?
        get() = vehicleSpeed
        set(value) { vehicleSpeed = value }
    // odometerKm and totalDistance both map to odometer, not to highResOdometer, which keeps its
    // own value.
    var odometerKm: Double?
        get() = odometer
        set(value) { odometer = value }
    var totalDistance: Double?
        get() = odometer
        set(value) { odometer = value }
    // engineHours is the same value as engineTotalHours.
    var engineHours: Double?
        get() = engineTotalHours
        set(value) { engineTotalHours = value }
    // coolantTemp and coolantTemperature are two names for engineCoolantTemp.
    var coolantTemp: Double?
        get() = engineCoolantTemp
        set(value) { engineCoolantTemp = value }
    var coolantTemperature: Double?
        get() = engineCoolantTemp
        set(value) { engineCoolantTemp = value }
    var oilPressure: Double?
        get() = engineOilPressure
        set(value) { engineOilPressure = value }
    // fuelUsed maps to fuelTotalUsed, not to fuelRate or fuelLevel.
    var fuelUsed: Double?
        get() = fuelTotalUsed
        set(value) { fuelTotalUsed = value }
    var transGear: Int?
        get() = transCurrentGear
        set(value) { transCurrentGear = value }
    var tripDistance: Double?
        get() = tripOdometer
        set(value) { tripOdometer = value }
    // isIgnitionOn stays nullable like ignition, so a reader must treat null apart from false.
    var isIgnitionOn: Boolean?
        get() = ignition
        set(value) { ignition = value }
    // managerName, sourceName, deviceLabel and deviceType all return manager. Only the first two
    // can set it, and vbusState below depends on whether it is null.
    var managerName: String?
        get() = manager
        set(value) { manager = value }
    var sourceName: String?
        get() = manager
        set(value) { manager = value }
    val deviceLabel: String? get() = manager
    /** True for a sample a device manager produced; the empty sample posted without a device has none. */
    val vbusState: Boolean get() = manager != null
    val deviceType: String? get() = manager
    var voltage: Double?
        get() = batteryVoltage
        set(value) { batteryVoltage = value }
    // dateTimestamp is timestamp. VbusProcessing dates its automatic events with it and uses the
    // current time when it is null.
    var dateTimestamp: DateTime?
        get() = timestamp
        set(value) { timestamp = value }
    var gpsFixAccuracy: Int?
        get() = gpsAccuracy
        set(value) { gpsAccuracy = value }

    // Reader-side names for the times of the readings
    var odometerTime: DateTime?
        get() = odometerTimestamp
        set(value) { odometerTimestamp = value }
    // Three names (engineHoursTime, engineTotalHoursTime, hoursTimestamp) all lead to
    // engineHoursTimestamp.
    var engineHoursTime: DateTime?
        get() = engineHoursTimestamp
        set(value) { engineHoursTimestamp = value }
    var engineTotalHoursTime: DateTime?
        get() = engineHoursTimestamp
        set(value) { engineHoursTimestamp = value }
    var hoursTimestamp: DateTime?
        get() = engineHoursTimestamp
        set(value) { engineHoursTimestamp = value }
    // speedTime and vehicleSpeedTimestamp share speedTimestamp, which is separate from the
    // sample's own timestamp.
    var speedTime: DateTime?
        get() = speedTimestamp
        set(value) { speedTimestamp = value }
    var vehicleSpeedTimestamp: DateTime?
        get() = speedTimestamp
        set(value) { speedTimestamp = value }
    // Four names for the RPM reading's time all lead to rpmTimestamp.
    var engineRpmTimestamp: DateTime?
        get() = rpmTimestamp
        set(value) { rpmTimestamp = value }
    var engineRpmTime: DateTime?
        get() = rpmTimestamp
        set(value) { rpmTimestamp = value }
    var engineSpeedTime: DateTime?
        get() = rpmTimestamp
        set(value) { rpmTimestamp = value }
    var engineSpeedTimestamp: DateTime?
        get() = rpmTimestamp
        set(value) { rpmTimestamp = value }
    // gpsTime, positionTime, positionTimestamp, locationTime and locationTimestamp are one value,
    // gpsTimestamp.
    var gpsTime: DateTime?
        get() = gpsTimestamp
        set(value) { gpsTimestamp = value }
    var positionTime: DateTime?
        get() = gpsTimestamp
        set(value) { gpsTimestamp = value }
    var positionTimestamp: DateTime?
        get() = gpsTimestamp
        set(value) { gpsTimestamp = value }
    var locationTime: DateTime?
        get() = gpsTimestamp
        set(value) { gpsTimestamp = value }
    var locationTimestamp: DateTime?
        get() = gpsTimestamp
        set(value) { gpsTimestamp = value }

    /** A copy with every value, for Java callers that cannot leave the copy arguments out. */
    fun copy(): VbusData = copy(assetId = assetId)

    // Some readers hand over whole-number or fractional values for these
    fun setRpm(value: Int?) { rpm = value?.toDouble() }
    // Takes a non-null whole number and widens it, so 42 becomes 42.0. Unlike setRpm it has no
    // null case.
    fun setFuelLevel(value: Int) { fuelLevel = value.toDouble() }
    // toInt truncates toward zero, so 179.9 becomes 179 and -0.5 becomes 0. A null clears heading.
    fun setHeading(value: Double?) { heading = value?.toInt() }

    // These are plain vals, not const or @JvmField, so Java code reads them through getters on
    // VbusData.Companion. Several names hold one string: rpmKey, engineRpmKey and ENG_RPM are all
    // "VBUS_ENG_RPM", while RPM is the different key "VBUS_RPM".
    companion object {
        val VBUS_VIN = "VBUS_VIN"
        val VBUS_VEHICLE_SPEED_KPH = "VBUS_VEHICLE_SPEED_KPH"
        val VBUS_ENG_RPM = "VBUS_ENG_RPM"
        val VBUS_ENG_COOLANT_TEMP = "VBUS_ENG_COOLANT_TEMP"
        val VBUS_ENG_TOTAL_HOURS = "VBUS_ENG_TOTAL_HOURS"
        val VBUS_FUEL_LEVEL = "VBUS_FUEL_LEVEL"
        val VBUS_FUEL_ECONOMY = "VBUS_FUEL_ECONOMY"
        val VBUS_HI_RES_ODOMETER = "VBUS_HI_RES_ODOMETER"
        val VBUS_ODOMETER_KM = "VBUS_ODOMETER_KM"

        // Names of the readings, as the OBD commands report them and the device parsers select them
        val vinKey = VBUS_VIN
        val speedKey = VBUS_VEHICLE_SPEED_KPH
        val rpmKey = VBUS_ENG_RPM
        val engineRpmKey = VBUS_ENG_RPM
        val engineHoursKey = VBUS_ENG_TOTAL_HOURS
        /**
         * odometerKey and totalDistanceKey are the same key, just as speedKey and
         * VEHICLE_SPEED_KPH are.
         */
        val odometerKey = VBUS_ODOMETER_KM
        val totalDistanceKey = VBUS_ODOMETER_KM
        /**
         * The coordinate keys appear as literals only here; LATITUDE and LONGITUDE below reuse
         * them.
         */
        val latitudeKey = "VBUS_LATITUDE"
        val longitudeKey = "VBUS_LONGITUDE"

        // Field keys of the device messages and of the debug screen
        val SERIAL = "VBUS_SERIAL"
        val TIMESTAMP = "VBUS_TIMESTAMP"
        val VIN = VBUS_VIN
        val ENG_RPM = VBUS_ENG_RPM
        val ENG_TOTAL_HOURS = VBUS_ENG_TOTAL_HOURS
        val ENG_COOLANT_TEMP = VBUS_ENG_COOLANT_TEMP
        val HEADING = "VBUS_HEADING"
        val LATITUDE = latitudeKey
        val LONGITUDE = longitudeKey
        val ODOMETER_KM = VBUS_ODOMETER_KM
        val VEHICLE_SPEED_KPH = VBUS_VEHICLE_SPEED_KPH
        val PARKING_BRAKE = "VBUS_PARKING_BRAKE"
        val TRANS_GEAR = "VBUS_TRANS_GEAR"
        val FUEL_USED = "VBUS_FUEL_USED"
        val MANAGER = "VBUS_MANAGER"
        val FIRMWARE_VERSION = "VBUS_FIRMWARE_VERSION"
        /**
         * ODOMETER and ODOMETER_KM are different strings, so a lookup under one will not find a
         * value stored under the other. The same holds for ENGINE_HOURS versus ENG_TOTAL_HOURS and
         * for SPEED versus VEHICLE_SPEED_KPH.
         */
        val ODOMETER = "VBUS_ODOMETER"
        val ODOMETER_TIMESTAMP = "VBUS_ODOMETER_TIMESTAMP"
        val ENGINE_HOURS = "VBUS_ENGINE_HOURS"
        val ENGINE_HOURS_TIMESTAMP = "VBUS_ENGINE_HOURS_TIMESTAMP"
        val SPEED = "VBUS_SPEED"
        val SPEED_TIMESTAMP = "VBUS_SPEED_TIMESTAMP"
        val RPM = "VBUS_RPM"
        val RPM_TIMESTAMP = "VBUS_RPM_TIMESTAMP"
        val GPS_TIMESTAMP = "VBUS_GPS_TIMESTAMP"
    }
}

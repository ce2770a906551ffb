/*
 * Wraps a GpsFix and serves its coordinates and location text, replacing the real values when the
 * current session has an open position malfunction or when useFallback is set. The malfunction
 * lookup runs once, on the first call to getLatitude, getLongitude or formatLocation, and its
 * answer is kept in malfunctionPosition for every later call. Location text comes from
 * GeoLocationsUtil.describeNearest on rounded coordinates and is cached separately for the short
 * and precise forms. reverseGeocode first reuses the session's last geocoded event if it is recent
 * or nearby. Otherwise it geocodes on the IO scheduler, stores a successful result in the session,
 * and falls back to formatLocation text when the lookup fails or finds nothing.
 */
package com.solnonia.vtlib.services.gps;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.Log;

import com.solnonia.geospatial.EquipmentEvent;
import com.solnonia.geospatial.GeoLocationsUtil;
import com.solnonia.hos.exemptions.UnitConstants;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.GpsSource;
import com.solnonia.hos.model.impl.OdometerUnits;
import com.solnonia.hos.model.impl.State;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.di.component.AppComponent;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public final class GpsLocationResolver {

    private final String logTag = GpsLocationResolver.class.getSimpleName();
    /**
     * Filled by the first formatLocation call for each form. A later call with a different unit
     * returns the text built for the first unit.
     */
    private String shortLocationText;
    private String preciseLocationText;
    /**
     * Null means the database has not been asked yet. After the first lookup it stays true or
     * false for this object's lifetime.
     */
    private Boolean malfunctionPosition;
    private final Geocoder geocoder = new Geocoder(VtApplication.Companion.getInstance(), Locale.getDefault());

    private final GpsFix gpsFix;
    private final double distance;
    private final boolean useFallback;

    public GpsLocationResolver(GpsFix gpsFix, double distance, boolean useFallback) {
        Intrinsics.checkParameterIsNotNull(gpsFix, "gpsFix");
        this.gpsFix = gpsFix;
        this.distance = distance;
        this.useFallback = useFallback;
    }

    public final double getDistance() {
        return distance;
    }

    /** The distance in km from the last GPS fix, as callers of the duty status dialog name it. */
    public final double getDistLastGpsFixKm() {
        return distance;
    }

    /** The location text, as callers of the duty status dialog name formatLocation. */
    public final String getLocationDescription(boolean shortened, OdometerUnits unit) {
        return formatLocation(shortened, unit);
    }

    /**
     * The malfunction check takes priority: with an open malfunction the result is codeE even when
     * useFallback is also set. Only without a malfunction does useFallback give codeX, and only
     * with neither is the real fix latitude returned. getLongitude follows the same order.
     */
    public final double getLatitude() {
        if (malfunctionPosition == null) {
            malfunctionPosition = hasMalfunctionPosition();
        }
        if (Intrinsics.areEqual(malfunctionPosition, true)) {
            return UnitConstants.INSTANCE.getCodeE();
        }
        return useFallback ? UnitConstants.INSTANCE.getCodeX() : gpsFix.getLatitude();
    }

    public final double getLongitude() {
        if (malfunctionPosition == null) {
            malfunctionPosition = hasMalfunctionPosition();
        }
        if (Intrinsics.areEqual(malfunctionPosition, true)) {
            return UnitConstants.INSTANCE.getCodeE();
        }
        return useFallback ? UnitConstants.INSTANCE.getCodeX() : gpsFix.getLongitude();
    }

    public final GpsSource getGpsSource() {
        return gpsFix.getGpsSource();
    }

    public final DateTime getFixTimestamp() {
        return gpsFix.getFixTimestamp();
    }

    public final int getSatelliteCount() {
        return gpsFix.getSatelliteCount();
    }

    /**
     * The multiplier is 10 to the power of decimalPlaces, truncated to an int. With 1 place,
     * -87.65 becomes -876.5, which Math.round takes to -876, giving -87.6. With 2 places, 41.876
     * gives 4187.6, rounded to 4188, giving 41.88.
     */
    private final double roundTo(double $this$roundTo, int decimalPlaces) {
        double multiplier = (double) (int) Math.pow(10.0d, (double) decimalPlaces);
        return ((double) Math.round($this$roundTo * multiplier)) / multiplier;
    }

    /**
     * Bit 2 of the mask marks that no unit was passed, and MILES is used in its place. The
     * shortened flag is always passed through as given.
     */
    public static String formatLocation$default(GpsLocationResolver gpsLocationResolver, boolean z, OdometerUnits unit, int i, Object obj) {
        if ((i & 2) != 0) {
            unit = OdometerUnits.MILES;
        }
        return gpsLocationResolver.formatLocation(z, unit);
    }

    /**
     * Returns an empty string whenever a position malfunction is open or useFallback is set. The
     * short form rounds to one decimal place and passes true to describeNearest; the precise form
     * rounds to two places and passes false.
     */
    public final String formatLocation(boolean shortened, OdometerUnits unit) {
        String result;
        Intrinsics.checkParameterIsNotNull(unit, "unit");

        if (this.malfunctionPosition == null) {
            this.malfunctionPosition = hasMalfunctionPosition();
        }
        if (!(Intrinsics.areEqual(this.malfunctionPosition, true) || this.useFallback)) {
            if (shortened) {
                String str = this.shortLocationText;
                if (str == null) {
                    str = GeoLocationsUtil.INSTANCE.describeNearest(roundTo(this.gpsFix.getLatitude(), 1), roundTo(this.gpsFix.getLongitude(), 1), unit, true);
                    this.shortLocationText = str;
                }

                String result2 = this.shortLocationText;
                // If describeNearest returned null, the cache stays null, so the next call asks
                // again, and this call returns an empty string.
                if (result2 != null) {
                    result = result2;
                } else {
                    result = "";
                }
            } else {
                String str2 = this.preciseLocationText;
                if (str2 == null) {
                    str2 = GeoLocationsUtil.INSTANCE.describeNearest(roundTo(this.gpsFix.getLatitude(), 2), roundTo(this.gpsFix.getLongitude(), 2), unit, false);
                    this.preciseLocationText = str2;
                }

                String result3 = this.preciseLocationText;
                if (result3 != null) {
                    result = result3;
                } else {
                    result = "";
                }
            }

            return result;
        }
        return "";
    }

    /**
     * The reference time is taken when this method is called, not when the Observable is
     * subscribed. The same time is stamped on every event built here.
     */
    public final Observable<EquipmentEvent> reverseGeocode(final OdometerUnits units) {
        Intrinsics.checkParameterIsNotNull(units, "units");
        final AppComponent appComponent = VtApplication.Companion.getInstance().getAppComponent();
        final DateTime now = DateTime.now();
        EquipmentEvent lastReverseGeocode = appComponent.getUserSessionManager().getLastReverseGeocode();

        // Reuse the cached result if it is recent or close to the current position
        if (lastReverseGeocode != null) {
            // A cached event no more than five minutes old is reused without checking distance.
            // For example, one four minutes old is returned even after the vehicle has moved.
            if (new Duration(lastReverseGeocode.getTimestamp(), now).compareTo(Duration.standardMinutes(5L)) <= 0) {
                return Observable.just(lastReverseGeocode);
            }
            float[] fArr = new float[1];
            // distanceBetween writes the distance in metres into fArr[0]. The current position
            // comes from getLatitude and getLongitude, so it may be a code value rather than a
            // real coordinate.
            Location.distanceBetween(lastReverseGeocode.getLatitude(), lastReverseGeocode.getLongitude(), getLatitude(), getLongitude(), fArr);
            if (((double) fArr[0]) <= 50.0d) {
                return Observable.just(lastReverseGeocode);
            }
        }

        // fromCallable delays the geocoder call until subscription, and
        // subscribeOn(Schedulers.io()) keeps that blocking network lookup off the subscriber's
        // thread.
        Observable<EquipmentEvent> subscribeOn = Observable.fromCallable((Callable) new Callable<EquipmentEvent>() {
            @Override
            public EquipmentEvent call() {
                try {
                    // Asks for at most one address. Android's Geocoder throws IOException when the
                    // service is unreachable and IllegalArgumentException for out-of-range
                    // coordinates, and both are handled by the catches below.
                    List<Address> addresses = geocoder.getFromLocation(getLatitude(), getLongitude(), 1);
                    Intrinsics.checkExpressionValueIsNotNull((Object) addresses, "addresses");
                    if (!((Collection) addresses).isEmpty()) {
                        Address address = (Address) addresses.get(0);
                        Intrinsics.checkExpressionValueIsNotNull((Object) address, "address");
                        String locality = address.getLocality();
                        if (locality == null) {
                            locality = "";
                        }
                        String str = locality;
                        // When the admin area matches no State, both state and country are null in
                        // the event.
                        State state = State.Companion.findByStateName(address.getAdminArea());
                        DateTime instant = now;
                        Intrinsics.checkExpressionValueIsNotNull((Object) instant, "instant");
                        String addressLine = address.getAddressLine(0);
                        if (addressLine == null) {
                            addressLine = "";
                        }
                        EquipmentEvent event = new EquipmentEvent(str, state != null ? state.getCountry() : null, addressLine, getLatitude(), getLongitude(), state, instant);
                        // Only a successful geocode is stored in the session. The fallback event
                        // below is returned but never cached.
                        appComponent.getUserSessionManager().setLastReverseGeocode(event);
                        return event;
                    }
                } catch (IOException e) {
                    Log.w(logTag, "Service not available", e);
                } catch (IllegalArgumentException e2) {
                    Log.w(logTag, "Invalid position. Latitude = " + getLatitude() + ", Longitude = " + getLongitude(), e2);
                }

                // Reached on an exception or an empty address list. The address text is the
                // precise formatLocation text, which is empty under a malfunction or fallback.
                String description = GpsLocationResolver.this.formatLocation(false, units);
                DateTime instant2 = now;
                Intrinsics.checkExpressionValueIsNotNull((Object) instant2, "instant");
                return new EquipmentEvent("", null, description, getLatitude(), getLongitude(), null, instant2);
            }
        }).subscribeOn(Schedulers.io());

        Intrinsics.checkExpressionValueIsNotNull((Object) subscribeOn, "Observable.fromCallable \u2026scribeOn(Schedulers.io())");
        return subscribeOn;
    }

    /**
     * Returns false when no current id is set; otherwise it asks the DAO whether that id has an
     * open MalPos record.
     */
    private final boolean hasMalfunctionPosition() {
        AppComponent appComponent = VtApplication.Companion.getInstance().getAppComponent();
        Long currentId = appComponent.getUserSessionManager().getCurrentId();
        EldMalfunctionDao eldMalfunctionDbHelper = appComponent.getEldMalfunctionDao();
        return currentId != null && eldMalfunctionDbHelper.hasOpenOfType(currentId.longValue(), EventType.MalPos);
    }
}

/*
 * Holds a carrier's identity, address, phone, time zone and start time of day, plus a flag for
 * whether it is the default. Only the DOT number, country and state have setters; the other fields
 * have getters alone. equals, hashCode and toString each cover all twelve fields, and
 * getTrimmedAddress joins the five address fields into one line.
 */
package com.solnonia.vtlib.model.impl;

import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.State;

import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalTime;

/**
 * Simple model for a carrier's information.
 */
public final class CarrierInformation {
    private long id;
    private String carrierName;
    private String carrierDotNumber;
    private String city;
    private Country country;
    private String phoneNumber;
    private LocalTime startTimeOfDay;
    private State state;
    private String street;
    private DateTimeZone timezone;
    private String zip;
    private boolean isDefault;

    public final long getId() {
        return this.id;
    }

    public final String getCarrierName() {
        return this.carrierName;
    }

    public final void setCarrierDotNumber(String carrierDotNumber) {
        // Throws on null, so this setter cannot clear the DOT number.
        Intrinsics.checkParameterIsNotNull(carrierDotNumber, "<set-?>");
        this.carrierDotNumber = carrierDotNumber;
    }

    public final String getCarrierDotNumber() {
        return this.carrierDotNumber;
    }

    public final String getCity() {
        return this.city;
    }

    public final void setCountry(Country country) {
        this.country = country;
    }

    public final Country getCountry() {
        return this.country;
    }

    public final String getPhoneNumber() {
        return this.phoneNumber;
    }

    public final void setState(State state) {
        // Throws on null, unlike setCountry, which accepts null.
        Intrinsics.checkParameterIsNotNull(state, "<set-?>");
        this.state = state;
    }

    public final State getState() {
        return this.state;
    }

    public final String getStreet() {
        return this.street;
    }

    public final String getZip() {
        return this.zip;
    }

    public final boolean isDefault() {
        return this.isDefault;
    }

    public final String getTrimmedAddress() {
        // Joins the parts with single spaces, and a null field becomes the text null; state and
        // country contribute their toString. An empty middle field leaves two spaces in a row,
        // since only the ends are trimmed.
        CharSequence address = this.street + " " + this.city + " " + this.state + " " + this.country + " " + this.zip;

        int start = 0;
        int end = address.length() - 1;
        // The loop first moves start forward past leading characters at or below space. Once a
        // visible character is found, it moves end backward instead.
        boolean startFound = false;
        // Trim characters <= ' ' from both ends
        while(start <= end) {
            // For " A B ", start moves from 0 to 1, 'A' sets startFound, end moves from 4 to 3,
            // and 'B' breaks the loop, giving subSequence(1, 4) = "A B".
            boolean isWhitespace = address.charAt((!startFound ? start : end)) <= ' ';
            if(!startFound) {
                if(!isWhitespace) {
                    startFound = true;
                } else {
                    // If every character is at or below space, start passes end while end never
                    // moves, so the result is the empty subSequence(length, length).
                    start++;
                }
            } else {
                if(!isWhitespace) {
                    break;
                }
                --end;
            }
        }

        return address.subSequence(start, end + 1).toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CarrierInformation)) return false;

        CarrierInformation that = (CarrierInformation) o;

        // Intrinsics.areEqual is a null-safe equals, so two null fields match.
        return id == that.id &&
                Intrinsics.areEqual(carrierName, that.carrierName) &&
                Intrinsics.areEqual(carrierDotNumber, that.carrierDotNumber) &&
                Intrinsics.areEqual(city, that.city) &&
                Intrinsics.areEqual(country, that.country) &&
                Intrinsics.areEqual(phoneNumber, that.phoneNumber) &&
                Intrinsics.areEqual(startTimeOfDay, that.startTimeOfDay) &&
                Intrinsics.areEqual(state, that.state) &&
                Intrinsics.areEqual(street, that.street) &&
                Intrinsics.areEqual(timezone, that.timezone) &&
                Intrinsics.areEqual(zip, that.zip) &&
                isDefault == that.isDefault;
    }

    @Override
    public int hashCode() {
        // Folds the long id by XORing its halves, then mixes in each field with 31, counting nulls
        // as 0 and isDefault as 1 or 0. It covers the same fields as equals.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (carrierName != null ? carrierName.hashCode() : 0);
        result = 31 * result + (carrierDotNumber != null ? carrierDotNumber.hashCode() : 0);
        result = 31 * result + (city != null ? city.hashCode() : 0);
        result = 31 * result + (country != null ? country.hashCode() : 0);
        result = 31 * result + (phoneNumber != null ? phoneNumber.hashCode() : 0);
        result = 31 * result + (startTimeOfDay != null ? startTimeOfDay.hashCode() : 0);
        result = 31 * result + (state != null ? state.hashCode() : 0);
        result = 31 * result + (street != null ? street.hashCode() : 0);
        result = 31 * result + (timezone != null ? timezone.hashCode() : 0);
        result = 31 * result + (zip != null ? zip.hashCode() : 0);
        result = 31 * result + (isDefault ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "CarrierInformation(" +
                "id=" + id +
                ", carrierName=" + carrierName +
                ", carrierDotNumber=" + carrierDotNumber +
                ", city=" + city +
                ", country=" + country +
                ", phoneNumber=" + phoneNumber +
                ", startTimeOfDay=" + startTimeOfDay +
                ", state=" + state +
                ", street=" + street +
                ", timezone=" + timezone +
                ", zip=" + zip +
                ", isDefault=" + isDefault +
                ")";
    }
}

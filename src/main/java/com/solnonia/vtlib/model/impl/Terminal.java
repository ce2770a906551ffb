/*
 * Describes a terminal's address, coordinates, code, local start of day and time zone, along with
 * a main-office flag and an optional deletion time. It is a mutable Model whose no-arg constructor
 * gives every String field an empty value and both coordinates NaN. country and state start unset,
 * and they must be assigned before their getters are called.
 */
package com.solnonia.vtlib.model.impl;

import com.google.gson.annotations.SerializedName;
import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.State;
import com.solnonia.vtlib.model.ITerminal;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalTime;

public final class Terminal extends Model implements ITerminal, Serializable {
   /**
    * Gson maps this field to the JSON key mainOffice.
    */
   @SerializedName("mainOffice")
   private boolean isMainOffice;
   private String name;
   private String street;
   private String city;
   /**
    * country and state are public but have no default. Their getters throw
    * UninitializedPropertyAccessException while the field is null.
    */
   public Country country;
   public State state;
   private String postalCode;
   private String phoneNumber;
   private double latitude;
   private double longitude;
   private String terminalCode;
   private DateTime deletedAt;
   private LocalTime startTimeOfDay;
   private DateTimeZone timeZone;

   /**
    * Each String setter rejects null, so these fields stay non-null once the constructor has
    * filled them.
    */
   public void setCity(String city) {
      Intrinsics.checkParameterIsNotNull(city, "<set-?>");
      this.city = city;
   }

   public String getCity() {
      return this.city;
   }

   public void setCountry(Country country) {
      Intrinsics.checkParameterIsNotNull(country, "<set-?>");
      this.country = country;
   }

   public Country getCountry() {
      Country country = this.country;
      if(this.country == null) {
         Intrinsics.throwUninitializedPropertyAccessException("country");
      }

      return country;
   }

   /**
    * There is no null check, so null is accepted, and null is also the value until something sets
    * it.
    */
   public void setDeletedAt(DateTime deletedAt) {
      this.deletedAt = deletedAt;
   }

   public DateTime getDeletedAt() {
      return this.deletedAt;
   }

   public void setMainOffice(boolean isMainOffice) {
      this.isMainOffice = isMainOffice;
   }

   public boolean isMainOffice() {
      return this.isMainOffice;
   }

   public void setLatitude(double latitude) {
      this.latitude = latitude;
   }

   public double getLatitude() {
      return this.latitude;
   }

   public void setLongitude(double longitude) {
      this.longitude = longitude;
   }

   public double getLongitude() {
      return this.longitude;
   }

   public void setName(String name) {
      Intrinsics.checkParameterIsNotNull(name, "<set-?>");
      this.name = name;
   }

   public String getName() {
      return this.name;
   }

   public void setPhoneNumber(String phoneNumber) {
      Intrinsics.checkParameterIsNotNull(phoneNumber, "<set-?>");
      this.phoneNumber = phoneNumber;
   }

   public String getPhoneNumber() {
      return this.phoneNumber;
   }

   public void setPostalCode(String postalCode) {
      Intrinsics.checkParameterIsNotNull(postalCode, "<set-?>");
      this.postalCode = postalCode;
   }

   public String getPostalCode() {
      return this.postalCode;
   }

   public void setStartTimeOfDay(LocalTime startTimeOfDay) {
      Intrinsics.checkParameterIsNotNull(startTimeOfDay, "<set-?>");
      this.startTimeOfDay = startTimeOfDay;
   }

   public LocalTime getStartTimeOfDay() {
      return this.startTimeOfDay;
   }

   public void setState(State state) {
      Intrinsics.checkParameterIsNotNull(state, "<set-?>");
      this.state = state;
   }

   public State getState() {
      State state = this.state;
      if(this.state == null) {
         Intrinsics.throwUninitializedPropertyAccessException("state");
      }

      return state;
   }

   public void setStreet(String street) {
      Intrinsics.checkParameterIsNotNull(street, "<set-?>");
      this.street = street;
   }

   public String getStreet() {
      return this.street;
   }

   public void setTerminalCode(String terminalCode) {
      Intrinsics.checkParameterIsNotNull(terminalCode, "<set-?>");
      this.terminalCode = terminalCode;
   }

   public String getTerminalCode() {
      return this.terminalCode;
   }

   public void setTimeZone(DateTimeZone timeZone) {
      Intrinsics.checkParameterIsNotNull(timeZone, "<set-?>");
      this.timeZone = timeZone;
   }

   public DateTimeZone getTimeZone() {
      return this.timeZone;
   }

   public Terminal() {
      this.city = "";
      // NaN marks the coordinates as not set. Any comparison with NaN is false, so test them with
      // Double.isNaN.
      this.latitude = Double.NaN;
      this.longitude = Double.NaN;
      this.name = "";
      this.phoneNumber = "";
      this.postalCode = "";
      // The day starts at midnight unless setStartTimeOfDay gives another time.
      LocalTime midnight = LocalTime.MIDNIGHT;
      Intrinsics.checkExpressionValueIsNotNull(midnight, "LocalTime.MIDNIGHT");
      this.startTimeOfDay = midnight;
      this.street = "";
      this.terminalCode = "";
      // Takes Joda's default zone as it stands when this constructor runs. Terminals built under
      // different defaults therefore start with different zones.
      DateTimeZone defaultZone = DateTimeZone.getDefault();
      Intrinsics.checkExpressionValueIsNotNull(defaultZone, "DateTimeZone.getDefault()");
      this.timeZone = defaultZone;
   }
}

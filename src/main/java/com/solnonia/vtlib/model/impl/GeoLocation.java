/*
 * Describes a named place with its country, state, time zone and population. The object is also a
 * zero-area JTS Envelope at the coordinates it is given.
 */
package com.solnonia.vtlib.model.impl;

import com.solnonia.vtlib.model.IGeoLocation;
import com.vividsolutions.jts.geom.Envelope;

import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTimeZone;

public final class GeoLocation extends Envelope implements IGeoLocation {
   private final String name;
   private final String country;
   private final String state;
   private final DateTimeZone timeZone;
   private final double latitude;
   private final double longitude;
   private final int population;

   public String getName() {
      return this.name;
   }

   public String getState() {
      return this.state;
   }

   public int getPopulation() {
      return this.population;
   }

   /**
    * Note the argument order: longitude comes before latitude.
    */
   public GeoLocation(String name, String country, String state, DateTimeZone timeZone, double longitude, double latitude, int population) {
      // Each range has an equal min and max, so the envelope has zero area. The two coordinate
      // fields are read back from the envelope's minimum corners rather than taken from the
      // arguments.
      super(latitude, latitude, longitude, longitude);
      Intrinsics.checkParameterIsNotNull(name, "name");
      Intrinsics.checkParameterIsNotNull(country, "country");
      Intrinsics.checkParameterIsNotNull(state, "state");
      Intrinsics.checkParameterIsNotNull(timeZone, "timeZone");
      this.name = name;
      this.country = country;
      this.state = state;
      this.timeZone = timeZone;
      this.population = population;
      this.latitude = this.getMinY();
      this.longitude = this.getMinX();
   }

   public double getLatitude() {
      return this.latitude;
   }

   public double getLongitude() {
      return this.longitude;
   }
}

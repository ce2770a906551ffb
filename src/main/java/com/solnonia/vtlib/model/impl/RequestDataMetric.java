/*
 * Records one HTTP request's URL, user, start and end time, and its request and response sizes,
 * both compressed and uncompressed. Every value is fixed at construction. The Model fields keep
 * their defaults because the constructor implicitly calls Model's no-arg constructor.
 */
package com.solnonia.vtlib.model.impl;

import com.solnonia.vtlib.model.IRequestDataMetric;

import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;

public final class RequestDataMetric extends Model implements IRequestDataMetric {
   private final long compressedRequestLength;
   private final String user;
   private final long compressedResponseLength;
   private final long requestLength;
   private final long responseLength;
   private final String url;
   private final DateTime startTimestamp;
   private final DateTime endTimestamp;

   /**
    * Each getter returns the field of its name.
    */
   public String getUrl() {
      return this.url;
   }

   public DateTime getStartTime() {
      return this.startTimestamp;
   }

   public DateTime getEndTime() {
      return this.endTimestamp;
   }

   public long getCompressedRequestLength() {
      return this.compressedRequestLength;
   }

   public long getRequestLength() {
      return this.requestLength;
   }

   public long getCompressedResponseLength() {
      return this.compressedResponseLength;
   }

   public long getResponseLength() {
      return this.responseLength;
   }

   /**
    * url and both timestamps must be non-null. userName may be null and is then stored as an empty
    * string, so getUser never returns null.
    */
   public RequestDataMetric(String url, String userName, DateTime startTimestamp, DateTime endTimestamp, long compressedRequestLength, long requestLength, long compressedResponseLength, long responseLength) {
      Intrinsics.checkParameterIsNotNull(url, "url");
      Intrinsics.checkParameterIsNotNull(startTimestamp, "startTimestamp");
      Intrinsics.checkParameterIsNotNull(endTimestamp, "endTimestamp");
      this.url = url;
      this.startTimestamp = startTimestamp;
      this.endTimestamp = endTimestamp;
      // The four lengths are stored as given, with no sign or ordering check.
      this.compressedRequestLength = compressedRequestLength;
      this.requestLength = requestLength;
      this.compressedResponseLength = compressedResponseLength;
      this.responseLength = responseLength;
      String resolvedUser;
      if(userName == null) {
         resolvedUser = "";
      } else {
         resolvedUser = userName;
      }

      this.user = resolvedUser;
   }

   public String getUser() {
      return this.user;
   }
}

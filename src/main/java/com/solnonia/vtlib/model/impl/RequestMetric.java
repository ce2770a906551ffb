/*
 * Records one API request by the sync object type it concerned, its HTTP method, when it happened
 * and the user's server id. All four values are fixed at construction.
 */
package com.solnonia.vtlib.model.impl;

import com.solnonia.vtlib.api.HttpMethod;
import com.solnonia.vtlib.sync.model.SyncObjectType;

import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;

public final class RequestMetric extends Model {
   private final HttpMethod method;
   private final DateTime timestamp;
   private final long userServerId;
   private final SyncObjectType objectType;

   public final HttpMethod getMethod() {
      return this.method;
   }

   public final DateTime getTimestamp() {
      return this.timestamp;
   }

   public final long getUserServerId() {
      return this.userServerId;
   }

   public final SyncObjectType getObjectType() {
      return this.objectType;
   }

   /**
    * objectType, timestamp and method reject null. userServerId is a plain long, so any value,
    * including 0, is accepted.
    */
   public RequestMetric(SyncObjectType objectType, DateTime timestamp, long userServerId, HttpMethod method) {
      Intrinsics.checkParameterIsNotNull(objectType, "objectType");
      Intrinsics.checkParameterIsNotNull(timestamp, "timestamp");
      Intrinsics.checkParameterIsNotNull(method, "method");
      this.objectType = objectType;
      this.timestamp = timestamp;
      this.userServerId = userServerId;
      this.method = method;
   }
}

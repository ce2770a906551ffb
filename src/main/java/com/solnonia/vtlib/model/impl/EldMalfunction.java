/*
 * Holds one malfunction event as an immutable Model subclass that is put together only through its
 * nested Builder. The Builder collects the inherited Model fields (id, versionNum, serverId,
 * lastChangedDate, restState) along with the malfunction fields. build() hands the builder to the
 * marker constructor, which forwards to the private constructor that copies every value across.
 * Builder(EldMalfunction) goes the other way: it loads an existing instance so a caller can change
 * a few fields and build a new object while the original stays as it was. The extra builder
 * methods and the getters at the end are alternate names that delegate to the with-methods and
 * getters.
 */
package com.solnonia.vtlib.model.impl;

import com.google.gson.annotations.SerializedName;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.RestState;

import java.util.UUID;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;

public final class EldMalfunction extends Model {
   private final   DateTime beginTimestamp;
   private final   String   description;
   private final   UUID     driverHistoryUUID;
   private final   EventType eventType;
   private final   DateTime endTimestamp;
   /**
    * Gson reads and writes this field under the JSON key userId.
    */
   @SerializedName("userId")
   private final   long     userServerId;
   /**
    * Gson maps this field to the JSON key assetId.
    */
   @SerializedName("assetId")
   private final   long     vehicleAssetId;

   /**
    * The inherited Model fields are copied first through the Model setters: id goes to
    * setId, versionNum to setVersionNum, serverId to setServerId and lastChangedDate to
    * setLastChangedDate. The malfunction fields follow. driverHistoryUUID and endTimestamp may be null.
    */
   private EldMalfunction(EldMalfunction.Builder builder) {
      this.setId(builder.getId());
      this.setVersionNum(builder.getVersionNum());
      this.setServerId(builder.getServerId());
      this.setLastChangedDate(builder.getLastChangedDate());
      // restState is carried over the same way, and Model.setRestState rejects null.
      this.setRestState(builder.getRestState());
      this.beginTimestamp = builder.getBeginTimestamp();
      this.description = builder.getDescription();
      this.driverHistoryUUID = builder.getDriverHistoryUuid();
      this.eventType = builder.getEventType();
      this.endTimestamp = builder.getEndTimestamp();
      this.userServerId = builder.getUserServerId();
      this.vehicleAssetId = builder.getVehicleAssetId();
   }

   /**
    * The public entry point used by Builder.build(). The marker argument is ignored, and build
    * passes null for it.
    */
   public EldMalfunction(EldMalfunction.Builder builder, DefaultConstructorMarker marker) {
      this(builder);
   }

   public final DateTime getBeginTimestamp() {
      return this.beginTimestamp;
   }

   public final String getDescription() {
      return this.description;
   }

   public final UUID getDriverHistoryUUID() {
      return this.driverHistoryUUID;
   }

   public final EventType getEventType() {
      return this.eventType;
   }

   public final DateTime getEndTimestamp() {
      return this.endTimestamp;
   }

   public final long getUserServerId() {
      return this.userServerId;
   }

   public final long getVehicleAssetId() {
      return this.vehicleAssetId;
   }

   /**
    * Gives an instance with the Builder defaults: versionNum 1, lastChangedDate and beginTimestamp
    * at epoch millisecond 0, an empty description, EventType.OffDuty and RestState.NONE. All long
    * ids are 0, and driverHistoryUUID and endTimestamp are null.
    */
   public EldMalfunction() {
      this(new EldMalfunction.Builder());
   }

   public static final class Builder {
      private   DateTime beginTimestamp;
      private   DateTime endTimestamp;
      private   long     id;
      private   DateTime lastChangedDate;
      private   long     serverId;
      private   long     userServerId;
      private   long     vehicleAssetId;
      private   long     versionNum;
      private   RestState restState;
      private   String    description;
      private   UUID      driverHistoryUuid;
      private   EventType eventType;

      public final long getId() {
         return this.id;
      }

      public final void setId(long id) {
         this.id = id;
      }

      /**
       * id, serverId, userServerId and vehicleAssetId start at 0, and driverHistoryUuid and
       * endTimestamp start null. versionNum, lastChangedDate and restState get the same defaults
       * as Model's no-arg constructor.
       */
      public Builder() {
         this.versionNum = 1L;
         this.lastChangedDate = new DateTime(0L);
         this.restState = RestState.NONE;
         this.beginTimestamp = new DateTime(0L);
         this.description = "";
         this.eventType = EventType.OffDuty;
      }

      /**
       * The defaults below are set first and then every one is overwritten from m, so the builder
       * ends up holding exactly m's values. Building after edits yields a new instance, and m is
       * not written to.
       */
      public Builder(EldMalfunction m) {
         Intrinsics.checkParameterIsNotNull(m, "m");
         this.versionNum = 1L;
         this.lastChangedDate = new DateTime(0L);
         this.restState = RestState.NONE;
         this.beginTimestamp = new DateTime(0L);
         this.description = "";
         this.eventType = EventType.OffDuty;
         // getId, getVersionNum, getServerId and getLastChangedDate return Model's id, versionNum,
         // serverId and lastChangedDate. This is the same pairing the private constructor uses in
         // the other direction.
         this.id = m.getId();
         this.versionNum = m.getVersionNum();
         this.serverId = m.getServerId();
         this.lastChangedDate = m.getLastChangedDate();
         this.restState = m.getRestState();
         this.beginTimestamp = m.getBeginTimestamp();
         this.description = m.getDescription();
         this.driverHistoryUuid = m.getDriverHistoryUUID();
         this.eventType = m.getEventType();
         this.endTimestamp = m.getEndTimestamp();
         this.userServerId = m.getUserServerId();
         this.vehicleAssetId = m.getVehicleAssetId();
      }

      public final long getVersionNum() {
         return this.versionNum;
      }

      public final void setVersionNum(long versionNum) {
         this.versionNum = versionNum;
      }

      public final long getServerId() {
         return this.serverId;
      }

      public final void setServerId(long serverId) {
         this.serverId = serverId;
      }

      public final void setLastChangedDate(DateTime lastChangedDate) {
         // Rejects null, like every object-typed setter here except setDriverHistoryUuid and
         // setEndTimestamp.
         Intrinsics.checkParameterIsNotNull(lastChangedDate, "<set-?>");
         this.lastChangedDate = lastChangedDate;
      }

      public final DateTime getLastChangedDate() {
         return this.lastChangedDate;
      }

      public final void setRestState(RestState restState) {
         Intrinsics.checkParameterIsNotNull(restState, "<set-?>");
         this.restState = restState;
      }

      public final RestState getRestState() {
         return this.restState;
      }

      public final void setBeginTimestamp(DateTime beginTimestamp) {
         Intrinsics.checkParameterIsNotNull(beginTimestamp, "<set-?>");
         this.beginTimestamp = beginTimestamp;
      }

      public final DateTime getBeginTimestamp() {
         return this.beginTimestamp;
      }

      public final void setDescription(String description) {
         Intrinsics.checkParameterIsNotNull(description, "<set-?>");
         this.description = description;
      }

      public final String getDescription() {
         return this.description;
      }

      /**
       * Accepts null, unlike withDriverHistoryUuid, so this is the builder method that can clear
       * the value.
       */
      public final void setDriverHistoryUuid(UUID driverHistoryUuid) {
         this.driverHistoryUuid = driverHistoryUuid;
      }

      public final UUID getDriverHistoryUuid() {
         return this.driverHistoryUuid;
      }

      public final void setEventType(EventType eventType) {
         Intrinsics.checkParameterIsNotNull(eventType, "<set-?>");
         this.eventType = eventType;
      }

      public final EventType getEventType() {
         return this.eventType;
      }

      /**
       * Accepts null, whereas withEndTimestamp and endTimestamp(...) throw on it.
       */
      public final void setEndTimestamp(DateTime endTimestamp) {
         this.endTimestamp = endTimestamp;
      }

      public final DateTime getEndTimestamp() {
         return this.endTimestamp;
      }

      public final void setUserServerId(long userServerId) {
         this.userServerId = userServerId;
      }

      public final long getUserServerId() {
         return this.userServerId;
      }

      public final void setVehicleAssetId(long vehicleAssetId) {
         this.vehicleAssetId = vehicleAssetId;
      }

      public final long getVehicleAssetId() {
         return this.vehicleAssetId;
      }

      /**
       * Each call creates a fresh instance from the builder's current values. One builder can
       * therefore produce several objects, and later edits don't reach objects already built.
       */
      public final EldMalfunction build() {
         return new EldMalfunction(this, (DefaultConstructorMarker)null);
      }

      /**
       * Each with-method sets one field and returns this builder for chaining. The object-typed
       * ones throw on null.
       */
      public final EldMalfunction.Builder withRestState(RestState value) {
         Intrinsics.checkParameterIsNotNull(value, "value");
         this.restState = value;
         return (EldMalfunction.Builder)this;
      }

      public final EldMalfunction.Builder withBeginTimestamp(DateTime value) {
         Intrinsics.checkParameterIsNotNull(value, "value");
         this.beginTimestamp = value;
         return (EldMalfunction.Builder)this;
      }

      public final EldMalfunction.Builder withDescription(String value) {
         Intrinsics.checkParameterIsNotNull(value, "value");
         this.description = value;
         return (EldMalfunction.Builder)this;
      }

      public final EldMalfunction.Builder withDriverHistoryUuid(UUID value) {
         Intrinsics.checkParameterIsNotNull(value, "value");
         this.driverHistoryUuid = value;
         return (EldMalfunction.Builder)this;
      }

      public final EldMalfunction.Builder withEventType(EventType value) {
         Intrinsics.checkParameterIsNotNull(value, "value");
         this.eventType = value;
         return (EldMalfunction.Builder)this;
      }

      /**
       * This method and the next five are alternate names that forward to a with-method and keep
       * its null check.
       */
      public final EldMalfunction.Builder eventType(EventType value) {
         return withEventType(value);
      }

      /** When the event began. */
      public final EldMalfunction.Builder eventTime(DateTime value) {
         return withBeginTimestamp(value);
      }

      public final EldMalfunction.Builder beginTimestamp(DateTime value) {
         return withBeginTimestamp(value);
      }

      public final EldMalfunction.Builder endTimestamp(DateTime value) {
         return withEndTimestamp(value);
      }

      public final EldMalfunction.Builder userId(long value) {
         return withUserServerId(value);
      }

      public final EldMalfunction.Builder assetId(long value) {
         return withVehicleAssetId(value);
      }

      /**
       * The vehicle selected when the event opened; none is recorded as asset id 0.
       */
      public final EldMalfunction.Builder activeTimestamp(Long vehicleAssetId) {
         return withVehicleAssetId(vehicleAssetId != null ? vehicleAssetId : 0L);
      }

      public final EldMalfunction.Builder withEndTimestamp(DateTime value) {
         Intrinsics.checkParameterIsNotNull(value, "value");
         this.endTimestamp = value;
         return (EldMalfunction.Builder)this;
      }

      /**
       * There is no range check, so any long, including 0 or a negative value, is stored as given.
       */
      public final EldMalfunction.Builder withUserServerId(long userServerId) {
         this.userServerId = userServerId;
         return (EldMalfunction.Builder)this;
      }

      public final EldMalfunction.Builder withVehicleAssetId(long vehicleAssetId) {
         this.vehicleAssetId = vehicleAssetId;
         return (EldMalfunction.Builder)this;
      }
   }

   // The names the malfunction code uses for the members above
   public final DateTime getStartTimestamp() {
      return getBeginTimestamp();
   }

   /**
    * Returns driverHistoryUUID, which is null when the builder never set it.
    */
   public final UUID getUuid() {
      return getDriverHistoryUUID();
   }

   /**
    * Returns the same value as getVehicleAssetId, which is 0 when no asset was given.
    */
   public final long getAssetId() {
      return getVehicleAssetId();
   }
}

/*
 * Records a resource file whose sync failed, tying the file's absolute path to the owning object's
 * id, lastChangedDate and ResourceOwner type. The Companion factories read the path from the File
 * and the id and lastChangedDate from a Dvir or an IDriverDaily. They start the record with id 0
 * and a failure count of 0. numNonIoFailures is the only field that can change afterwards, through
 * its setter.
 */
package com.solnonia.vtlib.model.impl;

import com.solnonia.hos.model.IDriverDaily;

import java.io.File;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;

public final class FailedResourceSync extends Model {
   private final long objectId;
   private final DateTime objectLastChangedDate;
   private final String absolutePath;
   private final ResourceOwner objectType;
   /**
    * The one mutable field. The factories start it at 0, and only setNumNonIoFailures changes it.
    */
   private int numNonIoFailures;
   public static final FailedResourceSync.Companion Companion = new FailedResourceSync.Companion((DefaultConstructorMarker)null);

   public final long getObjectId() {
      return this.objectId;
   }

   public final DateTime getObjectLastChangedDate() {
      return this.objectLastChangedDate;
   }

   public final int getNumNonIoFailures() {
      return this.numNonIoFailures;
   }

   public final void setNumNonIoFailures(int numNonIoFailures) {
      this.numNonIoFailures = numNonIoFailures;
   }

   public final String getAbsolutePath() {
      return this.absolutePath;
   }

   public FailedResourceSync(long id, String absolutePath, int numNonIoFailures, long oid, DateTime objectLastChangedDate, ResourceOwner objectType) {
      // Model(long) applies Model's defaults (versionNum 1, epoch lastChangedDate, RestState.NONE)
      // before it sets the local id.
      super(id);
      Intrinsics.checkParameterIsNotNull(absolutePath, "absolutePath");
      Intrinsics.checkParameterIsNotNull(objectLastChangedDate, "objectLastChangedDate");
      Intrinsics.checkParameterIsNotNull(objectType, "objectType");
      this.absolutePath = absolutePath;
      this.numNonIoFailures = numNonIoFailures;
      // oid becomes objectId, which is the owning Dvir's or driver daily's id when a Companion
      // factory builds the record.
      this.objectId = oid;
      this.objectLastChangedDate = objectLastChangedDate;
      this.objectType = objectType;
   }

   public final ResourceOwner getObjectType() {
      return this.objectType;
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }

      /**
       * Returns a new record with id 0 and a failure count of 0. It is keyed on the dvir's
       * getId value and its sync time.
       */
      public final FailedResourceSync createForDvir(Dvir dvir, File file) {
         Intrinsics.checkParameterIsNotNull(dvir, "dvir");
         Intrinsics.checkParameterIsNotNull(file, "file");
         String path = file.getAbsolutePath();
         Intrinsics.checkExpressionValueIsNotNull(path, "file.absolutePath");
         long objectId = dvir.getId();
         DateTime lastChangedDate = dvir.getLastChangedDate();
         FailedResourceSync sync = new FailedResourceSync(0L, path, 0, objectId, lastChangedDate, ResourceOwner.DVIR);
         return sync;
      }

      /**
       * Works like createForDvir, but reads the id and lastChangedDate from an IDriverDaily and
       * tags the record ResourceOwner.DRIVER_DAILY.
       */
      public final FailedResourceSync createForDriverDaily(IDriverDaily driverDaily, File file) {
         Intrinsics.checkParameterIsNotNull(driverDaily, "driverDaily");
         Intrinsics.checkParameterIsNotNull(file, "file");
         String path = file.getAbsolutePath();
         Intrinsics.checkExpressionValueIsNotNull(path, "file.absolutePath");
         long objectId = driverDaily.getId();
         DateTime lastChangedDate = driverDaily.getLastChangedDate();
         FailedResourceSync sync = new FailedResourceSync(0L, path, 0, objectId, lastChangedDate, ResourceOwner.DRIVER_DAILY);
         return sync;
      }
   }
}

/*
 * Parcelable wrapper around one long history id, so the id can travel in a Bundle or Intent. The
 * parcel holds only that long.
 */
package com.solnonia.drivertraq.viewlog;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

public final class HistoryId implements Parcelable {
   public static final HistoryId.Companion Companion = new HistoryId.Companion((Object)null);
   private long id;

   public static Creator<HistoryId> CREATOR;

   static {
      // Rebuilds instances through the Parcel constructor. newArray returns an array of nulls of
      // the requested size.
      CREATOR = (Creator)(new Creator() {
         public HistoryId createFromParcel(Parcel parcel) {
            Intrinsics.checkParameterIsNotNull(parcel, "parcel");
            return new HistoryId(parcel);
         }

         public HistoryId[] newArray(int size) {
            return new HistoryId[size];
         }
      });
   }

   public HistoryId(long id) {
      this.id = id;
   }

   /**
    * Must read exactly what writeToParcel writes: a single long.
    */
   public HistoryId(Parcel parcel) {
      this(parcel.readLong());
   }

   public int describeContents() {
      return 0;
   }

   public final long getId() {
      return this.id;
   }

   public void writeToParcel(Parcel dest, int flags) {
      Intrinsics.checkParameterIsNotNull(dest, "dest");
      dest.writeLong(this.id);
   }

   /**
    * Holder with no members. The Object-taking constructor only forwards to the private one.
    */
   public static final class Companion {
      private Companion() {
      }

      public Companion(Object marker) {
         this();
      }
   }
}

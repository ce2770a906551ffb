/*
 * Holds a time limit and the time used against it, with the remainder computed once as limit minus
 * used. equals, hashCode and toString use only limit and used, since left follows from them.
 */
package com.solnonia.vtlib.model.impl;

import kotlin.jvm.internal.Intrinsics;

import org.joda.time.Duration;

public final class TriSpan {
   private final Duration limit;
   private final Duration used;
   private final Duration left;

   public final Duration getLimit() {
      return this.limit;
   }

   public final Duration getUsed() {
      return this.used;
   }

   public final Duration getLeft() {
      return this.left;
   }


   public TriSpan(Duration limit, Duration used) {
      Intrinsics.checkParameterIsNotNull(limit, "limit");
      Intrinsics.checkParameterIsNotNull(used, "used");
      this.limit = limit;
      this.used = used;
      // A Joda Duration can be negative, so used above limit gives a negative left: a limit of 11h
      // with 12h used leaves -1h.
      Duration remaining = this.limit.minus(this.used);
      Intrinsics.checkExpressionValueIsNotNull(remaining, "limit - used");
      this.left = remaining;
   }

   public boolean equals(Object other) {
      if(this != other) {
         if(other instanceof TriSpan) {
            TriSpan span = (TriSpan)other;
            if(Intrinsics.areEqual(this.limit, span.limit) && Intrinsics.areEqual(this.used, span.used)) {
               return true;
            }
         }

         return false;
      }

      return true;
   }

   public int hashCode() {
      Duration duration = this.limit;
      int usedHash = 0;
      int result;
      if(duration != null) {
         result = duration.hashCode();
      } else {
         result = 0;
      }

      result *= 31;
      duration = this.used;
      if(duration != null) {
         usedHash = duration.hashCode();
      }

      // The result is 31 times the limit's hash plus the used hash.
      return result + usedHash;
   }

   public String toString() {
      return "TriSpan(limit=" + this.limit + ", used=" + this.used + ")";
   }
}

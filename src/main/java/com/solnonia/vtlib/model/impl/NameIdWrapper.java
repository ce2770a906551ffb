/*
 * Pairs a name with a numeric id as an immutable value that is equal to another only when both the
 * name and the id match.
 */
package com.solnonia.vtlib.model.impl;

import kotlin.jvm.internal.Intrinsics;

public final class NameIdWrapper {
   private final String name;
   private final long id;

   public final String getName() {
      return this.name;
   }

   public final long getId() {
      return this.id;
   }

   public NameIdWrapper(String name, long id) {
      Intrinsics.checkParameterIsNotNull(name, "name");
      this.name = name;
      this.id = id;
   }

   public boolean equals(Object other) {
      if(this != other) {
         if(other instanceof NameIdWrapper) {
            NameIdWrapper wrapper = (NameIdWrapper)other;
            if(Intrinsics.areEqual(this.name, wrapper.name) && this.id == wrapper.id) {
               return true;
            }
         }

         return false;
      }

      return true;
   }

   public int hashCode() {
      String name = this.name;
      int nameHash;
      if(name != null) {
         nameHash = name.hashCode();
      } else {
         nameHash = 0;
      }

      long id = this.id;
      // Folds the long id into an int by XORing its high and low halves. For id 4294967297
      // (2^32+1) the fold gives 0, so the hash is just 31 times the name's hash.
      return 31 * nameHash + (int)(id ^ id >>> 32);
   }

   public String toString() {
      return "NameIdWrapper(name=" + this.name + ", id=" + this.id + ")";
   }
}

/*
 * Base for the model classes here. It carries a local id, a server id, a version number, a
 * last-changed time and a RestState, with defaults set by the no-arg constructor. The Expose
 * annotations decide which fields Gson reads or writes when Gson is configured to honor them:
 * serverId travels as JSON id, lastChangedDate is read but never written, and the other three stay
 * local. equals and hashCode are built from these five values only.
 */
package com.solnonia.vtlib.model.impl;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solnonia.hos.model.IModel;
import com.solnonia.hos.model.impl.RestState;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.joda.time.DateTime;

public class Model implements IModel, Serializable {
   @Expose(
      serialize = false
   )
   private DateTime lastChangedDate;
   @Expose(
      serialize = false,
      deserialize = false
   )
   private long id;
   /**
    * The JSON key id maps to serverId, not to the local id field.
    */
   @Expose
   @SerializedName("id")
   private long serverId;
   @Expose(
      serialize = false,
      deserialize = false
   )
   private long versionNum;
   @Expose(
      serialize = false,
      deserialize = false
   )
   private RestState restState;

   /**
    * versionNum starts at 1 and lastChangedDate at epoch millisecond 0. id and serverId are left
    * at 0.
    */
   public Model() {
      this.versionNum = 1L;
      this.lastChangedDate = new DateTime(0L);
      this.restState = RestState.NONE;
   }

   @Override
   public long getId() {
      return this.id;
   }

   @Override
   public void setId(long id) {
      this.id = id;
   }

   @Override
   public long getVersionNum() {
      return this.versionNum;
   }

   @Override
   public void setVersionNum(long versionNum) {
      this.versionNum = versionNum;
   }

   @Override
   public long getServerId() {
      return this.serverId;
   }

   @Override
   public void setServerId(long serverId) {
      this.serverId = serverId;
   }

   @Override
   public DateTime getLastChangedDate() {
      return this.lastChangedDate;
   }

   @Override
   public void setLastChangedDate(DateTime lastChangedDate) {
      Intrinsics.checkParameterIsNotNull(lastChangedDate, "<set-?>");
      this.lastChangedDate = lastChangedDate;
   }

   @Override
   public void setRestState(RestState restState) {
      Intrinsics.checkParameterIsNotNull(restState, "<set-?>");
      this.restState = restState;
   }

   @Override
   public RestState getRestState() {
      return this.restState;
   }

   public Model(long id) {
      // Chains to the no-arg constructor so the defaults apply before id is set.
      this();
      this.setId(id);
   }

   /**
    * Compares only id, versionNum, serverId, restState and lastChangedDate, so subclass fields never
    * affect equality.
    */
   @Override
   public boolean equals(Object o) {
      // The instanceof test also returns false for null.
      if (!(o instanceof Model)) {
         return false;
      } else if (o == this) {
         return true;
      } else {
         Model other = (Model)o;
         Boolean result = (new EqualsBuilder()).append(this.getId(), other.getId()).append(this.getVersionNum(), other.getVersionNum()).append(this.getServerId(), other.getServerId()).append(this.getRestState(), other.getRestState()).append(this.getLastChangedDate(), other.getLastChangedDate()).build();
         Intrinsics.checkExpressionValueIsNotNull(result, "EqualsBuilder()\n        …\n                .build()");
         return result;
      }
   }

   @Override
   public int hashCode() {
      // Hashes lastChangedDate by its millis, using 17 as the start value and 31 as the
      // multiplier.
      return (new HashCodeBuilder(17, 31)).append(this.getId()).append(this.getVersionNum()).append(this.getServerId()).append(this.getRestState()).append(this.getLastChangedDate().getMillis()).toHashCode();
   }

   @Override
   public boolean isSameAs(Object o) {
      Intrinsics.checkParameterIsNotNull(o, "o");
      return true;
   }
}

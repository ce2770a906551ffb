/*
 * Holds a messaging token string, its type and the owning user's server id as a Model.
 */
package com.solnonia.vtlib.model.impl;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class MessagingToken extends Model {
   /**
    * Gson sends and reads this field under the JSON key userId.
    */
   @SerializedName("userId")
   private long userServerId;
   private String token;
   private String type;

   public MessagingToken(String token, String type, long userServerId) {
      Intrinsics.checkParameterIsNotNull(token, "token");
      Intrinsics.checkParameterIsNotNull(type, "type");
      this.token = token;
      this.type = type;
      this.userServerId = userServerId;
   }
}

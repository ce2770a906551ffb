/*
 * Pairs an OkHttp Response with its converted body of type T, both held in final fields. Equality
 * compares both fields with Objects.equals, and hashCode is built to agree with it, so equal
 * holders hash alike.
 */
package com.solnonia.vtlib.api;

import java.util.Objects;

import okhttp3.Response;

public final class VtResponseBody<T> {

   private final Response rawResponse;
   private final T body;

   public VtResponseBody(Response rawResponse, T body) {
      this.rawResponse = rawResponse;
      this.body = body;
   }

   public final Response getRawResponse() {
      return this.rawResponse;
   }

   public final T getBody() {
      return this.body;
   }

   public boolean equals(Object obj) {
      if (this != obj) {
         if (obj instanceof VtResponseBody) {
            VtResponseBody other = (VtResponseBody) obj;
            return Objects.equals(this.rawResponse, other.rawResponse) && Objects.equals(this.body, other.body);
         }
         return false;
      }
      return true;
   }

   public int hashCode() {
      Response rawResponse = this.rawResponse;
      // The hash is 31 times the response's hash plus the body's hash, with null counting as 0; a
      // null response and a body hashing to 7 give 7.
      int result = (rawResponse != null ? rawResponse.hashCode() : 0) * 31;
      T body = this.body;
      return result + (body != null ? body.hashCode() : 0);
   }

   public String toString() {
      return "VtResponseBody(rawResponse=" + this.rawResponse + ", body=" + this.body + ")";
   }
}

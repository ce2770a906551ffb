package com.solnonia.vtlib.api;

import com.solnonia.hos.model.IAsset;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

// Turns an asset into its local id text
final class AssetIdMapper extends Lambda<String> implements Function1<IAsset, String> {

   /**
    * Shared stateless instance used by the trailer-id join.
    */
   public static final AssetIdMapper INSTANCE = new AssetIdMapper();

   AssetIdMapper() {
      // Arity 1, matching Function1.
      super(1);
   }

   @Override
   public final String invoke(IAsset asset) {
      // getId holds the local row id in this model, as the other mappers rely on.
      return String.valueOf(asset.getId());
   }
}

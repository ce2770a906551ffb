/*
 * Downloads user preferences and, after conversion, rewrites those that point at assets so they
 * hold local ids instead of server ids. The constructor wires a list converter for UserPreference
 * with the given Gson. onConverted then walks the converted list, matching keys against string
 * resources read through the application context. A single vehicle or trailer asset id may trigger
 * a fetch through the asset sync, while the attached trailer list is resolved only against assets
 * the provider returns.
 */
package com.solnonia.vtlib.api;

import android.accounts.Account;
import android.content.Context;

import com.google.gson.Gson;
import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.impl.ModelChanges;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.network.VtHttpClient;
import com.solnonia.vtlib.model.IUserPreference;
import com.solnonia.vtlib.model.impl.PrefType;
import com.solnonia.vtlib.model.impl.UserPreference;
import com.solnonia.vtlib.provider.dao.AssetProvider;
import com.solnonia.vtlib.provider.dao.ModelContentDao;
import com.solnonia.vtlib.sync.AssetSync;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import kotlin.collections.CollectionsKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class UserPreferenceSync extends BaseApi<IUserPreference> {

   private final AssetProvider assetDbHelper;
   private final AssetSync assetSync;
   private final Context appContext;

   public UserPreferenceSync(Context context, String apiPath, VtHttpClient okHttpHelper, Gson gson, AssetProvider assetDbHelper, AssetSync assetSync) {
      super(okHttpHelper, apiPath, (ModelConverter) new ModelListConverter(UserPreference.class, gson));
      this.assetDbHelper = assetDbHelper;
      this.assetSync = assetSync;
      Context applicationContext = context.getApplicationContext();
      this.appContext = applicationContext;
   }

   @Override
   protected void onConverted(List<IUserPreference> userPreferences, Account account) {
      for (IUserPreference preference : userPreferences) {
         if (Objects.equals(preference.getKey(), this.appContext.getString(R.string.key_prefs_vehicle_asset_id)) || Objects.equals(preference.getKey(), this.appContext.getString(R.string.key_prefs_trailer_asset_id))) {
            // Replace the server asset id with the local one, fetching the asset if it is not stored yet
            PrefType prefType = preference.getPrefType();
            long localAssetId = -1;
            // Only a long preference carries a usable server id; any other type looks up -1 and
            // cannot reach the fetch, which needs a positive id.
            long ownerId = (prefType == PrefType.LONG_PREF) ? preference.getLongValue() : -1;
            IAsset asset = (IAsset) this.assetDbHelper.findByServerId(Long.valueOf(ownerId));
            if (asset == null && ownerId > 0) {
               asset = (IAsset) fetchAndFind(account, this.assetSync, (ModelContentDao) this.assetDbHelper, ownerId, new ModelChanges.Builder<>());
            }
            if (asset != null) {
               localAssetId = asset.getId();
            }
            // The value ends as a local id or -1; for example server id 500 absent locally but
            // fetched as row 12 becomes 12, and a failed lookup becomes -1.
            preference.withLongValue(localAssetId);
         } else if (Objects.equals(preference.getKey(), this.appContext.getString(R.string.key_prefs_attached_trailer_ids))) {
            // Comma separated server ids; only numeric entries are kept
            List<String> trailerServerIds = new ArrayList<>();
            // Trailing empty parts are dropped and any part not made only of digits is skipped, so
            // "15,abc,22," keeps 15 and 22.
            for (String serverId : CollectionsKt.dropLastWhile(StringsKt.split(preference.getStringValue(), new String[]{","}, false, 0), part -> part.length() == 0)) {
               boolean matches = new Regex("^[0-9]+$").matches(serverId);
               if (matches) {
                  trailerServerIds.add(serverId);
               }
            }
            Collection<Long> serverIds = new ArrayList<>(trailerServerIds.size());
            for (String serverId : trailerServerIds) {
               // A digit run beyond the long range makes parseLong throw NumberFormatException.
               serverIds.add(Long.valueOf(Long.parseLong(serverId)));
            }
            // Only assets the provider returns are joined, as comma separated local ids with no
            // limit; server ids it does not return drop out and are not fetched here.
            preference.withStringValue(CollectionsKt.joinToString(this.assetDbHelper.getAssetsByServerIds((List<Long>) serverIds), ",", "", "", -1, "...", AssetIdMapper.INSTANCE));
         }
      }
   }
}

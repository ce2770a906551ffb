/*
 * Converts DriverDaily objects to and from JSON, handling by hand the fields whose JSON form
 * differs from the Java model. On reading, applyFields turns each listed key into model values:
 * name/id wrappers become IUser or IAsset objects looked up through the two database helpers,
 * strings become dates, cycles, exceptions or a custom-field map. On writing, collectFields does
 * the reverse, but only for the names it is given, flattening users and assets back into name/id
 * wrappers. Lookups within one applyFields call share per-call caches, so a wrapper that appears
 * under several keys is looked up once.
 */
package com.solnonia.vtlib.adapters;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.IUser;
import com.solnonia.hos.model.impl.Cycle;
import com.solnonia.hos.model.impl.HosException;
import com.solnonia.vtlib.json.SelectiveTypeAdapterFactory;
import com.solnonia.vtlib.model.impl.DriverDaily;
import com.solnonia.vtlib.model.impl.NameIdWrapper;
import com.solnonia.vtlib.model.impl.User;
import com.solnonia.vtlib.provider.dao.AssetProvider;
import com.solnonia.vtlib.provider.dao.UserDbHelper;
import com.solnonia.vtlib.util.DateTimeParser;
import com.solnonia.vtlib.util.EnumUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

import org.joda.time.DateTime;

public final class DriverDailyAdapter extends SelectiveTypeAdapterFactory<DriverDaily> {

	/**
	 * Plain Gson used only to convert NameIdWrapper values and lists; the adapter's own rules do
	 * not apply to it.
	 */
	private final Gson gson;
	/**
	 * May be null, in which case assets resolve only from the per-call cache, which starts empty,
	 * so asset lists come back empty.
	 */
	private final AssetProvider assetDbHelper;
	/**
	 * May be null, with the same effect on co-driver lists as a null asset helper.
	 */
	private final UserDbHelper userDbHelper;

	public DriverDailyAdapter(AssetProvider assetDbHelper,
							  UserDbHelper userDbHelper) {
		super(DriverDaily.class);

		this.assetDbHelper = assetDbHelper;
		this.userDbHelper = userDbHelper;

		gson = new Gson();

		// Each name listed here must have a matching case in applyFields and
		// collectFields, or that field is dropped in both directions.
		exclude("caOffDutyDeferral",
				"coDrivers",
				"coDriverHistory",
				"exceptions",
				"fields",
				"vehicleName",
				"vehicleHistory",
				"vehicle",
				"trailerHistory",
				"trailersAttached");

		// cycleUsa is also converted by hand in both directions.
		exclude("cycleUsa");
	}

	@Override
	protected DriverDaily applyFields(DriverDaily daily, Map<String, JsonElement> map) {
		// Created fresh for each call, so cached lookups never carry over from one daily to the
		// next.
		final HashMap<NameIdWrapper, IAsset> assets = new HashMap();
		final HashMap<NameIdWrapper, IUser> users = new HashMap();

		for (Entry<String, ? extends JsonElement> entry : map.entrySet()) {
			final String key = entry.getKey();
			final JsonElement value = entry.getValue();

			switch (key) {
				case "caOffDutyDeferral":
					final DateTime offDutyDeferralInstant = DateTimeParser.parse(value.getAsString());
					// Parsed instants at or below 1000 ms since the epoch are ignored and leave
					// the existing value in place; for example a parse result of 0 is not set.
					if (offDutyDeferralInstant.getMillis() > 1000)
						daily.setCanOffDutyDeferral(offDutyDeferralInstant);
					break;
				case "coDrivers":
					// The type token supplies the generic List type that Gson cannot infer from a
					// class literal.
					final List<NameIdWrapper> coDriverNames = gson.fromJson(value, new CoDriversTypeToken().getType());
					daily.setCoDrivers(this.resolveUsers(coDriverNames, users));
					break;
				case "coDriverHistory":
					final List<NameIdWrapper> coDriverHistoryNames = gson.fromJson(value, new CoDriverHistoryTypeToken().getType());
					daily.setCoDriverHistory(this.resolveUsers(coDriverHistoryNames, users));
					break;
				case "cycleUsa":
					final Cycle defaultCycle;

					// Picks the fallback passed to the enum lookup: "NorthDakota60hr7days" gets
					// NorthDakota70hr7days, while any other unmatched string such as "Unknown"
					// gets US70hr8days.
					if ("NorthDakota60hr7days".equals(value.getAsString()) || "NorthDakota70hr8days".equals(value.getAsString())) {
						defaultCycle = Cycle.NorthDakota70hr7days;
					} else {
						defaultCycle = Cycle.US70hr8days;
					}

					Cycle cycle = EnumUtils.getEnum(Cycle.class, value.getAsString(), defaultCycle);
					daily.setSecondaryCycle(cycle);
					break;
				case "vehicleHistory":
					final List<NameIdWrapper> vehicleHistoryNames = gson.fromJson(value, new VehicleHistoryTypeToken().getType());
					daily.setVehicleHistory(this.resolveAssets(vehicleHistoryNames, assets));
					break;
				case "vehicle":
					NameIdWrapper vehicle = gson.fromJson(value, NameIdWrapper.class);
					// The single wrapper goes through the same list resolver; if it resolves to
					// nothing, firstOrNull sets the primary asset to null.
					daily.setPrimaryAsset((IAsset) CollectionsKt.firstOrNull(resolveAssets(CollectionsKt.mutableListOf(new NameIdWrapper[]{vehicle}), assets)));
					break;
				case "trailerHistory":
					final List<NameIdWrapper> trailerNames = gson.fromJson(value, new TrailerHistoryTypeToken().getType());
					daily.setTrailerHistory(this.resolveAssets(trailerNames, assets));
					break;
				case "trailersAttached":
					final List<NameIdWrapper> trailersAttached = gson.fromJson(value, new TrailersAttachedTypeToken().getType());
					// The resolved list is copied into a mutable list before it is stored.
					daily.setTrailersAttached(CollectionsKt.toMutableList(this.resolveAssets(trailersAttached, assets)));
					break;
				case "exceptions":
					daily.setExceptions(HosException.Companion.parse(value.getAsString()));
					break;
				case "fields":
					// getAsJsonArray throws if the value is not an array, so a non-array value
					// fails here and never reaches the check below.
					JsonArray jsonArrayFields = value.getAsJsonArray();
					if (jsonArrayFields.isJsonArray()) {
						JsonArray jsonArrayCustomFields = value.getAsJsonArray();
						daily.setFields(this.parseFields(jsonArrayCustomFields));
					}
					break;
				default:
					break;
			}
		}

		return daily;
	}

	@Override
	protected Map<String, JsonElement> collectFields(DriverDaily daily, List<String> customFields) {
		final Map<String, JsonElement> map = new HashMap();

		// Only the names passed in produce output; names with no case below are skipped silently.
		for (String fieldName : customFields) {
			switch (fieldName) {
				case "caOffDutyDeferral":
					if (daily.getCanOffDutyDeferral() != null)
						map.put(fieldName, new JsonPrimitive(String.valueOf(daily.getCanOffDutyDeferral())));
					break;
				case "coDrivers": {
					List<NameIdWrapper> data = new ArrayList();
					for (IUser user : daily.getCoDrivers()) {
						data.add(new NameIdWrapper(user.getDisplayName(), user.getServerId()));
					}
					// List fields are always written, so an empty list becomes [] rather than a
					// missing key.
					map.put(fieldName, gson.toJsonTree(data));
					break;
				}
				case "coDriverHistory":
					List<NameIdWrapper> data2 = new ArrayList();
					for (IUser user2 : daily.getCoDriverHistory()) {
						data2.add(new NameIdWrapper(user2.getDisplayName(), user2.getServerId()));
					}
					map.put(fieldName, gson.toJsonTree(data2));
					break;
				case "vehicleHistory":
					List<NameIdWrapper> data3 = new ArrayList();
					for (IAsset asset : daily.getVehicleHistory()) {
						data3.add(new NameIdWrapper(asset.getName(), asset.getServerId()));
					}
					map.put(fieldName, gson.toJsonTree(data3));
					break;
				case "vehicle":
					final IAsset gdAsset = daily.getPrimaryAsset();

					if (gdAsset != null) {
						NameIdWrapper data4 = new NameIdWrapper(gdAsset.getName(), gdAsset.getServerId());
						map.put(fieldName, gson.toJsonTree(data4));
					}

					break;
				case "trailerHistory":
					List<NameIdWrapper> data5 = new ArrayList();
					for (IAsset asset : daily.getTrailerHistory()) {
						data5.add(new NameIdWrapper(asset.getName(), asset.getServerId()));
					}
					map.put(fieldName, gson.toJsonTree(data5));
					break;
				case "trailersAttached":
					List<NameIdWrapper> data6 = new ArrayList();
					for (IAsset asset : daily.getTrailersAttached()) {
						data6.add(new NameIdWrapper(asset.getName(), asset.getServerId()));
					}
					map.put(fieldName, gson.toJsonTree(data6));
					break;
				case "exceptions":
					// An empty exception list leaves the key out entirely.
					if (daily.getExceptions().size() > 0) {
						final String exceptionString = HosException.Companion.format(daily.getExceptions());
						map.put(fieldName, new JsonPrimitive(exceptionString));
					}
					break;
				case "fields":
					final JsonArray fieldsJsonArray = fieldsToJsonArray(daily.getFields());
					map.put(fieldName, fieldsJsonArray);
					break;
				case "cycleUsa":
					// Written as the enum constant's name, so the secondary cycle must not be null
					// here.
					map.put(fieldName, new JsonPrimitive(daily.getSecondaryCycle().name()));
					break;
			}
		}

		return map;
	}

	/**
	 * Each array element must be an object with string "name" and "value" members; if a name
	 * repeats, the later value replaces the earlier one.
	 */
	private Map<String, String> parseFields(JsonArray jsonArrayFields) {
		Map<String, String> fields = new HashMap();
		for (int i = 0; i < jsonArrayFields.size(); i++) {
			final JsonElement customField = jsonArrayFields.get(i);
			final JsonObject field = customField.getAsJsonObject();
			final String name = field.get("name").getAsString();
			final String value = field.get("value").getAsString();
			fields.put(name, value);
		}

		return fields;
	}

	/**
	 * Inverse of parseFields: one {"name", "value"} object per map entry, in the map's iteration
	 * order.
	 */
	private JsonArray fieldsToJsonArray(Map<String, String> fields) {
		final JsonArray jsonArray = new JsonArray();

		for (Entry<String, String> entry : fields.entrySet()) {
			final String name = entry.getKey();
			final String value = entry.getValue();
			final JsonObject customField = new JsonObject();
			customField.addProperty("name", name);
			customField.addProperty("value", value);
			jsonArray.add(customField);
		}

		return jsonArray;
	}

	/**
	 * Returns the resolved assets in input order, with unresolved wrappers dropped, so the result
	 * can be shorter than the input.
	 */
	private List<IAsset> resolveAssets(List<NameIdWrapper> idNames, final HashMap<NameIdWrapper, IAsset> cache) {
		// Local class acting as a Kotlin one-argument function so it can be passed to mapNotNull;
		// super(1) declares that arity.
		final class AssetResolver extends Lambda<IAsset> implements Function1<NameIdWrapper, IAsset> {
			AssetResolver() {
				super(1);
			}

			@Override
			public final IAsset invoke(NameIdWrapper idNameWrapper) {
				// First, try to resolve the asset from the cache
				IAsset asset = cache.get(idNameWrapper);

				// Next, try to resolve the asset using the server id
				if (asset == null && assetDbHelper != null)
					asset = (IAsset) assetDbHelper.findByServerId(idNameWrapper.getId());

				// Finally, try to resolve the asset using the name
				if (asset == null && assetDbHelper != null)
					asset = assetDbHelper.findByName(idNameWrapper.getName());

				// Add the found asset to the cache
				cache.put(idNameWrapper, asset);

				return asset;
			}
		}
		// The sequence is lazy, so no lookup happens until toList runs.
		final Sequence source = CollectionsKt.asSequence((Iterable) idNames);
		final Function1 transform = new AssetResolver();

		return SequencesKt.toList(SequencesKt.mapNotNull(source, transform));
	}

	/**
	 * Same lookup as resolveAssets but for users, falling back to the full name instead of the
	 * asset name.
	 */
	private List<IUser> resolveUsers(List<NameIdWrapper> idNames, HashMap<NameIdWrapper, IUser> cache) {
		final class UserResolver extends Lambda<IUser> implements Function1<NameIdWrapper, IUser> {
			UserResolver() {
				super(1);
			}

			@Override
			public final IUser invoke(NameIdWrapper idNameWrapper) {
				// First, try to resolve the user from the cache
				IUser user = cache.get(idNameWrapper);

				// Next, try to resolve the user using the server id
				if (user == null && userDbHelper != null)
					user = (User) userDbHelper.findByServerId(idNameWrapper.getId());

				// Finally, try to resolve the user using the full name
				if (user == null && userDbHelper != null)
					user = userDbHelper.findByFullName(idNameWrapper.getName());

				// Add the found user to the cache
				cache.put(idNameWrapper, user);

				return user;
			}
		}

		final Sequence source = CollectionsKt.asSequence((Iterable) idNames);
		final Function1 transform = new UserResolver();

		// mapNotNull skips wrappers that resolve to no user, so an unknown co-driver does not
		// appear in the returned list.
		return SequencesKt.toList(SequencesKt.mapNotNull(source, transform));
	}
}

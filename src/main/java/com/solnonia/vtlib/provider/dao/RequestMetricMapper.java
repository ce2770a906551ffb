/*
 * Stores request metrics, one record per user, sync object type and HTTP method, each holding a
 * timestamp. cursorToRequestMetric parses the stored enum names back into SyncObjectType and
 * HttpMethod, and toContentValues writes them with name(). findLatest reads the newest record for
 * one key. replaceMetric deletes any record for that key, inserts a new one, and returns the model
 * with the id taken from the inserted row's URI.
 */
package com.solnonia.vtlib.provider.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.solnonia.hos.model.IModel;
import com.solnonia.vtlib.api.HttpMethod;
import com.solnonia.vtlib.model.impl.RequestMetric;
import com.solnonia.vtlib.provider.ProviderContract;
import com.solnonia.vtlib.sync.model.SyncObjectType;
import com.solnonia.vtlib.util.EnumParser;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;

public final class RequestMetricMapper extends ModelContentDao {

	private final String TAG = RequestMetricMapper.class.getSimpleName();

	@NotNull
	@Override
	public ContentValues toContentValues(@NotNull IModel model) {
		return toContentValues((RequestMetric) model);
	}

	@Override
	public IModel fromCursor(Cursor cursor) {
		return cursorToRequestMetric(cursor);
	}

	public RequestMetricMapper(@NotNull Context context) {
		super(context, ProviderContract.RequestMetricTable.getUri(),
				ProviderContract.RequestMetricTable.getColumns());
	}

	@NotNull
	public RequestMetric cursorToRequestMetric(@NotNull Cursor cursor) {
		String objectTypeName = cursor.getString(cursor.getColumnIndex("object_type"));

		// A null column or a name EnumParser cannot match yields null, and the check below turns
		// that into a RuntimeException, so a row is never returned without an object type.
		SyncObjectType objectType = !cursor.isNull(cursor.getColumnIndex("object_type")) ?
				EnumParser.valueOfOrDefault(SyncObjectType.class, objectTypeName, null) : null;

		if (objectType == null) {
			throw new RuntimeException(TAG + " cursorToModel");
		} else {
			DateTime timestamp = getDateTime(cursor, "timestamp");
			long userServerId = cursor.getLong(cursor.getColumnIndex("user_id"));
			String methodName = cursor.getString(cursor.getColumnIndex("request_method"));

			// The method follows the same rule: a null or unknown method name makes the row
			// unreadable and throws.
			HttpMethod method = !cursor.isNull(cursor.getColumnIndex("request_method")) ?
					EnumParser.valueOfOrDefault(HttpMethod.class, methodName, null) : null;

			if (method == null) {
				throw new RuntimeException(TAG + " cursorToModel");
			} else {
				RequestMetric requestMetric = new RequestMetric(objectType, timestamp, userServerId, method);
				requestMetric.setId(cursor.getLong(cursor.getColumnIndex("_id")));
				return requestMetric;
			}
		}
	}

	@NotNull
	public ContentValues toContentValues(@NotNull RequestMetric model) {
		ContentValues values = new ContentValues();
		values.put("timestamp", model.getTimestamp().getMillis());
		// Enums are written with name(), the form EnumParser reads back in cursorToRequestMetric.
		values.put("object_type", model.getObjectType().name());
		values.put("user_id", model.getUserServerId());
		values.put("request_method", model.getMethod().name());
		return values;
	}

	@Nullable
	public final RequestMetric findLatest(long userId, @NotNull SyncObjectType objectType, @NotNull HttpMethod method) {
		// The arguments follow the order of the three placeholders in the where clause built
		// below: user id, then object type, then method.
		String[] args = new String[]{String.valueOf(userId), objectType.name(), method.name()};

		String key_user_id = "user_id = ?";
		String object_type = "object_type = ?";
		String and_method = "request_method = ?";

		String where = key_user_id + " and " + object_type + " and " + and_method;

		// LIMIT 1 rides on the sort order so the provider returns only the newest matching row,
		// which queryFirst then maps.
		String sort = "timestamp DESC LIMIT 1";

		return (RequestMetric) queryFirst(getContentResolver()
				.query(ProviderContract.RequestMetricTable.getUri(),
						null, where, args, sort));
	}

	@NotNull
	public final RequestMetric replaceMetric(long userId, @NotNull SyncObjectType objectType, @NotNull HttpMethod httpMethod, @NotNull DateTime timestamp) {
		Long longVal;

		RequestMetric metric = new RequestMetric(objectType, timestamp, userId, httpMethod);
		String[] args = new String[]{String.valueOf(userId), objectType.name(), httpMethod.name()};

		String key_user_id = "user_id = ?";
		String object_type = "object_type = ?";
		String and_method = "request_method = ?";

		String where = key_user_id + " and " + object_type + " and " + and_method;

		// Only one metric is kept per user, object type and method
		getContentResolver().delete(ProviderContract.RequestMetricTable.getUri(), where, args);

		// The delete and this insert are two separate provider calls, not one batch.
		Uri uri = getContentResolver().insert(ProviderContract.RequestMetricTable.getUri(), toContentValues(metric));

		if (uri != null) {
			// The new id is parsed from the last path segment of the returned URI, so a URI ending
			// in /42 gives 42. A null URI, a missing segment or a non-numeric segment all give 0.
			Object num = uri.getLastPathSegment();
			longVal = num != null ? kotlin.text.StringsKt.toLongOrNull((String) num) : null;
			if (longVal == null) longVal = 0L;
		} else
			longVal = 0L;
		metric.setId(longVal);

		return metric;
	}
}

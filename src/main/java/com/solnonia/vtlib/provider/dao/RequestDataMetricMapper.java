/*
 * Converts request data metric rows to and from IRequestDataMetric models and finds the metrics
 * whose time span lies within a given range. The constructor binds the base class to the metric
 * table, and fromCursor and the IModel overload delegate to the typed methods. findBetween passes
 * its cursor to the base queryList, which builds models through fromCursor. Times are stored as
 * epoch milliseconds and wrapped in DateTime again on read.
 */
package com.solnonia.vtlib.provider.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.solnonia.hos.model.IModel;
import com.solnonia.vtlib.model.IRequestDataMetric;
import com.solnonia.vtlib.model.impl.RequestDataMetric;
import com.solnonia.vtlib.provider.ProviderContract;

import org.jetbrains.annotations.NotNull;

import java.util.List;

import org.joda.time.DateTime;

public final class RequestDataMetricMapper extends ModelContentDao {

	public RequestDataMetricMapper(@NotNull Context context) {
		super(context, ProviderContract.RequestDataMetricContract.getUri(),
				ProviderContract.RequestDataMetricContract.getColumns());
	}

	@NotNull
	@Override
	public ContentValues toContentValues(@NotNull IModel model) {
		return toContentValues((IRequestDataMetric) model);
	}

	@Override
	public IModel fromCursor(Cursor cursor) {
		return cursorToRequestDataMetric(cursor);
	}

	@NotNull
	public IRequestDataMetric cursorToRequestDataMetric(@NotNull Cursor cursor) {
		String requestUrl = cursor.getString(cursor.getColumnIndex(
				"url"));

		String methodName = cursor.getString(cursor.getColumnIndex(
				"user"));
		long startTimestamp = cursor.getLong(cursor.getColumnIndex(
				"start_timestamp"));

		long endTimestamp = cursor.getLong(cursor.getColumnIndex(
				"end_timestamp"));

		long bytesSent = cursor.getLong(cursor.getColumnIndex(
				"compressed_request_length"));

		long bytesReceived = cursor.getLong(cursor.getColumnIndex(
				"request_length"));

		long requestCount = cursor.getLong(cursor.getColumnIndex(
				"compressed_response_length"));

		long responseTimeMillis = cursor.getLong(cursor.getColumnIndex(
				"response_length"));

		RequestDataMetric requestDataMetric = new RequestDataMetric(requestUrl,
				methodName, new DateTime(startTimestamp), new DateTime(endTimestamp),
				bytesSent, bytesReceived, requestCount, responseTimeMillis);
		// The row id is set after construction because the constructor call above passes no id.
		requestDataMetric.setId(cursor.getLong(
				cursor.getColumnIndex("_id")));

		return requestDataMetric;
	}

	@NotNull
	public ContentValues toContentValues(@NotNull IRequestDataMetric model) {
		// Starts from an empty ContentValues rather than commonValues, so only the eight columns
		// listed here are written and _id is left out.
		ContentValues values = new ContentValues();

		values.put("user", model.getUser());
		values.put("url", model.getUrl());
		// getMillis() gives epoch milliseconds, the same long that cursorToRequestDataMetric wraps
		// back into a DateTime.
		values.put("start_timestamp",
				model.getStartTime().getMillis());
		values.put("end_timestamp",
				model.getEndTime().getMillis());
		values.put("compressed_request_length",
				model.getCompressedRequestLength());
		values.put("request_length",
				model.getRequestLength());
		values.put("compressed_response_length",
				model.getCompressedResponseLength());
		values.put("response_length",
				model.getResponseLength());

		return values;
	}

	@NotNull
	public final List<IRequestDataMetric> findBetween(@NotNull DateTime startTime,
	                                                  @NotNull DateTime endTime) {
		// Matches only metrics that start at or after startTime and end at or before endTime, so a
		// metric crossing either bound is excluded: with bounds 1000 and 2000, a metric spanning
		// 900 to 1500 is not returned.
		String interval = "%s >= ? AND %s <= ?";

		String where = String.format(interval,
				"start_timestamp",
				"end_timestamp");

		// The bounds are bind arguments in placeholder order, with the start millis checked
		// against start_timestamp and the end millis against end_timestamp.
		String[] whereArgs = new String[]{Long.toString(
				startTime.getMillis()), Long.toString(endTime.getMillis())};

		return queryList(getContentResolver().query(ProviderContract.RequestDataMetricContract.getUri(),
				null, where, whereArgs, null));
	}
}

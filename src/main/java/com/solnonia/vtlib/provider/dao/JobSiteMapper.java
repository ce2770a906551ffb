/*
 * Maps job sites between the provider's job site table and JobSite models, along with a second
 * table of per-site field values keyed by jobsite_id. Reads go through cursorToJobSite. It fills
 * the common fields, the address and a point built from the stored coordinates, then runs a
 * separate query for the field map. Writes enter through the generic IModel overrides, which cast
 * and delegate to the JobSite-typed methods. Those methods queue the main row operation through
 * the base class first and then append the field value operations to the same list, so the batch
 * relies on list order.
 */
package com.solnonia.vtlib.provider.dao;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.solnonia.hos.model.IModel;
import com.solnonia.vtlib.model.impl.JobSite;
import com.solnonia.vtlib.provider.ProviderContract;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public final class JobSiteMapper extends ModelContentDao {

	public JobSiteMapper(@NotNull Context context) {
		super(context, ProviderContract.JobSiteContract.getUri(),
				ProviderContract.JobSiteContract.getColumns());
	}

	@NotNull
	@Override
	public ContentValues toContentValues(@NotNull IModel model) {
		// The cast assumes callers pass only JobSite models; any other IModel throws
		// ClassCastException here and in the two overrides below.
		return toContentValues((JobSite) model);
	}

	@Override
	public void addInsertOperation(@NotNull List operations, @NotNull IModel model) {
		addOperations(operations, (JobSite) model);
	}

	@Override
	public void addOperation(@NotNull List operations, @NotNull IModel model, boolean newRecord, boolean dirty) {
		addOperationsWithFlags(operations, (JobSite) model, newRecord, dirty);
	}

	@Override
	public IModel fromCursor(Cursor cursor) {
		return cursorToJobSite(cursor);
	}

	@NotNull
	public JobSite cursorToJobSite(@NotNull Cursor cursor) {
		JobSite jobSite = new JobSite();
		readCommonFields(cursor, jobSite);

		double longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
		double latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
		jobSite.setFullAddress(cursor.getString(cursor.getColumnIndex(
				"full_address")));
		// Coordinate takes x then y, so longitude goes first: longitude -97.5 and latitude 35.4
		// give a point with x -97.5 and y 35.4.
		Point location = new GeometryFactory().createPoint(new Coordinate(longitude, latitude));
		jobSite.setLocation((com.vividsolutions.jts.geom.Geometry) location);
		jobSite.setName(cursor.getString(cursor.getColumnIndex("name")));
		jobSite.setNote(cursor.getString(cursor.getColumnIndex(
				"note")));
		// Null address parts become empty strings, so a job site read back never carries null for
		// city, country, postal code, state or street.
		String city = getStringOrNull(cursor, "city");
		jobSite.setCity(city != null ? city : "");
		String country = getStringOrNull(cursor, "country");
		jobSite.setCountry(country != null ? country : "");
		String postalCode = getStringOrNull(cursor, "postal_code");
		jobSite.setPostalCode(postalCode != null ? postalCode : "");
		String state = getStringOrNull(cursor, "state");
		jobSite.setState(state != null ? state : "");
		String street = getStringOrNull(cursor, "street");
		jobSite.setStreet(street != null ? street : "");

		// A second query runs for every row, looking up field values by the id that
		// readCommonFields has just set, so this step must stay after that call.
		jobSite.getFieldMap().putAll(FieldValueHelper.INSTANCE.queryFieldMap(getContentResolver(),
				ProviderContract.JobSiteContract.getFieldUri(),
				"jobsite_id", jobSite.getId()));
		
		return jobSite;
	}

	@NotNull
	public ContentValues toContentValues(@NotNull JobSite model) {
		ContentValues values = commonValues(model);
		values.put("full_address", model.getFullAddress());
		// Latitude and longitude come from the model's getters, while reading rebuilds a Point
		// from these same two columns.
		values.put("latitude", model.getLatitude());
		values.put("longitude", model.getLongitude());
		values.put("name", model.getName());
		values.put("note", model.getNote());
		values.put("city", model.getCity());
		values.put("country", model.getCountry());
		values.put("postal_code", model.getPostalCode());
		values.put("state", model.getState());
		values.put("street", model.getStreet());

		return values;
	}

	public void addOperationsWithFlags(@NotNull List<ContentProviderOperation> operations,
	                                   @NotNull JobSite model, boolean newRecord, boolean dirty) {
		// The base class appends the job site row operation first, and replaceFields then appends
		// the field value operations after it in the same list.
		super.addOperation(operations, model, newRecord, dirty);

		FieldValueHelper.INSTANCE.replaceFields(operations, getContentResolver(),
				ProviderContract.JobSiteContract.getFieldUri(),
				"jobsite_id",
				model);
	}

	public void addOperations(@NotNull List<ContentProviderOperation> operations,
	                          @NotNull JobSite model) {
		// This insert must be the last operation appended before size() is taken, or the
		// back-reference index would point at a different operation.
		super.addInsertOperation(operations, model);
		// Index of the job site insert, referenced by the field value inserts
		int index = operations.size() - 1;

		FieldValueHelper.INSTANCE.insertFields(operations, getContentResolver(),
				ProviderContract.JobSiteContract.getFieldUri(),
				"jobsite_id", model, index);
	}

}

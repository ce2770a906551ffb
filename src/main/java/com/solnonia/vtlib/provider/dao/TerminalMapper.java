/*
 * Maps terminal rows to Terminal models and back. cursorToTerminal fills the common fields, parses
 * the country and state names through EnumParser with fallbacks, turns stored milliseconds of day
 * into a LocalTime, and turns null coordinates into NaN. toContentValues reverses these steps,
 * writing enums with toString(), the start time as milliseconds of day, and NaN coordinates as
 * null. getById reuses the base findById and casts the result.
 */
package com.solnonia.vtlib.provider.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.solnonia.hos.model.IModel;
import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.State;
import com.solnonia.vtlib.model.impl.Terminal;
import com.solnonia.vtlib.provider.ProviderContract;
import com.solnonia.vtlib.util.EnumParser;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalTime;

public final class TerminalMapper extends ModelContentDao {

	private final String TAG = TerminalMapper.class.getSimpleName();

	@NotNull
	@Override
	public ContentValues toContentValues(@NotNull IModel model) {
		return toContentValues((Terminal) model);
	}

	@Override
	public IModel fromCursor(Cursor cursor) {
		return cursorToTerminal(cursor);
	}

	public TerminalMapper(@NotNull Context context) {
		super(context, ProviderContract.TerminalTable.getUri(),
				ProviderContract.TerminalTable.getColumns());
	}

	@Nullable
	public Terminal getById(@Nullable Long id) {
		return (Terminal) findById(id);
	}

	@NotNull
	public Terminal cursorToTerminal(@NotNull Cursor cursor) {
		Terminal terminal = new Terminal();
		readCommonFields(cursor, terminal);

		terminal.setCity(cursor.getString(cursor.getColumnIndex(
				"city")));
		String countryName = cursor.getString(cursor.getColumnIndex(
				"country"));

		// A missing or unrecognized country falls back to USA, so a terminal read from the table
		// never has a null country.
		Country country = !cursor.isNull(cursor.getColumnIndex(
				"country")) ?
				EnumParser.valueOfOrDefault(Country.class, countryName, null) : null;

		if (country == null) {
			country = Country.USA;
		}

		terminal.setCountry(country);
		terminal.setMainOffice(getBoolean(cursor,
				"main_office", false));
		terminal.setName(cursor.getString(cursor.getColumnIndex(
				"name")));
		terminal.setPhoneNumber(cursor.getString(cursor.getColumnIndex(
				"phone_number")));
		terminal.setPostalCode(cursor.getString(cursor.getColumnIndex(
				"postal_code")));

		// The column holds milliseconds since midnight, so 28800000 becomes 08:00.
		LocalTime startTimeOfDay = LocalTime.fromMillisOfDay(cursor.getLong(cursor.getColumnIndex(
				"start_time_of_day")));

		terminal.setStartTimeOfDay(startTimeOfDay);

		String stateName = cursor.getString(cursor.getColumnIndex(
				"state"));

		// State uses the same pattern as country, with PR as the fallback, so the state is never
		// null after reading.
		State state = !cursor.isNull(cursor.getColumnIndex(
				"state")) ?
				EnumParser.valueOfOrDefault(State.class, stateName, null) : null;

		if (state == null) {
			state = State.PR;
		}

		terminal.setState(state);

		terminal.setStreet(cursor.getString(cursor.getColumnIndex(
				"street")));
		terminal.setTerminalCode(cursor.getString(cursor.getColumnIndex(
				"terminal_code")));

		// Null coordinates become NaN, the marker that toContentValues turns back into null when
		// writing.
		Double latitude = getDoubleOrNull(cursor, "latitude");
		terminal.setLatitude(latitude != null ? latitude : Double.NaN);

		Double longitude = getDoubleOrNull(cursor, "longitude");
		terminal.setLongitude(longitude != null ? longitude : Double.NaN);
		terminal.setDeletedAt(getDateTimeOrNull(cursor,
				"deleted_at"));
		// An unknown zone id makes forID throw IllegalArgumentException; the error is logged,
		// setTimeZone is skipped, and the terminal is still returned.
		try {
			DateTimeZone timeZone = DateTimeZone.forID(cursor.getString(
					cursor.getColumnIndex("time_zone")));
			terminal.setTimeZone(timeZone);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "Error parsing timezone",e);
		}
		return terminal;
	}

	@NotNull
	public ContentValues toContentValues(@NotNull Terminal model) {
		ContentValues values = commonValues(model);

		values.put("city", model.getCity());
		// getCountry(), getStartTimeOfDay(), getState() and getTimeZone() are dereferenced here,
		// so a terminal being written must have all four set.
		values.put("country", model.getCountry().toString());
		values.put("main_office", model.isMainOffice());
		values.put("name", model.getName());
		values.put("phone_number", model.getPhoneNumber());
		values.put("postal_code", model.getPostalCode());
		values.put("start_time_of_day",
				model.getStartTimeOfDay().getMillisOfDay());
		values.put("state", model.getState().toString());
		values.put("street", model.getStreet());
		values.put("terminal_code", model.getTerminalCode());
		values.put("time_zone", model.getTimeZone().getID());

		// NaN coordinates are stored as null
		putValue(values, "latitude",
				Double.isNaN(model.getLatitude()) ? null : model.getLatitude());

		putValue(values, "longitude",
				Double.isNaN(model.getLongitude()) ? null : model.getLongitude());

		putValue(values, "deleted_at", model.getVersionNum());

		return values;
	}
}

/*
 * Warns a driver who is farther from the user's home terminal than an air-mile limit, by opening a
 * dialog activity. checkAirMiles does all the work. It skips the check once the session reports
 * the short-haul requirement broken, or when the position equals the one last checked. Otherwise
 * it takes a 100- or 150-mile limit from the day's HosExemptions and compares it with
 * GeoLocationsUtil's distance in miles. The last checked coordinates are the only state kept
 * between calls, so repeated identical fixes are skipped only when one instance is reused.
 */
package com.solnonia.hos.exemptions;

import kotlin.jvm.internal.StringCompanionObject;
import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.content.Intent;

import com.solnonia.geospatial.GeoLocationsUtil;
import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.activities.ShortHaulViolationActivityDialog;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.Terminal;
import com.solnonia.vtlib.model.impl.User;
import com.solnonia.vtlib.provider.dao.TerminalMapper;
import com.solnonia.vtlib.util.UserUtils;

import java.util.Arrays;
import java.util.Locale;

public class ShortHaulChecker {
	/**
	 * Set once in the constructor: exemptionLimitMiles applies when the day's exemptions report
	 * short-haul with no log only, and standardLimitMiles applies otherwise.
	 */
	private final double exemptionLimitMiles;
	private final double standardLimitMiles;
	private final Context context;
	private final TerminalMapper terminalDbHelper;
	private final UserUtils userUtils;
	/**
	 * Last position checked. It starts at the value from Double.NaN so the first fix is always
	 * compared.
	 */
	private double lastLatitude;
	/**
	 * Written together with lastLatitude at the end of every check that runs, whether or not a
	 * warning was shown.
	 */
	private double lastLongitude;

	/**
	 * Each argument throws on null; the context loads the warning text and starts the dialog.
	 */
	public ShortHaulChecker(Context appContext, TerminalMapper terminalDbHelper, UserUtils userUtils) {
		Intrinsics.checkParameterIsNotNull(appContext, "appContext");
		Intrinsics.checkParameterIsNotNull(terminalDbHelper, "terminalDbHelper");
		Intrinsics.checkParameterIsNotNull(userUtils, "userUtils");
		this.exemptionLimitMiles = 100.0D;
		this.standardLimitMiles = 150.0D;
		this.lastLatitude = Double.NaN;
		this.lastLongitude = Double.NaN;
		this.context = appContext;
		this.terminalDbHelper = terminalDbHelper;
		this.userUtils = userUtils;
	}

	/**
	 * Example: with a 150-mile limit and the terminal 160 miles away, the dialog opens. A call at
	 * the same coordinates then does nothing, and a call at a new position still beyond the limit
	 * opens the dialog again. When no home terminal is found no warning is shown, but the position
	 * is still recorded.
	 */
	public final void checkAirMiles(IUserSession userSession, double latitude, double longitude, IDriverDaily daily) {
		Intrinsics.checkParameterIsNotNull(userSession, "userSession");
		Intrinsics.checkParameterIsNotNull(daily, "daily");
		// Coordinates are compared exactly, so any change in either one, however small, runs a new
		// check.
		if (!userSession.isHasBrokenShortHaulRequirement() && (this.lastLatitude != latitude || this.lastLongitude != longitude)) {
			HosExemptions exemptions = new HosExemptions(daily, userSession.getUserPreferences().getCountry());
			double airMilesLimit = exemptions.isShortHaulNoLogOnly() ? this.exemptionLimitMiles : this.standardLimitMiles;
			TerminalMapper terminalMapper = this.terminalDbHelper;
			User user = userUtils.findUser(userSession.getUserPreferences().getUserServerId());
			// When no user is found, a null id is passed to findById.
			Terminal internalHomeTerminal = (Terminal) terminalMapper.findById(user != null ? Long.valueOf(user.getHomeTerminalId()) : null);
			if (internalHomeTerminal != null && GeoLocationsUtil.INSTANCE.distanceMiles(internalHomeTerminal.getLatitude(), internalHomeTerminal.getLongitude(), latitude, longitude) > airMilesLimit) {
				StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
				Locale locale = Locale.getDefault();
				Intrinsics.checkExpressionValueIsNotNull(locale, "Locale.getDefault()");
				String warningFormat = this.context.getString(R.string.short_haul_air_miles_warning);
				Intrinsics.checkExpressionValueIsNotNull((Object) warningFormat, "appContext.getString(R.s\u2026t_haul_air_miles_warning)");
				Object[] args = (new Object[]{airMilesLimit});
				String message = String.format(locale, warningFormat, Arrays.copyOf(args, args.length));
				Intrinsics.checkExpressionValueIsNotNull((Object) message, "java.lang.String.format(locale, format, *args)");
				Intent intent = new Intent(this.context, ShortHaulViolationActivityDialog.class);
				intent.putExtra("MESSAGE", message);
				// Android requires this flag when an activity is started from a context that is
				// not an Activity, such as an application context.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				this.context.startActivity(intent);
			}

			// Recorded after the check, so the same fix is not checked twice.
			this.lastLatitude = latitude;
			this.lastLongitude = longitude;
		}
	}
}

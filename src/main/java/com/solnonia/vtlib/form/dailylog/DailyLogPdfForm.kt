/*
 * Builds a driver's daily log as a PDF by inflating Android layouts, filling them from the daily
 * record, its history list, the DVIRs and user and account settings, and appending each view to
 * one PdfPageWriter. renderContent fixes the page order: header with the status grid and
 * exceptions, then history rows, then shipping and signature sections, then optional DVIR pages,
 * and only then saves the file. regulationMode is read from the selected asset when the form is
 * constructed, and together with the user's country it decides which fields, columns and odometer
 * calculations appear. hoursFormat is shared by the header and the history rows so engine hours
 * print the same way in both.
 */
package com.solnonia.vtlib.form.dailylog

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Typeface
import android.text.format.DateFormat
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.solnonia.drivertraq.grid.GridView
import com.solnonia.hos.model.IAsset
import com.solnonia.hos.model.IDriverDaily
import com.solnonia.hos.model.IDriverHistory
import com.solnonia.hos.model.impl.Country
import com.solnonia.hos.model.impl.EventType
import com.solnonia.hos.model.impl.HosException
import com.solnonia.hos.model.impl.OdometerUnits
import com.solnonia.hos.model.impl.RecordStatus
import com.solnonia.hos.model.impl.RegulationMode
import com.solnonia.vtlib.R
import com.solnonia.vtlib.app.VtApplication
import com.solnonia.vtlib.model.impl.Dvir
import com.solnonia.vtlib.model.impl.VtLanguage
import com.solnonia.vtlib.util.AppUtils
import com.solnonia.vtlib.util.DateFormatter
import com.solnonia.vtlib.util.FileStorageUtils
import com.solnonia.vtlib.util.OdometerCalculator
import com.solnonia.vtlib.util.extensions.maxDateTime
import com.solnonia.vtlib.util.extensions.minDateTime
import com.solnonia.vtlib.util.extensions.toSpanned
import org.joda.time.DateTime
import org.joda.time.Duration
import org.joda.time.format.PeriodFormatterBuilder
import java.io.FileNotFoundException
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * historyList is walked in the order given: the header reads its last entry, and the shipping
 * section uses its first and last entries as the from and to places.
 */
internal class DailyLogPdfForm(
	context: Context,
	private val daily: IDriverDaily,
	private val dvirList: List<Dvir>,
	private val historyList: List<IDriverHistory>
) : PdfFormGenerator(context) {
	@Throws(FileNotFoundException::class)
	override fun renderContent() {
		// Every section writes into this one builder, so the order of the calls below is the order
		// of the content in the PDF.
		val builder = PdfPageWriter(appContext, null)
		addHeaderSection(builder)
		addHistorySection(builder)
		addFooterSections(builder)
		addDvirSection(builder)
		// The default locale picks the language used to name the output file, so the same daily
		// can be saved once per language.
		val language = VtLanguage.Companion.fromLocale(Locale.getDefault())
		val file = FileStorageUtils.getDailyLogFile(appContext, daily, language)
		builder.saveTo(file)
	}

	/**
	 * Ends without adding anything when the account option is off or there are no DVIRs; otherwise
	 * the DVIR builder writes into the same page writer, so the DVIR pages follow the daily log.
	 */
	@Throws(FileNotFoundException::class)
	private fun addDvirSection(builder: PdfPageWriter) {
		// Only dump the DVIRs if the option is turned on
		if (!accountPropertyUtil.isDvirInDailyLogEnabled || dvirList.isEmpty()) {
			return
		}

		val dvirPdfBuilder = DvirPdfBuilder(appContext, daily, dvirList, builder)
		dvirPdfBuilder.previewMode = true
		dvirPdfBuilder.renderContent()
	}

	/**
	 * Inflates the header layout, fills each placeholder, removes fields that do not apply to the
	 * regulation mode or country, attaches the status grid, the legend and the exceptions, and
	 * then adds the header to the builder.
	 */
	private fun addHeaderSection(builder: PdfPageWriter) {
		// These wrappers are removed only in AOBRD mode, and for Canada the start/end odometer
		// wrapper is kept.
		val sectionsToRemoveAobrd = intArrayOf(
			R.id.eldManufacturerWrapper,
			R.id.eldIdWrapper,
			R.id.dataDiagnosticIndicatorsWrapper,
			R.id.eldMalfunctionIndicatorsWrapper,
			R.id.engineHrsWrapper,
			R.id.startEndOdometerWrapper,
			R.id.unidentifiedDriverRecordsWrapper
		)

		val dateFormat = appContext.resources.getString(R.string.ri_date_format)
		val timeZone = userSession.userPreferences.timeZone
		// A certified daily uses its certify time in the user's zone and any other daily uses now;
		// if a certified daily has no timestamp this is null, and the offset field gets null text.
		val updatedTime = if (daily.isCertified) daily.certifyTimestamp
				?.toDateTime(timeZone) else DateTime.now()

		// Engine hours at the start and end of each period, one line each
		val sb = StringBuilder()
		for (period in OdometerCalculator.engineHourPeriods(
			userSession, daily
		)) {
			// hoursFormat cuts to one decimal instead of rounding: 5399 seconds is 1.4997 hours
			// and prints as 1.4.
			val startSeconds = hoursFormat.format(period[0].standardSeconds / 3600.0)
			val endSeconds = hoursFormat.format(period[1].standardSeconds / 3600.0)
			// The newline goes only between periods, so there is no trailing break, and with no
			// periods the field is an empty string.
			if (sb.isNotEmpty()) {
				sb.append("\n")
			}
			sb.append(String.format(Locale.getDefault(), "%s - %s", startSeconds, endSeconds))
		}

		// Odometer
		val country = userPreferenceUtil.country
		val odometerUnits = userPreferenceUtil.odometerUnits
		val vehicleOdometers = OdometerCalculator.buildVehicleOdometers(
			daily, userSession.historyCache.all, regulationMode
		)
		val startEndOdometer = OdometerCalculator.formatRanges(vehicleOdometers, odometerUnits)
		// AOBRD outside Canada takes the daily distance from the history cache; every other case
		// totals the per-vehicle odometer ranges built above.
		val milesDriven = if (regulationMode == RegulationMode.AOBRD && country != Country.Canada)
			OdometerCalculator.dailyDistance(daily, userSession.historyCache.all, odometerUnits)
		else
			OdometerCalculator.totalDistance(vehicleOdometers, odometerUnits)

		// Mark if the Unidentified Driver Records is YES or No
		val histories = historyList
		val lastHistory = histories[histories.size - 1]
		val assignedUnassigned =
			appComponent.driverDailyManager.hasDiagUnidentifiedEvents(daily)
		// Inflated with no parent, so the header stays a standalone view until it is handed to the
		// builder.
		val rootView = inflater.inflate(R.layout.hos_pdf_daily_log_header_layout, null)
		val dailyLogHeader = rootView as ViewGroup
		val eldId = accountPropertyUtil.eldId
		val eldManufacturer = accountPropertyUtil.eldManufacturer
		val rootContainer = dailyLogHeader.findViewById<ViewGroup>(R.id.dailyLogHeaderWrapper)

		// Replace placeholders with actual data
		rootContainer.findViewById<TextView>(R.id.carrierTv).text = daily.carrier
		// Co-driver values are joined with ", ", so a daily with no co-drivers leaves both
		// co-driver fields empty.
		rootContainer.findViewById<TextView>(R.id.coDriverIdTv).text = daily.coDriverHistory.joinToString(", ") {
			UserLabelMapper(it)
		}
		rootContainer.findViewById<TextView>(R.id.coDriverNameTv).text = daily.coDriverHistory.joinToString(", ") {
			UserCodeMapper(it)
		}
		rootContainer.findViewById<TextView>(R.id.cycleTv).text = daily.getCycleFor(country)
			.name
		rootContainer.findViewById<TextView>(R.id.dataDiagnosticIndicatorsTv).text =
			(if (lastHistory.isSigned) appContext.getString(R.string.yes) else appContext.getString(
				R.string.no
			))
		rootContainer.findViewById<TextView>(R.id.driverIdTv).text = daily.username
		rootContainer.findViewById<TextView>(R.id.driverLicenseNumberTv).text =
			userSession.userPreferences.driverLicenseNumber
		rootContainer.findViewById<TextView>(R.id.driverLicenseStateTv).text =
			userSession.userPreferences.driverLicenseState.name
		rootContainer.findViewById<TextView>(R.id.driverNameTv).text = daily.driverFullName
		rootContainer.findViewById<TextView>(R.id.eldIdTv).text = eldId
		rootContainer.findViewById<TextView>(R.id.eldMalfunctionIndicatorsTv).text =
			(if (lastHistory.isDriving) appContext.getString(R.string.yes) else appContext.getString(
				R.string.no
			))
		rootContainer.findViewById<TextView>(R.id.eldManufacturerTv).text = eldManufacturer
		rootContainer.findViewById<TextView>(R.id.exemptDriverStatusTv).text =
			(if (userSession.userPreferences
					.isEldExempt
			) appContext.getString(R.string.yes) else appContext.getString(
				R.string.no
			))
		rootContainer.findViewById<TextView>(R.id.homeTerminalAddressTv).text =
			daily.homeTerminalAddress
		rootContainer.findViewById<TextView>(R.id.mainOfficeAddressTv).text = daily.mainOfficeAddress
		// "%,d" needs an integer value and groups thousands by locale, so 1234 prints as "1,234"
		// followed by the units label in a US locale.
		rootContainer.findViewById<TextView>(R.id.milesTodayTv).text = String.format(
			Locale.getDefault(),
			"%,d %s",
			milesDriven,
			odometerUnits.label
		)
		// Time of day with no separators, so 06:30 prints as 063000.
		rootContainer.findViewById<TextView>(R.id.periodStartingTimeTv).text =
			daily.startLocalTime.toString("HHmmss")
		rootContainer.findViewById<TextView>(R.id.recordDateTv).text =
			daily.localDate.toString(dateFormat)
		rootContainer.findViewById<TextView>(R.id.shipperCommodityTv).text = daily.shippingDocsShipperCommodity
		rootContainer.findViewById<TextView>(R.id.shippingIdTv).text = daily.shippingDocsManifest
		rootContainer.findViewById<TextView>(R.id.startEndEngineHoursTv).text = sb.toString()
		rootContainer.findViewById<TextView>(R.id.startEndOdometerTv).text = startEndOdometer
		rootContainer.findViewById<TextView>(R.id.timeZoneTv).text = timeZone.toString()
		// "ZZ" prints the zone offset with a colon, for example -05:00.
		rootContainer.findViewById<TextView>(R.id.timeZoneOffsetTv).text =
			updatedTime?.toString("ZZ")
		rootContainer.findViewById<TextView>(R.id.unidentifiedDriverRecordsTv).text =
			(if (assignedUnassigned) appContext.getString(R.string.yes) else appContext.getString(
				R.string.no
			))
		rootContainer.findViewById<TextView>(R.id.usDotNumberTv).text = daily.carrierDotNumber

		// Show the equipment only if some record is a duty status other than a generic off duty
		val equipmentWasChecked = historyList.any {
			// When no record is a duty status other than a generic off duty, the trailer, vehicle
			// and VIN fields keep whatever the layout defines.
			it.isDutyStatus && !it.eventType.isGenericOffDutyType()
		}
		if (equipmentWasChecked) {
			rootContainer.findViewById<TextView>(R.id.trailerIdTv).text =
				formatAssetList(daily.trailerHistory)
			rootContainer.findViewById<TextView>(R.id.vehicleIdTv).text =
				formatAssetList(daily.vehicleHistory)
			rootContainer.findViewById<TextView>(R.id.vehicleVinTv).text =
				formatAssetVins(daily.vehicleHistory)
		}

		// Remove the AOBRD related fields
		if (regulationMode == RegulationMode.AOBRD) {
			// For Canada the odometer wrapper is skipped, so start and end odometers stay visible
			// while the other AOBRD-excluded fields are removed.
			val aobrdRemovedSections = sectionsToRemoveAobrd
			for (id in aobrdRemovedSections) {

				// Leave start/end Odometer for CAN
				if (country == Country.Canada && id == R.id.startEndOdometerWrapper) {
					continue
				}
				val viewToRemove = rootContainer.findViewById<View>(id)
				rootContainer.removeView(viewToRemove)
			}
		}

		// Remove the cycle unless the driver's home terminal is in Canada
		val driverTerminal = appComponent.terminalMapper
			.getById(
				appComponent.userDbHelper
					.getByServerId(userPreferenceUtil.userServerId)
					?.homeTerminalId
			)
		// If the user or the terminal is not found, driverTerminal is null, the comparison is
		// true, and the cycle row is removed.
		if (Country.Canada != driverTerminal?.country) {
			rootContainer.removeView(rootContainer.findViewById<LinearLayout>(R.id.cycleWrapper))
		}
		val bmp = createGridBitmap(daily)
		dailyLogHeader.findViewById<ImageView>(R.id.statusGridIv).setImageBitmap(bmp)
		val puYmNoteTv = dailyLogHeader.findViewById<TextView>(R.id.puYmLegendTv)
		// The special-conditions legend starts hidden and is shown only when the legend builder
		// returns text for this history list.
		puYmNoteTv.visibility = View.GONE
		val specialConditionsNote = appComponent.puYmLegendBuilder.buildLegend(
			historyList
		)
		if (specialConditionsNote != null) {
			puYmNoteTv.visibility = View.VISIBLE
			puYmNoteTv.text = specialConditionsNote
		}
		// Exceptions are laid out into the header before the header is handed to the builder.
		addExceptions(dailyLogHeader)
		builder.addContent(dailyLogHeader)
	}

	/**
	 * Renders the duty-status grid offscreen: a vertical container holding a grid 300 px tall is
	 * measured, laid out and cached by hand, because it is never attached to a window, and is then
	 * converted to a bitmap.
	 */
	private fun createGridBitmap(daily: IDriverDaily): Bitmap? {
		val container = LinearLayout(appContext)
		container.orientation = LinearLayout.VERTICAL
		container.layoutParams = ViewGroup.LayoutParams(1000, ViewGroup.LayoutParams.WRAP_CONTENT)
		val mGrid = GridView(appContext)
		mGrid.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300)
		// The grid stops at the end of the day, uses unscaled density, hides VBUS and counter
		// labels, and uses a single violation color.
		mGrid.setDaily(daily).endAtDayEnd().setDensityScaled(false).disableVbus().hideCounterLabels()
			.useSingleViolationColor().invalidate()
		container.addView(mGrid)
		container.isDrawingCacheEnabled = true
		container.measure(
			View.MeasureSpec.makeMeasureSpec(
				0,
				View.MeasureSpec.UNSPECIFIED
			), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
		)
		// The layout uses the measured size, so the bitmap matches the content that was just
		// measured.
		container.layout(0, 0, container.measuredWidth, container.measuredHeight)
		container.buildDrawingCache(true)
		val bmp: Bitmap? = PdfUtil.Companion.toBitmap(container)
		return bmp
	}

	/**
	 * For USA the names are joined with commas; for any other country each asset goes on its own
	 * line as name and licence plate, such as "T1 (ABC123)".
	 */
	private fun formatAssetList(assets: List<IAsset>): String {
		val country = userPreferenceUtil.country
		return if (country == Country.USA) assets.joinToString(", ") {
			AssetNameMapper(
				it
			)
		} else assets.joinToString("\n") {
			AssetNameWithTypeMapper(
				it
			)
		}
	}

	/**
	 * VINs are joined with commas whatever the country.
	 */
	private fun formatAssetVins(assets: List<IAsset>): String {
		return assets.joinToString(", ") {
			AssetVinMapper(
				it
			)
		}
	}

	/**
	 * Adds a header row, one row for each history record that passes the filters, and a footer
	 * row, each as its own content item, in that order.
	 */
	private fun addHistorySection(builder: PdfPageWriter) {
		val country = userPreferenceUtil.country
		val rootView = inflater.inflate(R.layout.hos_pdf_daily_log_history_list, null)
		val driverHistory = rootView as ViewGroup
		val headerRow = rootView.findViewById<View>(R.id.historyListHeader)
		val footerRow = rootView.findViewById<View>(R.id.historyListFooter)
		val odometerLabel = rootView.findViewById<TextView>(R.id.historyOdometerLabelTv)
		// Header and footer are detached from the inflated list so they can be added on their own,
		// before and after the rows.
		driverHistory.removeView(headerRow)
		driverHistory.removeView(footerRow)

		// If AOBRD, hide engine hours and the footer; outside Canada label the odometer as miles driven
		if (regulationMode == RegulationMode.AOBRD) {
			// AOBRD drops the engine hours column header and its border; each row hides the same
			// cells further down so the columns stay aligned.
			val engineHrsHeader = headerRow.findViewById<View>(R.id.historyEngineHrsHeaderTv)
			engineHrsHeader.visibility = View.GONE
			val engineHrsBorder = headerRow.findViewById<View>(
				R.id.historyEngineHrsHeaderBorder
			)
			engineHrsBorder.visibility = View.GONE
			footerRow.visibility = View.GONE
			// Only AOBRD outside Canada relabels the odometer column, because those rows show
			// distance driven rather than an odometer value.
			if (country != Country.Canada) {
				val milesDrivenText = String.format(
					Locale.getDefault(),
					appContext.getString(R.string.pdf_daily_log_miles_driven),
					userPreferenceUtil.odometerUnits.label
				)
				odometerLabel.text = milesDrivenText
			}
		}

		// If AOBRD or countryCAN, show Note column and hide Origin row
		if (regulationMode == RegulationMode.AOBRD || country == Country.Canada) {
			// The same AOBRD-or-Canada test later shows the note cell and hides the origin cell in
			// each row.
			val historyNoteHeader = headerRow.findViewById<View>(R.id.historyNoteHeaderTv)
			historyNoteHeader.visibility = View.VISIBLE
			val historyOriginHeader = headerRow.findViewById<View>(
				R.id.historyOriginHeaderTv
			)
			historyOriginHeader.visibility = View.GONE
		}

		// Add the header row
		builder.addContent(headerRow)
		val dayStart = daily.startTime
		val dayEnd = daily.endTime
		// Hours and minutes print with at least two digits, so 1 h 5 min prints as "01h 05m".
		val formatter = PeriodFormatterBuilder()
			.minimumPrintedDigits(2).appendHours().appendSuffix("h ").printZeroAlways().minimumPrintedDigits(2).appendMinutes().appendSuffix("m").toFormatter()
		val locale = Locale.getDefault()

		// Add rows for each history item
		var historyRow: HistoryRowHolder
		var row: View
		var milesKm: Double
		// A record is skipped when it is an inactive AOBRD record, a diagnostic or malfunction, an
		// event whose name contains "Clear", or driving that began before the day and is followed
		// by an intermediate record.
		for ((i, currHistory) in historyList.withIndex()) {

			// Skip AOBRD records that are not active
			if (currHistory.regulationMode == RegulationMode.AOBRD && currHistory.recordStatus !=
				RecordStatus.Active
			) {
				continue
			}
			// Don't draw engine diagnostics
			if (currHistory.eventType.isDiagnostic() || currHistory.eventType.isMalfunction()) {
				continue
			}
			// Clear is for internal use only.
			if (currHistory.eventType.name.contains("Clear")) {
				continue
			}
			// Skip driving carried over from before the day start when an intermediate record follows
			if (currHistory.windowStart < dayStart && currHistory.eventType == EventType.Driving) {
				// When the carried-over driving record is the last one in the list, there is no
				// next record to check, so it is drawn.
				if (i + 1 < historyList.size) {
					val nextHistory = historyList[i + 1]
					if (nextHistory.eventType == EventType.Inter || nextHistory.eventType == EventType.InterRP) {
						continue
					}
				}
			}

			// Set the layout vals
			row =
				inflater.inflate(R.layout.hos_pdf_driver_history_row, null)
			historyRow = HistoryRowHolder(row)
			row.tag = historyRow
			// The row times are clamped to the day, so a record from 22:00 the day before to 02:00
			// shows from the day start to 02:00.
			val start = maxDateTime(dayStart, currHistory.windowStart)
			val end = minDateTime(dayEnd, currHistory.windowEnd)
			// Records whose event type code is 6 are never treated as team-driver rows.
			val isTeamDriver = currHistory.isTeamDriver && currHistory.eventType.getType() != 6

			//Odometer calculation
			milesKm =
				if (regulationMode == RegulationMode.AOBRD && country != Country.Canada) {
					// AOBRD outside Canada shows a per-record distance for driving and 0 for every
					// other event; otherwise heading is read as kilometres and converted to the
					// user's odometer units.
					if (currHistory.eventType == EventType.Driving) OdometerCalculator.historyDistance(
						currHistory,
						daily,
						userSession.historyCache.all,
						userPreferenceUtil.odometerUnits
					).toDouble() else 0.0
				} else {
					AppUtils.convertDistance(currHistory.heading, OdometerUnits.KILOMETERS, userPreferenceUtil.odometerUnits)
				}

			// Calculate the metric
			val engineHoursMetric = currHistory.totalDuration.standardSeconds / 3600.0
			// The duration is blank when the record's own duration up to its end time is zero;
			// otherwise it spans only the clamped start to end.
			val duration =
				if (currHistory.calcDuration(currHistory.endTime).isEqual(Duration.ZERO)) "" else formatter.print(
					Duration(
						start,
						end
					).toPeriod()
				)

			// Build Event for display
			var event = AppUtils.getLocalizedString(
				appContext,
				currHistory.eventType.labelResourceName,
				currHistory.eventType.label
			)
			// In ELD mode, an ELD record that is edited or inactive gets a blue asterisk, and an
			// inactive record also gets "/" plus its status label, for example "*Driving/"
			// followed by the label.
			if (RegulationMode.ELD == regulationMode) {
				val active = currHistory.recordStatus == RecordStatus.Active
				val edited =
					currHistory.regulationMode == RegulationMode.ELD && (currHistory.isEdited || !active)
				val editPrefix = if (edited) "<font color='#0000EE'>*</font>" else ""
				val status = if (active) "" else "/" + currHistory.recordStatus.label

				// Put the record status on the display.
				event = editPrefix + event + status
			}
			val resetDriving = currHistory.windowStart < dayStart
			// && binds tighter than ||, so the values are blanked for team-driver rows, or in ELD
			// mode for records that began before the day start.
			val shouldBlankMetricVals = isTeamDriver || regulationMode == RegulationMode.ELD && resetDriving
			historyRow.durationTv.text = duration
			historyRow.engineHoursTv.text = if (shouldBlankMetricVals) "" else hoursFormat.format(
				engineHoursMetric
			)
			historyRow.engineHoursTv.visibility =
				if (regulationMode == RegulationMode.AOBRD) View.GONE else View.VISIBLE
			historyRow.engineHoursBorder.visibility =
				if (regulationMode == RegulationMode.AOBRD) View.GONE else View.VISIBLE
			// event can hold HTML font markup from the ELD branch, so it is converted to styled
			// text instead of being shown as raw tags.
			historyRow.eventTypeTv.text = event.toSpanned()
			// Driving carried over from before the day start shows no location
			historyRow.locationTv.text =
				if (currHistory.eventType == EventType.Driving && currHistory.windowStart < dayStart) "" else currHistory.description
			historyRow.noteTv.text = currHistory.recordLabel
			historyRow.noteTv.visibility =
				if (regulationMode == RegulationMode.AOBRD || country == Country.Canada) View.VISIBLE else View.GONE
			// "%.0f" rounds to a whole number, so 12.6 prints as 13.
			historyRow.odometerKmTv.text =
				if (shouldBlankMetricVals) "" else String.format(locale, "%.0f", milesKm)

			historyRow.originTv.text = currHistory.recordOrigin.name
			// Origin visibility is the inverse of the note cell, matching the header columns set
			// above.
			historyRow.originTv.visibility =
				if (regulationMode == RegulationMode.AOBRD || country == Country.Canada) View.GONE else View.VISIBLE
			// The event time is the clamped start and follows the device's 24-hour setting.
			val eventTimeStr = DateFormatter.formatTime(
				start,
				DateFormat.is24HourFormat(appContext)
			)
			historyRow.eventTimeTv.text = eventTimeStr

			builder.addContent(row)
		}

		// Add in the totals
		builder.addContent(footerRow)
	}

	/**
	 * Shipping documents come first, then the section with the driver's name, carrier, address and
	 * signature.
	 */
	private fun addFooterSections(builder: PdfPageWriter) {
		builder.addContent(createShippingDocsHeader())
		builder.addContent(createMilesDrivenView())
	}

	private fun createShippingDocsHeader(): View {
		val row =
			inflater.inflate(R.layout.hos_pdf_dl_shipping_docs_header, null)

		// Get the fields
		val shippingDocsTv = row.findViewById<TextView>(R.id.shippingDocsNumberTv)
		val commodityTv = row.findViewById<TextView>(R.id.shippingCommodityTv)
		val fromTv = row.findViewById<TextView>(R.id.fromTv)
		val toTv = row.findViewById<TextView>(R.id.toTv)
		// With no history both places stay empty; otherwise they are the descriptions of the first
		// and last records.
		var from = ""
		var to = ""
		if (historyList.isNotEmpty()) {
			from = historyList[0].description
			to = historyList[historyList.size - 1].description
		}
		shippingDocsTv.text = daily.shippingDocsManifest
		commodityTv.text = daily.shippingDocsShipperCommodity
		fromTv.text = from
		toTv.text = to
		return row
	}

	private fun createMilesDrivenView(): View {
		val row =
			inflater.inflate(R.layout.hos_pdf_dl_miles_driven_today, null)

		// Get fields
		val nameTv = row.findViewById<TextView>(R.id.nameReportedTv)
		val carrierTv = row.findViewById<TextView>(R.id.carrierNameTv)
		val mainOfficeAddressTv = row.findViewById<TextView>(R.id.mainCarrierAddressTv)
		val signatureIv = row.findViewById<ImageView>(R.id.driverSignatureIv)

		// Set fields
		nameTv.text = daily.driverFullName
		carrierTv.text = daily.carrier
		mainOfficeAddressTv.text = daily.mainOfficeAddress
		// The signature image is decoded from the path stored in user preferences and shown in the
		// signature cell.
		val signature = userSession.userPreferences.driverSignaturePath
		val bmp = AppUtils.decodeBitmap(
			signature
		)
		signatureIv.setImageBitmap(bmp)
		return row
	}

	/**
	 * Flows the localized exception summaries into horizontal rows inside llExceptions, separated
	 * by commas, and starts a new row when the measured width nears the space left beside the
	 * label.
	 */
	private fun addExceptions(dailyLogHeader: ViewGroup) {
		val exceptions =
			if (userSession.userPreferences
					.country == Country.USA
			) HosException.forUsa(
				daily.exceptions
			) else HosException.forCanada(
				daily.exceptions
			)
		var appendText: Boolean
		val exceptionsLayout =
			dailyLogHeader.findViewById<LinearLayout>(R.id.llExceptions)
		val lblException =
			dailyLogHeader.findViewById<TextView>(R.id.tvExceptionLbl)
		val mExceptions =
			dailyLogHeader.findViewById<TextView>(R.id.tvException)
		// appendText is true only before the first exception, so no comma comes before it.
		appendText = true
		exceptionsLayout.removeAllViews()
		mExceptions.visibility = View.VISIBLE
		var ll = LinearLayout(appContext)
		ll.layoutParams = LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams
				.WRAP_CONTENT
		)
		ll.orientation = LinearLayout.HORIZONTAL
		val width = appContext.resources.displayMetrics.widthPixels
		lblException.measure(0, 0)
		// The usable width is the screen width minus the label; with a 1080 px screen and a 200 px
		// label, a row wraps once it reaches 850 px, which is 880 less 30.
		val txtViewWidth = width - lblException.measuredWidth
		var currentLineWidth = 0

			// Each exception adds the comma width, when there is one, plus its own width and a 5
			// px margin to the running row width.
			for (exception in exceptions) {
				val mException = TextView(appContext)
				if (!appendText) {
					val comma = TextView(appContext)
					comma.setTextSize(
						TypedValue.COMPLEX_UNIT_PX, appContext.resources.getDimensionPixelSize(
							R.dimen.pdfTextSize_Small
						).toFloat()
					)
					comma.typeface = Typeface.SERIF
					comma.text = ","
					comma.measure(0, 0)
					currentLineWidth += comma.measuredWidth
					ll.addView(comma)
				}
				val exceptionText = AppUtils.getLocalizedString(
					appContext, exception.summaryResourceName, exception.summary
				)
				mException.text = exceptionText
				val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
				layoutParams.setMargins(5, 0, 0, 0)
				mException.layoutParams = layoutParams
				mException.gravity = Gravity.CENTER
				mException.setTextColor(
					ContextCompat.getColor(
						appContext, R.color.Blue
					)
				)
				mException.setTextSize(
					TypedValue.COMPLEX_UNIT_PX, appContext.resources.getDimensionPixelSize(
						R.dimen.pdfTextSize_Small
					).toFloat()
				)
				mException.setTypeface(Typeface.SERIF)
				mException.measure(0, 0)
				currentLineWidth += mException.measuredWidth + 5

				// On overflow the full row is added and the current exception opens a new row; the
				// comma already sits at the end of the previous row.
				if (currentLineWidth >= txtViewWidth - 30) {
					exceptionsLayout.addView(ll)
					ll = LinearLayout(appContext)
					ll.layoutParams = LinearLayout.LayoutParams(
						LinearLayout.LayoutParams
							.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
					)
					ll.orientation = LinearLayout.HORIZONTAL
					ll.addView(mException)
					currentLineWidth = mException.measuredWidth
				} else {
					ll.addView(mException)
				}
				// The placeholder text is hidden once any exception is added, so it stays visible
				// only when the list is empty.
				mExceptions.visibility = View.GONE
				appendText = false
			}
		// The last row is always added, even when it is empty.
		exceptionsLayout.addView(ll)
	}

	private val regulationMode: RegulationMode
	private val hoursFormat: DecimalFormat

	/**
	 * Looks up each cell of one history row once; the holder is also stored as the row's tag.
	 */
	private inner class HistoryRowHolder(row: View) {
		val durationTv: TextView = row.findViewById(R.id.historyDurationTv)
		val engineHoursTv: TextView = row.findViewById(R.id.historyEngineHoursTv)
		val eventTypeTv: TextView = row.findViewById(R.id.historyEventType)
		val locationTv: TextView = row.findViewById(R.id.historyLocationTv)
		val noteTv: TextView = row.findViewById(R.id.historyNoteTv)
		val odometerKmTv: TextView = row.findViewById(R.id.historyOdometerKmTv)
		val originTv: TextView = row.findViewById(R.id.historyOriginTv)
		val eventTimeTv: TextView = row.findViewById(R.id.historyEventTimeTv)
		val engineHoursBorder: View = row.findViewById(R.id.historyEngineHoursBorder)
	}

	init {

		// Find out if this driver is ELD or AOBRD
		val asset = VtApplication.appState(appContext).selectedAsset
		// With no selected asset the form falls back to ELD mode.
		regulationMode = asset?.regulationMode ?: RegulationMode.ELD

		// Set decimal format
		hoursFormat = DecimalFormat("0.0", DecimalFormatSymbols(Locale.US))
		// Locale.US keeps "." as the decimal separator on every device, and DOWN truncates instead
		// of rounding.
		hoursFormat.setRoundingMode(RoundingMode.DOWN)
	}
}

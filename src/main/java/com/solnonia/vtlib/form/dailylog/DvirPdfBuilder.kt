/*
 * Builds a PDF report from a driver's daily record and a list of vehicle inspection reports
 * (DVIRs), using Android views inflated from layouts as the page content. For each Dvir,
 * renderContent first calls indexDvir to rebuild the forms map and the list of noted or
 * photographed points. It then starts a page and renders a header, a grid of point results grouped
 * by form and area, a footer with condition and signature, and an optional notes-and-photos page.
 * The forms map and the points list are shared state that every render step reads, so indexDvir
 * must run before them for each Dvir. Outside preview mode the writer is recreated at the start
 * and the finished document is saved to a report file.
 */
package com.solnonia.vtlib.form.dailylog

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.solnonia.hos.model.IDriverDaily
import com.solnonia.hos.model.impl.AssetType
import com.solnonia.hos.model.impl.Country
import com.solnonia.hos.model.impl.OdometerUnits
import com.solnonia.vtlib.R
import com.solnonia.vtlib.form.model.InspectionType
import com.solnonia.vtlib.form.model.InspectorType
import com.solnonia.vtlib.form.view.TriStateValue
import com.solnonia.vtlib.media.MediaUtils
import com.solnonia.vtlib.model.impl.Dvir
import com.solnonia.vtlib.model.impl.DvirCondition
import com.solnonia.vtlib.model.impl.DvirPoint
import com.solnonia.vtlib.model.impl.VtLanguage
import com.solnonia.vtlib.model.impl.User
import com.solnonia.vtlib.util.DistanceUtils
import com.solnonia.vtlib.util.FileStorageUtils
import java.util.Locale
import org.apache.commons.lang3.builder.EqualsBuilder
import org.apache.commons.lang3.builder.HashCodeBuilder
import org.joda.time.DateTime

/**
 * The pdfDocument passed in is only kept in preview mode, where the caller reads the pages back.
 * Otherwise renderContent replaces it with a fresh PdfPageWriter and saves it.
 */
class DvirPdfBuilder(
    context: Context,
    private val daily: IDriverDaily,
    private val dvirList: List<Dvir>,
    private var pdfDocument: PdfPageWriter = PdfPageWriter(context, null)
) : PdfFormGenerator(context) {

    /**
     * Points from the current Dvir that have a non-blank comment or at least one media item, in
     * form, area and point order. indexDvir refills it and renderNotesAndPhotos empties it.
     */
    private lateinit var dvirPointsNotesAndPhotos: ArrayList<DvirPoint>
    /**
     * Maps each form name to its areas for the current Dvir. It is rebuilt on each indexDvir call,
     * so one page never mixes points from different Dvirs.
     */
    private lateinit var forms: HashMap<String, List<AreaEntry>>
    private var postTripDvir: Dvir? = null
    /**
     * When true, renderContent writes into the supplied pdfDocument and skips saving a file.
     */
    var previewMode: Boolean = false


    /**
     * Holds one result per inspection type for a single inspector type. A slot the current Dvir
     * does not set stays NEUTRAL, which renders as the neutral icon.
     */
    private inner class InspectionFeedback {
        var preTrip: TriStateValue = TriStateValue.NEUTRAL
        var postTrip: TriStateValue = TriStateValue.NEUTRAL
        var adhoc: TriStateValue = TriStateValue.NEUTRAL
    }

    /**
     * Equality and hash use pointName alone. That lets indexOf in indexDvir find an existing entry
     * by name, so points with the same name in one area merge into one row.
     */
    private inner class PointEntry(val pointName: String) {
        val feedbacks = HashMap<InspectorType, InspectionFeedback>()

        override fun equals(other: Any?): Boolean {
            if (other !is PointEntry) return false
            if (other === this) return true
            return EqualsBuilder().append(pointName, other.pointName).isEquals
        }

        override fun hashCode(): Int {
            return HashCodeBuilder(17, 31).append(pointName).toHashCode()
        }
    }

    /**
     * Equality and hash use areaName alone, so areas with the same name under one form name merge
     * into a single AreaEntry.
     */
    private inner class AreaEntry(val areaName: String) {
        val points = ArrayList<PointEntry>()

        override fun equals(other: Any?): Boolean {
            if (other !is AreaEntry) return false
            if (other === this) return true
            return EqualsBuilder().append(areaName, other.areaName).isEquals
        }

        override fun hashCode(): Int {
            return HashCodeBuilder(17, 31).append(areaName).toHashCode()
        }
    }


    /**
     * Resets both shared collections, then walks form, area and point to group results into forms.
     * A later point with a duplicate name overwrites the earlier value for the same inspector and
     * inspection type.
     */
    private fun indexDvir(dvir: Dvir) {
        dvirPointsNotesAndPhotos = ArrayList<DvirPoint>()
        forms = HashMap<String, List<AreaEntry>>()

        // postTripDvir is only assigned here.
        if (dvir.inspectionType === InspectionType.POST_TRIP) {
            postTripDvir = dvir
        }

        dvir.dvirForms.forEach { form ->

            form.areas.forEach { area ->

                val points = area.dvirPoints

                // The forms entry is written inside this per-point loop. An area with no points is
                // never added, and a form whose areas are all empty never appears in forms.
                points.forEach { point ->

                    val areas = (forms[form.name] ?: ArrayList()).toMutableList()
                    var areaEntry = AreaEntry(area.name)

                    // A fresh AreaEntry equals any stored one with the same name, so the stored
                    // instance is reused and its accumulated points are kept.
                    if (areas.indexOf(areaEntry) != -1) {
                        areaEntry = areas[areas.indexOf(areaEntry)]
                    } else areas.add(areaEntry)


                    var pointEntry = PointEntry(point.name)
                    val comment = point.comment

                    // A point qualifies if it has a comment or photos. A point with a comment but
                    // no photos still shows on the notes page, with the no-image legend from
                    // renderPhotos.
                    if (!comment.isNullOrBlank() || point.media.isNotEmpty()) {
                        dvirPointsNotesAndPhotos.add(point)
                    }

                    val points = areaEntry.points
                    val areaContainsPoint = points.indexOf(pointEntry) != -1

                    if (areaContainsPoint) {
                        pointEntry = points[points.indexOf(pointEntry)]
                    }

                    val feedbacks = pointEntry.feedbacks
                    // Feedback is keyed by the Dvir's inspector type, so one Dvir fills slots only
                    // under its own inspector.
                    val feedback = feedbacks[dvir.inspectorType] ?: InspectionFeedback()
                    // A missing point value is stored as NEUTRAL.
                    val value = point.value ?: TriStateValue.NEUTRAL

                    // Only the slot matching this Dvir's inspection type is set. Any other
                    // inspection type leaves the feedback unchanged, but the point is still
                    // registered so its row appears.
                    when (dvir.inspectionType) {
                        InspectionType.PRE_TRIP  -> feedback.preTrip = value
                        InspectionType.POST_TRIP -> feedback.postTrip = value
                        InspectionType.AD_HOC    -> feedback.adhoc = value
                        else                     -> {}
                    }

                    pointEntry.feedbacks[dvir.inspectorType] = feedback

                    if (!areaContainsPoint) {
                        areaEntry.points.add(pointEntry)
                    }

                    forms[form.name] = areas
                }
            }
        }
    }

    override fun renderContent() {

        // A new writer per call keeps a second renderContent from appending to the pages of the
        // first.
        if (!previewMode)
            pdfDocument = PdfPageWriter(appContext, null)

        // Each Dvir starts on a new page. The notes-and-photos section starts its own page only
        // when indexDvir found qualifying points.
        dvirList.forEach { dvir ->
            indexDvir(dvir)
            pdfDocument.startNewPage()
            renderHeader(dvir)
            renderForms()
            renderFooter(dvir)
            renderNotesAndPhotos()
        }

        if (!previewMode) {
            // The report language comes from the device default locale, not from the Dvir.
            val locale = Locale.getDefault()
            val dvirLanguage = VtLanguage.fromLocale(locale)
            // The file is named from the first Dvir, so outside preview mode dvirList must not be
            // empty, or indexing [0] throws IndexOutOfBoundsException.
            val dvirFile =
                FileStorageUtils.getDvirReportFile(appContext, dvirList[0], userSession.userName, dvirLanguage)
            pdfDocument.saveTo(dvirFile)
        }

    }

    private fun renderHeader(dvir: Dvir) {
        val headerView = inflater.inflate(R.layout.hos_pdf_dvir_header_layout, null)
        // footerView here only gets its government notice set. It is never added to pdfDocument;
        // renderFooter inflates its own footer.
        val footerView = inflater.inflate(R.layout.hos_pdf_dvir_finish_layout, null)

        // A null asset type collects the VINs of every linked asset, vehicles and trailers alike.
        val vinNumbers = vinNumbers(dvir, null)

        val distanceUnits = userSession.preferences.odometerUnits

        // The odometer is stored in kilometres and converted to the user's preferred units before
        // rounding, so a converted 62.6 prints as 63 followed by the unit label.
        val makeOdometer = Math.round(
            DistanceUtils.convertOdometer(
                dvir.odometerKm,
                OdometerUnits.KILOMETERS,
                distanceUnits
            )
        )

        var dateOfInspection = dvir.startTime.toString("MM/dd/YY")
        var startInspect = dvir.startTime.toString("MM/dd/YY hh:mm a")
        // A start time equal to the Unix epoch counts as unset, and both start fields are blanked
        // instead of showing a 1970 date.
        val isEpoch = dvir.startTime == DateTime(0L)

        if (isEpoch) {
            dateOfInspection = ""
            startInspect = ""
        }

        // A null endTime leaves endInspect null, and an epoch endTime blanks it the same way as
        // the start.
        var endInspect: String? = dvir.endTime?.toString("MM/dd/YY hh:mm a")
        if (dvir.endTime == DateTime(0L)) endInspect = ""

        // If no user matches the stored server id, an empty first name goes to buildFileName.
        val user = appComponent.userDbHelper.findByServerId(userPreferenceUtil.userServerId) as User?
        val dvirNum = appComponent.dvirManager.buildFileName(dvir, user?.firstName ?: "")

        headerView.findViewById<TextView>(R.id.dvirNumberTv).text = dvirNum
        headerView.findViewById<TextView>(R.id.carrierNameTv).text = daily.carrier
        headerView.findViewById<TextView>(R.id.usDotNumberTv).text = daily.carrierDotNumber
        headerView.findViewById<TextView>(R.id.driverNameTv).text = daily.driverFullName
        headerView.findViewById<TextView>(R.id.locationTv).text = dvir.location

        val truckTractorIdTv = headerView.findViewById<TextView>(R.id.truckTractorIdTv)
        val licensePlateLayout = headerView.findViewById<View>(R.id.licensePlateLL)
        val truckTractorIds = assetIds(dvir, AssetType.Vehicle)

        truckTractorIdTv.text = truckTractorIds
        headerView.findViewById<TextView>(R.id.licensePlateTv).text =
            licensePlates(dvir, AssetType.Vehicle)

        if (truckTractorIdTv.text.isNullOrBlank()) {
            headerView.findViewById<TextView>(R.id.trucktrailerTitle).visibility = View.GONE
            truckTractorIdTv.visibility = View.GONE
            licensePlateLayout.visibility = View.GONE
        }

        val trailerIdTv = headerView.findViewById<TextView>(R.id.trailerIdTv)
        val trailerLicenseLayout = headerView.findViewById<View>(R.id.trailerLicensePlateLL)
        val trailerIds = assetIds(dvir, AssetType.Trailer)

        trailerIdTv.text = trailerIds
        headerView.findViewById<TextView>(R.id.trailerLicensePlateTv).text =
            licensePlates(dvir, AssetType.Trailer)

        if (trailerIdTv.text.isNullOrBlank()) {
            headerView.findViewById<TextView>(R.id.traileridTitleTV).visibility = View.GONE
            trailerIdTv.visibility = View.GONE
            trailerLicenseLayout.visibility = View.GONE
        }

        if (userPreferenceUtil.country === Country.Canada) {
            footerView.findViewById<View>(R.id.governmentNoticeTV).visibility = View.VISIBLE
            footerView.findViewById<TextView>(R.id.governmentNoticeTV)
                .setText(R.string.pdf_daily_log_dvir_sub_title_can)
        }

        val vinNumberTv = headerView.findViewById<TextView>(R.id.vinNumberTv)

        // A blank VIN list prints the literal "None".
        vinNumberTv.text = if (vinNumbers.isBlank()) "None" else vinNumbers

        headerView.findViewById<TextView>(
            R.id.odometerReadingTv
        ).text = "$makeOdometer ${distanceUnits.label}"
        headerView.findViewById<TextView>(R.id.startInspectionTv).text = startInspect
        headerView.findViewById<TextView>(R.id.endInspectionTv).text = endInspect
        headerView.findViewById<TextView>(R.id.dateOfInspectionTv).text = dateOfInspection

        pdfDocument.addContent(headerView)
    }

    private fun renderForms() {

        // HashMap iteration order decides form order, not the order the forms had in the Dvir.
        // Areas and points keep their insertion order.
        for ((key, value) in forms) {
            pdfDocument.addContent(createFormView(key))
            for (areaEntry in value) {
                pdfDocument.addContent(createAreaView(areaEntry.areaName))
                renderItems(areaEntry.points)
            }
        }
    }

    private fun createFormView(formName: String): View {
        val formView = inflater.inflate(R.layout.hos_pdf_dvir_form, null) as ViewGroup
        formView.findViewById<TextView>(R.id.formNameTv).text = formName
        return formView
    }

    private fun createAreaView(areaName: String): View {
        val areaView = inflater.inflate(R.layout.hos_pdf_dvir_area, null) as ViewGroup
        areaView.findViewById<TextView>(R.id.areaNameTv).text = areaName
        return areaView
    }

    private fun renderItems(list: List<PointEntry>) {
        var row: View? = null

        // Two items per wrapper row: odd positions go left, even positions right
        list.forEachIndexed { index, pointEntry ->
            val next = index + 1

            // A wrapper row is inflated lazily, so each row holds at most two items.
            if (row == null) row =
                inflater.inflate(R.layout.hos_pdf_dvir_items_wrapper, null)

            // With three points, index 0 has next 1 and goes left. Index 1 has next 2, is even,
            // goes right and flushes the row. Index 2 has next 3, goes left in a new row and is
            // flushed because next equals the size.
            val isEven = next % 2 == 0
            val container: ViewGroup =
                if (!isEven) row!!.findViewById(R.id.left) else row!!.findViewById(R.id.right)
            val itemRow = inflater.inflate(
                R.layout.hos_pdf_dvir_item_row,
                container, false
            ) as ViewGroup

            itemRow.findViewById<TextView>(R.id.itemNameTv).text = pointEntry.pointName


            // Each inspector type writes its own icon trio: pre-trip, post-trip and ad hoc.
            // Inspector types other than DRIVER, MECHANIC and OTHER set no icons.
            pointEntry.feedbacks.forEach { (type, feedback) ->
                var iconRes: Int

                val preTrip = feedback.preTrip
                iconRes = statusIconResource(preTrip)

                if (type == InspectorType.DRIVER) {
                    itemRow.findViewById<ImageView>(
                        R.id.driverPreTripPointFeedbackIv
                    ).setImageResource(iconRes)
                } else if (type == InspectorType.MECHANIC) {
                    itemRow.findViewById<ImageView>(
                        R.id.mechanicPreTripPointFeedbackIv
                    ).setImageResource(iconRes)
                } else if (type == InspectorType.OTHER) {
                    itemRow.findViewById<ImageView>(
                        R.id.otherPreTripPointFeedbackIv
                    ).setImageResource(iconRes)
                }


                val postTrip = feedback.postTrip
                iconRes = statusIconResource(postTrip)

                if (type == InspectorType.DRIVER) {
                    itemRow.findViewById<ImageView>(
                        R.id.driverPostTripPointFeedbackIv
                    ).setImageResource(iconRes)
                } else if (type == InspectorType.MECHANIC) {
                    itemRow.findViewById<ImageView>(
                        R.id.mechanicPostTripPointFeedbackIv
                    ).setImageResource(iconRes)
                } else if (type == InspectorType.OTHER) {
                    itemRow.findViewById<ImageView>(
                        R.id.otherPostTripPointFeedbackIv
                    ).setImageResource(iconRes)
                }

                val adhoc = feedback.adhoc
                iconRes = statusIconResource(adhoc)

                if (type == InspectorType.DRIVER) {
                    itemRow.findViewById<ImageView>(
                        R.id.driverAdhocPointFeedbackIv
                    ).setImageResource(iconRes)
                } else if (type == InspectorType.MECHANIC) {
                    itemRow.findViewById<ImageView>(
                        R.id.mechanicAdhocPointFeedbackIv
                    ).setImageResource(iconRes)
                } else if (type == InspectorType.OTHER) {
                    itemRow.findViewById<ImageView>(
                        R.id.otherAdhocPointFeedbackIv
                    ).setImageResource(iconRes)
                }
            }

            container.addView(itemRow)

            // A row is flushed when its right slot is filled or the list ends. Only the last row
            // of an area shows the divider, so two points give one row with the divider visible.
            if (isEven || next == list.size) {
                row!!.findViewById<View>(R.id.wrapperDivider).apply {
                    visibility = if (next == list.size) View.VISIBLE else View.GONE
                }

                pdfDocument.addContent(row!!)
                row = null
            }
        }
    }

    private fun renderFooter(dvir: Dvir) {
        val footerView = inflater.inflate(R.layout.hos_pdf_dvir_finish_layout, null)
        footerView.findViewById<TextView>(R.id.remarksTv).text = dvir.generalComments

        val checkedIv = R.drawable.insp_checked

        // Exactly one condition box is checked. A condition outside the four listed leaves all of
        // them unchanged.
        when (dvir.condition) {
            DvirCondition.DEFECTS_CORRECTED -> footerView.findViewById<ImageView>(R.id.dvirDefectsCorrectedIv)
                .setImageResource(checkedIv)
            DvirCondition.UNSATISFACTORY -> footerView.findViewById<ImageView>(
                R.id.dvirConditionUnsatisfactoryIv
            ).setImageResource(checkedIv)
            DvirCondition.SATISFACTORY -> footerView.findViewById<ImageView>(
                R.id.dvirConditionSatisfactoryIv
            ).setImageResource(checkedIv)
            DvirCondition.NO_DEFECT_FOUND -> footerView.findViewById<ImageView>(
                R.id.dvirNoDefectFoundIv
            ).setImageResource(checkedIv)
            else -> {}
        }

        // The government notice is shown only when the user's country preference is Canada.
        val isCanadaVisible = userPreferenceUtil.country === Country.Canada
        footerView.findViewById<View>(R.id.governmentNoticeTV).visibility =
            if (isCanadaVisible) View.VISIBLE else View.GONE

        // Without a signature the bitmap is null and the signature image is left empty.
        val bitmap = dvir.signature?.let { MediaUtils.decodeScaledBitmap(it) }
        // The signature date is the inspection end date.
        val signatureDate = dvir.endTime?.toString("MM/dd/YY")

        // Any inspector type other than DRIVER or MECHANIC uses the "other" signature label.
        val signatureLabel = when (dvir.inspectorType) {
            InspectorType.DRIVER ->
                appContext.getString(R.string.pdf_daily_log_dvir_driver_signature)
            InspectorType.MECHANIC ->
                appContext.getString(R.string.pdf_daily_log_dvir_mechanic_signature)
            else ->
                appContext.getString(R.string.pdf_daily_log_dvir_other_signature)
        }

        footerView.findViewById<TextView>(R.id.signatureLabelTv).text = signatureLabel
        footerView.findViewById<ImageView>(R.id.dvirSignatureIv).setImageBitmap(bitmap)
        footerView.findViewById<TextView>(R.id.dvirSignatureDateTv).text = signatureDate

        pdfDocument.addContent(footerView)
    }

    private fun renderNotesAndPhotos() {
        // With no commented or photographed points, no extra page is started.
        if (dvirPointsNotesAndPhotos.isEmpty()) return

        pdfDocument.startNewPage()

        inflater.inflate(
            R.layout.hos_pdf_dvir_notes_photos_title, null
        ).apply {
            pdfDocument.addContent(this)
        }

        dvirPointsNotesAndPhotos.forEach { point ->
            inflater.inflate(
                R.layout.hos_pdf_dvir_notes, null
            ).apply {
                findViewById<TextView>(R.id.pointName).text = point.name

                val pointCondition = point.value ?: TriStateValue.NEUTRAL
                // The condition labels are fixed English strings, and NEUTRAL prints nothing.
                val conditionText = when (pointCondition) {
                    TriStateValue.PASSED    -> "PassedInspection"
                    TriStateValue.DEFECTIVE -> "FailedInspection"
                    TriStateValue.NA        -> "NotApplicable"
                    TriStateValue.NEUTRAL   -> ""
                }

                findViewById<TextView>(R.id.pointCondition).text = conditionText
                findViewById<TextView>(R.id.pointNote).text = point.comment

                pdfDocument.addContent(this)
            }
            renderPhotos(point)
        }
        // Reset list
        dvirPointsNotesAndPhotos = ArrayList()
    }

    /**
     * Photos are placed four to a layout. The counter resets after each flush, while photoCount
     * keeps the total for spotting the last photo.
     */
    private fun renderPhotos(point: DvirPoint) {
        val media = point.media

        // A point with no media still gets a photo block, with the image container hidden and the
        // no-image legend shown.
        if (media.isEmpty()) {
            val photoLayout = inflater.inflate(
                R.layout.hos_pdf_dvir_photos, null
            )

            val noImageTv = photoLayout.findViewById<TextView>(R.id.dvirNoImageLegend)
            val container = photoLayout.findViewById<LinearLayout>(R.id.imageContainer)
            container.visibility = View.GONE
            noImageTv.visibility = View.VISIBLE

            pdfDocument.addContent(photoLayout)

            return
        } else {

            var photoLayout: View? = null
            var index = 0
            var photoCount = 0

            media.forEach {
                index++
                photoCount++

                if (photoLayout == null) {
                    photoLayout = inflater.inflate(
                        R.layout.hos_pdf_dvir_photos, null
                    )
                }

                inflater.inflate(
                    R.layout.hos_pdf_dvir_photo, null
                ).apply {
                    val photoView = findViewById<ImageView>(
                        R.id.dvirPointPhoto
                    )
                    val container = photoLayout!!.findViewById<LinearLayout>(
                        R.id.imageContainer
                    )
                    // Each image is decoded scaled, then rotated by the angle MediaUtils reads
                    // from the media, before display.
                    val rotation = MediaUtils.getRotation(it)
                    val bitmap = MediaUtils.rotateBitmap(MediaUtils.decodeScaledBitmap(it), rotation)

                    photoView.setImageBitmap(bitmap)
                    container.addView(this)
                }

                // With six photos, the first layout flushes at the fourth with its divider hidden.
                // The second holds the remaining two and flushes with the divider visible because
                // photoCount reached the media size.
                if (index == 4 || photoCount == media.size) {
                    val imageDivider =
                        photoLayout!!.findViewById<View>(R.id.dvirImageDivider)

                    imageDivider.visibility = if (photoCount == media.size) {
                        View.VISIBLE
                    } else View.GONE

                    pdfDocument.addContent(photoLayout!!)

                    photoLayout = null
                    index = 0
                }
            }
        }
    }

    /**
     * PASSED, DEFECTIVE and NA have their own icons, and every other value, NEUTRAL included, maps
     * to the neutral icon.
     */
    private fun statusIconResource(value: TriStateValue): Int {
        return when (value) {
            TriStateValue.PASSED -> R.drawable.insp_checked
            TriStateValue.DEFECTIVE -> R.drawable.insp_xmarked
            TriStateValue.NA -> R.drawable.insp_na
            else -> R.drawable.insp_neutral
        }
    }

    /**
     * Joins the names of every asset of the given type linked to a form, comma-separated. Forms
     * without an equipmentId are skipped.
     */
    private fun assetIds(dvir: Dvir, assetType: AssetType): String {
        val assetDbHelper = appComponent.assetManager
        return dvir.dvirForms
            .asSequence()
            .filter {
                it.equipmentId != null
            }
            .map {
                // Each non-null equipmentId must resolve to an asset, or the !! throws
                // NullPointerException and the whole render stops.
                assetDbHelper.findAssetById(it.equipmentId)!!
            }
            .filter {
                it.assetType === assetType
            }
            .joinToString(separator = ",") {
                // Names are joined with a bare comma and no space, for example "T1,T2".
                it.name
            }
    }

    /**
     * Joins the licence plates of matching assets.
     */
    private fun licensePlates(dvir: Dvir, assetType: AssetType): String {
        val assetDbHelper = appComponent.assetManager
        return dvir.dvirForms
            .asSequence()
            .filter {
                it.equipmentId != null
            }
            .map {
                assetDbHelper.findAssetById(it.equipmentId)!!
            }
            .filter {
                it.assetType === assetType
            }
            .joinToString(separator = ",") {
                // Plates follow the same form order as the names from assetIds, so the two comma
                // lists line up for one asset type.
                it.licensePlate
            }
    }

    /**
     * A null assetType includes every linked asset regardless of type. The result joins their
     * VINs.
     */
    private fun vinNumbers(dvir: Dvir, assetType: AssetType?): String {
        val assetDbHelper = appComponent.assetManager
        return dvir.dvirForms
            .asSequence()
            .filter {
                it.equipmentId != null
            }
            .map {
                assetDbHelper.findAssetById(it.equipmentId)!!
            }
            .filter {
                // The type test applies only when assetType is given.
                assetType == null || it.assetType === assetType
            }
            .joinToString(",") {
                it.vin
            }
    }
}

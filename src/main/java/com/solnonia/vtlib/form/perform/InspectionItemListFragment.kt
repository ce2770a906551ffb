/*
 * Drives the final screen of a DVIR inspection: it lists the points still unresolved, shows the
 * start time, a live elapsed-time clock and the inspected count, and lets the user pick a
 * condition, sign, certify or uncertify. The Dvir comes from a shared DvirCache looked up by the
 * id in the arguments, and every edit is written back with saveDvir. Certifying goes through a
 * confirmation dialog and then asks the retained DvirPdfFragment to generate, which reports back
 * through onSuccess or onFailure. Results from the signature screen and both dialogs all arrive in
 * onActivityResult under request codes 1, 2 and 4. A Handler that re-queues itself every 500 ms
 * keeps the clock running until cancelUpdates is called.
 */
package com.solnonia.vtlib.form.perform

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.core.widget.NestedScrollView

import com.solnonia.hos.model.impl.Country
import com.solnonia.vtlib.R
import com.solnonia.vtlib.dialogs.ConfirmationDialog
import com.solnonia.vtlib.event.LocatedNoteEvent
import com.solnonia.vtlib.events.VbusDataEvent
import com.solnonia.vtlib.exceptions.ObjectNotFoundException
import com.solnonia.vtlib.form.dailylog.DvirPdfFragment
import com.solnonia.vtlib.form.model.DvirStatus
import com.solnonia.vtlib.form.model.InspectorType
import com.solnonia.vtlib.media.MediaUtils
import com.solnonia.vtlib.model.impl.Dvir
import com.solnonia.vtlib.model.impl.DvirCondition
import com.solnonia.vtlib.model.impl.DvirPoint
import com.solnonia.vtlib.permission.Permission
import com.solnonia.vtlib.permission.PermissionRequester
import com.solnonia.vtlib.permission.PermissionResultListener
import com.solnonia.vtlib.signature.SignatureActivity
import com.solnonia.vtlib.sync.model.RequestType
import com.solnonia.vtlib.sync.syncadapter.SyncHelper
import com.solnonia.vtlib.util.AppUtils
import com.solnonia.vtlib.util.AssetManager
import com.solnonia.vtlib.util.BaseFragment
import com.solnonia.vtlib.util.DateFormatter
import com.solnonia.vtlib.util.DvirManager

import org.greenrobot.eventbus.EventBus
import org.joda.time.DateTime
import org.joda.time.Period
import org.joda.time.format.PeriodFormatter
import org.joda.time.format.PeriodFormatterBuilder

/**
 * Handler.Callback receives the clock ticks, PdfListener receives the outcome of PDF generation
 * after certifying, and CacheListener redraws the screen when the shared DVIR cache changes.
 */
class InspectionItemListFragment : BaseFragment(), Handler.Callback, View.OnClickListener,
    DvirPdfFragment.PdfListener, DvirCache.CacheListener {

    private lateinit var dvirUtil: DvirManager
    private lateinit var equipmentUtil: AssetManager
    private lateinit var startTimeTv: TextView
    private lateinit var elapsedTimeTv: TextView
    private lateinit var itemsInspectedTv: TextView
    private lateinit var inspRemainingItemsHeader: TextView
    private lateinit var dvirCondition: RadioGroup
    private lateinit var defectsCorrected: RadioButton
    private lateinit var noDefectFound: RadioButton
    private lateinit var conditionSatisfactory: RadioButton
    private lateinit var conditionUnsatisfactory: RadioButton
    private lateinit var generalComment: EditText
    private lateinit var uncertifyOverlay: View
    private lateinit var finishItems: NestedScrollView
    private lateinit var itemsRemaining: LinearLayout
    private lateinit var btnFinish: Button
    private lateinit var signatureIV: ImageView
    private lateinit var syncHelper: SyncHelper
    private lateinit var contentResolver: ContentResolver
    /**
     * Decides what tapping an unresolved point does: in multi pane the hosting PerformDvirActivity
     * selects the area, otherwise the activity finishes with a result.
     */
    private var isMultiPane: Boolean = true

    private var pdfFragment: DvirPdfFragment? = null

    private lateinit var dvir: Dvir

    /**
     * Becomes true once the DVIR already has a condition or the user checks one of the radios; it
     * is one of the four gates in updateFinishButton.
     */
    private var hasCondition: Boolean = false
    /**
     * The adapter is given this same list instance, so updateCounts refills it in place instead of
     * replacing it.
     */
    private val missedPoints = arrayListOf<DvirPoint>()
    private lateinit var missedDvirPointsAdapter: DvirPointAdapter

    // Formats the elapsed inspection time
    private val elapsedFormatter: PeriodFormatter = PeriodFormatterBuilder().appendYears().appendSuffix(":").appendMonths().appendSuffix(":").appendWeeks().appendSuffix(":").appendDays().appendSuffix(":").printZeroIfSupported()
        .minimumPrintedDigits(2)
        .appendHours().appendSuffix(":")
        .appendMinutes().appendSuffix(":")
        .printZeroAlways().appendSeconds().toFormatter()

    /**
     * Built with this fragment as its callback on the thread that creates the fragment; every
     * message, whatever its what value, just redraws the elapsed time.
     */
    private val handler = Handler(this)
    private lateinit var dvirCache: DvirCache

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The same instance survives configuration changes, so the handler, cache and Dvir
        // references are kept while the views are rebuilt.
        retainInstance = true

        dvirUtil = appComponent.dvirManager
        equipmentUtil = appComponent.assetManager
        syncHelper = appComponent.syncHelper

        // Arguments are required and are set by newInstance; a missing flag falls back to multi
        // pane.
        isMultiPane = arguments!!.getBoolean("isMultiPane", true)

        val dvirId = arguments!!.getLong("dvirId")
        // The cached Dvir is read once here, and this fragment keeps working on that object until
        // it pushes it back with replaceDvir.
        dvirCache = DvirCache.getInstance(dvirId, appComponent)
        dvir = dvirCache.dvir

        // Reuse the PDF fragment by tag so recreating this fragment never adds a second one. The
        // listener is assigned to this instance either way.
        val fm = requireFragmentManager()
        pdfFragment = fm.findFragmentByTag("pdfDvirFragment") as DvirPdfFragment?
        if (pdfFragment == null) {
            pdfFragment = DvirPdfFragment.newInstance()
                .apply {
                    setListener(this@InspectionItemListFragment)
                }
            fm.beginTransaction().add(pdfFragment!!, "pdfDvirFragment").commit()
        }
        pdfFragment!!.setListener(this)

        contentResolver = appContext.contentResolver
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(
            R.layout.dvir_point_finish_fragment,
            container, false
        )

        // Incomplete items
        missedDvirPointsAdapter =
                DvirPointAdapter(requireContext(), R.layout.bigger_font_list_item, missedPoints)

        val incompleteDvirPoints = view.findViewById<ListView>(R.id.inspListMissed)
            .apply {
                adapter = missedDvirPointsAdapter
            }

        dvirCondition = view.findViewById(R.id.dvirCondition)
        defectsCorrected = view.findViewById(R.id.defectsCorrected)
        noDefectFound = view.findViewById(R.id.noDefectsFound)
        conditionSatisfactory = view.findViewById(R.id.conditionSatisfactory)
        conditionUnsatisfactory = view.findViewById(R.id.conditionUnsatisfactory)
        generalComment = view.findViewById(R.id.generalComment)
        btnFinish = view.findViewById(R.id.btnFinish)
        startTimeTv = view.findViewById(R.id.inspStartTimeTv)
        elapsedTimeTv = view.findViewById(R.id.inspElapsedTimeTv)
        itemsInspectedTv = view.findViewById(R.id.inspItemsInspectedTv)
        inspRemainingItemsHeader = view.findViewById(R.id.inspRemainingItemsHeader)
        signatureIV = view.findViewById(R.id.inspFinishSignatureIV)
        val changeSignatureButton = view.findViewById<Button>(R.id.btnChangeSignature)
        itemsRemaining = view.findViewById(R.id.inspItemsRemainingContainter)
        finishItems = view.findViewById(R.id.svFinishItems)

        // The no-defect-found option is shown only when the current rules country is Canada.
        noDefectFound.visibility = if (hosAlg.country == Country.Canada) View.VISIBLE else View.GONE

        uncertifyOverlay = view.findViewById(R.id.uncertifyOverlay)
        uncertifyOverlay.setOnClickListener(this)
        // A certified DVIR is covered by an overlay that catches taps and opens the uncertify
        // confirmation instead.
        if (dvir.status == DvirStatus.CERTIFIED) {
            uncertifyOverlay.visibility = View.VISIBLE
        }

        btnFinish.setOnClickListener(this)

        changeSignatureButton.setOnClickListener(this)

        // Keep the outer scroll view from stealing touches while the list is scrolled
        incompleteDvirPoints.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN ->
                    finishItems.requestDisallowInterceptTouchEvent(true)
                MotionEvent.ACTION_UP ->
                    finishItems.requestDisallowInterceptTouchEvent(false)
            }

            // Returning false leaves the event to the ListView, so it still scrolls and reports
            // item clicks.
            false
        }

        // A point whose area is not in the cache is ignored. In single pane the caller gets result
        // 101 with the DVIR and area id values and decides what to open.
        incompleteDvirPoints.setOnItemClickListener { _, _, position, _ ->
            val missedPoint = missedPoints[position]
            val area = dvirCache.findArea(missedPoint.dvirAreaId)

            if (area != null) {
                if (isMultiPane) {
                    (requireActivity() as PerformDvirActivity).selectDvirArea(area)
                } else {
                    val data = Intent()
                    data.putExtra("dvirId", dvir.id)
                    data.putExtra("dvirAreaId", area.id)
                    // The caller receives result code 101 and reads the DVIR and area ids from
                    // these extras.
                    requireActivity().setResult(101, data)
                    requireActivity().finish()
                }
            }
        }

        generalComment.setText(dvir.generalComments)
        // The comment is only written to the DVIR when the field loses focus or some other action
        // calls saveDvir.
        generalComment.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) saveDvir()
        }

        return view
    }

    /**
     * Rebuilds all state-dependent views from the current Dvir; it runs on resume, on every cache
     * change and after a failed PDF generation.
     */
    private fun refreshViews() {

        val dvirCondition = dvir.condition
        hasCondition = dvirCondition != null
        if (dvirCondition != null) {
            // On the first call no checked listener is attached yet, so restoring the saved
            // condition writes nothing back; on later calls the earlier listener is still attached
            // and sets the same condition again.
            when (dvirCondition) {
                DvirCondition.DEFECTS_CORRECTED -> this.dvirCondition.check(defectsCorrected.id)
                DvirCondition.SATISFACTORY -> this.dvirCondition.check(conditionSatisfactory.id)
                DvirCondition.UNSATISFACTORY -> this.dvirCondition.check(conditionUnsatisfactory.id)
                DvirCondition.NO_DEFECT_FOUND -> this.dvirCondition.check(noDefectFound.id)
            }
        }
        // Changes the condition only on the in-memory Dvir; it is persisted when saveDvir next
        // runs, for example on comment focus loss, a new signature or certifying.
        this.dvirCondition.setOnCheckedChangeListener { _, checkedId ->
            hasCondition = true
            if (checkedId == defectsCorrected.id) {
                dvir.condition = DvirCondition.DEFECTS_CORRECTED
            } else if (checkedId == conditionSatisfactory.id) {
                dvir.condition = DvirCondition.SATISFACTORY
            } else if (checkedId == conditionUnsatisfactory.id) {
                dvir.condition = DvirCondition.UNSATISFACTORY
            } else if (checkedId == noDefectFound.id) {
                dvir.condition = DvirCondition.NO_DEFECT_FOUND
            }

            updateFinishButton()
        }

        if (dvir.signature != null) {
            val bmp = MediaUtils.decodeScaledBitmap(dvir.signature!!)
            signatureIV.setImageBitmap(bmp)
        }

        // updateElapsedTime has just queued the next tick, so for a certified DVIR cancelUpdates
        // must remove it or the fixed duration would keep being redrawn.
        updateElapsedTime()
        updateCounts()

        if (dvir.isCertified) {
            cancelUpdates()
        } else {
            scheduleUpdate()
        }
    }

    override fun onResume() {
        super.onResume()
        // The listener is added on every resume but removed only in onDestroy, so cache changes
        // while paused still call refreshViews.
        dvirCache.addListener(this)
        refreshViews()
    }

    override fun onPause() {
        super.onPause()

        // Stops the clock while hidden; refreshViews restarts it from onResume.
        cancelUpdates()
    }

    override fun onDestroy() {
        super.onDestroy()
        dvirCache.clearListeners()
    }

    override fun handleMessage(msg: Message): Boolean {
        updateElapsedTime()

        return true
    }

    /**
     * The string is passed to decodeBase64ToBitmap, so it is treated as an encoded image rather
     * than read as a file. It is kept in the preference for the current inspector type, saved as
     * media under the DVIR key, and the returned reference becomes the DVIR signature.
     */
    private fun saveSignature(path: String) {

        if (dvir.inspectorType === InspectorType.DRIVER) {
            userPrefs.driverSignaturePath = path

        }

        if (dvir.inspectorType === InspectorType.MECHANIC) {
            userPrefs.mechanicSignaturePath = path
        }

        val driverDvirKey = dvirUtil.buildDvirKey(dvir)
        val systemProperty = AppUtils.decodeBase64ToBitmap(path)
        val sig = appComponent.appUtils.saveBitmapAsMedia(systemProperty, driverDvirKey)

        dvir.signature = sig
        // saveDvir also recomputes the finish button, which needs a signature to be enabled.
        saveDvir()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnFinish -> {
                // An unsatisfactory DVIR with no defective points needs a general comment.
                // Otherwise the error is shown, the field takes focus, and certifying does not
                // start.
                if (dvir.condition === DvirCondition.UNSATISFACTORY) {
                    if (dvirCache.getDefectivePoints().isEmpty()) {
                        if (TextUtils.isEmpty(generalComment.text)) {
                            generalComment
                                .error = appContext.getString(R.string.error_dvir_general_comment_required)
                            generalComment.requestFocus()
                            return
                        }
                    }
                }

                // The certify dialog opens only once storage permission is held; if the request
                // under code 3 is denied, nothing happens.
                if (PermissionRequester.hasPermission(activity, Permission.Storage)) {
                    showCertifyDialog()
                } else {
                    PermissionRequester(activity)
                        .requestPermissions(arrayOf(Permission.Storage), 3,
                            object : PermissionResultListener {
                                override fun onPermissionsGranted(requestCode: Int, vtPermissions: List<Permission>) {
                                    showCertifyDialog()
                                }

                                override fun onPermissionsDenied(requestCode: Int, vtPermissions: List<Permission>) {
                                }
                            })
                }
            }

            R.id.btnChangeSignature -> {
                // Request code 1; the signature comes back in onActivityResult.
                startActivityForResult(
                    Intent(activity, SignatureActivity::class.java),
                    1
                )
            }

            R.id.uncertifyOverlay ->
                showUncertifyDialog()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Code 1 is the signature screen, 2 the certify confirmation and 4 the uncertify
        // confirmation; any other code is ignored.
        when (requestCode) {
            1 ->
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        val extras = data!!.extras
                        val path = extras!!.getString("EXTRA_SIGNATURE_RESULT_KEY")
                        saveSignature(path!!)
                        Toast.makeText(
                            activity, appContext.getString(R.string.change_signature_success_message),
                            Toast.LENGTH_LONG
                        )
                            .show()
                    }

                    Activity.RESULT_CANCELED ->
                        Toast.makeText(
                            activity, appContext.getString(R.string.no_signature_found),
                            Toast.LENGTH_LONG
                        )
                            .show()
                }

            2 -> if (resultCode == Activity.RESULT_OK) {
                certify()
            }

            // Uncertifying clears the end time and sets the DVIR back to in progress, restarts the
            // clock and deletes the generated DVIR files for the account. saveDvir below
            // recomputes the finish button, so it stays enabled only if all gates still pass.
            4 -> if (resultCode == Activity.RESULT_OK) {
                uncertifyOverlay.visibility = View.GONE
                btnFinish.isEnabled = true
                scheduleUpdate()
                Toast.makeText(
                    activity, appContext.getString(R.string.message_dvir_uncertified),
                    Toast.LENGTH_LONG
                )
                    .show()

                dvir.endTime = null
                dvir.status = DvirStatus.IN_PROGRESS

                saveDvir()

                dvirUtil.deleteDvirFiles(userSession.account, dvir)
            }

            else -> {
            }
        }
    }

    private fun showCertifyDialog() {
        val dialog = ConfirmationDialog
            .newInstance(appContext.getString(R.string.certify_dvir), dvir.certifyMessage)
        // Target request code 2 sends the dialog's result back to onActivityResult, where
        // RESULT_OK calls certify.
        dialog.setTargetFragment(this, 2)
        dialog.show(requireFragmentManager(), "CertifyLogDialog")
    }

    /**
     * For example, with a pointCount of 12 and 3 unresolved points, the list shows 3 entries, the
     * remaining section is visible, the header gets 3, and the count reads "9/12". With no
     * unresolved points the section is hidden.
     */
    private fun updateCounts() {
        val is24Hour = DateFormat.is24HourFormat(appContext)

        missedPoints.clear()
        missedPoints.addAll(dvirCache.unresolvedPoints)

        val totalItems = dvirCache.pointCount
        val inspectedItems = totalItems - missedPoints.size

        missedDvirPointsAdapter.notifyDataSetChanged()
        itemsRemaining.visibility = if (missedPoints.isEmpty()) View.GONE else View.VISIBLE
        inspRemainingItemsHeader.text = String.format(
            appContext.getString(R.string.dvir_finish_remaining_items),
            missedPoints.size
        )

        itemsInspectedTv.text = inspectedItems.toString() + "/" + totalItems
        startTimeTv.text = DateFormatter.formatDateTimeNoZone(dvir.startTime, is24Hour)

        updateFinishButton()
    }

    private fun updateFinishButton() {
        // All four must hold: no unresolved points, a signature, not yet certified, and a
        // condition chosen. With one point still open, the button stays disabled even after
        // signing.
        btnFinish.isEnabled = (missedPoints.isEmpty() && dvir.signature != null &&
                dvir.status != DvirStatus.CERTIFIED && hasCondition)
    }

    private fun scheduleUpdate() {
        handler.sendEmptyMessage(0)
    }

    private fun updateElapsedTime() {
        // A certified DVIR measures up to its stored end time; otherwise it measures up to now.
        // For example, 1 h 5 min 3 s prints as "01:05:03", because zero years, months, weeks and
        // days are left out and hours, minutes and seconds are padded to two digits.
        val endTime = if (dvir.isCertified) dvir.endTime else DateTime.now()
        val diff = Period(dvir.startTime, endTime)
        elapsedTimeTv.text = elapsedFormatter.print(diff)

        // Each redraw queues the next one 500 ms later, so the clock keeps going until
        // cancelUpdates runs.
        handler.sendEmptyMessageDelayed(0, 500)
    }

    private fun cancelUpdates() {
        // A null token removes every queued tick on this handler.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Renders each point as "area name - point name" from the same list the fragment refills in
     * updateCounts.
     */
    private inner class DvirPointAdapter(
        context: Context,
        resource: Int,
        private val dvirPoints: MutableList<DvirPoint>
    ) :
        ArrayAdapter<DvirPoint>(context, resource, dvirPoints) {

        override fun getItem(position: Int): DvirPoint {
            return getPoint(position)
        }

        fun getPoint(position: Int): DvirPoint {
            return dvirPoints[position]
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val vi = requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // A recycled row is reused; otherwise a new one is inflated without a parent.
            val v = convertView ?: vi.inflate(R.layout.bigger_font_list_item, null)

            val point = getPoint(position)
            // Unlike the click listener, which ignores a point whose area is not cached, rendering
            // that point throws ObjectNotFoundException.
            val area = dvirCache.findArea(point.dvirAreaId) ?:
                    throw ObjectNotFoundException("DvirPointAdapter/dvirarea")

            val tv = v.findViewById<TextView>(android.R.id.text1)
            tv.text = area.name + " - " + point.name

            return v
        }
    }

    /**
     * The DVIR is saved as certified before the note is posted and the PDF is generated. PDF
     * generation then calls onSuccess or onFailure, and onFailure reverts the status.
     */
    private fun certify() {
        val time = DateTime.now()
        dvir.endTime = time
        dvir.status = DvirStatus.CERTIFIED

        saveDvir()

        // Each form's equipment id is looked up and AssetNameMapper takes its name, so two forms
        // whose assets are named T1 and TR2 give "T1, TR2".
        val assetNames = dvir.dvirForms
            .asSequence()
            .map { equipmentUtil.findAssetById(it.equipmentId) }
            .joinToString(", ", transform = AssetNameMapper)

        val message = String.format(
            appContext.getString(R.string.dvir_completion_note),
            dvir.inspectionType.getLabel(appContext), assetNames
        )

        // A sticky VbusDataEvent must already be posted, or the !! throws here before the PDF is
        // requested.
        val vbusData = EventBus.getDefault().getStickyEvent(VbusDataEvent::class.java)!!.vbusData
        LocatedNoteEvent(userSession, vbusData, message, "", time).post()
        pdfFragment!!.setDvir(dvir).generate()

        // The shared cache instance is dropped, but this fragment still holds its Dvir and its
        // cache reference for the PDF callbacks.
        DvirCache.clearInstance()
    }

    private fun showUncertifyDialog() {
        val dialog = ConfirmationDialog.newInstance(
            appContext.getString(R.string.uncertify_dvir),
            appContext.getString(R.string.warning_confirm_uncertify_dvir)
        )
        // Target request code 4 sends the result to the uncertify branch of onActivityResult.
        dialog.setTargetFragment(this, 4)
        dialog.show(requireFragmentManager(), "UnCertifyInspectionDialog")
    }

    /**
     * Starts a DVIR sync and finishes the hosting activity with the DVIR id value as the
     * result. If the PDF fragment is no longer attached, nothing is finished.
     */
    override fun onSuccess(certifiedDvir: Dvir) {
        Toast.makeText(
            appContext, appContext.getString(R.string.successfully_certified),
            Toast.LENGTH_LONG
        )
            .show()

        syncHelper.startDvirSync(RequestType.INCREMENTAL_SYNC, userSession)

        val certId = Bundle()
        certId.putLong("EXTRA_DVIR_FINISH_ID", this.dvir.id)

        val data = Intent()
        data.putExtras(certId)

        val activity = pdfFragment?.activity

        activity?.setResult(Activity.RESULT_OK, data)
        activity?.finish()
    }

    /**
     * Generation failed, so the DVIR goes back to in progress without an end time and the views
     * are redrawn, which restarts the clock and re-evaluates the finish button.
     */
    override fun onFailure(failedCertifyDvir: Dvir) {
        this.dvir.endTime = null
        this.dvir.status = DvirStatus.IN_PROGRESS
        saveDvir()
        refreshViews()
    }

    private fun saveDvir() {
        // Copying the field text first means every save carries the latest typed comment, even
        // before the field loses focus.
        dvir.generalComments = generalComment.text.toString()
        dvirCache.replaceDvir(dvir)
        updateFinishButton()
    }

    override fun onCacheChanged() {
        // Any change in the cache redraws the whole screen through refreshViews.
        refreshViews()
    }

    companion object {

        /**
         * Both values are read back in onAttach; the DVIR id selects the DvirCache instance.
         */
        fun newInstance(dvirId: Long, isMultiPane: Boolean): InspectionItemListFragment {
            val args = Bundle().apply {
                putLong("dvirId", dvirId)
                putBoolean("isMultiPane", isMultiPane)
            }
            val fragment = InspectionItemListFragment()

            fragment.arguments = args

            return fragment
        }
    }

}

/*
 * Base fragment for vehicle inspection screens that binds reusable list rows for areas and points
 * to a shared DvirCache and sends every edit back into that cache. onCreate reads the dvir id and
 * multi-pane flag from required arguments, gets the cache for that id, and restores a pending
 * camera capture and session text. bindAreaRow and bindPointRow build or reuse rows through holder
 * tags and attach listeners. Those listeners update the cache, open the uncertify confirmation,
 * start the camera or open the media report screen. onActivityResult finishes each flow by request
 * code: 3 adds the captured image, 4 uncertifies and 2 applies comment and media edits.
 */
package com.solnonia.vtlib.form.perform

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.solnonia.vtlib.R
import com.solnonia.vtlib.dialogs.ConfirmationDialog
import com.solnonia.vtlib.dialogs.ErrorDialogFragment
import com.solnonia.vtlib.form.model.DvirStatus
import com.solnonia.vtlib.form.view.TriStateCheckBox
import com.solnonia.vtlib.form.view.TriStateValue
import com.solnonia.vtlib.media.Media
import com.solnonia.vtlib.media.MediaCollection
import com.solnonia.vtlib.media.MediaReportActivity
import com.solnonia.vtlib.media.MediaUtils
import com.solnonia.vtlib.model.impl.Dvir
import com.solnonia.vtlib.model.impl.DvirArea
import com.solnonia.vtlib.model.impl.DvirPoint
import com.solnonia.vtlib.model.impl.DvirPointSeverity
import com.solnonia.vtlib.permission.Permission
import com.solnonia.vtlib.permission.PermissionRequester
import com.solnonia.vtlib.permission.PermissionResultListener
import com.solnonia.vtlib.provider.dvir.DvirPointMediaDbHelper
import com.solnonia.vtlib.util.AppUtils
import com.solnonia.vtlib.util.BaseFragment
import com.solnonia.vtlib.util.BluetoothUtils
import com.solnonia.vtlib.util.DriverDailyManager
import com.solnonia.vtlib.util.DvirManager
import com.solnonia.vtlib.util.extensions.ItemSelectedListener
import java.io.Serializable

/**
 * Open, so subclasses can call the protected row binders and share the activity result handling
 * below.
 */
open class DvirBaseFragment : BaseFragment() {

    /**
     * Assigned in onCreate, so reading dvir or binding rows before then throws an uninitialized
     * property error.
     */
    protected lateinit var dvirCache: DvirCache
    /**
     * Read through the cache on every access, so after replaceDvir later reads see the
     * replacement.
     */
    val dvir: Dvir get() = dvirCache.dvir
    /**
     * Comes from the arguments, where getLong falls back to 0 if the key is absent.
     */
    protected var dvirId: Long = 0
        private set
    protected lateinit var dvirUtil: DvirManager
    private lateinit var driverDailyUtil: DriverDailyManager

    /**
     * Null-safe at its one use: removed media are deleted only when this helper is present.
     */
    private var mediaSync: DvirPointMediaDbHelper? = null
    /**
     * Set by launchCamera and saved in instance state, so the output location survives recreation
     * while the camera app is in front.
     */
    private var mediaUri: Uri? = null
    /**
     * The point that a pending capture belongs to. It is saved with the uri so the camera result
     * can attach the image to it.
     */
    private var mediaPoint: DvirPoint? = null
    /**
     * Defaults to true both here and when the argument is missing.
     */
    var isMultiPane: Boolean = true
        private set
    private var isTablet: Boolean = false
    /**
     * Holds only the value restored from saved state; it seeds the cache's sessionId in onCreate.
     */
    private var searchText: String? = null
    /**
     * Shared by the camera and media listeners, so a tap on either within 1000 ms of the other is
     * ignored too.
     */
    private var lastClickTime: Long = 0
    /**
     * Request codes: permission 1, camera 3 and uncertify 4; the media report screen uses the
     * literal 2.
     */
    private val permissionRequestCode = 1
    private val cameraRequestCode = 3
    private val uncertifyRequestCode = 4
    private lateinit var contentResolver: ContentResolver
    private val logTag = DvirBaseFragment::class.java.simpleName

    /**
     * Captures the application's content resolver once the fragment has a context.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        contentResolver = appContext.contentResolver
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (savedInstanceState != null) {
            mediaUri = savedInstanceState.getParcelable(MEDIA_URI_KEY)
            // The cast yields null when the key is absent.
            mediaPoint = savedInstanceState.getSerializable(MEDIA_DVIR_POINT_KEY) as DvirPoint?
            searchText = savedInstanceState.getString("search_text")
        }

        mediaSync = this.appComponent.dvirPointMediaDbHelper
        driverDailyUtil = this.appComponent.driverDailyManager
        dvirUtil = this.appComponent.dvirManager

        // A fragment created without arguments fails here instead of binding against dvir id 0.
        val arguments = arguments ?: throw IllegalArgumentException("Arguments are required.")

        dvirId = arguments.getLong(DVIR_ID_KEY)
        isMultiPane = arguments.getBoolean(IS_MULTIPANE_KEY, true)

        // Passes the id so the cache is tied to this dvir.
        dvirCache = DvirCache.getOrCreate(dvirId, appComponent)
        // Restored text is used only when the cache holds no session id yet, so a value already in
        // the cache wins.
        if (dvirCache.sessionId == null) {
            dvirCache.sessionId = searchText
        }
        isTablet = BluetoothUtils.DeviceCapabilities.isTablet(appContext)
    }

    override fun onDestroy() {
        super.onDestroy()

        val activity = activity

        // Clears the cache only when the activity is really going away. On a configuration change
        // the cache survives for the recreated fragment.
        if (activity != null && activity.isFinishing) {
            DvirCache.clearInstance()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(MEDIA_URI_KEY, mediaUri)
        outState.putSerializable(MEDIA_DVIR_POINT_KEY, mediaPoint)
        // Saves the cache's current session id rather than the searchText field, so onCreate can
        // restore whatever the cache held.
        outState.putString("search_text", dvirCache.sessionId)
    }

    /**
     * Fills an area header row with a done-count or search-count line, an optional form-name
     * separator, and Pass All and Uncheck All buttons whose visibility follows completion and
     * auto-pass. A row passed in as view is reused along with its tagged holder.
     */
    protected fun bindAreaRow(
        view: View?,
        dvirArea: DvirArea,
        showFormName: Boolean,
        isSearch: Boolean
    ): View {
        val numPoints = dvirArea.dvirPoints.size
        val numCompletePoints = dvirArea.completedPointsCount
        val isAreaCompleted = dvirArea.isComplete
        val donePointsFormat: String = getString(R.string.dvir_item_done_format)

        val rowBgColor: Int
        // Completed areas are green outside search; search rows always use the theme accent.
        if (isAreaCompleted && !isSearch) {
            rowBgColor = ContextCompat.getColor(
                appContext,
                R.color.time_remaining_material_green
            )
        } else {
            rowBgColor = AppUtils.resolveThemeAttribute(
                requireActivity(),
                R.attr.colorAccent
            )
        }

        val row = view ?: layoutInflater.inflate(R.layout.insp_areas_list_row, null)

        // Reuse the previous row's views, if any.
        val holder: DvirAreaHolder
        if (row.tag == null) {
            holder = DvirAreaHolder(row)
            row.tag = holder
        } else {
            holder = row.tag as DvirAreaHolder
        }

        // Auto-pass never applies to search results.
        val isAutoPass = acctPropUtils.isDvirAutoPassEnabled() && !isSearch

        // Example: 5 of 5 points done shows Uncheck All and hides Pass All. With 3 of 5 done and
        // auto-pass on, Pass All shows instead.
        holder.uncheckAllButton.visibility = if (
            (numCompletePoints == numPoints && !isSearch)
        ) View.VISIBLE else View.GONE

        // Pass All button is visible if autopass is on and Uncheck All is hidden
        holder.passAllButton.visibility = if (
            (isAutoPass && holder.uncheckAllButton.visibility == View.GONE)
        ) View.VISIBLE else View.GONE

        // Overrides the two choices above: without form names, or for the shared Finish area, both
        // buttons and the separator are hidden.
        if (!showFormName || dvirArea == finishArea) {
            // Not showing form names
            holder.separatorView.visibility = View.GONE
            holder.passAllButton.visibility = View.GONE
            holder.uncheckAllButton.visibility = View.GONE
        } else {
            // Showing form names
            holder.separatorView.visibility = View.VISIBLE
            val form = dvirCache.findForm(dvirArea.getDvirFormId())
            // A form that cannot be found leaves the separator text empty.
            holder.separatorView.text = form?.name
        }

        holder.areaNameView.text = dvirArea.name
        val remainingText: String
        if (!isSearch) {
            remainingText = String.format(
                donePointsFormat,
                numCompletePoints,
                numPoints
            )
        } else {
            remainingText = "Search results: $numPoints"
        }
        holder.remainingView.text = remainingText
        holder.remainingView.visibility = View.VISIBLE
        holder.separatorLayout.visibility = View.VISIBLE
        // And the mark all passed button
        holder.passAllButton.setOnClickListener {
            val dvir = dvir
            if (dvir.isCertified) {
                this@DvirBaseFragment.showUncertifyDialogInternal()
            } else {
                // The buttons are swapped here directly, without rebinding the row.
                dvirCache.markAllPassed()
                holder.uncheckAllButton.visibility = View.VISIBLE
                holder.passAllButton.visibility = View.GONE
            }
        }
        // The reset all points button.
        holder.uncheckAllButton.setOnClickListener {
            val dvir = dvir
            if (dvir.isCertified) {
                this@DvirBaseFragment.showUncertifyDialogInternal()
            } else {
                dvirCache.resetAllPoints()
                holder.uncheckAllButton.visibility = View.GONE
                holder.passAllButton.visibility = View.VISIBLE

            }
        }

        // Only the single-pane layout changes the area name color.
        if (!isMultiPane) {
            // Single-pane rows use white area names.
            holder.areaNameView.setTextColor(
                ContextCompat.getColor(
                    appContext,
                    R.color.White
                )
            )
        }

        row.setBackgroundColor(rowBgColor)
        return row
    }

    /**
     * Fills a point row: the tri-state editor, the severity icon and spinner, repair status from a
     * stored copy, the camera button, image count, comment text and the certified overlay.
     * Listeners write edits to the live dvirPoint and push them into the cache.
     */
    protected fun bindPointRow(
        view: View?,
        dvirPoint: DvirPoint,
        position: Int,
        dvirAreaName: String,
        dvirAreaId: Long
    ): View {
        // Rows alternate by position: position 3 gives 3 % 2 = 1, the even-row drawable.
        val rowBackgrounds =
            intArrayOf(R.drawable.list_view_odd_row, R.drawable.list_view_even_row)

        // Look up a stored copy of this point to show its repair status
        val dbPoint = dvirUtil.getDvirPointDbHelper().findExistingPoint(dvirPoint, dvirAreaName, dvirAreaId)
        // The stored copy is shown only while the live point has no value. Once the point is
        // checked, its own data is displayed.
        val dvirPointTemp =
            if (dbPoint != null && dvirPoint.value == null) {
                dbPoint
            } else {
                dvirPoint
            }

        val row = view ?: layoutInflater.inflate(
            R.layout.dvir_point_row,
            null
        )

        // Reuse the previous row's views, if any.
        val holder: DvirPointHolder
        if (row.tag == null) {
            holder = DvirPointHolder(row)
            row.tag = holder
        } else {
            holder = row.tag as DvirPointHolder
        }

        holder.itemLayout.setBackgroundResource(rowBackgrounds[position % 2])
        // A new adapter is created on every bind, and the spinner listener below reads it back
        // from the spinner.
        val severityAdapter = DefectSeverityAdapter(getActivity())
        holder.severitySpinner.onItemSelectedListener = null   // the previous point's, until this point's is set below
        holder.severitySpinner.adapter = severityAdapter

        // TriStateCheckBox.
        holder.editor.value = dvirPoint.getValue() ?: TriStateValue.NEUTRAL
        // Choosing DEFECTIVE sets MINOR severity and any other value clears it. The severity
        // display is refreshed before the value is set and the cache is updated.
        holder.editor.listener =
            TriStateCheckBox.OnValueChangedListener { value: TriStateValue ->
                // Defective points default to minor severity.
                val newSeverity: DvirPointSeverity? =
                    if (value === TriStateValue.DEFECTIVE) com.solnonia.vtlib.model.impl.DvirPointSeverity.MINOR else null
                dvirPoint.setSeverity(newSeverity)
                bindSeverity(severityAdapter, dvirPoint, holder)
                dvirPoint.setValue(value)
                dvirCache.updatePoint(dvirPoint)
            }

        // Sub item name and photo icon.
        holder.subItemNameText.visibility = View.VISIBLE
        holder.subItemNameText.text = dvirPoint.name
        // The sub-item image is always hidden.
        holder.subItemImage.visibility = View.GONE


        // Severity spinner. Set the selected item for this point.
        bindSeverity(severityAdapter, dvirPointTemp, holder)

        // The repair section appears only when a stored copy has a severity and the live point has
        // no value. Example: stored severity set with the live value null shows the repair status
        // and disables the defect icon.
        if (dbPoint?.getSeverity() == null || dvirPoint.getValue() != null
        ) {
            holder.repairUpdateLayout.visibility = View.GONE
            holder.severityIcon.isEnabled = true //Enable defect icon.
        } else {
            // Show the repair status of the stored point.
            val repairedStatus = dvirPointTemp.getRepairedStatus()
            val repairedStatusStr: String =
                if (repairedStatus != null) getString(repairedStatus.getLabelResourceId()) else "No update"

            val repairedComment = dvirPointTemp.getRepairComment()

            holder.repairUpdateLayout.visibility = View.VISIBLE
            holder.repairStatusText.text = repairedStatusStr
            holder.repairNotesText.text = repairedComment
            holder.repairNotesText.visibility =
                (if (TextUtils.isEmpty(repairedComment)) View.GONE else View.VISIBLE)
            holder.severityIcon.isEnabled = false //Disable defect icon.
        }

        // Tapping the icon opens the severity spinner's dropdown.
        holder.severityIcon.setOnClickListener(SpinnerClickListener(holder))

        holder.severitySpinner.onItemSelectedListener =
            object : ItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // The icon always follows the selection. Severity is written only while the
                    // adapter is enabled and the point is DEFECTIVE.
                    val adapter = parent.adapter as DefectSeverityAdapter
                    val res: Int = adapter.getIconResource(position)

                    holder.severityIcon.setImageResource(res)

                    if (adapter.enabled && dvirPoint.getValue() != null && dvirPoint.getValue() === TriStateValue.DEFECTIVE) {
                        dvirPoint.setSeverity(adapter.getSeverity(position))
                        dvirCache.updatePoint(dvirPoint)
                    }

                    // Enabled after each selection, so every later pick on a defective point is
                    // saved. The starting value is set inside DefectSeverityAdapter.
                    adapter.enabled = true
                }
            }

        // Photo Button.
        if (isTablet && acctPropUtils.isDvirCameraEnabled()) {
            holder.cameraButton.visibility = View.VISIBLE
        } else {
            holder.cameraButton.visibility = View.GONE
        }

        holder.cameraButton.setOnClickListener(CameraClickListener(dvirPoint))

        val imageCount = dvirPoint.getMedia().size

        // The image count badge is hidden when there are no images.
        if (imageCount > 0) {
            holder.imageCountText.visibility = View.VISIBLE
            holder.imageCountText.text = imageCount.toString()
        } else {
            holder.imageCountText.visibility = View.GONE
            holder.imageCountText.text = ""
        }

        // Comments Button and Text.
        holder.commentsView.setOnClickListener(MediaClickListener(dvirPoint))
        holder.commentsText.setOnClickListener(MediaClickListener(dvirPoint))

        val comment = dvirPoint.comment
        holder.commentsText.text = comment
        // A non-empty comment replaces the comment button with its text.
        if (!TextUtils.isEmpty(comment)) {
            holder.commentsView.visibility = View.GONE
            holder.commentsText.visibility = View.VISIBLE
        } else {
            holder.commentsText.visibility = View.GONE
            holder.commentsView.visibility = View.VISIBLE
        }

        holder.uncertifyOverlay.setOnClickListener { this.showUncertifyDialogInternal() }

        // While the dvir is certified, the overlay covers the row so any tap goes to the uncertify
        // confirmation.
        holder.uncertifyOverlay.visibility =
            (if (dvir.isCertified) View.VISIBLE else View.GONE)

        return row
    }

    private class SpinnerClickListener(private val holder: DvirPointHolder) :
        View.OnClickListener {
        override fun onClick(v: View) {
            holder.severitySpinner.performClick()
        }
    }

    /**
     * Maps LOW, MEDIUM and MINOR to spinner index 0 and any other severity to 1. MAJOR, for
     * example, selects 1 with its icon. A null severity makes the icon INVISIBLE and keeps its
     * space, while the spinner keeps its prior selection.
     */
    private fun bindSeverity(
        severityAdapter: DefectSeverityAdapter,
        dvirPoint: DvirPoint,
        holder: DvirPointHolder
    ) {
        if (dvirPoint.getSeverity() != null) {
            val severityIndex =
                if ((dvirPoint.getSeverity() == DvirPointSeverity.LOW) || (dvirPoint.getSeverity() == DvirPointSeverity.MEDIUM) || (dvirPoint.getSeverity() == DvirPointSeverity.MINOR)
                ) 0 else 1
            holder.severityIcon.visibility = View.VISIBLE
            holder.severityIcon.setImageResource(
                severityAdapter.getIconResource(
                    severityIndex
                )
            )
            holder.severitySpinner.setSelection(severityIndex)
        } else {
            holder.severityIcon.visibility = View.INVISIBLE
        }
    }

    /**
     * Ignores taps within 1000 ms of the last tap. It records the point before checking camera
     * permission, then launches the camera either at once or after permission is granted; a denial
     * does nothing.
     */
    private inner class CameraClickListener(private val dvirPoint: DvirPoint) : View.OnClickListener {
        override fun onClick(arg0: View) {
            val currentTime = SystemClock.elapsedRealtime()

            if (currentTime - lastClickTime < 1000) {
                return
            }

            lastClickTime = SystemClock.elapsedRealtime()

            // Set before the permission check, so it stays set even if permission is then denied.
            mediaPoint = dvirPoint

            if (PermissionRequester.hasPermission(
                    appContext,
                    Permission.Camera
                )
            ) {
                launchCamera()
            } else {
                val permissionRequester = PermissionRequester(activity)

                permissionRequester.requestPermissions(
                    arrayOf(Permission.Camera),
                    permissionRequestCode,
                    object : PermissionResultListener {
                        override fun onPermissionsGranted(
                            requestCode: Int,
                            vtPermissions: List<Permission>
                        ) {
                            launchCamera()
                        }

                        override fun onPermissionsDenied(
                            requestCode: Int,
                            vtPermissions: List<Permission>
                        ) { /* Nothing to do here. */
                        }
                    })
            }
        }
    }

    /**
     * Opens MediaReportActivity with the point's name as description, its comment as title and its
     * media as items. The result comes back under request code 2.
     */
    private inner class MediaClickListener(private val dvirPoint: DvirPoint) : View.OnClickListener {
        override fun onClick(v: View) {
            val currentTime = SystemClock.elapsedRealtime()

            if (currentTime - lastClickTime < 1000) {
                return
            }

            lastClickTime = SystemClock.elapsedRealtime()

            val mediaCollection = MediaCollection()
            mediaCollection.setDescription(dvirPoint.name)
                .setTitle(dvirPoint.comment)
                .setItems(dvirPoint.getMedia())
            // The point's id is carried as the sort order. Request 2's result parses it
            // with toLong to find the same point in the cache.
            mediaCollection.setSortOrder(dvirPoint.getId().toString())

            val intent = Intent(appContext, MediaReportActivity::class.java)
            intent.putExtra("mediaMessage", mediaCollection as Serializable)
            intent.putExtra("showCamera", acctPropUtils.isDvirCameraEnabled())
            startActivityForResult(intent, 2)
        }
    }

    /**
     * Does nothing when the fragment is detached. The output uri is created before the intent and
     * passed as EXTRA_OUTPUT, and the camera result handler reads the same stored uri.
     */
    private fun launchCamera() {
        if (isAdded) {
            mediaUri = MediaUtils.createOutputUri(appContext, MediaUtils.MediaType.IMAGE)

            try {
                val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mediaUri)
                this.startActivityForResult(cameraIntent, cameraRequestCode)
            } catch (e: ActivityNotFoundException) {
                val errorMessage =
                    appContext.getString(R.string.error_no_camera_application_installed)
                val errorDialog = ErrorDialogFragment.newInstance(errorMessage)
                errorDialog.show(requireFragmentManager(), "ActivityNotFoundError")

                Log.e(logTag, errorMessage, e)
            }
        }
    }

    /**
     * Targets this fragment with the uncertify request code; onActivityResult treats request 4
     * with RESULT_OK as confirmation.
     */
    private fun showUncertifyDialogInternal() {
        val title = resources.getString(R.string.uncertify_dvir)
        val message = resources.getString(R.string.warning_confirm_uncertify_dvir)
        val dialog = ConfirmationDialog.newInstance(title, message)
        dialog.setTargetFragment(this, uncertifyRequestCode)

        dialog.show(requireFragmentManager(), "UnCertifyInspectionDialog")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            cameraRequestCode -> when (resultCode) {
                Activity.RESULT_OK -> {
                    // Both the point and the uri must be present; otherwise the result is ignored.
                    mediaPoint?.let { pointCopy ->
                        mediaUri?.let { mediaUri ->
                            val m = Media(mediaUri)
                            pointCopy.getMedia().add(m)

                            // The image is added to the point before the asynchronous rotated
                            // save, and the cache is updated at once.
                            MediaUtils.saveRotatedImageAsync(m, appContext)

                            dvirCache.updatePoint(pointCopy)
                        }
                    }
                }
                Activity.RESULT_CANCELED -> Toast.makeText(
                    activity, "Action cancelled",
                    Toast.LENGTH_LONG
                ).show()
                else -> Toast.makeText(
                    activity, "Image Capture Failed",
                    Toast.LENGTH_LONG
                ).show()
            }
            // Clears the end time and sets the dvir back to IN_PROGRESS in place. It then
            // uncertifies it for the current user, puts it back in the cache and refreshes driver
            // daily vehicles for the day of its start time.
            uncertifyRequestCode -> if (resultCode == Activity.RESULT_OK) {
                dvir.apply {
                    endTime = null
                    status = DvirStatus.IN_PROGRESS
                }.let { dvir ->
                    dvirUtil.uncertifyDvir(appComponent.userDbHelper.getByServerId(userSession.userId), dvir)
                    dvirCache.replaceDvir(dvir)
                    driverDailyUtil.updateDriverDailyVehicles(
                        userSession,
                        hosAlg.getDriverDailyDate(dvir.startTime)
                    )
                    Toast.makeText(
                        activity,
                        resources.getString(
                            R.string.message_dvir_uncertified
                        ),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
            2 -> {
                // Runs only when the result carries a MediaCollection under "mediaMessage" and the
                // result is RESULT_OK.
                data?.let { intent ->
                    intent.extras
                        ?.let { it.get("mediaMessage") as MediaCollection? }
                        ?.let { mediaCollection ->
                            if (resultCode == Activity.RESULT_OK) {
                                // If no cached point has that id, comment and media edits
                                // are dropped. Removed items are still deleted below.
                                mediaCollection.getSortOrder().toLong()
                                    .let(dvirCache::findPoint)
                                    ?.let { pointCopy ->
                                        pointCopy.comment = mediaCollection.getTitle()
                                        // The returned title and items replace the point's comment
                                        // and media.
                                        pointCopy.setMedia(mediaCollection.getItems())
                                        dvirCache.updatePoint(pointCopy)
                                    }
                                // Deletions run only when the media helper is present.
                                mediaCollection.getRemovedItems().forEach { media ->
                                    mediaSync?.deleteById(media.getId())
                                }
                            }
                        }
                }
            }

        }
    }

    /**
     * Looks up the area row's views once, so reused rows skip findViewById.
     */
    private class DvirAreaHolder(viewRoot: View) {
        val areaNameView: TextView = viewRoot.findViewById(R.id.insp_area_list_area_name)
        val remainingView: TextView = viewRoot.findViewById(R.id.insp_area_list_remaining)
        val separatorView: TextView = viewRoot.findViewById(R.id.insp_form_name_separator)
        val passAllButton: Button = viewRoot.findViewById(R.id.insp_pass_all)
        val uncheckAllButton: Button = viewRoot.findViewById(R.id.insp_unchck_all)
        val separatorLayout: LinearLayout =
            viewRoot.findViewById(R.id.horizontalSeparator)
    }

    /**
     * Looks up the point row's views once per inflated row. bindPointRow overwrites each field on
     * every bind.
     */
    private class DvirPointHolder(viewRoot: View) {
        val itemLayout: LinearLayout = viewRoot.findViewById(R.id.itemLayout)
        val editor: TriStateCheckBox = viewRoot.findViewById(R.id.editor)
        val severityIcon: ImageView = viewRoot.findViewById(R.id.ivSeverity)
        val severitySpinner: Spinner = viewRoot.findViewById(R.id.spnSeverity)
        val repairUpdateLayout: LinearLayout =
            viewRoot.findViewById(R.id.llRepairUpdate)
        val repairStatusText: TextView = viewRoot.findViewById(R.id.lblRepairStatus)
        val repairNotesText: TextView = viewRoot.findViewById(R.id.lblRepairNotes)
        val subItemImage: ImageView = viewRoot.findViewById(R.id.lblSubItemImage)
        val subItemNameText: TextView = viewRoot.findViewById(R.id.lblSubItemName)
        val cameraButton: ImageButton = viewRoot.findViewById(R.id.btnCamera)
        val imageCountText: TextView = viewRoot.findViewById(R.id.txtImageCount)
        val commentsView: View = viewRoot.findViewById(R.id.btnComments)
        val commentsText: TextView = viewRoot.findViewById(R.id.tvComments)
        val uncertifyOverlay: View = viewRoot.findViewById(R.id.uncertifyOverlay)
    }

    companion object {

        private const val MEDIA_URI_KEY = "media_uri"
        private const val MEDIA_DVIR_POINT_KEY = "mediaDvirPoint"
        private const val DVIR_ID_KEY = "dvirId"
        private const val IS_MULTIPANE_KEY = "isMultiPane"

        /**
         * One shared instance named "Finish". bindAreaRow compares rows against it to hide the
         * separator and buttons.
         */
        private val finishArea: DvirArea = DvirArea().apply { name = "Finish" }

        /**
         * Gives other code the same instance, so the comparison in bindAreaRow matches it.
         */
        fun getFinishArea(): DvirArea {
            return finishArea
        }
    }
}

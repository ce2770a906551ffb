/*
 * Shows the documents stored for userServerId in the daily document content provider, either only
 * fuel receipts or every other type except PDF, as a list or a grid, and lets the user add, open
 * or delete them. A CursorLoader queries rows not marked DELETING and feeds them to
 * DriverDocumentCursorAdapter, whose selection callbacks open AddOrEditDocumentActivity or a
 * delete confirmation. Adding goes through a camera permission check and an image capture written
 * to mediaUri, then opens the editor with that URI. Deleting only marks the row DELETING, which
 * drops it from the query, and every onPause starts an incremental document sync.
 */
package com.solnonia.drivertraq.driver_documents

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import com.solnonia.drivertraq.driver_documents.addoredit.AddOrEditDocumentActivity
import com.solnonia.hos.model.impl.RestState
import com.solnonia.vtlib.R
import com.solnonia.vtlib.dialogs.ConfirmationDialog
import com.solnonia.vtlib.dialogs.ErrorDialogFragment
import com.solnonia.vtlib.model.impl.DocumentType
import com.solnonia.vtlib.model.impl.DriverDailyDocument
import com.solnonia.vtlib.permission.Permission
import com.solnonia.vtlib.permission.PermissionRequester
import com.solnonia.vtlib.permission.PermissionResultListener
import com.solnonia.vtlib.provider.ProviderContract
import com.solnonia.vtlib.provider.dao.DriverDailyDocumentProvider
import com.solnonia.vtlib.provider.dao.DriverDailyProvider
import com.solnonia.vtlib.media.MediaUtils
import com.solnonia.vtlib.sync.model.RequestType
import com.solnonia.vtlib.sync.syncadapter.SyncHelper
import com.solnonia.vtlib.util.BaseFragment
import org.joda.time.DateTime

/**
 * Implements the adapter's selection callbacks and the permission callbacks itself, so it passes
 * this to the adapter, to PermissionRequester and as the target of the delete dialog.
 */
class DriverDocumentFragment : BaseFragment(), View.OnClickListener,
    LoaderManager.LoaderCallbacks<Cursor>, DriverDocumentCursorAdapter.DocumentSelectionListener, PermissionResultListener {
    /**
     * Read from the arguments in onCreate; it picks the loader filter, the column label, the
     * toasts and the flag passed on to the editor activity.
     */
    private var isFuelReceipt = false
    private lateinit var driverDailyDbHelper: DriverDailyProvider
    private lateinit var driverDailyDocumentDbHelper: DriverDailyDocumentProvider
    private lateinit var syncHelper: SyncHelper
    private lateinit var changeViewButton: Button
    private lateinit var listViewHeader: LinearLayout
    private lateinit var gridView: GridView
    /**
     * Camera output location, set in launchCamera before the capture starts and saved in
     * onSaveInstanceState so the RESULT_OK branch can still pass it to the editor after a
     * recreation.
     */
    private var mediaUri: Uri? = null
    private lateinit var documentCursorAdapter: DriverDocumentCursorAdapter
    private lateinit var permissionHelper: PermissionRequester
    /**
     * Camera permission code 0, kept apart from storagePermissionRequestCode 2 so
     * onPermissionsGranted knows which action to resume.
     */
    private var cameraRequestCode: Int = 0

    private val logTag = DriverDocumentFragment::class.java.simpleName
    private val documentArgKey = "ARG_DAILY_DOCUMENT"
    private val mediaUriArgKey = "ARG_MEDIA_URI"
    /**
     * Loader ids and activity request codes are separate namespaces, so loaderId and
     * deleteRequestCode can both be 1.
     */
    private val loaderId = 1
    private val deleteRequestCode = 1
    private val storagePermissionRequestCode = 2
    private val captureRequestCode = 3

    companion object Factory {
        private const val ARG_IS_FUEL_RECEIPT = "ARG_IS_FUEL_RECEIPT"

        /**
         * The mode goes into the arguments Bundle, which survives recreation, and onCreate reads
         * it back.
         */
        fun newInstance(isFuelReceipt: Boolean): DriverDocumentFragment {
            val frag = DriverDocumentFragment()
            frag.arguments = Bundle().apply {
                putBoolean(ARG_IS_FUEL_RECEIPT, isFuelReceipt)
            }

            return frag
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Keeps this instance, with its adapter and fields, across configuration changes while the
        // views are rebuilt.
        retainInstance = true

        driverDailyDbHelper = appComponent.driverDailyProvider
        driverDailyDocumentDbHelper = appComponent.driverDailyDocumentProvider
        syncHelper = appComponent.syncHelper
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Restores the capture URI when the fragment is recreated while the camera app is in
        // front.
        if (savedInstanceState != null) {
            mediaUri = savedInstanceState.getParcelable(mediaUriArgKey)
        }

        isFuelReceipt = arguments?.getBoolean(ARG_IS_FUEL_RECEIPT, false) ?: false

        // The adapter starts with a null cursor; rows arrive when onLoadFinished swaps one in.
        documentCursorAdapter = DriverDocumentCursorAdapter(
            requireContext(),
            null,
            driverDailyDbHelper,
            driverDailyDocumentDbHelper,
            isFuelReceipt,
            appComponent.devicePreferences
        )

        permissionHelper = PermissionRequester(activity as Activity)

        // Asked at creation if missing; a later grant redraws the adapter in onPermissionsGranted.
        requestStoragePermission()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_driver_document, container, false)

        val firstSectionLabel = rootView.findViewById<TextView>(R.id.firstColumnHeaderLabelTv)
        // Fuel receipts label the first column as a reference number, other documents as document
        // details.
        firstSectionLabel.text = if (isFuelReceipt) {
            appContext.getString(R.string.dd_reference_number)
        } else {
            appContext.getString(R.string.dd_document_details)
        }

        listViewHeader = rootView.findViewById(R.id.listViewHeaderLL)

        gridView = rootView.findViewById(android.R.id.list)
        //Set Empty view
        gridView.emptyView = rootView.findViewById(android.R.id.empty)
        gridView.adapter = documentCursorAdapter

        // Runs after the adapter is set on gridView, so the loaded cursor has somewhere to go.
        initLoader()

        changeViewButton = rootView.findViewById(R.id.changeViewBtn)
        val addButton = rootView.findViewById<Button>(R.id.addDriverDocumentBtn)
        // Row selections in the adapter come back to onDocumentIdSelected and onDocumentSelected.
        documentCursorAdapter.listener = this

        addButton.setOnClickListener(this)

        // Flips between list and grid, redraws the rows in the new mode, and asks for storage
        // permission only when entering grid mode.
        changeViewButton.setOnClickListener {
            documentCursorAdapter.listMode = !documentCursorAdapter.listMode
            documentCursorAdapter.notifyDataSetChanged()

            if (!documentCursorAdapter.listMode) {
                requestStoragePermission()
            }

            applyViewMode()
        }

        return rootView
    }

    override fun onResume() {
        super.onResume()
        // Views rebuilt in onCreateView start from the layout defaults, so the retained adapter's
        // current listMode is applied again here.
        applyViewMode()
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(mediaUriArgKey, mediaUri)
    }

    /**
     * List mode shows the header, uses one column and no padding or spacing; grid mode hides the
     * header, uses the edge margin as padding and row spacing, and uses 3 columns when
     * screenWidthDp exceeds 800, else 2, so 600dp gives 2 and 900dp gives 3. The button text names
     * the mode the next tap switches to.
     */
    private fun applyViewMode() {
        if (documentCursorAdapter.listMode) {
            listViewHeader.visibility = View.VISIBLE

            gridView.setPadding(0, 0, 0, 0)
            gridView.verticalSpacing = 0
            gridView.numColumns = 1

            changeViewButton.text = appContext.resources.getString(R.string.dd_grid_view)
        } else {
            val spacing: Int = appContext.resources.getDimensionPixelSize(R.dimen.screen_edge_margins)
            val wideScreen = appContext.resources.configuration.screenWidthDp > 800

            listViewHeader.visibility = View.GONE;

            gridView.setPadding(spacing, 0, spacing, 0)
            gridView.verticalSpacing = spacing
            gridView.numColumns = if (wideScreen) 3 else 2

            changeViewButton.text = appContext.resources.getString(R.string.dd_list_view)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results for deleteRequestCode come from the ConfirmationDialog targeted in
        // onDocumentSelected.
        if (requestCode == deleteRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // Expects the document back under documentArgKey, the key onDocumentSelected put
                // in the dialog arguments.
                val dailyDocument = data?.getSerializableExtra(documentArgKey) as DriverDailyDocument
                // The row is marked DELETING instead of being removed, and the loader's
                // rest_state!=? filter then hides it from the list.
                dailyDocument.restState = RestState.DELETING
                driverDailyDocumentDbHelper.updateRestState(dailyDocument)

                Toast.makeText(appContext, appContext.getString(if (isFuelReceipt) R.string.fuel_receipt_deleted else R.string.document_deleted), Toast.LENGTH_SHORT).show()
            }
        } else if (requestCode == captureRequestCode) {
            // RESULT_OK opens the editor on the captured image; a cancel and any other result code
            // each show their own toast.
            when (resultCode) {
                Activity.RESULT_OK -> {
                    val intent = Intent(activity, AddOrEditDocumentActivity::class.java)

                    // The capture intent wrote the image to EXTRA_OUTPUT, so the stored mediaUri
                    // is what locates it.
                    intent.putExtra("EXTRA_MEDIA_URI", mediaUri)
                    intent.putExtra("EXTRA_IS_FUEL_RECEIPT", isFuelReceipt)

                    startActivity(intent)
                }

                Activity.RESULT_CANCELED -> {
                    Toast.makeText(activity, appContext.getString(if (isFuelReceipt) R.string.add_new_fuel_receipt_canceled else R.string.add_new_document_canceled), Toast.LENGTH_LONG).show()
                }

                else -> {
                    Toast.makeText(activity, appContext.getString(R.string.error_image_capture_failed), Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    override fun onClick(view: View) {
        // A fuel receipt needs a current asset whose firmwareVersion is not the string "None";
        // without one an error dialog shows and no capture starts.
        if (view.id == R.id.addDriverDocumentBtn) {
            // The asset comes from the daily that hosAlg returns for the current time.
            val asset = hosAlg
                .getDailyAt(DateTime.now())
                .asset

            if (isFuelReceipt && (asset == null || asset.firmwareVersion == "None")) {
                val dialog = ErrorDialogFragment.newInstance(getString(R.string.error_select_vehicle_first))
                dialog.show(requireFragmentManager(), null)
            } else if (PermissionRequester.hasPermission(appContext, Permission.Camera)) {
                launchCamera()
            } else requestCameraPermission()
        }
    }

    /**
     * If a started loader with this id already exists, for example on a retained instance whose
     * views were rebuilt, restartLoader builds a new one through onCreateLoader and queries again;
     * otherwise initLoader creates the loader or reuses an unstarted one.
     */
    private fun initLoader() {
        val checkLoader = loaderManager.getLoader<Cursor>(loaderId)

        if (checkLoader != null && checkLoader.isStarted) {
            loaderManager.restartLoader(loaderId, null, this)
        } else {
            loaderManager.initLoader(loaderId, null, this)
        }
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        when (id) {
            loaderId -> {
                // Binds userServerId and the DELETING name to the two ? placeholders, in that
                // order.
                val args = arrayOf(
                    userServerId.toString(),
                    RestState.DELETING.name)

                val selection = StringBuilder()

                selection.append("user_id=? AND rest_state!=?")

                // Fuel mode gives "user_id=? AND rest_state!=? AND document_type=='FUEL_RECEIPT'";
                // the other mode excludes both the PDF and FUEL_RECEIPT type names.
                if (isFuelReceipt) {
                    selection.append(" AND document_type=='${DocumentType.FUEL_RECEIPT.name}'")
                } else {
                    selection.append(" AND document_type NOT IN ('${DocumentType.PDF.name}', '${DocumentType.FUEL_RECEIPT.name}')")
                }

                // A null projection returns every column, and date_time DESC puts the newest
                // document first.
                return CursorLoader(
                    appContext,
                    ProviderContract.DailyDocumentTable.CONTENT_URI,
                    null,
                    selection.toString(),
                    args,
                    "date_time DESC")
            }

            else -> throw IllegalArgumentException("No loader found for Id: $id")
        }
    }

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor) {
        swapDocumentCursor(loader, data)
    }

    /**
     * swapCursor hands the new cursor to the adapter, and the loader keeps ownership of closing
     * it.
     */
    fun swapDocumentCursor(loader: Loader<Cursor>, data: Cursor) {
        documentCursorAdapter.swapCursor(data)
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
        // Drops the adapter's cursor reference when the loader releases its data.
        documentCursorAdapter.swapCursor(null)
    }

    /**
     * Opens the editor on an existing document by its id, keeping the fuel receipt mode.
     */
    override fun onDocumentIdSelected(documentId: Long) {
        val intent = Intent(activity, AddOrEditDocumentActivity::class.java).apply {
            putExtra("EXTRA_DAILY_DOCUMENT_ID", documentId)
            putExtra("EXTRA_IS_FUEL_RECEIPT", isFuelReceipt)
        }

        startActivity(intent)
    }

    /**
     * The document travels in the dialog arguments, and a confirm returns it to onActivityResult
     * under deleteRequestCode.
     */
    override fun onDocumentSelected(driverDailyDocument: DriverDailyDocument) {
        val args = Bundle().apply {
            putSerializable(documentArgKey, driverDailyDocument)
        }
        // The confirmation message names the document's type.
        val message = String.format(
            getString(R.string.confirm_delete_document_format),
            driverDailyDocument.documentType)
        val dialog = ConfirmationDialog.newInstance(message, null, args)

        dialog.setTargetFragment(this, deleteRequestCode)
        dialog.show(requireFragmentManager(), "ConfirmDeleteDocumentDialog")
    }

    /**
     * Requests only when the permission is missing, so the calls from onCreate and the view toggle
     * do not prompt again after a grant.
     */
    private fun requestStoragePermission() {
        if (!PermissionRequester.hasPermission(appContext, Permission.Storage)) {
            permissionHelper.requestPermissions(arrayOf(Permission.Storage), storagePermissionRequestCode, this)
        }
    }

    private fun requestCameraPermission() {
        permissionHelper.requestPermissions(arrayOf(Permission.Camera), cameraRequestCode, this)
    }

    private fun launchCamera() {
        // Creates the image target first so mediaUri is set, and saved on recreation, before the
        // camera app runs.
        mediaUri = MediaUtils.createOutputUri(appContext, MediaUtils.MediaType.IMAGE)

        // Ask the media scanner to index the temporary folder
        appContext.sendBroadcast(
            Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.parse("file://" + Environment.getExternalStorageDirectory().path + "/temporary")))

        try {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mediaUri)
            // Lets the camera app read the output URI.
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION

            startActivityForResult(intent, captureRequestCode)
        } catch (e: ActivityNotFoundException) {
            val message = appContext.getString(R.string.error_no_camera_application_installed)
            ErrorDialogFragment.newInstance(message).show(requireFragmentManager(), "ActivityNotFoundError")
            Log.e(logTag, message, e)
        }
    }

    override fun onPermissionsDenied(requestCode: Int, vtPermissions: List<Permission>) {
    }

    override fun onPermissionsGranted(requestCode: Int, vtPermissions: List<Permission>) {
        // A camera grant continues the add flow; a storage grant redraws the rows.
        when (requestCode) {
            cameraRequestCode -> launchCamera()
            storagePermissionRequestCode -> documentCursorAdapter.notifyDataSetChanged()
        }
    }

    override fun onPause() {
        super.onPause()
        // Each pause starts an incremental sync of the daily documents for userSession.
        syncHelper.startDriverDailyDocumentSync(RequestType.INCREMENTAL_SYNC, userSession)
    }
}

/*
 * Binds rows of a driver-document cursor to list or grid layouts, showing a thumbnail, a type or
 * reference label and a date, and reports edit and delete taps to a DocumentSelectionListener.
 * listMode chooses both the layout that is inflated and the view type, so list rows and grid rows
 * are recycled separately. Thumbnails are loaded by ImageLoadTask, which reports back through
 * onImageLoaded. The media id stored as the image view's tag lets that callback check whether the
 * row still shows the same media, and decoded bitmaps are kept in bitmapCache.
 */
package com.solnonia.drivertraq.driver_documents

import android.content.Context
import android.database.Cursor
import android.database.StaleDataException
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CursorAdapter
import android.widget.ImageView
import android.widget.TextView
import com.solnonia.vtlib.R
import com.solnonia.vtlib.log.ErrorLogger
import com.solnonia.vtlib.media.Media
import com.solnonia.vtlib.model.impl.DriverDailyDocument
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.provider.dao.DriverDailyDocumentProvider
import com.solnonia.vtlib.provider.dao.DriverDailyProvider
import com.solnonia.vtlib.util.ImageLoadTask
import org.joda.time.DateTime

class DriverDocumentCursorAdapter(context: Context,
                                  cursor: Cursor?,
                                  private val driverDailyDbHelper: DriverDailyProvider,
                                  private val driverDailyDocumentDbHelper: DriverDailyDocumentProvider,
                                  private val useDocumentName: Boolean,
                                  private val devicePrefs: VtDevicePreferences) :

        CursorAdapter(
            context,
            cursor,
            0), ImageLoadTask.OnImageLoadedListener {

    /**
     * Read by newView, bindView and getItemViewType, so changing it only takes effect for rows
     * created or bound afterwards.
     */
    var listMode: Boolean = false
    private var viewType: Int = 0   // listMode = true
    private val gridViewType: Int = 1    // listMode = false
    var listener: DocumentSelectionListener? = null
    /**
     * Keyed by media id. An entry is stored once and never replaced, so the first decoded
     * bitmap for a media item stays for the adapter's lifetime.
     */
    private val bitmapCache = androidx.collection.LongSparseArray<Bitmap>()
    /**
     * Chosen by cursor position parity: position 3 gives 3 % 2 = 1, the odd-row drawable; this
     * applies only in list mode, and grid rows keep their layout background.
     */
    private val rowBackgrounds = intArrayOf(R.drawable.list_view_even_row,
                                            R.drawable.list_view_odd_row)
    private val TAG = DriverDocumentCursorAdapter::class.java.simpleName

    private inner class Holder(row: View) {
        internal val imageView = row.findViewById<ImageView>(R.id.documentImageIV)
        internal val typeText = row.findViewById<TextView>(R.id.documentTypeTV)
        internal val dateText = row.findViewById<TextView>(R.id.documenteDateTV)
        internal val editButton = row.findViewById<View>(R.id.documentActionEditBtn)
        internal val deleteButton = row.findViewById<View>(R.id.documentActionDeleteBtn)
    }

    fun setDocumentSelectionListener(listener: DocumentSelectionListener) {
        this.listener = listener
    }

    override fun bindView(row: View, context: Context, cursor: Cursor) {

        val vh: Holder

        // The Holder is built on a row's first bind and kept in the row tag, so the findViewById
        // lookups run once per row view.
        if (row.tag == null) {
            vh = Holder(row)
        }
        else {
            vh = row.tag as Holder
        }

        row.tag = vh

        if (listMode) {
            row.setBackgroundResource(rowBackgrounds[cursor.position % 2])
        }

        val document = driverDailyDocumentDbHelper.fromCursor(cursor)
        // The daily may be null, in which case a document without its own date shows no date text.
        val daily = driverDailyDbHelper.getById(document.driverDailyId)

        // The placeholder is decoded on every bind. Clearing the tag stops a load still running
        // for this view's earlier media from replacing the placeholder, because null never equals
        // a media id.
        if (document.media.isEmpty()) {
            val placeHolder = BitmapFactory.decodeResource(context.resources,
                                                           R.drawable.ic_no_image)
            vh.imageView.setTag(R.id.documentImageIV, null)
            vh.imageView.setImageBitmap(placeHolder)
        }
        else {
            // Only the first media item is shown.
            loadThumbnail(document.media[0], vh.imageView)
        }
        vh.typeText.text = if (useDocumentName) document.referenceNumber else document.documentType.getLabelFromRes(context)
        // The epoch instant DateTime(0L) marks a document with no date of its own, so the daily's
        // local date is shown in the same "MMM dd, yyyy" format instead.
        vh.dateText.text = if (document.dateTime == DateTime(0L)) {
            daily?.localDate?.toString("MMM dd, yyyy")
        }
        else {
            document.dateTime.toString("MMM dd, yyyy")
        }
        // Listeners are bound per row at bind time, so each recycled row captures the current
        // document. The edit button passes id as the document id.
        vh.editButton.setOnClickListener {
            listener?.onDocumentIdSelected(document.id)
        }

        vh.deleteButton.setOnClickListener {
            listener?.onDocumentSelected(document)
        }
    }

    override fun newView(context: Context, cursor: Cursor, parent: ViewGroup): View {

        return if (listMode) {
            LayoutInflater.from(context)
                .inflate(R.layout.drivertraq_document_list_row,
                         parent,
                         false)
        }
        else {
            LayoutInflater.from(context)
                .inflate(R.layout.drivertraq_document_grid_row,
                         parent,
                         false)
        }
    }

    /**
     * Type 0 is for list rows and type 1 for grid rows, matching getItemViewType.
     */
    override fun getViewTypeCount(): Int {
        return 2
    }


    override fun getItemViewType(position: Int): Int {
        return if (listMode) {
            viewType
        }
        else {
            gridViewType
        }
    }

    /**
     * When the cursor's data is stale, the error is logged and -1 is returned instead of throwing;
     * ErrorLogger also gets the message and exception in debug mode.
     */
    override fun getItemId(position: Int): Long {

        try {
            return super.getItemId(position)
        }
        catch (e: StaleDataException) {
            val msg = "Unable to retrieve item id on position: $position"
            Log.e(TAG, msg, e)

            if (devicePrefs.isDebugMode) {
                ErrorLogger.logMessage(TAG, msg)
                ErrorLogger.logException(e)
            }
        }

        return -1L
    }


    /**
     * The tag is set before the cache check, so the later callback can match this view. On a cache
     * miss, the view is cleared first so a recycled row does not show the previous document's
     * image while loading.
     */
    private fun loadThumbnail(media: Media, view: ImageView) {
        view.setTag(R.id.documentImageIV, media.id)
        if (bitmapCache.get(media.id) == null) {
            view.setImageDrawable(null)
            val task = ImageLoadTask(media, view)
            task.execute(media.id)
            task.setListener(this)
        }
        else {
            view.setImageBitmap(bitmapCache.get(media.id))
        }
    }

    /**
     * A null bitmap is not cached, so the view then shows whatever is already cached for that
     * media, or nothing. A row recycled while its load was running keeps the image of the media
     * it now shows.
     */
    override fun onImageLoaded(bitmap: Bitmap?, media: Media, imageView: ImageView) {

        if (bitmap != null) {
            if (bitmapCache.get(media.id) == null) {
                bitmapCache.put(media.id, bitmap)
            }
        }

        // Compares values, because Kotlin == on a boxed Long uses equals; a view whose tag has
        // since moved to other media or to null is left alone.
        if (imageView.getTag(R.id.documentImageIV) == media.id) {
            imageView.setImageBitmap(bitmapCache.get(media.id))
        }
    }

    interface DocumentSelectionListener {

        fun onDocumentIdSelected(documentId: Long)

        fun onDocumentSelected(document: DriverDailyDocument)
    }
}

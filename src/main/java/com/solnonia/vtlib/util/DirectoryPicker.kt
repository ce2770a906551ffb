/*
 * Shows a dialog for browsing device folders and picking either a writable directory or a readable
 * file, and reports the choice through a SelectionListener. A FolderLoader AsyncTask lists one
 * folder off the main thread and keeps only entries that pass isSelectable, plus the root
 * directory. When it finishes, it rewrites the shared folders list that DirectoryAdapter displays
 * and updates selectedFile and the path label. Tapping a directory starts a new loader for that
 * folder, or for its parent when the tapped row is the current folder; tapping a file asks for
 * confirmation first. The fragment must be built with newInstance so the arguments exist before
 * onCreateDialog reads them.
 */
package com.solnonia.vtlib.util

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.solnonia.drivertraq.dialogs.BaseDialogFragment
import com.solnonia.hvat.adapter.ArrayAdapterBase
import com.solnonia.vtlib.R
import com.solnonia.vtlib.dialogs.ConfirmationDialog
import com.solnonia.vtlib.dialogs.ErrorDialogFragment
import java.io.File

class DirectoryPicker : BaseDialogFragment(), AdapterView.OnItemClickListener {
    private lateinit var currentFolderPathTV: TextView
    private lateinit var adapter: DirectoryAdapter
    /**
     * Holds the folder whose contents are listed; only FolderLoader.onPostExecute sets it, so it
     * stays null until the first load finishes.
     */
    private var selectedFile: File? = null
    private lateinit var asyncTask: FolderLoader
    /**
     * Sets the folder for the first load; listings also keep this exact entry even when
     * isSelectable rejects it.
     */
    private var rootDirectory: File? = File("//storage")
    private var listener: SelectionListener? = null
    private lateinit var pickType: PickType
    /**
     * Backs DirectoryAdapter, which receives this same list; onPostExecute rewrites it in place,
     * so the adapter never needs a new list.
     */
    private val folders = ArrayList<File>()

    enum class PickType {
        DIRECTORY, FILE
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        if (rootDirectory == null) {
            rootDirectory = File(Environment.getRootDirectory().toString())
        }

        // The instance is retained across configuration changes, so this callback can run again;
        // the guard stops the folder from being listed a second time.
        if (!::asyncTask.isInitialized) {
            asyncTask = FolderLoader()
            asyncTask.withFolder(rootDirectory).execute()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // newInstance puts these arguments in place; a fragment created any other way fails here.
        val args = arguments ?: throw IllegalArgumentException("Arguments are required.")

        pickType = args.getSerializable(ARG_PICK_TYPE) as PickType

        val contentView = requireActivity().layoutInflater.inflate(R.layout.dialog_directory_picker, null)
        currentFolderPathTV = contentView.requireViewById(R.id.currentFolderPathTV)
        // Stays empty until the first load; after a retained recreation it shows the last folder
        // listed.
        currentFolderPathTV.text = selectedFile?.absolutePath.orEmpty()

        val listView = contentView.requireViewById<ListView>(android.R.id.list)
        adapter = DirectoryAdapter(requireActivity(), R.layout.directory_item_layout, folders)
        listView.adapter = adapter
        listView.onItemClickListener = this

        return AlertDialog.Builder(requireActivity(), R.style.AppBaseTheme_Dialog_HosRecap)
                .setTitle(args.getString(ARG_TITLE))
                .setView(contentView)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.st_dialog_select_button, null)
                .create()
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog as AlertDialog?

        if (dialog != null) {
            val okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            val cancelButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)

            // These listeners replace the dialog's own button handling after it is shown, so
            // AlertDialog no longer dismisses by itself and an invalid choice leaves the picker
            // open.
            okButton.setOnClickListener { _ ->
                confirmSelection(selectedFile as File)
            }
            // In FILE mode the positive button is hidden, and a file is chosen by tapping its row.
            okButton.visibility = if (pickType == PickType.DIRECTORY) View.VISIBLE else View.GONE

            cancelButton.setOnClickListener { _ ->
                listener?.onCancelled(requireDialog())
                dismiss()
            }
        }
    }

    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        // Cancelling stops an earlier load from overwriting the list later; a fresh FolderLoader
        // is needed because an AsyncTask can execute only once.
        asyncTask.cancel(true)
        asyncTask = FolderLoader()
        val folderOrFile = folders[position]

        if (folderOrFile.isDirectory) {
            // Row 0 that equals selectedFile is the "..." up entry; for example, while
            // /storage/emulated is listed, tapping row 0 loads /storage. A null parent falls back
            // to the system root in withFolder.
            val newFolder = if (position == 0 && folderOrFile == selectedFile) folderOrFile.parentFile else folderOrFile
            asyncTask.withFolder(newFolder).execute()
        } else {
            val picked = folderOrFile
            val dialog = ConfirmationDialog.newInstance("", "Select ${picked.name} file?")
            dialog.setListener(object : ConfirmationDialog.ConfirmationDialogListener {
                override fun onNegativeClicked(dialog: DialogFragment) {
                    super.onNegativeClicked(dialog)
                }

                override fun onNeutralClicked(dialog: DialogFragment) {
                    super.onNeutralClicked(dialog)
                }

                override fun onPositiveClicked(dialog: DialogFragment) {
                    confirmSelection(picked)
                }
            })
            dialog.show(requireFragmentManager(), "ConfirmationDialog")
        }
    }

    override fun onDestroyView() {
        // For a retained instance, clearing the dismiss message keeps the dialog from being
        // dismissed when its view is destroyed during a configuration change.
        if (retainInstance) {
            dialog?.setDismissMessage(null)
        }
        super.onDestroyView()
    }

    /**
     * A passing file goes to the listener and closes the picker; a failing one shows an error
     * dialog and leaves the picker open.
     */
    private fun confirmSelection(file: File) {
        if (isSelectable(file)) {
            listener?.onPathSelected(this, file)
            dismiss()
        } else {
            val errorMessage = appContext.getString(R.string.error_directory_not_accessible);
            ErrorDialogFragment
                    .newInstance(errorMessage)
                    .show(requireFragmentManager(), "InvalidSelectedDirectory")
        }
    }

    /**
     * Used both to confirm a choice and to filter listings. In FILE mode any readable name passes
     * if it has no dot or does not start with one, so "log.txt" passes and ".nomedia" fails, and
     * undotted directories also pass. DIRECTORY mode lists only readable, writable directories.
     */
    private fun isSelectable(file: File): Boolean {
        return when (pickType) {
            PickType.FILE -> file.canRead() && file.exists() && (file.name.indexOf(".") > 0 || !file.name.contains("."))
            PickType.DIRECTORY -> file.isDirectory && file.canWrite() && file.canRead() && file.exists()
        }
    }

    fun setListener(listener: SelectionListener) {
        this.listener = listener
    }

    private inner class DirectoryAdapter(context: Context, private val layoutResId: Int, objects: List<File>) : ArrayAdapterBase<File>(context, layoutResId, objects) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Recycles the row when possible and caches its child views in the tag.
            val v = convertView ?: LayoutInflater.from(context).inflate(layoutResId, parent, false)
            val holder = (v.tag ?: Holder(v)) as Holder
            v.tag = holder
            val obj: File = getItem(position)
            var labelText = obj.name

            if (obj.isDirectory) {
                // The current folder appears in its own listing only as row 0, so it is drawn as
                // the "..." up entry.
                if (selectedFile == obj) {
                    holder.icon.setImageResource(R.drawable.ic_folder_upload_grey600_36dp)
                    labelText = "..."
                } else {
                    holder.icon.setImageResource(R.drawable.ic_folder_grey600_36dp)
                }
            } else {
                holder.icon.setImageResource(R.drawable.ic_file_grey600_36dp)
            }

            holder.label.text = labelText
            // Entries with no parent, such as "/", are hidden.
            v.visibility = if (obj.parentFile == null) View.GONE else View.VISIBLE

            return v
        }

        private inner class Holder(row: View) {
            val label: TextView = row.requireViewById(R.id.labelTV)
            val icon: ImageView = row.requireViewById(R.id.iconIV)
        }
    }

    private inner class FolderLoader : AsyncTask<Void, Void, MutableList<File>>() {
        /**
         * Lists the system root unless withFolder sets another folder first.
         */
        private var folder: File = File(Environment.getRootDirectory().toString())

        fun withFolder(folder: File?): FolderLoader {
            this.folder = folder ?: File(Environment.getRootDirectory().toString())
            return this
        }

        override fun doInBackground(vararg params: Void): MutableList<File> {
            val results = ArrayList<File>()
            // listFiles returns null for an unreadable path or one that is not a directory, which
            // gives an empty listing.
            for (file in folder.listFiles() ?: emptyArray<File>()) {
                if (isSelectable(file) || file == rootDirectory) {
                    results.add(file)
                }
            }

            return results
        }

        override fun onPostExecute(folders: MutableList<File>) {
            super.onPostExecute(folders)
            // The unqualified folders below refers to the results parameter, so the current folder
            // is placed at index 0 of the results before they are copied in.
            this@DirectoryPicker.folders.clear()

            // Entry for navigating up to the parent folder
            if (folder.parent != null) {
                folders.add(0, folder)
            }

            this@DirectoryPicker.folders.addAll(folders)
            adapter.notifyDataSetChanged()
            // The "..." row in getView and the up check in onItemClick both compare against this
            // value.
            selectedFile = folder
            currentFolderPathTV.text = selectedFile!!.absolutePath
        }
    }

    /**
     * onPathSelected receives only files that passed isSelectable, and onCancelled is called only
     * from the cancel button.
     */
    interface SelectionListener {
        fun onPathSelected(dialog: DialogFragment, file: File)

        fun onCancelled(dialog: DialogInterface)
    }

    companion object {
        private const val ARG_PICK_TYPE = "ARG_PICK_TYPE"
        private const val ARG_TITLE = "ARG_TITLE"

        fun newInstance(title: String, pickType: PickType): DirectoryPicker {
            val fragment = DirectoryPicker()
            val args = Bundle()
            args.putSerializable(ARG_PICK_TYPE, pickType)
            args.putString(ARG_TITLE, title)
            fragment.arguments = args
            fragment.retainInstance = true //Instance needs to be retained on config changes
            // Back presses and outside touches cannot close the picker, so the cancel button,
            // which notifies onCancelled, is the only way to back out.
            fragment.isCancelable = false

            return fragment
        }
    }
}

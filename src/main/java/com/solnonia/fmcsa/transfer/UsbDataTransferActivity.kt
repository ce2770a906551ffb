/*
 * Runs a USB data transfer in three steps. It checks that the generated file passed in the intent
 * exists, then has the user pick a verification file whose text must equal a raw resource bundled
 * with the app. Finally it copies the generated file into a user-chosen directory and deletes the
 * source. The comparison runs on an Rx I/O thread and the copy on an AsyncTask, with results
 * handled on the main thread. Success finishes with RESULT_OK and cancellation with
 * RESULT_CANCELED; a verification mismatch sets result code 10 and other failures 11.
 */
package com.solnonia.fmcsa.transfer

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.documentfile.provider.DocumentFile
import androidx.fragment.app.DialogFragment
import com.solnonia.vtlib.R
import com.solnonia.vtlib.app.VtApplication
import com.solnonia.vtlib.dialogs.MessageDialog
import com.solnonia.vtlib.dialogs.ProgressDialogFragment
import com.solnonia.vtlib.log.ErrorLogger
import com.solnonia.vtlib.util.DirectoryPicker
import io.reactivex.Observable
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.util.concurrent.Callable

/**
 * Also acts as the listener for the fallback directory picker, so onCancelled and onPathSelected
 * below belong to that step.
 */
class UsbDataTransferActivity : AppCompatActivity(), DirectoryPicker.SelectionListener {

    /**
     * Set once in onCreate and read by CopyFileTask on a background thread.
     */
    private var generatedFile: File? = null
    /**
     * onStart looks for a dialog under VERIFY_PROGRESS_TAG before creating a new one.
     */
    private var verifyProgressDialog: ProgressDialogFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before any content is added, so this comes before
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        } else {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        super.onCreate(savedInstanceState)

        // Locks the current orientation so the screen does not rotate during the transfer.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED

        val prefs = VtApplication.instance.appComponent.getDevicePreferences()

        setTheme(prefs.themeResId)
        theme.applyStyle(prefs.fontStyleResId, true)

        supportActionBar?.hide()

        // A missing, non-existent or non-regular file ends the activity at once with result 11.
        generatedFile = intent.getSerializableExtra("GENERATED_FILE")
                as File?

        if (generatedFile == null || !generatedFile!!.exists() || !generatedFile!!.isFile) {
            // Unknown error
            setResult(11)
            finish()
        } else {
            showFilePicker()
        }
    }

    override fun onStart() {
        super.onStart()

        // Wire up the progress fragment
        verifyProgressDialog =
                supportFragmentManager.findFragmentByTag(VERIFY_PROGRESS_TAG) as ProgressDialogFragment?

        if (verifyProgressDialog == null) {
            verifyProgressDialog =
                    ProgressDialogFragment.newInstance(null, "Verifying File Transfer")
        }
    }

    /**
     * Request code 1 comes from the document-tree picker in requestOutputDirectory. A null result
     * or any other code just finishes without setting a result here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, resultData: Intent?) {

        // Request code 1 is the document tree selection
        if (requestCode == 1 &&
                resultData != null) {

            val uri = resultData.data
            // The tree URI is wrapped as a DocumentFile so CopyFileTask can treat it the same way
            // as a plain directory.
            val dir = DocumentFile.fromTreeUri(this, uri!!)

            val task = CopyFileTask(dir!!)
            task.execute()
        } else {
            finish()
        }
    }

    /**
     * Show a file picker
     */
    private fun showFilePicker() {

        // Make sure the picker fragment isn't already on screen
        if (supportFragmentManager.findFragmentByTag(DIRECTOR_PICKER_TAG) != null ||
            supportFragmentManager.findFragmentByTag(VERIFICATION_PICKER_TAG) != null) {
            return
        }

        val title = getString(R.string.select_verification_file)

        // This first picker asks for a file, not a directory.
        val fragment = DirectoryPicker.newInstance(title, DirectoryPicker.PickType.FILE)

        fragment.setListener(object : DirectoryPicker.SelectionListener {
            override fun onCancelled(dialog: DialogInterface) {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }

            @SuppressLint("CheckResult")
            override fun onPathSelected(dialog: DialogFragment, selectedPath: File) {

                // Make sure the selected file exists
                if (selectedPath == null || !selectedPath.isFile) {

                    setResult(11)

                    finish()
                } else {

                    // The progress dialog is shown before the background comparison starts and is
                    // dismissed in both the success and the error consumer.
                    verifyProgressDialog!!.show(dialog.requireFragmentManager())

                    // Both streams are read on the I/O scheduler and the result is handled on the
                    // main thread, where dialogs and finish can be called.
                    Observable.fromCallable(
                            Callable {
                                val selectedStream = FileInputStream(selectedPath) as InputStream
                                val referenceStream = resources.openRawResource(R.raw.eldusbtx)

                                streamsMatch(selectedStream, referenceStream)
                            })
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(
                                    io.reactivex.functions.Consumer<Boolean> {
                                        verifyProgressDialog!!.dismissDialog()

                                        if (it) {
                                            showVerificationSuccess()
                                        } else {
                                            // Verification failed
                                            setResult(10)
                                            finish()
                                        }
                                    },
                                    io.reactivex.functions.Consumer<Throwable> {

                                        verifyProgressDialog!!.dismissDialog()

                                        setResult(11)

                                        Log.e(TAG, "Unknown error occurred", it)

                                        finish()
                                    })
                }
            }
        })

        fragment.show(supportFragmentManager, VERIFICATION_PICKER_TAG)
    }

    /**
     * The success message cannot be cancelled, so the only way on is to dismiss it, which moves to
     * choosing the output directory.
     */
    private fun showVerificationSuccess() {

        val extraArgs = Bundle()
        extraArgs.putBoolean("EXTRA_IS_CANCELABLE", false)

        val messageDialog = MessageDialog.newInstance(
                getString(R.string.verification_successful_title),
                getString(R.string.verification_successful_message),
                null,
                extraArgs)

        messageDialog.setListener(object : MessageDialog.MessageDialogListener {
            override fun onMessageDismiss(fragment: DialogFragment) {
                requestOutputDirectory()
            }
        })

        messageDialog.show(supportFragmentManager, "MessageDialog")
    }

    /**
     * On Lollipop and later, the system document-tree picker is used when some activity can handle
     * it. Otherwise, and on older versions, the app's own directory picker is shown.
     */
    private fun requestOutputDirectory() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
            intent.addFlags(
                    Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)

            if (intent.resolveActivity(packageManager) == null) {
                showDirectoryPicker()
            } else {
                startActivityForResult(intent, 1)
            }
        } else {
            showDirectoryPicker()
        }
    }

    private fun showDirectoryPicker() {

        val title = getString(R.string.select_output_file_storage)

        val directorPicker = DirectoryPicker.newInstance(title, DirectoryPicker.PickType.DIRECTORY)
        directorPicker.setListener(this)
        directorPicker.show(supportFragmentManager, DIRECTOR_PICKER_TAG)
    }

    /**
     * Reads both streams fully as text in the platform default charset, closing each through use,
     * then compares them. The length check only ends early on a mismatch.
     */
    private fun streamsMatch(hostStream: InputStream, carrierStream: InputStream): Boolean {

        val hostBuilder = StringBuilder()
        val carrierBuilder = StringBuilder()

        hostBuilder.append(BufferedReader(InputStreamReader(hostStream)).use { it.readText() })
        carrierBuilder.append(BufferedReader(InputStreamReader(carrierStream)).use { it.readText() })

        // If the streams have a different length then return mismatch
        if (hostBuilder.length != carrierBuilder.length) return false

        return hostBuilder.toString().contentEquals(carrierBuilder.toString())
    }

    override fun onCancelled(dialog: DialogInterface) {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    /**
     * The fallback picker returns a plain File, which is wrapped as a DocumentFile so it takes the
     * same copy path.
     */
    override fun onPathSelected(dialog: DialogFragment, selectedPath: File) {

        val dir = DocumentFile.fromFile(selectedPath!!)
        val task = CopyFileTask(dir)
        task.execute()
    }

    /**
     * Copies generatedFile into destinationDir, reusing a file of the same name if one exists and
     * otherwise creating it as text/csv, then deletes the source. Any exception is logged and
     * reported as failure.
     */
    private inner class CopyFileTask(private val destinationDir: DocumentFile) :
        AsyncTask<Void, Void, Boolean>() {

        override fun doInBackground(vararg voids: Void): Boolean? {

            // Return right away if we cannot write or read to the specified dir
            if (!destinationDir.canWrite() || !destinationDir.canRead()) return false

            try {
                // Create or get the reference to the file-we are writing to
                var newFile: DocumentFile? = destinationDir.findFile(generatedFile!!.name)
                if (newFile == null) {
                    newFile = destinationDir.createFile("text/csv", generatedFile!!.name)
                }

                // If we have no reference to the output file then return false
                if (newFile == null) return false

                // Attempt to get input and output streams
                val newFileUri = Uri.fromFile(generatedFile!!)
                // The source is opened through contentResolver with a file URI and the destination
                // through the DocumentFile's own URI, so tree URIs and plain directories go
                // through the same code.
                val `is`: InputStream? = contentResolver.openInputStream(newFileUri)
                val os: OutputStream? = contentResolver.openOutputStream(newFile.uri)

                // If we have streams to open we'll write
                if (`is` != null && os != null) {

                    // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                    val buf = ByteArray(1024)
                    var len = `is`.read(buf)

                    while (len != -1) {
                        os.write(buf, 0, len)
                        len = `is`.read(buf)
                    }

                    os.flush()
                    os.close()
                    `is`.close()
                }

                // Removing the source means the generated file afterwards exists only in the
                // chosen directory.
                generatedFile!!.delete()

                return true
            } catch (ex: Exception) {
                Log.e(TAG, "Error encountered while creating CSV file", ex)
                ErrorLogger.logException(ex)
            }

            return false
        }

        override fun onPostExecute(success: Boolean?) {
            super.onPostExecute(success)

            // true ends with RESULT_OK and false with result 11; in both cases the activity
            // finishes.
            if (success!!) {
                setResult(Activity.RESULT_OK)
                finish()
            } else {
                setResult(11)
                finish()
            }
        }
    }

    companion object {

        private val TAG = UsbDataTransferActivity::class.java.simpleName

        private const val VERIFICATION_PICKER_TAG = "VerificationPickerTag"
        private const val DIRECTOR_PICKER_TAG = "DIRECTOR_PICKER_TAG"
        private const val VERIFY_PROGRESS_TAG = "VERIFY_PROGRESS_TAG"
    }
}

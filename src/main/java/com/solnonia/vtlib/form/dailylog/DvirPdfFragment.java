/*
 * Generates the PDF report for a single Dvir on a background AsyncTask while a progress dialog is
 * shown, then reports the outcome to an optional PdfListener. A caller creates the fragment with
 * newInstance and attaches it, so that onAttach and onActivityCreated run. It then sets the Dvir
 * with setDvir, sets a listener, and calls generate. The task's onPreExecute clears pdfReady and
 * shows the dialog, doInBackground builds the report, and onPostExecute sends the result code to
 * success or failure handling, sets pdfReady and dismisses the dialog. The fragment retains itself
 * across activity recreation, and onResume uses pdfReady to dismiss a dialog that was left open
 * while it was paused.
 */
package com.solnonia.vtlib.form.dailylog;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.crashlytics.android.Crashlytics;
import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.authentication.account.AccountHelper;
import com.solnonia.vtlib.dialogs.ErrorDialogFragment;
import com.solnonia.vtlib.dialogs.ProgressDialogFragment;
import com.solnonia.vtlib.exceptions.SolnoNiaException;
import com.solnonia.vtlib.exceptions.VtReportErrorException;
import com.solnonia.vtlib.log.ErrorLogger;
import com.solnonia.vtlib.model.impl.Dvir;
import com.solnonia.vtlib.model.impl.VtLanguage;
import com.solnonia.vtlib.util.BaseFragment;
import com.solnonia.vtlib.util.AssetManager;
import com.solnonia.vtlib.util.FileStorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public final class DvirPdfFragment extends BaseFragment {

    /**
     * Callback for the generation outcome; both methods receive the Dvir the task read, and both
     * are called on the main thread from onPostExecute.
     */
    public interface PdfListener {
        void onSuccess(Dvir dvir);

        void onFailure(Dvir dvir);
    }

    public static final class FragmentFactory {

        /**
         * Builds a fragment with an empty argument Bundle; the Dvir and listener arrive afterwards
         * through setDvir and setListener.
         */
        public final DvirPdfFragment newInstance() {
            DvirPdfFragment fragment = new DvirPdfFragment();
            Bundle args = new Bundle();
            fragment.setArguments(args);
            return fragment;
        }

        private FragmentFactory(){
        }

    }

    /**
     * Inner task, so it reads and writes the enclosing fragment's dvir, listener, progressDialog
     * and pdfReady directly; each generate call creates a new one.
     */
    private final class PdfTask extends AsyncTask<Void, String, Integer> {

        /**
         * Destination path computed in doInBackground from the Dvir, the user account and the
         * device language.
         */
        private File pdfFile;

        @Override
        protected Integer doInBackground(Void... params) {
            // Runs off the main thread; dvir must already be set through setDvir, and a failure
            // here or in the file lookup below happens outside the try, so it is not caught by it.
            IDriverDaily hdo = getHosAlg().getDailyAt(dvir.getStartTime());
            List<Dvir> dvirs = new ArrayList<>();
            dvirs.add(dvir);
            VtLanguage language;
            VtLanguage.Companion companion = VtLanguage.Companion;
            Locale locale = Locale.getDefault();
            // The report language follows the device's default locale at the moment of generation.
            language = companion.fromLocale(locale);
            FileStorageUtils storageUtils = FileStorageUtils.INSTANCE;
            Context context = DvirPdfFragment.this.getAppContext();
            this.pdfFile = storageUtils.getDvirReportFile(context, dvir, DvirPdfFragment.this.getUserSession().getUserAccount(), language);
            // Each caught failure is logged three ways (Logcat, Crashlytics with the tag prefix,
            // ErrorLogger) and then falls through to return 0; other runtime exceptions are not
            // caught here.
            try {
                return this.writePdf(hdo, dvirs);
            } catch (SolnoNiaException e) {
                Log.e(DvirPdfFragment.this.tag, "PDF Generation Failed", e);
                Crashlytics.logException(new VtReportErrorException(DvirPdfFragment.this.tag + ": PDF Generation Failed", e));
                ErrorLogger.INSTANCE.logException(e);
            } catch (IOException e) {
                Log.e(DvirPdfFragment.this.tag, "PDF Generation Failed", e);
                Crashlytics.logException(new VtReportErrorException(DvirPdfFragment.this.tag + ": PDF Generation Failed", e));
                ErrorLogger.INSTANCE.logException(e);
            } catch (NullPointerException e) {
                Log.e(DvirPdfFragment.this.tag, "PDF Generation Failed", e);
                Crashlytics.logException(new VtReportErrorException(DvirPdfFragment.this.tag + ": PDF Generation Failed", e));
                ErrorLogger.INSTANCE.logException(e);
            }
            // Any value other than -1 means failure to onPdfFinished, so 0 sends it down the error
            // path.
            return 0;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background work; progressDialog is assigned in
            // onActivityCreated, so generate must not be called before that callback has run.
            pdfReady = false;
            ProgressDialogFragment dialog = progressDialog;
            FragmentManager fragmentManager = DvirPdfFragment.this.requireFragmentManager();
            ProgressDialogFragment.show$default(dialog, fragmentManager, null, 2, null);
        }

        @Override
        protected void onPostExecute(Integer result) {
            this.onPdfFinished(result);
        }

        // Returns -1 once the PDF has been written
        private final int writePdf(IDriverDaily hdo, List<Dvir> dvirs) throws IOException {
            // The label-mode preference picks the generator: OPTIMIZED uses DvirPdfGenerator, and
            // every other mode uses DvirPdfBuilder with its own page writer.
            if (DvirPdfFragment.this.getUserPrefs().getPdfLabelMode() == PdfFormGenerator.PdfLabelMode.OPTIMIZED) {
                new DvirPdfGenerator(DvirPdfFragment.this.getAppContext(), hdo, dvirs).applyLocale();
            } else {
                // A fresh page writer, as the builder makes by default
                new DvirPdfBuilder(DvirPdfFragment.this.getAppContext(), hdo, dvirs, new PdfPageWriter(DvirPdfFragment.this.getAppContext(), null)).applyLocale();
            }
            return -1;
        }

        /**
         * Showing a dialog needs the fragment manager, so a dialog is used only while the fragment
         * is resumed; otherwise a long Toast on the application context shows the same message.
         */
        private final void showErrorMessage() {
            String errorMessage = DvirPdfFragment.this.getAppContext().getString(R.string.error_pdf_generation_failed);
            if (DvirPdfFragment.this.isResumed()) {
                ErrorDialogFragment errorDialog = ErrorDialogFragment.Companion.newInstance(errorMessage);
                errorDialog.show(DvirPdfFragment.this.requireFragmentManager(), "PdfErrorDialog");
            } else {
                Toast.makeText(DvirPdfFragment.this.getAppContext(), errorMessage, Toast.LENGTH_LONG).show();
            }
        }

        protected void onPdfFinished(Integer result) {
            // Only -1 counts as success. Example: writePdf returns -1 and onSuccess is called; an
            // IOException yields 0, which shows the error message and calls onFailure.
            if (result != null && result == -1) {
                if (listener != null) {
                    listener.onSuccess(dvir);
                }
            } else {
                this.showErrorMessage();
                if (listener != null) {
                    listener.onFailure(dvir);
                }
            }

            // Set in both outcomes; onResume checks it and dismisses the dialog again when the
            // fragment comes back.
            pdfReady = true;
            progressDialog.dismissDialog();
        }
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    /**
     * Creates the cache lazily, then returns a cached view or finds it under the root view and
     * stores it. While the fragment has no view it returns null without caching, and a stored null
     * is looked up again on the next call.
     */
    @Override
    public View _$_findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }

    /**
     * Clears cached views so that none outlive the view hierarchy they were found in.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this._$_clearFindViewByIdCache();
    }

    private AccountHelper accountGeneral;
    private AssetManager equipmentUtil;
    /**
     * False while a task is running and true once onPdfFinished has run; onResume reads it.
     */
    private boolean pdfReady;
    private ProgressDialogFragment progressDialog;
    private Dvir dvir;
    private PdfListener listener;
    /**
     * Used as the Logcat tag and as the prefix of the Crashlytics report message.
     */
    private final String tag = DvirPdfFragment.class.getSimpleName();
    private PdfTask pdfTask;
    private PdfUtil pdfUtil;
    private HashMap viewCache;

    public static final FragmentFactory Companion = new FragmentFactory();

    public static DvirPdfFragment newInstance() {
        return Companion.newInstance();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Retaining the instance keeps the fragment, its fields and its running task across
        // activity recreation.
        this.setRetainInstance(true);
        AccountHelper accountHelper = this.getAppComponent().getAccountHelper();
        this.accountGeneral = accountHelper;
        AssetManager equipment = this.getAppComponent().getAssetManager();
        this.equipmentUtil = equipment;
        PdfUtil util = this.getAppComponent().getPdfUtil();
        this.pdfUtil = util;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        this.setTargetFragment(null, -1);
    }

    public final void setListener(PdfListener listener) {
        this.listener = listener;
    }

    public final DvirPdfFragment setDvir(Dvir dvir) {
        this.dvir = dvir;
        return this;
    }

    /**
     * Each call starts a new task; the reference to any previous task is replaced, and that task
     * is not cancelled.
     */
    public final void generate() {
        PdfTask task = new PdfTask();
        task.execute(new Void[0]);
        this.pdfTask = task;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only dismisses the dialog; if the task is still running, the dialog stays up.
        if (this.pdfReady) {
            this.progressDialog.dismissDialog();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentManager fragmentManager = this.requireFragmentManager();

        // Reuses a dialog already registered under this tag, such as after activity recreation,
        // instead of creating a second one.
        ProgressDialogFragment dialog = (ProgressDialogFragment) fragmentManager.findFragmentByTag("ProgressDialog");
        if (dialog == null) {
            ProgressDialogFragment.Companion companion = ProgressDialogFragment.companion;
            String message = this.getString(R.string.generating_pdf_ellipsis);
            // No cancel button
            dialog = companion.newInstance(null, message, false);
        }

        this.progressDialog = dialog;
    }
}

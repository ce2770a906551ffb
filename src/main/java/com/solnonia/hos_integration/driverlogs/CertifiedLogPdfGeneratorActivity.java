/*
 * Generates the PDF of one daily log through a PdfGenerateFragment that has no layout container,
 * then broadcasts the outcome and finishes. onCreate reuses or adds the fragment under the tag
 * "pdfDriverTraqFragment". onPostCreate asks the fragment for the log of the date in the intent's
 * "CL_DATE" extra, and the fragment answers through onResult or onError. Both callbacks read the
 * intent's action and its "REQUEST_CODE" extra, then close the activity.
 */
package com.solnonia.hos_integration.driverlogs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos_integration.receivers.AbstractReceiver;
import com.solnonia.hos_integration.receivers.CertifiedLogPdfReceiver;
import com.solnonia.vtlib.form.dailylog.PdfGenerateFragment;
import com.solnonia.vtlib.util.BaseActivity;
import com.solnonia.vtlib.util.FileStorageUtils;

import java.io.File;
import java.util.HashMap;

import kotlin.collections.CollectionsKt;

import org.joda.time.LocalDate;

public final class CertifiedLogPdfGeneratorActivity extends BaseActivity implements PdfGenerateFragment.ResultListener {

    /**
     * onCreate always assigns this, either to the fragment found by tag or to a newly added one.
     */
    private PdfGenerateFragment pdfFragment;
    private HashMap findViewCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pdfFragment = (PdfGenerateFragment) getSupportFragmentManager().findFragmentByTag("pdfDriverTraqFragment");
        PdfGenerateFragment it = pdfFragment;
        Fragment pdfTargetFragment = it != null ? it.getTargetFragment() : null;
        // An existing fragment is reused only when it still has a target fragment. Otherwise a new
        // one is added under the same tag with this activity as its result listener.
        if (pdfTargetFragment == null || it == null) {
            PdfGenerateFragment fragment = PdfGenerateFragment.Companion.newInstance(PdfGenerateFragment.GenerationType.MISSING_PDF);
            fragment.setResultListener(this);
            getSupportFragmentManager().beginTransaction().add(fragment,
                    "pdfDriverTraqFragment").commit();
            pdfFragment = fragment;
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // A null bundle means a first launch, so generation starts once and is not repeated after
        // recreation.
        if (savedInstanceState == null) {
            // Joda parses the extra as an ISO year-month-day date string.
            LocalDate logDate = LocalDate.parse(getIntent().getStringExtra("CL_DATE"));
            PdfGenerateFragment it = pdfFragment;
            if (it != null) {
                it.generateLogs(CollectionsKt.listOf(logDate));
            }
        }
    }

    @Override
    public void onResult(int resultCode, String pdfToken, LocalDate editDate) {
        // The daily for the date the fragment reports is looked up so that its log file can be
        // resolved.
        IDriverDaily daily = getHosAlg().getDriverDaily(editDate);

        FileStorageUtils fileStorageUtils = FileStorageUtils.INSTANCE;
        Context context = this;

        // Mask 4 keeps the default value of the third argument.
        File dailyLogFile = FileStorageUtils.getDailyLogFileWithDefaults(fileStorageUtils, context, daily, null, 4, null);

        // Generation can report success without a file being present, so the file is checked
        // before sending. A missing file is broadcast with status 2 and a fixed message.
        if (dailyLogFile.exists()) {
            CertifiedLogPdfReceiver.Companion.sendCertifiedLogPdf(context, getIntent().getAction(), dailyLogFile, editDate);
        } else {
            AbstractReceiver.Companion companion = AbstractReceiver.Companion;
            // A missing REQUEST_CODE extra yields -1.
            int requestCode = getIntent().getIntExtra("REQUEST_CODE", -1);
            Intent intent = getIntent();
            String action = intent.getAction();
            companion.broadcastResult(context, requestCode, action, 2, "Unknown error occurred, pdf generation was completed but the pdf file was not found.");
        }

        // Both branches reach this line, so the activity closes whatever the outcome.
        finish();
    }

    @Override
    public void onError(String errorMessage) {
        AbstractReceiver.Companion companion = AbstractReceiver.Companion;
        Context context = this;
        int requestCode = getIntent().getIntExtra("REQUEST_CODE", -1);
        Intent intent = getIntent();
        String action = intent.getAction();
        // The fragment's message is passed through unchanged, with the same status 2 used for a
        // missing file.
        companion.broadcastResult(context, requestCode, action, 2, errorMessage);
        finish();
    }

    public void _$_clearFindViewByIdCache() {
        HashMap cache = this.findViewCache;
        if (cache != null) {
            cache.clear();
        }

    }

    public View _$_findCachedViewById(int id) {
        if (this.findViewCache == null) {
            this.findViewCache = new HashMap();
        }

        // A null lookup is stored too, but it reads back the same as a miss, so ids with no view
        // are searched again on every call.
        View view = (View) this.findViewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.findViewCache.put(id, view);
        }

        return view;
    }
}

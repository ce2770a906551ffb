/*
 * Edits or creates a JobSite. onAttach loads the site for the argument id or starts a blank one,
 * onCreateView wires up the fields and buttons, and saving writes the fields back, marks the site
 * DIRTY, stores it and starts an incremental job-site sync. While the fragment is resumed, a
 * ModelChangeObserver reports outside changes to the site; these are reloaded into the fields and
 * a warning dialog is shown. The isFinished flag keeps cancel and save from acting more than once.
 */
package com.solnonia.hvat.jobsite;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solnonia.hos.model.impl.RestState;
import com.solnonia.hvat.observer.ModelChangeObserver;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.dialogs.ErrorDialogFragment;
import com.solnonia.vtlib.dialogs.MessageDialog;
import com.solnonia.vtlib.model.impl.JobSite;
import com.solnonia.vtlib.provider.dao.JobSiteMapper;
import com.solnonia.vtlib.sync.model.RequestType;
import com.solnonia.vtlib.sync.syncadapter.SyncHelper;
import com.solnonia.vtlib.util.BaseFragment;

/**
 * Fragment used to either add a new job site or used to edit or view an existing one. If a job site id is provided through arguments
 * a existing job site will be loaded.
 */
public class AddOrEditJobSiteFragment extends BaseFragment implements ModelChangeObserver.DataChangedListener {

    private JobSite jobSite;
    private EditText streetAddressField;
    private EditText nameField;
    private EditText noteField;
    /**
     * True only when findById found an existing site; it controls the header text and whether the
     * fields are populated.
     */
    private boolean isEditing;

    private JobSiteMapper jobSiteProvider;
    private SyncHelper syncManager;
    /**
     * Set on the first cancel or successful save, so repeated taps do not finish the activity
     * twice.
     */
    private boolean isFinished = false;
    private ModelChangeObserver<JobSite> changeObserver;

    /**
     * In onAttach, an id that the mapper cannot find leads to a new, empty site.
     */
    public static AddOrEditJobSiteFragment newInstance(long jobSiteId) {
        Bundle args = new Bundle();
        args.putLong("jobSiteId", jobSiteId);
        AddOrEditJobSiteFragment fragment = new AddOrEditJobSiteFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle args = getArguments();
        long jobSiteId = args.getLong("jobSiteId");

        jobSiteProvider = getAppComponent().getJobSiteMapper();
        syncManager = getAppComponent().getSyncHelper();
        // The lookup runs here so the site is known before onCreateView builds the observer and
        // the header.
        jobSite = (JobSite) jobSiteProvider.findById(jobSiteId);

        if (jobSite == null) {
            jobSite = new JobSite();
        } else {
            isEditing = true;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.jobsite_add_or_edit, container, false);

        // jobSite was set in onAttach, so the observer is created for both new and existing sites.
        if (jobSite != null) {
            changeObserver = new ModelChangeObserver<>(
                    getActivity().getApplicationContext().getContentResolver(),
                    jobSiteProvider,
                    jobSite,
                    this
            );
        }

        streetAddressField = (EditText) view.findViewById(R.id.add_jobsite_street_address);
        noteField = (EditText) view.findViewById(R.id.add_jobsite_note);
        nameField = (EditText) view.findViewById(R.id.add_jobsite_name);

        TextView headerTextView = (TextView) view.findViewById(R.id.jobsite_add_or_edit_header);

        if (isEditing) {
            populateFields();
            headerTextView.setText(getResources().getString(R.string.jobsite_add_or_edit_edit_header));
        } else {
            headerTextView.setText(getResources().getString(R.string.jobsite_add_or_edit_add_header));
        }

        Button cancelButton = (Button) view.findViewById(R.id.add_jobsite_cancel);
        cancelButton.setOnClickListener((v) -> onCancelClicked(v));

        Button okButton = (Button) view.findViewById(R.id.add_jobsite_ok);
        okButton.setOnClickListener((v) -> onSaveClicked(v));

        return view;
    }

    private void onCancelClicked(View view) {
        if (!isFinished) {
            isFinished = true;
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
        }
    }

    /**
     * A failed validation leaves isFinished false, so the user can correct the address and try
     * again.
     */
    private void onSaveClicked(View view) {
        if (!isFinished) {
            if (validateFields()) {
                isFinished = true;
                saveJobSite();
                getActivity().finish();
            }
        }
    }

    private void populateFields() {
        // New sites keep their empty fields; this also applies when onValuesChanged calls in.
        if (isEditing) {
            streetAddressField.setText(jobSite.getFullAddress());
            noteField.setText(jobSite.getNotes());
            nameField.setText(jobSite.getSiteName());
        }
    }

    private boolean validateFields() {
        // Only the address is required. Input is trimmed, so "   " becomes "" and fails.
        if (TextUtils.isEmpty(getStreetAddress())) {
            ErrorDialogFragment.Companion.newInstance(getString(R.string.error_required_address)).show(requireFragmentManager(), null);
            return false;
        }
        return true;
    }

    private String getStreetAddress() {
        return streetAddressField.getText().toString().trim();
    }

    private String getName() {
        return nameField.getText().toString().trim();
    }

    private String getNote() {
        return noteField.getText().toString().trim();
    }

    private void saveJobSite() {
        jobSite.setFullAddress(getStreetAddress());
        jobSite.withNote(getNote());
        jobSite.withName(getName());
        // DIRTY is set before save so the stored copy is flagged as changed when the sync starts.
        jobSite.setRestState(RestState.DIRTY);

        this.jobSiteProvider.save(jobSite);

        syncManager.startJobSiteSync(RequestType.INCREMENTAL_SYNC, getUserSession());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with unregister in onPause, so the observer listens only while the fragment is
        // resumed.
        changeObserver.register();
    }

    @Override
    public void onPause() {
        super.onPause();
        changeObserver.unregister();
    }

    @Override
    public void onValuesChanged(long modelId, long revision) {
        // Reloads the site, shows a warning, then refills the fields, which replaces any unsaved
        // typing when editing an existing site.
        jobSite = (JobSite) jobSiteProvider.findById(modelId);

        MessageDialog.Companion.newInstance(
                getString(R.string.warning_job_site_updated_title),
                getString(R.string.warning_job_site_updated_message),
                getString(R.string.ok),
                null
        ).show(requireFragmentManager(), null);
        populateFields();
    }
}

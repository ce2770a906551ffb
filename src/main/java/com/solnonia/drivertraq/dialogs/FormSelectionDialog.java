/*
 * Shows a list of DVIR forms from a caller-supplied adapter in an alert dialog and reports the
 * picked form, or the dialog's closing, to a listener along with an anchor view. The adapter,
 * listener and anchor are plain fields set through chained setters rather than saved state, so the
 * fragment instance is retained across configuration changes to keep them. A tap calls
 * onFormSelected and then dismisses the dialog, and each dismissal ends in onDismiss, which calls
 * onDismissed, so after a selection the listener receives both calls in that order.
 */
package com.solnonia.drivertraq.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.solnonia.drivertraq.dvir.DvirFormAdapter;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.model.impl.DvirForm;

public class FormSelectionDialog extends AppCompatDialogFragment implements AdapterView.OnItemClickListener {

    private FormSelectionListener listener;
    private DvirFormAdapter formAdapter;
    private View anchorView;

    public interface FormSelectionListener {
        void onFormSelected(DvirForm form, int position, View anchorView);

        void onDismissed(DialogInterface dialog, View anchorView);
    }

    /**
     * Only the title goes into the arguments Bundle; the adapter is held in a field, which is why
     * a recreated fragment can come back with a null adapter.
     */
    public static FormSelectionDialog newInstance(DvirFormAdapter adapter, String dialogTitle) {
        Bundle args = new Bundle();
        FormSelectionDialog dialog = new FormSelectionDialog();

        args.putString("dialog_title", dialogTitle);
        dialog.setFormAdapter(adapter);
        dialog.setArguments(args);

        return dialog;
    }

    public FormSelectionDialog setFormAdapter(DvirFormAdapter adapter) {
        formAdapter = adapter;
        return this;
    }

    public FormSelectionDialog setListener(FormSelectionListener listener) {
        this.listener = listener;
        return this;
    }

    public FormSelectionDialog setAnchorView(View anchorView) {
        this.anchorView = anchorView;
        return this;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Retaining the instance keeps formAdapter, listener and anchorView, none of which are in
        // the arguments, when the activity is recreated.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_form_selection, null);
        String dialogTitle = getArguments().getString("dialog_title");
        ListView listView = view.findViewById(R.id.lvForms);

        // A fragment restored after its process was ended has no adapter (it is not in the
        // arguments), so there is nothing to pick from: the dialog closes.
        if (formAdapter == null) {
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }

        formAdapter.setThumbnailsEnabled(true);
        listView.setAdapter(formAdapter);
        listView.setOnItemClickListener(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppBaseTheme_Dialog_HosRecap);
        // The cancel button has no click listener of its own; it just closes the dialog, which
        // still routes through onDismiss.
        builder.setTitle(dialogTitle).setView(view).setNegativeButton(R.string.cancel, null);

        return builder.create();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (null != listener) {
            // The list is bound to formAdapter, so getForm(position) returns the row the user
            // tapped; the dialog is dismissed even when no listener is set.
            listener.onFormSelected(formAdapter.getForm(position), position, anchorView);
        }

        dismiss();
    }

    @Override
    public void onDestroyView() {
        // Keeps the retained dialog from being dismissed when its view is torn down
        if ((getDialog() != null) && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs however the dialog closes, including the dismiss() after a selection, so in that
        // case onDismissed arrives right after onFormSelected.
        if (null != listener) {
            listener.onDismissed(dialog, anchorView);
        }

        super.onDismiss(dialog);
    }
}

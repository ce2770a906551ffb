/*
 * Confirmation dialog for going off duty. The positive button notifies the hosting activity when
 * it implements GoOffDutyListener, and the negative shows a cancel toast. Either choice is also
 * reported to the target fragment before the dialog is cancelled.
 */
package com.solnonia.drivertraq.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.DialogFragment;

import com.solnonia.vtlib.R;

public class GoOffDutyDialogFragment extends AppCompatDialogFragment implements DialogInterface.OnClickListener {

    public interface GoOffDutyListener {
        void onGoOffDutyConfirmed(DialogFragment aDialog);
    }

    public static GoOffDutyDialogFragment newInstance() {
        GoOffDutyDialogFragment dialogFragment = new GoOffDutyDialogFragment();
        Bundle args = new Bundle();
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder
            .setTitle(getString(R.string.go_off_duty))
            .setMessage(getString(R.string.confirm_go_off_duty))
            .setPositiveButton(R.string.certify_now, this)
            .setNegativeButton(getString(R.string.cancel), this);
        return dialogBuilder.create();
    }

    @Override
	public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                if (getActivity() instanceof GoOffDutyListener) {
                    ((GoOffDutyListener) getActivity()).onGoOffDutyConfirmed(this);
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                Toast.makeText(getActivity(), getString(R.string.user_canceled), Toast.LENGTH_SHORT).show();
                break;
        }

        // The button constant becomes the result code: BUTTON_POSITIVE is -1, the same value as
        // Activity.RESULT_OK, and BUTTON_NEGATIVE is -2; the Intent carries no extras.
        if (getTargetFragment() != null) {
            Intent intent = new Intent();
            getTargetFragment().onActivityResult(getTargetRequestCode(), which, intent);
        }

        dialog.cancel();
	}
}

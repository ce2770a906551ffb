/*
 * Shows the inherited time-remaining clocks dialog with its "is_lock" argument set to false and
 * finishes the hosting activity when the dialog is dismissed.
 */
package com.solnonia.hos_integration.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;

import com.solnonia.drivertraq.dialogs.TimeRemainingClocksDialog;

public class HosTimeRemainingClocksDialog extends TimeRemainingClocksDialog {

	public final static String HOS_TIME_REMAINING_DIALOG_TAG = "TimeRemainingDialog";

	/**
	 * Builds the dialog with the lock flag off.
	 */
	public static HosTimeRemainingClocksDialog newInstance() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("is_lock", false);

		HosTimeRemainingClocksDialog timeRemainingClocksDialog = new HosTimeRemainingClocksDialog();
		timeRemainingClocksDialog.setArguments(bundle);
		return timeRemainingClocksDialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// A detached fragment has no activity, so the finish is skipped in that case.
		if (getActivity() != null) {
			getActivity().finish();
		}
	}

}

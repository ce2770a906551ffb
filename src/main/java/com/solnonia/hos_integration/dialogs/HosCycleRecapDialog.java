/*
 * Shows the inherited cycle recap dialog with no arguments and finishes the hosting activity on
 * dismissal, skipping the finish when the fragment has no activity.
 */
package com.solnonia.hos_integration.dialogs;

import android.content.DialogInterface;

import com.solnonia.drivertraq.dialogs.RecapDialog;

public class HosCycleRecapDialog extends RecapDialog {

	public final static String HOS_CYCLE_RECAP_DIALOG_TAG = "HOS_CYCLE_RECAP_DIALOG_TAG";

	public static HosCycleRecapDialog newInstance() {
		return new HosCycleRecapDialog();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (getActivity() != null) {
			getActivity().finish();
		}
	}

}

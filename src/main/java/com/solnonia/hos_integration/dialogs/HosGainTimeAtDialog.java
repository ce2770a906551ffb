/*
 * Shows the inherited gain-time dialog with no arguments and finishes the hosting activity on
 * dismissal, skipping the finish when the fragment has no activity.
 */
package com.solnonia.hos_integration.dialogs;

import android.content.DialogInterface;

import com.solnonia.drivertraq.dialogs.GainTimeDialog;

public class HosGainTimeAtDialog extends GainTimeDialog {

	public static final String HOS_GAIN_TIME_AT_DIALOG_TAG = "GainTimeAtDialog";

	public static HosGainTimeAtDialog newGainTimeAtDialog() {
		return new HosGainTimeAtDialog();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (getActivity() != null) {
			getActivity().finish();
		}

	}

}

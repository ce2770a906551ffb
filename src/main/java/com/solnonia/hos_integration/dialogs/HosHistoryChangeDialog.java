/*
 * Shows the inherited duty status change dialog for one event type and finishes the hosting
 * activity once the dialog is dismissed.
 */
package com.solnonia.hos_integration.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;

import com.solnonia.drivertraq.dialogs.dutystatus.DutyStatusChangeDialog;
import com.solnonia.hos.model.impl.EventType;

public class HosHistoryChangeDialog extends DutyStatusChangeDialog {

	public static final String TAG = "HosHistoryChangeDialog";

	public static HosHistoryChangeDialog createForEventType(final EventType eventType) {
		// Takes the arguments bundle that the parent factory builds for eventType and discards the
		// parent's dialog, so this subclass starts with the same arguments the parent factory
		// would give it.
		Bundle bundle = DutyStatusChangeDialog.Companion.newInstance(eventType).getArguments();
		HosHistoryChangeDialog dialog = new HosHistoryChangeDialog();
		dialog.setArguments(bundle);
		return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

		if (getActivity() != null) {
			getActivity().finish();
		}
	}
}

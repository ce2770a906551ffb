/*
 * Shows the inherited add-exception dialog, built from a title and a LocalDate, and finishes the
 * hosting activity when the dialog is dismissed, so closing the dialog also closes the screen
 * behind it.
 */
package com.solnonia.hos_integration.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;

import com.solnonia.drivertraq.dialogs.AddExceptionDialog;

import org.joda.time.LocalDate;

public class HosAddExceptionDialog extends AddExceptionDialog {

	public final static String HOS_ADD_EXCEPTION_DIALOG_TAG = "HosExceptionDialog";

	public static HosAddExceptionDialog createWithTitleAndDate(String title, LocalDate localDate) {
		HosAddExceptionDialog exceptionDialog = new HosAddExceptionDialog();
		Bundle args = new Bundle();
		args.putString("title", title);
		// Joda LocalDate is Serializable, so the date can travel in the arguments bundle.
		args.putSerializable("date", localDate);
		exceptionDialog.setArguments(args);

		return exceptionDialog;

	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

		if (getActivity() != null) {
			getActivity().finish();
		}
	}

}

/*
 * Builds an alert dialog with a value field and a unit spinner for recording added water.
 * onCreateDialog inflates the layout and keeps both views. The send button calls onClick, which
 * reads the selected unit and compares it with the liters and gallons labels from string
 * resources.
 */
package com.solnonia.hvat.commandalkon.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.solnonia.drivertraq.dialogs.BaseDialogFragment;
import com.solnonia.vtlib.R;

public class WaterAddedDialog extends BaseDialogFragment implements DialogInterface.OnClickListener {

  private EditText valueField;
  private Spinner unitSpinner;

  public static WaterAddedDialog newInstance() {
    // The arguments bundle is empty and carries no values.
    Bundle args = new Bundle();

    WaterAddedDialog fragment = new WaterAddedDialog();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_message_water_added, null);
    unitSpinner = dialogView.findViewById(R.id.unitSpinner);
    valueField = dialogView.findViewById(R.id.valueEt);

    return new AlertDialog.Builder(getActivity())
        .setTitle(R.string.dialog_title_water_added)
        .setView(dialogView)
        .setPositiveButton(R.string.dialog_send_message, this)
        .setNegativeButton(R.string.cancel, null)
        .create();
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // The cast assumes the adapter holds Strings, and with no selection the following equals call
    // would throw.
    String selectedUnit = (String) unitSpinner.getSelectedItem();
    // The results of these comparisons are not used.
    if (!selectedUnit.equals(getString(R.string.cmd_water_added_unit_liters))) {
      selectedUnit.equals(getString(R.string.cmd_water_added_unit_gallons));
    }
  }
}

/*
 * Builds an alert dialog that asks for an amount of leftover concrete and its unit. onCreateDialog
 * inflates the layout, keeps the spinner and the value field, and fetches the prefs singleton. The
 * send button calls onClick, which maps the selected spinner label to a unit code. It then gathers
 * type LEF, the unit, the value and the current state name into a map. Labels are matched against
 * string resources, so the codes follow whatever text those resources hold.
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
import com.solnonia.hvat.commandalkon.prefs.CommandalkonPrefs;
import com.solnonia.vtlib.R;

import java.util.HashMap;
import java.util.Map;

public class LeftOverConcreteDialog extends BaseDialogFragment implements DialogInterface.OnClickListener {

  private EditText valueField;
  private Spinner unitSpinner;
  private CommandalkonPrefs prefs;

  public static LeftOverConcreteDialog newInstance() {
    // The arguments bundle is empty and carries no values.
    Bundle args = new Bundle();

    LeftOverConcreteDialog fragment = new LeftOverConcreteDialog();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_message_left_over_concrete, null);
    unitSpinner = dialogView.findViewById(R.id.unitSpinner);
    valueField = dialogView.findViewById(R.id.valueEt);
    prefs = CommandalkonPrefs.getInstance(getActivity().getApplicationContext());

    return new AlertDialog.Builder(getActivity())
        .setView(dialogView)
        .setTitle(R.string.dialog_title_left_over_concrete)
        .setPositiveButton(R.string.dialog_send_message, this)
        .setNegativeButton(R.string.cancel, null)
        .create();
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {

    // Stays empty when the selection matches neither label.
    String unit = "";
    // The cast assumes the spinner's items are Strings, and a null selection would throw at
    // equals.
    String selectedUnit = (String) unitSpinner.getSelectedItem();
    // For example, choosing the cubic-yards label gives CY, and the cubic-meters label gives CM.
    if (selectedUnit.equals(getString(R.string.cmd_left_over_concrete_unit_cubic_yards))) {
      unit = "CY";
    } else if (selectedUnit.equals(getString(R.string.cmd_left_over_concrete_unit_cubic_meters))) {
      unit = "CM";
    }

    Map configMap = new HashMap<String, String>();
    configMap.put("cfType", "LEF");
    configMap.put("cfUnit", unit);
    // The raw typed text is not parsed, so it may be empty or not a number.
    configMap.put("cfValue", valueField.getText().toString());
    configMap.put("cfStatus", prefs.getCurrentState().name());
  }
}

/*
 * Lets the driver edit the note on one driver history record and saves it only if it changed.
 * newInstance puts the record id in the fragment arguments. onCreateDialog reads that id back,
 * loads the record through the HOS algorithm and prefills the field with the record's label. The
 * OK button reaches saveNote through onClick, and saveNote hands a copy of the record carrying the
 * new note to DriverHistoryManager.
 */
package com.solnonia.drivertraq.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.dialogs.ErrorDialogFragment;
import com.solnonia.vtlib.driverhistory.DriverHistoryManager;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.util.AppUtils;

public class AnnotationDialog extends BaseDialogFragment implements DialogInterface.OnClickListener {
   private EditText noteField;
   private IDriverHistory driverHistory;

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {
      View view = this.getActivity().getLayoutInflater().inflate(R.layout.dialog_annotation, null);
      // This is the key newInstance writes. If the arguments lack it, Bundle.getLong returns 0.
      long histId = this.getArguments().getLong("historyId");
      // The record must exist for this id, since the following lines dereference it without a
      // check.
      this.driverHistory = this.getAlgorithm().getDriverHistory(histId);
      this.noteField = (EditText) view.findViewById(R.id.noteET);
      this.noteField.setText(this.driverHistory.getRecordLabel());
      String title = this.getString(R.string.aod_title_format);
      String label = AppUtils.Companion.getResourceLabel(this.getAppContext(), this.driverHistory.getEventType().getLabelResourceName(), this.driverHistory.getEventType().getLabel());
      // Only the positive button has this fragment as its listener. Cancel just closes the dialog,
      // so saveNote runs only on OK.
      return (new AlertDialog.Builder(this.getActivity())).setTitle(String.format(title, label)).setView(view)
            .setPositiveButton(R.string.ok, this).setNegativeButton(android.R.string.cancel, null).create();
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      if (which == DialogInterface.BUTTON_POSITIVE) {
         this.saveNote();
      }

   }

   private void saveNote() {
      String note = this.noteField.getText().toString().trim();
      // A trimmed note of 1 to 3 characters is rejected, for example "ab". An empty note passes
      // this check and is saved if the label was non-empty, for example "" against the label "x".
      if (note.length() > 0 && note.length() < 4) {
         ErrorDialogFragment.Companion.newInstance(this.getString(R.string.scd_note_char_limit_error))
               .show(this.requireFragmentManager(), "ErrorDialog");
      } else if (!note.equals(this.driverHistory.getRecordLabel())) {
         // The builder starts from the loaded record, so only the note differs in the copy handed
         // to markAutomaticHistory.
         DriverHistory.Builder builder = (new DriverHistory.Builder(this.driverHistory)).withNote(note);
         DriverHistoryManager util = new DriverHistoryManager(this.getUserSession());
         util.markAutomaticHistory(builder.build2());
         Toast.makeText(this.getActivity(), this.getString(R.string.alert_modified_event_note), Toast.LENGTH_SHORT).show();
      }

   }

   public static AnnotationDialog newInstance(long histId) {
      Bundle b = new Bundle();
      b.putLong("historyId", histId);
      AnnotationDialog dialog = new AnnotationDialog();
      dialog.setArguments(b);
      return dialog;
   }
}

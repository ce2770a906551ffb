/*
 * Shows a platform date picker preset to a date given in epoch milliseconds. The chosen date goes
 * to the hosting activity or, failing that, to the target fragment.
 */
package com.solnonia.vtlib.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.appcompat.app.AppCompatDialogFragment;

import org.joda.time.DateTime;

public class DatePickerFragment extends AppCompatDialogFragment implements DatePickerDialog.OnDateSetListener {

    public DatePickerFragment() {}

    public static DatePickerFragment newInstance(long dateTimeMillis) {
        Bundle args = new Bundle();
        args.putLong("ARG_DATE_MILLIS", dateTimeMillis);

        DatePickerFragment dialog = new DatePickerFragment();
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A missing argument and a stored value of 0 both read as 0, and the picker then opens on
        // today's date.
        long dateMillis = getArguments().getLong("ARG_DATE_MILLIS", 0);

        DateTime startDate = (dateMillis == 0) ? DateTime.now() : new DateTime(dateMillis);

        // Joda months run 1 to 12 while DatePickerDialog counts from 0, so March (3) is passed as
        // 2.
        return new DatePickerDialog(getActivity(),
                this,
                startDate.getYear(),
                startDate.getMonthOfYear() - 1,
                startDate.getDayOfMonth());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // The activity wins over the target fragment. If neither implements OnDateSetListener the
        // pick is dropped, and the month passed on stays zero-based.
        if (getActivity() instanceof DatePickerDialog.OnDateSetListener) {
            ((DatePickerDialog.OnDateSetListener) getActivity()).onDateSet(view, year, month, dayOfMonth);

        } else if (getTargetFragment() instanceof DatePickerDialog.OnDateSetListener) {
            ((DatePickerDialog.OnDateSetListener) getTargetFragment()).onDateSet(view, year, month, dayOfMonth);
        }
    }
}

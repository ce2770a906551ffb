/*
 * Shows a time picker seeded from its arguments, in 12- or 24-hour form according to the device
 * setting, and forwards the chosen time to the target fragment or the host activity.
 */
package com.solnonia.drivertraq.dialogs;

import com.solnonia.vtlib.R;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatDialogFragment;


public class TimePickerDialogFragment  extends AppCompatDialogFragment implements TimePickerDialog.OnTimeSetListener {

    public static TimePickerDialogFragment newInstance(String title, int hour, int min) {
        Bundle b = new Bundle();
        b.putString("title", title);
        b.putInt("hour", hour);
        b.putInt("minute", min);
        TimePickerDialogFragment f = new TimePickerDialogFragment();
        f.setArguments(b);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments must be set, as newInstance does. Hour and minute default to 0 when missing,
        // and a null title leaves the dialog untitled.
        String title = getArguments().getString("title");
        int hour = getArguments().getInt("hour", 0);
        int minute = getArguments().getInt("minute", 0);

        TimePickerDialog dialog = new TimePickerDialog(getActivity(), this, hour,
                minute, DateFormat.is24HourFormat(getActivity()));

        if (title != null) {
            // Places the given title into the format string from resources.
            String fullTitle = String.format(getString(R.string.set_log_time_title_format), title);
            dialog.setTitle(fullTitle);
        }

        return dialog;
    }

    @Override
    public void onTimeSet(TimePicker view, int h, int m) {
        // Forwards to the first match: a target implementing TimeSetCallback, which also gets the
        // request code, then a target implementing OnTimeSetListener, then the activity. If none
        // match, the time is dropped.
        if (getTargetFragment() instanceof TimeSetCallback) {
            ((TimeSetCallback) getTargetFragment()).onTimeSelected(getTargetRequestCode(), view, h, m);
        } else if (getTargetFragment() instanceof TimePickerDialog.OnTimeSetListener) {
            ((TimePickerDialog.OnTimeSetListener) getTargetFragment()).onTimeSet(view, h, m);
        } else if (getActivity() instanceof TimePickerDialog.OnTimeSetListener) {
            ((TimePickerDialog.OnTimeSetListener) getActivity()).onTimeSet(view, h, m);
        }
    }

    public interface TimeSetCallback {
        void onTimeSelected(int requestCode, TimePicker view, int h, int m);
    }
}

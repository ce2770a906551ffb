/*
 * Shows a combined date and time picker in one custom dialog and reports the chosen moment as a
 * Joda DateTime. onCreateDialog seeds the dateTime field from the millisecond argument and sets
 * both pickers from it. Every date or time change rebuilds dateTime from both pickers. The
 * positive button delivers that value to the activity, target fragment or callback, then
 * dismisses.
 */
package com.solnonia.vtlib.dialogs;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.solnonia.vtlib.R;

import org.joda.time.DateTime;

public class DateTimePickerFragment extends AppCompatDialogFragment
        implements DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {

    public interface DateTimePickerCallback {
        void onDateTimeSet(DialogFragment dialog, DateTime dateTime);
    }

    private TimePicker timePicker;

    private DatePicker datePicker;

    private DateTimePickerCallback callback;

    /**
     * The value handed to the receiver. It is set in onCreateDialog and replaced on each picker
     * change, so it is null before the dialog is created.
     */
    private DateTime dateTime;

    public DateTimePickerFragment() {}

    public static DateTimePickerFragment newInstance(long dateMillis) {
        Bundle args = new Bundle();
        args.putLong("ARG_DATE_MILLIS", dateMillis);

        DateTimePickerFragment dialog = new DateTimePickerFragment();
        dialog.setArguments(args);

        return dialog;
    }

    public void setCallback(DateTimePickerCallback listener) {
        callback = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View dialogView =
                requireActivity().getLayoutInflater().inflate(R.layout.dialog_date_time_picker, null);

        long dateMillis = getArguments().getLong("ARG_DATE_MILLIS", 0);
        // 0, whether stored or missing, means now. Any other value keeps its seconds and
        // milliseconds until updateDateTime replaces it.
        dateTime = (dateMillis == 0) ? DateTime.now() : new DateTime(dateMillis);

        datePicker = dialogView.findViewById(R.id.datePicker);
        // Converts the month from Joda's 1 to 12 to the picker's 0 to 11. Passing this as the
        // listener makes date changes call onDateChanged.
        datePicker.init(
                dateTime.getYear(),
                dateTime.getMonthOfYear() - 1,
                dateTime.getDayOfMonth(),
                this);

        timePicker = dialogView.findViewById(R.id.timePicker);
        timePicker.setOnTimeChangedListener(this);
        // setHour and setMinute exist from API 23; older devices use the deprecated setters, which
        // mean the same.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            timePicker.setHour(dateTime.getHourOfDay());
            timePicker.setMinute(dateTime.getMinuteOfHour());
        } else {
            //noinspection deprecation
            timePicker.setCurrentHour(dateTime.getHourOfDay());
            //noinspection deprecation
            timePicker.setCurrentMinute(dateTime.getMinuteOfHour());
        }

        // These two buttons act as tabs. INVISIBLE, unlike GONE, keeps the hidden picker's space
        // so the dialog does not resize.
        dialogView.findViewById(R.id.setDate).setOnClickListener(this::onSetDateClick);
        dialogView.findViewById(R.id.setTime).setOnClickListener(this::onSetTimeClick);

        Button cancel = dialogView.findViewById(R.id.standardCancelBtn);
        cancel.setVisibility(View.VISIBLE);
        cancel.setText(getText(R.string.cancel));
        cancel.setOnClickListener(this::onCancelClick);

        dialogView.findViewById(R.id.standardPositiveBtn).setOnClickListener(this::onPositiveClick);

        Dialog dialog = new Dialog(requireContext());
        dialog.setContentView(dialogView);

        return dialog;
    }

    private void onSetDateClick(View view) {
        timePicker.setVisibility(View.INVISIBLE);
        datePicker.setVisibility(View.VISIBLE);
    }

    private void onSetTimeClick(View view) {
        timePicker.setVisibility(View.VISIBLE);
        datePicker.setVisibility(View.INVISIBLE);
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    private void onPositiveClick(View view) {
        // Only the first matching receiver gets the value, checked as activity, then target
        // fragment, then callback. The dialog is dismissed even when none matches.
        if (getActivity() instanceof DateTimePickerCallback) {
            ((DateTimePickerCallback) getActivity()).onDateTimeSet(this, dateTime);

        } else if (getTargetFragment() instanceof DateTimePickerCallback) {
            ((DateTimePickerCallback) getTargetFragment()).onDateTimeSet(this, dateTime);

        } else if (callback != null) {
            callback.onDateTimeSet(this, dateTime);
        }
        dismiss();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        updateDateTime();
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        updateDateTime();
    }

    /**
     * Reads both pickers rather than the listener arguments, so a change to one picker keeps the
     * current value of the other.
     */
    private void updateDateTime() {
        int hour;
        int minute;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hour = timePicker.getHour();
            minute = timePicker.getMinute();
        } else {
            //noinspection deprecation
            hour = timePicker.getCurrentHour();
            //noinspection deprecation
            minute = timePicker.getCurrentMinute();
        }

        // getMonth() is zero-based, so +1 restores Joda's month. Seconds and milliseconds become 0
        // and the default time zone applies, e.g. picker month 2 at 14:30 gives March at 14:30:00.
        dateTime = new DateTime(
                datePicker.getYear(),
                datePicker.getMonth() + 1,
                datePicker.getDayOfMonth(),
                hour,
                minute);
    }
}

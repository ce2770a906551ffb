/*
 * Writes a date and time into a TextView through a format string resource and makes the view
 * visible. The three other public methods forward their arguments unchanged to setRequestDate.
 */
package com.solnonia.vtlib.util;

import android.view.View;
import android.widget.TextView;

import com.solnonia.vtlib.R;
import com.solnonia.vtlib.model.IUserPreferenceUtil;

import org.joda.time.DateTime;

public class DateDisplayUtil {
   public static void setRequestDate(TextView view, IUserPreferenceUtil userPrefs, DateTime dateTime) {
      // The pattern gives year-month-day, 24-hour time with seconds, and the zone name, all in the
      // DateTime's own zone.
      String formattedDate = dateTime.toString("yyyy-MM-dd HH:mm:ss zzz");
      // The resource string is a format whose placeholder receives this one formatted date.
      view.setText(String.format(view.getContext().getString(R.string.data_requrest_date_format), formattedDate));
      view.setVisibility(View.VISIBLE);
   }

   // The names other screens use for the same date line.
   public static void displayDate(TextView view, IUserPreferenceUtil userPrefs, DateTime dateTime) {
      setRequestDate(view, userPrefs, dateTime);
   }

   public static void setDateText(TextView view, IUserPreferenceUtil userPrefs, DateTime dateTime) {
      setRequestDate(view, userPrefs, dateTime);
   }

   public static void showSelectedDate(TextView view, IUserPreferenceUtil userPrefs, DateTime dateTime) {
      setRequestDate(view, userPrefs, dateTime);
   }
}

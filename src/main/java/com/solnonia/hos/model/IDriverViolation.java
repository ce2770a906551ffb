/*
 * Declares a rule violation's display text, rule type, timestamp and country. Implementations
 * supply getCountry2, and the default getCountry returns it unchanged, so the two always agree.
 */
package com.solnonia.hos.model;

import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.DrivingRuleType;

import org.joda.time.DateTime;

public interface IDriverViolation extends Comparable<IDriverViolation> {
   String getIconLabel();

   Country getCountry2();

   DrivingRuleType getDrivingRuleType();

   String getToolTipText();

   DateTime getTimestamp();

   String getTitle();

   String getMessage();

   default Country getCountry() {
      return getCountry2();
   }
}

package com.solnonia.hos.model;

import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.DrivingRuleType;

import org.joda.time.DateTime;

/**
 * A rule breach, ordered through Comparable and tied to a rule type and a country.
 */
public interface IDriverViolation extends Comparable<IDriverViolation> {
   String getMessage();

   /**
    * Country the breached rule belongs to.
    */
   Country getCountry2();

   DrivingRuleType getRuleType();

   String getDetails();

   DateTime getOccurredAt();

   String getTitle();

   String getCode();

   default Country getCountry() {
      return getCountry2();
   }

   default DateTime getTimestamp() {
      return getOccurredAt();
   }

   default DrivingRuleType getDrivingRuleType() {
      return getRuleType();
   }

   default String getDescription() {
      return getDetails();
   }

   /**
    * Text shown when the violation's marker is touched: its message.
    */
   default String getToolTipText() {
      return getMessage();
   }
}

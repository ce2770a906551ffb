/*
 * Declares a warning's rule type, title and message, the time a violation is expected, and a
 * warning interval; warnings are Comparable with each other.
 */
package com.solnonia.hos.model;

import com.solnonia.hos.model.impl.DrivingRuleType;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public interface IDriverWarning extends Comparable<IDriverWarning> {
   DrivingRuleType getDrivingRuleType();

   String getMessage();

   DateTime getTimeWhenViolationWillOccur();

   String getTitle();

   Duration getWarningInterval();
}

/*
 * Declares one driving rule, identified by its DrivingRuleType. Each evaluation takes a history
 * record, an instant and the driver day and returns a TriSpan or a message; some of the message
 * methods also take an end time.
 */
package com.solnonia.hos.model;

import com.solnonia.hos.model.impl.DrivingRuleType;
import com.solnonia.vtlib.model.impl.TriSpan;

import org.joda.time.DateTime;

public interface IDrivingRule {
   DrivingRuleType getRuleType();

   TriSpan evaluateSpan(IDriverHistory history, DateTime time, IDriverDaily daily);

   String evaluateMessage(IDriverHistory history, DateTime time, IDriverDaily daily, DateTime endTime);

   String getDescription();

   String getWarningMessage(IDriverHistory history, DateTime time, IDriverDaily daily);

   String getViolationMessage(IDriverHistory history, DateTime time, IDriverDaily daily, DateTime endTime);

   String getStatusMessage(IDriverHistory history, DateTime time, IDriverDaily daily, DateTime endTime);
}

/*
 * Holds one immutable rule violation: the rule type, the time it happened, and the display texts
 * for icon label, title, message and tooltip. The constructor rejects null for any of the six
 * values, so every getter returns non-null. compareTo delegates to compareChronologically for
 * sorting, while equals and hashCode use all six fields.
 */
package com.solnonia.vtlib.model.impl;

import com.solnonia.hos.model.IDriverViolation;
import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.DrivingRuleType;

import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;

public final class DriverViolation implements IDriverViolation
{
  private final String iconLabel;
  private final DrivingRuleType drivingRuleType;
  private final String message;
  private final DateTime timestamp;
  private final String title;
  private final String toolTipText;
  
  /**
   * Checks the arguments in parameter order and throws at the first null one, before any field is
   * assigned.
   */
  public DriverViolation(String iconLabel, DrivingRuleType drivingRuleType, String message, DateTime timestamp, String title, String toolTipText)
  {
    Intrinsics.checkParameterIsNotNull(iconLabel, "iconLabel");
    Intrinsics.checkParameterIsNotNull(drivingRuleType, "drivingRuleType");
    Intrinsics.checkParameterIsNotNull(message, "message");
    Intrinsics.checkParameterIsNotNull(timestamp, "timestamp");
    Intrinsics.checkParameterIsNotNull(title, "title");
    Intrinsics.checkParameterIsNotNull(toolTipText, "toolTipText");
    this.iconLabel = iconLabel;
    this.drivingRuleType = drivingRuleType;
    this.message = message;
    this.timestamp = timestamp;
    this.title = title;
    this.toolTipText = toolTipText;
  }
  
  @Override
  public int compareTo(IDriverViolation o)
  {
    return compareChronologically((IDriverViolation)o);
  }
  
  @Override
  public String getIconLabel()
  {
    return iconLabel;
  }
  
  @Override
  public DrivingRuleType getDrivingRuleType()
  {
    return drivingRuleType;
  }
  
  @Override
  public String getMessage()
  {
    return message;
  }
  
  @Override
  public DateTime getTimestamp()
  {
    return timestamp;
  }
  
  @Override
  public String getTitle()
  {
    return title;
  }
  
  @Override
  public String getToolTipText()
  {
    return toolTipText;
  }
  
  @Override
  public Country getCountry2()
  {
    // Derives the country from the rule type on each call instead of storing it.
    return getDrivingRuleType().getCountry();
  }
  
  // Orders by timestamp, then by rule type name.
  public int compareChronologically(IDriverViolation other)
  {
    Intrinsics.checkParameterIsNotNull(other, "other");
    // Violations at the same instant fall back to comparing rule type names as strings, so ties
    // sort alphabetically by constant name, not by enum order. The result is 0 when timestamp and
    // rule match even if the texts differ, so a sorted set keeps only one of them.
    int i = getTimestamp().compareTo(other.getTimestamp());
    if (i == 0) {
      i = getDrivingRuleType().name().compareTo(other.getDrivingRuleType().name());
    }
    return i;
  }
  
  @Override
  public boolean equals(Object o)
  {
    if (this == o) {
      return true;
    }
    if (!(o instanceof DriverViolation)) {
      return false;
    }
    DriverViolation violation = (DriverViolation)o;
    // Joda DateTime equality also requires the same chronology and zone. Two violations at the
    // same instant in different zones therefore compare as 0 but are not equal.
    if (getTimestamp() == null ? violation.getTimestamp() != null : !Intrinsics.areEqual(getTimestamp(), violation.getTimestamp())) {
      return false;
    }
    if (getDrivingRuleType() != violation.getDrivingRuleType()) {
      return false;
    }
    if (!Intrinsics.areEqual(getIconLabel(), violation.getIconLabel())) {
      return false;
    }
    if (!Intrinsics.areEqual(getMessage(), violation.getMessage())) {
      return false;
    }
    if (!Intrinsics.areEqual(getTitle(), violation.getTitle())) {
      return false;
    }
    return Intrinsics.areEqual(getToolTipText(), violation.getToolTipText());
  }
  
  @Override
  public int hashCode()
  {
    // Combines the six fields in equals order with the multiply-by-31 step, and int overflow
    // wraps. No null checks are needed because the constructor refuses nulls.
    int i = getTimestamp().hashCode();
    i = (i * 31 + getDrivingRuleType().hashCode()) * 31 + getIconLabel().hashCode();
    i = (i * 31 + getMessage().hashCode()) * 31 + getTitle().hashCode();
    return i * 31 + getToolTipText().hashCode();
  }
  
  @Override
  public String toString()
  {
    return "DriverViolation(iconLabel=" + getIconLabel() + ", drivingRuleType=" + getDrivingRuleType() + ", message=" + getMessage() + ", timestamp=" + getTimestamp() + ", title=" + getTitle() + ", toolTipText=" + getToolTipText() + ")";
  }
}

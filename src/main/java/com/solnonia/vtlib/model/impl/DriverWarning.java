/*
 * Holds one immutable warning that a driving rule will be broken: the rule type, message, title,
 * predicted violation time and a warning interval. All five constructor arguments must be
 * non-null, so the getters never return null. compareTo delegates to compareChronologically, and
 * equals and hashCode cover all five fields.
 */
package com.solnonia.vtlib.model.impl;

import com.solnonia.hos.model.IDriverWarning;
import com.solnonia.hos.model.impl.DrivingRuleType;

import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public final class DriverWarning implements IDriverWarning
{
  private final DrivingRuleType drivingRuleType;
  private final String message;
  private final DateTime timeWhenViolationWillOccur;
  private final String title;
  private final Duration warningInterval;
  
  /**
   * Throws at the first null argument, checked in parameter order, before any field is set.
   */
  public DriverWarning(DrivingRuleType drivingRuleType, String message, DateTime timeWhenViolationWillOccur, String title, Duration warningInterval)
  {
    Intrinsics.checkParameterIsNotNull(drivingRuleType, "drivingRuleType");
    Intrinsics.checkParameterIsNotNull(message, "message");
    Intrinsics.checkParameterIsNotNull(timeWhenViolationWillOccur, "timeWhenViolationWillOccur");
    Intrinsics.checkParameterIsNotNull(title, "title");
    Intrinsics.checkParameterIsNotNull(warningInterval, "warningInterval");
    this.drivingRuleType = drivingRuleType;
    this.message = message;
    this.timeWhenViolationWillOccur = timeWhenViolationWillOccur;
    this.title = title;
    this.warningInterval = warningInterval;
  }
  
  @Override
  public int compareTo(IDriverWarning o)
  {
    return compareChronologically((IDriverWarning)o);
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
  public DateTime getTimeWhenViolationWillOccur()
  {
    return timeWhenViolationWillOccur;
  }
  
  @Override
  public String getTitle()
  {
    return title;
  }
  
  @Override
  public Duration getWarningInterval()
  {
    return warningInterval;
  }
  
  // Orders by violation time, then warning interval, then rule type name.
  public int compareChronologically(IDriverWarning other)
  {
    Intrinsics.checkParameterIsNotNull(other, "other");
    // Example: two warnings predicting the same instant are ordered by warningInterval, shorter
    // first, since Duration compares lengths in milliseconds. If the intervals also tie, the rule
    // type names decide, compared as strings.
    int i = getTimeWhenViolationWillOccur().compareTo(other.getTimeWhenViolationWillOccur());
    if (i != 0) {
      return i;
    }
    i = getWarningInterval().compareTo(other.getWarningInterval());
    if (i != 0) {
      return i;
    }
    i = getDrivingRuleType().name().compareTo(other.getDrivingRuleType().name());
    // Returns 0 for warnings that differ only in message or title, so sorted collections treat
    // them as one.
    return i;
  }
  
  @Override
  public boolean equals(Object o)
  {
    if (this == o) {
      return true;
    }
    if (!(o instanceof DriverWarning)) {
      return false;
    }
    // o is rebound to its cast value, but its declared type stays Object, so each later use still
    // casts.
    o = (DriverWarning)o;
    if (getDrivingRuleType() != ((DriverWarning)o).getDrivingRuleType()) {
      return false;
    }
    if (!Intrinsics.areEqual(getMessage(), ((DriverWarning)o).getMessage())) {
      return false;
    }
    if (!Intrinsics.areEqual(getTitle(), ((DriverWarning)o).getTitle())) {
      return false;
    }
    // DateTime equality includes chronology and zone, so the same instant in another zone makes
    // the warnings unequal even though compareChronologically returns 0.
    if (getTimeWhenViolationWillOccur() == null ? ((DriverWarning)o).getTimeWhenViolationWillOccur() != null : !Intrinsics.areEqual(getTimeWhenViolationWillOccur(), ((DriverWarning)o).getTimeWhenViolationWillOccur())) {
      return false;
    }
    return Intrinsics.areEqual(getWarningInterval(), ((DriverWarning)o).getWarningInterval());
  }
  
  @Override
  public int hashCode()
  {
    // Hashes in the same field order equals checks: rule, message, title, time, interval. Each
    // step multiplies by 31, and int overflow wraps.
    int i = getDrivingRuleType().hashCode();
    i = (i * 31 + getMessage().hashCode()) * 31 + getTitle().hashCode();
    return (i * 31 + getTimeWhenViolationWillOccur().hashCode()) * 31 + getWarningInterval().hashCode();
  }
  
  @Override
  public String toString()
  {
    return "DriverWarning(drivingRuleType=" + getDrivingRuleType() + ", message=" + getMessage() + ", timeWhenViolationWillOccur=" + getTimeWhenViolationWillOccur() + ", title=" + getTitle() + ", warningInterval=" + getWarningInterval() + ")";
  }
}

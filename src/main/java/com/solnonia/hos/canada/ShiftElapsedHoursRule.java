/*
 * Checks the Canadian shift elapsed-time limit, cited as section 13(3) and described as driving
 * after 16 hours. evaluateSpan returns the calculator's off-duty span while the history entry is
 * non-personal driving, and an unlimited span otherwise. The warning, violation and status
 * messages first swap the given day for the one asphaltBreakSpan returns, then print the whole
 * hours of its Canada rest limit. evaluateMessage instead formats the time left and the limit of
 * evaluateSpan's result.
 */
package com.solnonia.hos.canada;

import com.solnonia.hos.algorithm.CanadaHosCalculator;
import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.IDrivingRule;
import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.DrivingRuleType;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.vtlib.model.impl.TriSpan;
import com.solnonia.vtlib.util.JodaUtil;
import com.solnonia.vtlib.util.extensions.DateTimeExtensionsKt;

import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public final class ShiftElapsedHoursRule implements IDrivingRule
{
	/**
	 * Calculator shared by every span and message method, set once in the constructor.
	 */
	private final CanadaHosCalculator hosAlgCan;

	public ShiftElapsedHoursRule(CanadaHosCalculator hosAlgCan)
	{
		this.hosAlgCan = hosAlgCan;
	}

	@Override
	public TriSpan evaluateSpan(IDriverHistory h, DateTime instant, IDriverDaily daily)
	{
		TriSpan result;

		// Personal driving counts as not driving here, so it never reaches the calculator.
		if (h.getEventType() == EventType.Driving && !h.isPersonal())
			result = hosAlgCan.getOffDutySpan(instant, daily);
		else
			// Not actively driving: the rule imposes no limit
			result = new TriSpan(JodaUtil.INSTANCE.getMAX_DURATION(), Duration.ZERO);

		return result;
	}

	@Override
	public DrivingRuleType getRuleType()
	{
		return DrivingRuleType.CAN_SHIFT_ELAPSED_HOURS;
	}

	@Override
	public String getWarningMessage(IDriverHistory h, DateTime instant, IDriverDaily daily)
	{
		// The warning, violation and status figures all come from this substituted day rather than
		// from daily.
		IDriverDaily theDay = hosAlgCan.asphaltBreakSpan(instant, daily);
		return String.valueOf(theDay.getDriveLimits(Country.Canada).getRestLimit(theDay).getStandardHours());
	}

	@Override
	public String evaluateMessage(IDriverHistory h, DateTime instant, IDriverDaily daily, DateTime timeWhenViolationWillOccur)
	{
		TriSpan span = evaluateSpan(h, instant, daily);
		// The left duration is rounded to the nearest minute and then formatted as hours and
		// minutes for the "In %s" part.
		String s = JodaUtil.INSTANCE.formatHoursMinutes(DateTimeExtensionsKt.roundDurationToNearestMinute(span.getLeft()));

		// Locale.US fixes how the %d hour count is rendered, whatever the device locale.
		return String.format(Locale.US,
				"Can Section 13(3). In %s you will exceed your shift duty elapsed limit of %d hours",
				s, span.getLimit().getStandardHours());
	}

	@Override
	public String getViolationMessage(IDriverHistory h, DateTime instant, IDriverDaily daily, DateTime whenViolationOccurred)
	{
		IDriverDaily theDay = hosAlgCan.asphaltBreakSpan(instant, daily);
		Duration shiftElapsedLimit = theDay.getDriveLimits(
				Country.Canada).getRestLimit(theDay);

		return String.format(Locale.US,
				"Can Section 13(3). You have exceeded your shift duty elapsed limit of %d hours",
				shiftElapsedLimit.getStandardHours());
	}

	@Override
	public String getStatusMessage(IDriverHistory h, DateTime instant, IDriverDaily daily, DateTime whenViolationOccurred)
	{
		IDriverDaily theDay = hosAlgCan.asphaltBreakSpan(instant, daily);

		return "Can Section 13(3). "
				+ theDay.getDriveLimits(Country.Canada).getRestLimit(theDay).getStandardHours()
				+ " Shift Duty Elapsed Time Violation at "
				+ JodaUtil.INSTANCE.formatShortDateTime(whenViolationOccurred);
	}

	@Override
	public String getDescription()
	{
		return "Can Section 13(3). Driving after 16 hours of elapsed time";
	}
}

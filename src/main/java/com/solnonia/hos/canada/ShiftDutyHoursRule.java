/*
 * Checks the Canadian shift duty-hours limit, cited as section 13(2). evaluateSpan asks the shared
 * calculator for its sleeper span only while the history entry is non-personal driving.
 * evaluateMessage formats that span. Unlike the drive and elapsed rules, the warning, violation
 * and status texts read the Canada drive limits' available limit straight from the passed day,
 * with no call to asphaltBreakSpan.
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

public class ShiftDutyHoursRule implements IDrivingRule
{
	private final CanadaHosCalculator hosAlgCan;

	public ShiftDutyHoursRule(CanadaHosCalculator alg)
	{
		hosAlgCan = alg;
	}

	@Override
	public TriSpan evaluateSpan(IDriverHistory h, DateTime instant, IDriverDaily daily)
	{
		TriSpan result;

		// Personal driving is treated like any non-driving event and gets the unlimited span.
		if (h.getEventType() == EventType.Driving && !h.isPersonal())
			result = hosAlgCan.getSleeperSpan(instant, daily);
		else
			// Not actively driving: the rule imposes no limit
			result = new TriSpan(JodaUtil.INSTANCE.getMAX_DURATION(), Duration.ZERO);

		return result;
	}

	@Override
	public DrivingRuleType getRuleType()
	{
		return DrivingRuleType.CAN_SHIFT_DUTY_HOURS;
	}

	@Override
	public String getWarningMessage(IDriverHistory h, DateTime instant, IDriverDaily daily)
	{
		// Reports only whole hours of the available limit, truncated by getStandardHours, so 9h59m
		// becomes "9".
		return String.valueOf(daily.getDriveLimits(Country.Canada).getAvailableLimit(daily).getStandardHours());
	}

	@Override
	public String evaluateMessage(IDriverHistory h, DateTime instant, IDriverDaily daily, DateTime timeWhenViolationWillOccur)
	{
		TriSpan span = evaluateSpan(h, instant, daily);
		// The span's left part is rounded to the nearest minute before formatting, while its limit
		// is printed as whole hours by the %d below.
		String s = JodaUtil.INSTANCE.formatHoursMinutes(DateTimeExtensionsKt.roundDurationToNearestMinute(span.getLeft()));

		return String.format(Locale.US,
				"Can Section 13(2). In %s you will exceed your shift duty limit of %d hours",
				s, span.getLimit().getStandardHours());
	}

	@Override
	public String getViolationMessage(IDriverHistory h, DateTime instant, IDriverDaily daily, DateTime whenViolationOccurred)
	{
		// Read from the passed day, the same source the warning and status texts use.
		Duration shiftDutyLimit = daily.getDriveLimits(Country.Canada).getAvailableLimit(daily);

		return String.format(Locale.US,
				"Can Section 13(2). You have exceeded your shift duty time of %d hours",
				shiftDutyLimit.getStandardHours());
	}

	@Override
	public String getStatusMessage(IDriverHistory h, DateTime instant, IDriverDaily daily, DateTime whenViolationOccurred)
	{
		// Plain concatenation prints the hour count as a long with no locale formatting, and the
		// violation time goes through formatShortDateTime.
		return "Can Section 13(2). "
				+ daily.getDriveLimits(Country.Canada).getAvailableLimit(daily).getStandardHours()
				+ " Shift Duty Hour Violation at "
				+ JodaUtil.INSTANCE.formatShortDateTime(whenViolationOccurred);
	}

	@Override
	public String getDescription()
	{
		return "Can Section 13(2). Duty (Work) Hours In Shift";
	}
}

/*
 * Turns log values into short fixed strings for reports: text clipped to a length or a word
 * boundary, masked integers in hex, kilometres converted to whole miles with caps, engine time as
 * one-decimal hours rounded down, coordinates, sentinel codes and single-letter flags. Every
 * number is formatted with Locale.US symbols, so the decimal point and digits do not follow the
 * device locale. The methods keep no state and are reached through the shared INSTANCE, and the
 * mile factor and the sentinel values come from UnitConstants.INSTANCE. Null text comes back
 * unchanged from most truncation methods, but truncateOrBlank and truncateToTen turn it into an
 * empty string.
 */
package com.solnonia.hos.exemptions;

import kotlin.text.StringsKt;
import kotlin.jvm.internal.StringCompanionObject;
import kotlin.jvm.internal.Intrinsics;
import com.solnonia.hos.model.impl.UserPermission;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Locale;

import org.joda.time.Duration;
import org.joda.time.ReadableDuration;

public final class ReportFormatter {
	/**
	 * The only instance, since the constructor is private; callers use it in place of static
	 * methods.
	 */
	public static final ReportFormatter INSTANCE = new ReportFormatter();

	private ReportFormatter() {
	}

	/**
	 * Null and text of up to 60 characters come back as they are. Longer text is cut before the
	 * last space at or before index 60, found by searching backward from there, which drops the
	 * partial word: 70 characters with spaces at 55 and 62 give the first 55 characters.
	 */
	public final String truncateToWordLimit(String $this$truncateToWordLimit) {
		if ($this$truncateToWordLimit != null && $this$truncateToWordLimit.length() > 60) {
			// Cut at the first space found from position 60 on, or keep the whole text
			int endIndex = StringsKt.lastIndexOf((CharSequence) $this$truncateToWordLimit, " ", 60, false);
			// No space in the first 61 characters means there is no word boundary to cut at, so
			// the whole text is returned and can stay longer than 60 characters.
			if (endIndex < 0) {
				endIndex = $this$truncateToWordLimit.length();
			}

			$this$truncateToWordLimit = $this$truncateToWordLimit.substring(0, endIndex);
			Intrinsics.checkExpressionValueIsNotNull((Object) $this$truncateToWordLimit, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
			return $this$truncateToWordLimit;
		} else {
			return $this$truncateToWordLimit;
		}
	}

	/**
	 * Null or text shorter than 5 characters gives "" ("abcd" gives ""). Text of 5 to 60
	 * characters is kept, and longer text is cut at the last space at or before index 60, as in
	 * truncateToWordLimit.
	 */
	public final String truncateOrBlank(String $this$truncateOrBlank) {
		if ($this$truncateOrBlank != null && $this$truncateOrBlank.length() >= 5) {
			if ($this$truncateOrBlank.length() <= 60) {
				return $this$truncateOrBlank;
			} else {
				int endIndex = StringsKt.lastIndexOf((CharSequence) $this$truncateOrBlank, " ", 60, false);
				// Without such a space the full text is returned uncut.
				if (endIndex < 0) {
					endIndex = $this$truncateOrBlank.length();
				}

				String truncated = $this$truncateOrBlank.substring(0, endIndex);
				Intrinsics.checkExpressionValueIsNotNull((Object) truncated, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
				return truncated;
			}
		} else {
			return "";
		}
	}

	/**
	 * Only the low 8 bits are kept, padded to two uppercase digits, so large and negative values
	 * wrap: 10 gives "0A", 300 gives "2C", -1 gives "FF".
	 */
	public final String toHexByte(int $this$toHexByte) {
		StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
		Locale locale = Locale.US;
		Intrinsics.checkExpressionValueIsNotNull(locale, "Locale.US");
		Object[] args = (new Object[]{$this$toHexByte & 255});
		String format = "%02X";
		String result = String.format(locale, format, Arrays.copyOf(args, args.length));
		Intrinsics.checkExpressionValueIsNotNull((Object) result, "java.lang.String.format(locale, format, *args)");
		return result;
	}

	/**
	 * Same mask and format as toHexByte, so the two return the same string for every input.
	 */
	public final String toUpperHexByte(int $this$toUpperHexByte) {
		StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
		Locale locale = Locale.US;
		Intrinsics.checkExpressionValueIsNotNull(locale, "Locale.US");
		Object[] args = (new Object[]{$this$toUpperHexByte & 255});
		String format = "%02X";
		String result = String.format(locale, format, Arrays.copyOf(args, args.length));
		Intrinsics.checkExpressionValueIsNotNull((Object) result, "java.lang.String.format(locale, format, *args)");
		return result;
	}

	/**
	 * Only the low 16 bits are kept, padded to four uppercase digits: 255 gives "00FF", 70000
	 * gives "1170", -1 gives "FFFF".
	 */
	public final String toHexShort(int $this$toHexShort) {
		StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
		Locale locale = Locale.US;
		Intrinsics.checkExpressionValueIsNotNull(locale, "Locale.US");
		// The char literal widens to the int 65535, so this masks to 16 bits.
		Object[] args = (new Object[]{$this$toHexShort & '\uffff'});
		String format = "%04X";
		String result = String.format(locale, format, Arrays.copyOf(args, args.length));
		Intrinsics.checkExpressionValueIsNotNull((Object) result, "java.lang.String.format(locale, format, *args)");
		return result;
	}

	/**
	 * Keeps the first 9 characters; null and shorter text come back unchanged.
	 */
	public final String truncateToNine(String $this$truncateToNine) {
		if ($this$truncateToNine != null && $this$truncateToNine.length() > 9) {
			$this$truncateToNine = $this$truncateToNine.substring(0, 9);
			Intrinsics.checkExpressionValueIsNotNull((Object) $this$truncateToNine, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
			return $this$truncateToNine;
		} else {
			return $this$truncateToNine;
		}
	}

	public final String truncateToTen(String $this$truncateToTen) {
		if ($this$truncateToTen != null && $this$truncateToTen.length() > 10) {
			$this$truncateToTen = $this$truncateToTen.substring(0, 10);
			Intrinsics.checkExpressionValueIsNotNull((Object) $this$truncateToTen, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
			return $this$truncateToTen;
		} else {
			// Unlike the other fixed-length truncations, null becomes "" here.
			return (String) ($this$truncateToTen != null ? $this$truncateToTen : "");
		}
	}

	/**
	 * A latitude or longitude in degrees with two decimals, or one decimal when reduced precision
	 * applies (personal conveyance): 45.1234 gives "45.12", or "45.1" reduced.
	 */
	public final String formatCoordinate(double coordinate, boolean reducedPrecision) {
		return String.format(Locale.US, reducedPrecision ? "%.1f" : "%.2f", coordinate);
	}

	/**
	 * Takes kilometres, and parked or negative input gives "0". Otherwise it converts with
	 * getKmToMiles, caps at 9999 miles and rounds half up to a whole number: 100 km is 62.14
	 * miles, "62", and 20000 km is 12427 miles, capped to "9999".
	 */
	public final String formatDistance(double $this$formatDistance, boolean isParked) {
		if (!isParked && !($this$formatDistance < (double) 0)) {
			StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
			Locale locale = Locale.US;
			Intrinsics.checkExpressionValueIsNotNull(locale, "Locale.US");
			Object[] args = (new Object[]{Math.min($this$formatDistance * UnitConstants.INSTANCE.getKmToMiles(), (double) 9999)});
			String format = "%.0f";
			String result = String.format(locale, format, Arrays.copyOf(args, args.length));
			Intrinsics.checkExpressionValueIsNotNull((Object) result, "java.lang.String.format(locale, format, *args)");
			return result;
		} else {
			return "0";
		}
	}

	/**
	 * Same as formatDistance but with a 9999999-mile cap, so 20000 km gives "12427".
	 */
	public final String formatLargeDistance(double $this$formatLargeDistance, boolean isParked) {
		if (!isParked && !($this$formatLargeDistance < (double) 0)) {
			StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
			Locale locale = Locale.US;
			Intrinsics.checkExpressionValueIsNotNull(locale, "Locale.US");
			Object[] args = (new Object[]{Math.min($this$formatLargeDistance * UnitConstants.INSTANCE.getKmToMiles(), (double) 9999999)});
			String format = "%.0f";
			String result = String.format(locale, format, Arrays.copyOf(args, args.length));
			Intrinsics.checkExpressionValueIsNotNull((Object) result, "java.lang.String.format(locale, format, *args)");
			return result;
		} else {
			return "0";
		}
	}

	/**
	 * A suppressed or negative duration gives "0.0", and a null one throws. Otherwise whole
	 * seconds (getStandardSeconds drops milliseconds) become hours, capped at 99.9 and cut to one
	 * decimal: 5399 s is 1.4997 h, "1.4", and 400000 s is 111.1 h, "99.9".
	 */
	public final String formatEngineHours(Duration engineHours, boolean suppressing) {
		Intrinsics.checkParameterIsNotNull(engineHours, "engineHours");
		if (!suppressing && !engineHours.isShorterThan((ReadableDuration) Duration.ZERO)) {
			String pattern = "0.0";
			DecimalFormat decimalFormat = new DecimalFormat(pattern, new DecimalFormatSymbols(Locale.US));
			// Rounding down keeps the shown value from exceeding the real time; DecimalFormat's
			// default HALF_EVEN would turn 5399 s into "1.5".
			decimalFormat.setRoundingMode(RoundingMode.DOWN);
			long seconds = engineHours.getStandardSeconds();
			double hours = (double) seconds;
			hours /= (double) 3600;
			double maxHours = (double) 99.9;
			String result = decimalFormat.format(Math.min(hours, maxHours));
			Intrinsics.checkExpressionValueIsNotNull((Object) result, "DecimalFormat(\"0.0\", Dec\u2026AX_ELAPSED_ENGINE_HOURS))");
			return result;
		} else {
			return "0.0";
		}
	}

	/**
	 * Same as formatEngineHours but with a 99999.9-hour cap, so 400000 s gives "111.1".
	 */
	public final String formatTotalEngineHours(Duration engineHours, boolean suppressing) {
		Intrinsics.checkParameterIsNotNull(engineHours, "engineHours");
		if (!suppressing && !engineHours.isShorterThan((ReadableDuration) Duration.ZERO)) {
			String pattern = "0.0";
			DecimalFormat decimalFormat = new DecimalFormat(pattern, new DecimalFormatSymbols(Locale.US));
			decimalFormat.setRoundingMode(RoundingMode.DOWN);
			long seconds = engineHours.getStandardSeconds();
			double hours = (double) seconds;
			hours /= (double) 3600;
			double maxHours = (double) 99999.9;
			String result = decimalFormat.format(Math.min(hours, maxHours));
			Intrinsics.checkExpressionValueIsNotNull((Object) result, "DecimalFormat(\"0.0\", Dec\u2026 MAX_TOTAL_ENGINE_HOURS))");
			return result;
		} else {
			return "0.0";
		}
	}

	/**
	 * Negative input gives "0". Otherwise the value is multiplied by getKmToMiles, capped at 6 and
	 * rounded to a whole number: 5 gives 3.107, "3", and 20 gives 12.43, capped to "6".
	 */
	public final String formatCappedHours(double $this$formatCappedHours) {
		if ($this$formatCappedHours < (double) 0) {
			return "0";
		} else {
			StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
			Locale locale = Locale.US;
			Intrinsics.checkExpressionValueIsNotNull(locale, "Locale.US");
			Object[] args = (new Object[]{Math.min($this$formatCappedHours * UnitConstants.INSTANCE.getKmToMiles(), 6.0)});
			String format = "%.0f";
			String result = String.format(locale, format, Arrays.copyOf(args, args.length));
			Intrinsics.checkExpressionValueIsNotNull((Object) result, "java.lang.String.format(locale, format, *args)");
			return result;
		}
	}

	/**
	 * Values equal to UnitConstants' codeE, codeM or codeX (1002.0, 1001.0 and 1000.0 as set
	 * there) come out as "E", "M" or "X". The test is exact, so 1000.004 still prints as a number:
	 * "1000.00", or "1000.0" with oneDecimal. 45.678 gives "45.68", or "45.7" with oneDecimal.
	 */
	public final String formatValueOrCode(double $this$formatValueOrCode, boolean oneDecimal) {
		String format = oneDecimal ? "%.1f" : "%.2f";
		String formatted;
		// Sentinel values are written as single-letter codes instead of numbers
		if ($this$formatValueOrCode == UnitConstants.INSTANCE.getCodeE()) {
			formatted = "E";
		} else if ($this$formatValueOrCode == UnitConstants.INSTANCE.getCodeM()) {
			formatted = "M";
		} else if ($this$formatValueOrCode == UnitConstants.INSTANCE.getCodeX()) {
			formatted = "X";
		} else {
			StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
			Locale locale = Locale.US;
			Intrinsics.checkExpressionValueIsNotNull(locale, "Locale.US");
			Object[] args = (new Object[]{$this$formatValueOrCode});
			String result = String.format(locale, format, Arrays.copyOf(args, args.length));
			Intrinsics.checkExpressionValueIsNotNull((Object) result, "java.lang.String.format(locale, format, *args)");
			formatted = result;
		}

		return formatted;
	}

	/**
	 * Null gives "0". Otherwise only the low 16 bits are printed in uppercase hex without padding:
	 * 15 gives "F", 70000 gives "1170", 65536 gives "0".
	 */
	public final String formatHexLong(Long $this$formatHexLong) {
		if ($this$formatHexLong == null) {
			return "0";
		} else {
			StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
			Locale locale = Locale.US;
			Intrinsics.checkExpressionValueIsNotNull(locale, "Locale.US");
			Object[] args = (new Object[]{$this$formatHexLong.longValue() & 65535L});
			String format = "%X";
			String result = String.format(locale, format, Arrays.copyOf(args, args.length));
			Intrinsics.checkExpressionValueIsNotNull((Object) result, "java.lang.String.format(locale, format, *args)");
			return result;
		}
	}

	/**
	 * Keeps the first 40 characters; null and shorter text come back unchanged.
	 */
	public final String truncateToForty(String $this$truncateToForty) {
		if ($this$truncateToForty != null && $this$truncateToForty.length() > 40) {
			$this$truncateToForty = $this$truncateToForty.substring(0, 40);
			Intrinsics.checkExpressionValueIsNotNull((Object) $this$truncateToForty, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
			return $this$truncateToForty;
		} else {
			return $this$truncateToForty;
		}
	}

	/**
	 * The sign is dropped and the value padded to at least two digits: -5 gives "05", 7 gives
	 * "07", 123 gives "123".
	 */
	public final String formatTwoDigits(long $this$formatTwoDigits) {
		StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
		Locale locale = Locale.US;
		Intrinsics.checkExpressionValueIsNotNull(locale, "Locale.US");
		Object[] args = (new Object[]{Math.abs($this$formatTwoDigits)});
		String format = "%02d";
		String result = String.format(locale, format, Arrays.copyOf(args, args.length));
		Intrinsics.checkExpressionValueIsNotNull((Object) result, "java.lang.String.format(locale, format, *args)");
		return result;
	}

	public final String truncateToThirtyTwo(String $this$truncateToThirtyTwo) {
		// Null and text of up to 32 characters come back unchanged; longer text keeps its first 32
		// characters.
		return $this$truncateToThirtyTwo != null && $this$truncateToThirtyTwo.length() > 32 ? $this$truncateToThirtyTwo.subSequence(0, 32).toString() : $this$truncateToThirtyTwo;
	}

	public final String formatDriverFlag(EnumSet<UserPermission> userVtPermissions) {
		Intrinsics.checkParameterIsNotNull(userVtPermissions, "userVtPermissions");
		// Any set without PERM_IS_DRIVER, empty sets included, gives "S"; a null set throws.
		return userVtPermissions.contains(UserPermission.PERM_IS_DRIVER) ? "D" : "S";
	}

	public final String formatEFlag(boolean isEld) {
		// The false case is the digit zero, as in formatBinaryFlag.
		return isEld ? "E" : "0";
	}

	public final String formatBinaryFlag(boolean value) {
		return value ? "1" : "0";
	}
}

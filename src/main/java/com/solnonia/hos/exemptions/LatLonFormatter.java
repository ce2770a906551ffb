/*
 * A static Java entry point that passes latitude and longitude formatting on to the shared
 * ReportFormatter.INSTANCE.
 */
package com.solnonia.hos.exemptions;

/**
 * Formats a latitude or longitude for display: the E, M and X codes as letters, otherwise the
 * number with two decimals, or one decimal (reduced precision) under personal use.
 */
public final class LatLonFormatter {
	private LatLonFormatter() {
	}

	public static String formatValueOrCode(double value, boolean personalUse) {
		return ReportFormatter.INSTANCE.formatValueOrCode(value, personalUse);
	}
}

package com.solnonia.hos.exemptions;

/**
 * Holds conversion factors and the sentinel numbers used by ReportFormatter.formatValueOrCode.
 */
public final class UnitConstants {
	/**
	 * The static block assigns the same values again.
	 */
	public static double kmToMiles = 0.621371192;
	public static double milesToKm = 1.609344;
	public static double gallonsToLiters = 3.78541178;
	// Sentinel values that stand for the codes "X", "M" and "E"
	public static double codeX = 1000.0;
	public static double codeM = 1001.0;
	public static double codeE = 1002.0;
	// Edit-screen markers for coordinates: NO_VALUE (the E code) is kept when the location text
	// changes, RESET_VALUE (the X code) replaces coordinates the typed location no longer matches.
	public static final double NO_VALUE = 1002.0;
	public static final double RESET_VALUE = 1000.0;
	public static final UnitConstants INSTANCE;

	public final double getKmToMiles() {
		return kmToMiles;
	}

	public final double getMilesToKm() {
		return milesToKm;
	}

	public final double getGallonsToLiters() {
		return gallonsToLiters;
	}

	public final double getCodeX() {
		return codeX;
	}

	public final double getCodeM() {
		return codeM;
	}

	public final double getCodeE() {
		return codeE;
	}

	private UnitConstants() {
	}

	static {
		INSTANCE = new UnitConstants();
		kmToMiles = 0.621371192;
		milesToKm = 1.609344;
		gallonsToLiters = 3.78541178;
		codeX = 1000.0;
		codeM = 1001.0;
		codeE = 1002.0;
	}
}

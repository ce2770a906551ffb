package com.solnonia.vtlib.model;

public interface OnUserPreferenceChangeListener
{
	default void onUserPreferenceReinitialized() {
	}

	void onUserPreferenceChanged(String key);

	/**
	 * Kotlin puts interface default bodies here for Java. Java implementers must still define
	 * onUserPreferenceReinitialized and may delegate to this empty one.
	 */
	final class DefaultImpls
	{
		// Default, empty handling of a preference reinitialization for implementers.
		public static void onUserPreferenceReinitialized(OnUserPreferenceChangeListener listener)
		{
		}
	}
}

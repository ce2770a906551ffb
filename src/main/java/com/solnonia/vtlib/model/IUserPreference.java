/*
 * Serializable model of one keyed user preference whose value reads as a string, int or long; the
 * with-methods return an IUserPreference carrying a given long or string.
 */
package com.solnonia.vtlib.model;

import com.solnonia.hos.model.IModel;
import com.solnonia.vtlib.model.impl.PrefType;

import java.io.Serializable;

public interface IUserPreference extends IModel, Serializable
{
	IUserPreference withLongValue(long value);

	IUserPreference withStringValue(String stringValue);

	String getStringValue();

	long getUserServerId();

	PrefType getPrefType();

	int getIntValue();

	long getLongValue();

	String getKey();

	boolean isEnabled();
}

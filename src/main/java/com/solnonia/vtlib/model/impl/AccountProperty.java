/*
 * A serializable name and value pair for an account. The two-argument constructor rejects a null
 * name or value, and setName rejects null, but setValue accepts null. getName throws while name is
 * unset, as after the no-argument constructor.
 */
package com.solnonia.vtlib.model.impl;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class AccountProperty extends Model implements Serializable
{
	// Column of the account_property table that holds the name
	public static final String COLUMN_NAME = "name";

	public String name;
	private String value;

	public String getName()
	{
		String name = this.name;
		if (name == null) {
			Intrinsics.throwUninitializedPropertyAccessException("name");
		}
		return name;
	}

	public void setName(String name)
	{
		Intrinsics.checkParameterIsNotNull(name, "<set-?>");
		this.name = name;
	}

	public String getValue()
	{
		return this.value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public AccountProperty(String name, String value)
    {
		super();
		Intrinsics.checkParameterIsNotNull(name, "name");
		Intrinsics.checkParameterIsNotNull(value, "value");
		this.name = name;
		this.value = value;
	}

	public AccountProperty() {
	}
}

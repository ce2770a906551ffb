/*
 * Account model with token, name and uuid strings and four feature switches for DVIR, ELD, IFTA
 * and work orders. The strings are public fields that start null, and each getter throws Kotlin's
 * UninitializedPropertyAccessException until the field is assigned. The booleans default to false
 * and each has a plain setter and getter.
 */
package com.solnonia.vtlib.model.impl;

import kotlin.jvm.internal.Intrinsics;

public final class AccountDetails extends Model
{
	private boolean dvirEnabled;
	private boolean eldEnabled;
	private boolean iftaEnabled;
    private boolean workOrderEnabled;

	/**
	 * The class has no setters for the strings; they are filled by assigning the public fields
	 * directly, and only then can these getters be called.
	 */
	public String getAccountToken()
	{
		if (accountToken == null) {
			Intrinsics.throwUninitializedPropertyAccessException("accountToken");
		}
		return accountToken;
	}

	public String getName()
	{
		if (name == null) {
			Intrinsics.throwUninitializedPropertyAccessException("name");
		}
		return name;
	}

	public String getUuid()
	{
		if (uuid == null) {
			Intrinsics.throwUninitializedPropertyAccessException("uuid");
		}
		return uuid;
	}

	public String accountToken;
	public String name;
	public String uuid;

	public void setDvirEnabled(boolean dvirEnabled)
	{
		this.dvirEnabled = dvirEnabled;
	}

    public boolean isDvirEnabled()
	{
		return this.dvirEnabled;
	}

	public void setEldEnabled(boolean eldEnabled)
	{
		this.eldEnabled = eldEnabled;
	}

    public boolean isEldEnabled()
	{
		return this.eldEnabled;
	}

	public void setIftaEnabled(boolean iftaEnabled)
	{
		this.iftaEnabled = iftaEnabled;
	}

    public boolean isIftaEnabled()
	{
		return this.iftaEnabled;
	}

	public void setWorkOrderEnabled(boolean workOrderEnabled)
	{
		this.workOrderEnabled = workOrderEnabled;
	}

    public boolean isWorkOrderEnabled()
	{
		return this.workOrderEnabled;
	}
}

package com.solnonia.vtlib.model;

import com.solnonia.hos.model.IModel;

/**
 * Server account with active and suspended flags set separately.
 */
public interface IVtAccount extends IModel
{
	String getAccountId();

	void setActive(boolean active);

	void setSuspended(boolean suspended);

	boolean isSuspended();

	boolean isActive();

	/** The account name, which is also its id. */
	default String getUsername() { return getAccountId(); }
}

package com.solnonia.vtlib.model;

import com.solnonia.hos.model.IModel;

/**
 * Server account with primary and background-service flags set separately.
 */
public interface IVtAccount extends IModel
{
	String getAccountId();

	void setPrimary(boolean primary);

	void setBackgroundService(boolean backgroundService);

	boolean isBackgroundService();

	boolean isPrimary();

	/** The account name, which is also its id. */
	default String getUsername() { return getAccountId(); }
}

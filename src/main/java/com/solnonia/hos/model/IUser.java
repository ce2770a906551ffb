package com.solnonia.hos.model;

import com.solnonia.hos.model.impl.UserPermission;

import java.io.Serializable;
import java.util.EnumSet;

/**
 * A user record, whose permissions also decide the driver flag on reports.
 */
public interface IUser extends IModel, Serializable {
	String getName();

	void setPermissions(EnumSet<UserPermission> permissions);

	String getUsername();

	String getDisplayName();

	String getPhone();

	EnumSet<UserPermission> getPermissions();
}

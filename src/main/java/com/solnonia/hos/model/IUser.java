/*
 * Declares a stored user's first, last and display names, email, and permissions as an EnumSet
 * with a getter and a setter.
 */
package com.solnonia.hos.model;

import com.solnonia.hos.model.impl.UserPermission;

import java.io.Serializable;
import java.util.EnumSet;

public interface IUser extends IModel, Serializable {
	String getEmail();

	void setPermissions(EnumSet<UserPermission> permissions);

	String getFirstName();

	String getDisplayName();

	String getLastName();

	EnumSet<UserPermission> getPermissions();
}

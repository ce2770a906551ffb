package com.solnonia.hos.model;

import com.solnonia.hos.model.impl.RestState;

import org.joda.time.DateTime;

/**
 * Shared bookkeeping for stored models. Created, updated, and deleted times are plain longs, kept
 * apart from the sync time.
 */
public interface IModel {
	void setRestState(RestState restState);

	/**
	 * Checks whether two models are the same record, which is separate from equals.
	 */
	boolean isSameAs(Object other);

	long getCreatedAt();

	long getUpdatedAt();

	long getDeletedAt();

	DateTime getSyncTime();

	RestState getRestState();

	void setCreatedAt(long createdAt);

	void setUpdatedAt(long updatedAt);

	void setDeletedAt(long deletedAt);

	void setSyncTime(DateTime syncTime);
}

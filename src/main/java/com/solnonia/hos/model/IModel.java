package com.solnonia.hos.model;

import com.solnonia.hos.model.impl.RestState;

import org.joda.time.DateTime;

/**
 * Shared bookkeeping for stored models. The id, server id and version number are plain longs, kept
 * apart from the last-changed date.
 */
public interface IModel {
	void setRestState(RestState restState);

	/**
	 * Checks whether two models are the same record, which is separate from equals.
	 */
	boolean isSameAs(Object other);

	long getId();

	long getServerId();

	long getVersionNum();

	DateTime getLastChangedDate();

	RestState getRestState();

	void setId(long id);

	void setServerId(long serverId);

	void setVersionNum(long versionNum);

	void setLastChangedDate(DateTime lastChangedDate);
}

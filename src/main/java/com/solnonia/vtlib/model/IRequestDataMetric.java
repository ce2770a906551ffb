package com.solnonia.vtlib.model;

import com.solnonia.hos.model.IModel;

import org.joda.time.DateTime;

/**
 * One network request's metrics: URL, user, byte lengths each way (compressed and not) and the start and end times.
 */
public interface IRequestDataMetric extends IModel
{
	String getUser();

	String getUrl();

	long getCompressedResponseLength();

	long getResponseLength();

	long getCompressedRequestLength();

	long getRequestLength();

	DateTime getStartTime();

	DateTime getEndTime();
}

package com.solnonia.vtlib.model;

import com.solnonia.hos.model.IModel;

import org.joda.time.DateTime;

/**
 * One network request's metrics: counts, timing, bytes each way and the start and end times.
 */
public interface IRequestDataMetric extends IModel
{
	String getRequestUrl();

	String getMethodName();

	long getRequestCount();

	long getResponseTimeMillis();

	long getBytesSent();

	long getBytesReceived();

	DateTime getStartTime();

	DateTime getEndTime();
}

package com.solnonia.hos.model;

/**
 * Connection and device details for an ELD link.
 */
public interface IEldConn {
	String getSerial();

	String getModel();

	String getLabel();

	String getAddress();

	void setTimeout(String timeout);

	void setUsername(String username);

	void setRetryCount(String retryCount);

	void setHost(String host);

	void setPassword(String password);

	void setPort(String port);

	/**
	 * Connection credentials are set as plain strings here.
	 */
	void setToken(String token);

	void setConnectionKey(String connectionKey);

	String getVersion();

	String getProtocol();

	String getHeader();

	String getFirmware();

	String getEndpoint();

	Long getSessionId();

	String getStatus();

	String getCertificate();
}

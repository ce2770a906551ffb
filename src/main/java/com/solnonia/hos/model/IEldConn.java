/*
 * Declares an asset's ELD connection details. Device, name, maker, description, MAC address,
 * connection type and two Wi-Fi SSIDs have getters and setters; the password, access-point
 * password, PIN and boxed Long ESN have getters only. IAsset's default device accessors forward to
 * these members.
 */
package com.solnonia.hos.model;

public interface IEldConn {
	String getEldPassword();

	String getEldWifiApPassword();

	String getEldPin();

	String getEldMacAddress();

	void setEldDeviceManufacturer(String eldDeviceManufacturer);

	void setEldMacAddress(String eldMacAddress);

	void setEldDeviceName(String eldDeviceName);

	void setEldDevice(String eldDevice);

	void setEldWifiSsid(String eldWifiSsid);

	void setEldDeviceDescription(String eldDeviceDescription);

	void setEldWifiApSsid(String eldWifiApSsid);

	void setEldConnectionType(String eldConnectionType);

	String getEldDeviceName();

	String getEldWifiApSsid();

	String getEldDeviceDescription();

	String getEldWifiSsid();

	String getEldConnectionType();

	Long getEldEsn();

	String getEldDevice();

	String getEldDeviceManufacturer();
}

package com.solnonia.vtlib.vbus.connection;

import com.solnonia.vtlib.model.impl.VbusData;

import io.reactivex.e_2;

public interface VbusConnectionController {
	void close2();

	String getDeviceAddress();

	e_2<VbusData> getDataObservable();

	e_2<VbusData> getEventObservable();

	int getState();

	void setDeviceAddress(String str);

	void setListener(AbstractVbusDeviceManager.VbusDeviceConnectListener vbusDeviceConnectListener);

	void connect2();

	void retryConnection();
}

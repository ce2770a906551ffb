/*
 * Contract through which an owner drives a vehicle-bus connection and observes its data and event
 * readings as Rx streams, with connect, retry and dispose controlling its lifetime.
 */
package com.solnonia.vtlib.vbus.connection;

import com.solnonia.vtlib.model.impl.VbusData;

import io.reactivex.Observable;
public interface VbusConnectionController {
	void dispose();

	String getDeviceLabel();

	Observable<VbusData> getDataObservable();

	Observable<VbusData> getEventObservable();

	int getState();

	/** Consecutive speed readings over the driving threshold needed before driving is detected. */
	int getSpeedDebounceCount();

	void onDeviceConnected(String message);

	void setListener(AbstractVbusDeviceManager.VbusDeviceConnectListener vbusDeviceConnectListener);

	void connect();

	void retryConnection();
}

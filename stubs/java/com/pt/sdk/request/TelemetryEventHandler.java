// Stand-in for the Pacific Track SDK's TelemetryEventHandler (com.pt.sdk.request, SDK core missing from the tree):
// reads the vehicle values of a tracker event request.
package com.pt.sdk.request;

import com.pt.sdk.BaseRequest;
import com.pt.sdk.EventParam;
import com.pt.sdk.TelemetryEvent;

public class TelemetryEventHandler {
    public final TelemetryEvent mTm = new TelemetryEvent();

    public TelemetryEventHandler(BaseRequest r) {
        mTm.mEvent = EventParam.fromString(r.getValue(BaseRequest.Key.EVENT));
        mTm.mDateTime = new TelemetryEvent.DateTimeParam(r.getValue(BaseRequest.Key.DATE), r.getValue(BaseRequest.Key.TIME));
        mTm.mOdometer = Double.parseDouble(r.getValue(BaseRequest.Key.ODOMETER));
        mTm.mEngineHours = Double.parseDouble(r.getValue(BaseRequest.Key.ENGINE_HOURS));
        mTm.mRpm = Integer.parseInt(r.getValue(BaseRequest.Key.RPM));
        mTm.mVelocity = Double.parseDouble(r.getValue(BaseRequest.Key.VELOCITY));
        mTm.mGeoloc = new TelemetryEvent.GeolocParam("1".equals(r.getValue(BaseRequest.Key.GPS_LOCKED)),
                Double.parseDouble(r.getValue(BaseRequest.Key.LATITUDE)), Double.parseDouble(r.getValue(BaseRequest.Key.LONGITUDE)),
                Integer.parseInt(r.getValue(BaseRequest.Key.HEADING)));
        mTm.mIsLive = !"0".equals(r.getValue(BaseRequest.Key.LIVE));
    }
}

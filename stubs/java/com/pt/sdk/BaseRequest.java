// Stand-in for the Pacific Track SDK's BaseRequest (com.pt.sdk, SDK core missing from the tree): a request frame,
// sent by the app or received from the tracker (events, file transfer end).
package com.pt.sdk;

public class BaseRequest extends ControlFrame {
    public enum Type {
        EVENT("REV"), FT_START("RFS"), FT_END("RFE"), GET_SYS_VAR("RGSV"), SET_SYS_VAR("RSSV"), GET_DEVICE_INFO("RGDI"), GET_DEVICE_STATUS("RGDS");

        private final String mValue;

        Type(String value) { mValue = value; }

        public String value() { return mValue; }
    }

    public enum Key {
        SEQ("SQ"), DATE("DT"), TIME("TM"), EVENT("EV"), fus("FUS"), SV_TAG("SVT"), SV_VAL("SVV"), FILE_TYPE("FT"), FILE_NAME("FN"), FILE_SIZE("FS"),
        ODOMETER("OD"), ENGINE_HOURS("EH"), RPM("RP"), VELOCITY("VL"), LATITUDE("LA"), LONGITUDE("LO"), HEADING("HD"), GPS_LOCKED("GL"), LIVE("LV");

        private final String mValue;

        Key(String value) { mValue = value; }

        public String value() { return mValue; }
    }

    public BaseRequest(Type type) {
        super(type.value());
    }

    public BaseRequest(String type) {
        super(type);
    }

    public String getValue(Key key) {
        return getKV().get(key.value());
    }

    public BaseRequest put(Key key, Object value) {
        getKV().put(key.value(), String.valueOf(value));
        return this;
    }
}

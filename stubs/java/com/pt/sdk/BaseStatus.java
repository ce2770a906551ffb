// Stand-in for the Pacific Track SDK's BaseStatus (com.pt.sdk, SDK core missing from the tree): a status frame, the
// answer to a request; STATUS "0" means success.
package com.pt.sdk;

public class BaseStatus extends ControlFrame {
    public enum Key {
        STATUS("S"), SEQ("SQ"), DATE("DT"), SV_TAG("SVT"), SV_VAL("SVV"), VIN("VIN");

        private final String mValue;

        Key(String value) { mValue = value; }

        public String value() { return mValue; }
    }

    public BaseStatus(String type) {
        super(type);
    }

    public String getValue(Key key) {
        return getKV().get(key.value());
    }

    public Integer getCode() {
        String status = getValue(Key.STATUS);
        return status == null ? -1 : Integer.valueOf(status);
    }

    public BaseStatus put(Key key, Object value) {
        getKV().put(key.value(), String.valueOf(value));
        return this;
    }
}

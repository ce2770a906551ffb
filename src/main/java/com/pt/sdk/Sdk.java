/*
 * Process-wide singleton holding an initialized flag and an API key; initialize sets the flag,
 * logs the SDK version and always returns 0.
 */
package com.pt.sdk;

import android.content.Context;

import com.pt.TLog;

public class Sdk {
    public static final int API_LEVEL = 11;
    public static final String API_VERSION_LABEL = "5.6.5";
    /**
     * Created eagerly when the class loads.
     */
    private static Sdk ourInstance = new Sdk();

    protected String mApiKey;
    protected boolean mIsInitialized = false;

    private Sdk() {
    }

    public int initialize(Context c) {
        mIsInitialized = true;
        TLog.i("PT", "PT SDK version:" + API_VERSION_LABEL + "," + API_LEVEL);
        return 0;
    }

    public static Sdk getInstance() {
        return ourInstance;
    }

    protected boolean isInitialized() {
        return mIsInitialized;
    }

    public Sdk setApiKey(String key) {
        mApiKey = key;
        return this;
    }

    public String getApiKey() {
        return mApiKey;
    }
}

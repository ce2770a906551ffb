// Stand-in for the Pacific Track SDK's TSError (com.pt.sdk, SDK core missing from the tree): an error code and cause.
package com.pt.sdk;

public class TSError {
    public final int mCode;
    public final String mCause;

    public TSError(int code, String cause) {
        mCode = code;
        mCause = cause;
    }
}

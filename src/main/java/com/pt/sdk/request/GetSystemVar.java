/*
 * Builds a GET_SYS_VAR request that carries the variable's tag string. A reply becomes a tag/value
 * pair only when its status code is zero.
 */
package com.pt.sdk.request;

import com.pt.sdk.BaseRequest;
import com.pt.sdk.BaseStatus;
import com.pt.sdk.SystemVar;

public class GetSystemVar extends BaseRequest {

    public GetSystemVar(SystemVar sv) {
        super(BaseRequest.Type.GET_SYS_VAR);
        getKV().put(Key.SV_TAG.value(), sv.toString());
    }

    public static Status getStatus(BaseStatus status){
        // Any nonzero code yields null, so callers must check for null before reading mTag or
        // mVal.
        if (status.getCode().intValue() != 0) {
            return null;
        }
        return new Status(status);
    }

    public static class Status {
        public final String mTag;
        public final String mVal;

        Status(BaseStatus status){
            mTag = (String) status.getKV().get(BaseStatus.Key.SV_TAG.value());
            mVal = (String) status.getKV().get(BaseStatus.Key.SV_VAL.value());
        }
    }
}

// Stand-in for the Pacific Track SDK's SetSystemVar request (com.pt.sdk.request, SDK core missing from the tree): sets
// tracker system variables, each as its tag and value.
package com.pt.sdk.request;

import com.pt.sdk.BaseRequest;
import com.pt.sdk.SystemVar;

public class SetSystemVar extends BaseRequest {
    public SetSystemVar() {
        super(Type.SET_SYS_VAR);
    }

    public void setBoolean(SystemVar sv, boolean value) {
        getKV().put(sv.toString(), value ? "1" : "0");
    }

    public void setValue(SystemVar sv, int value) {
        getKV().put(sv.toString(), Integer.toString(value));
    }
}

// Stand-in for CalAmp CMF API's CmfAppMsg (com.calamp.mdt.cmfapi, vendor library not served): an application
// message from the LMU, as a Parcelable broadcast extra carrying the bytes its caller sets.
package com.calamp.mdt.cmfapi;

import android.os.Parcel;
import android.os.Parcelable;

public class CmfAppMsg implements Parcelable {
    private final byte[] data;

    public CmfAppMsg(byte[] data) {
        this.data = data;
    }

    public byte[] getData() { return data; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(data);
    }

    public static final Creator<CmfAppMsg> CREATOR = new Creator<CmfAppMsg>() {
        @Override
        public CmfAppMsg createFromParcel(Parcel in) { return new CmfAppMsg(in.createByteArray()); }

        @Override
        public CmfAppMsg[] newArray(int size) { return new CmfAppMsg[size]; }
    };
}

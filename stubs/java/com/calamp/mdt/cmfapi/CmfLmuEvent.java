// Stand-in for CalAmp CMF API's CmfLmuEvent (com.calamp.mdt.cmfapi, vendor library not served): an LMU event that
// arrives as a Parcelable in the "com.calamp.mdt.cmf.extra.DATA_NAME" extra. Its caller sets the time (seconds),
// position and accumulators (the vehicle values).
package com.calamp.mdt.cmfapi;

import android.os.Parcel;
import android.os.Parcelable;

public class CmfLmuEvent implements Parcelable {
    private final long updateTime;
    private final double latitude;
    private final double longitude;
    private final int[] accums;

    public CmfLmuEvent(long updateTime, double latitude, double longitude, int[] accums) {
        this.updateTime = updateTime;
        this.latitude = latitude;
        this.longitude = longitude;
        this.accums = accums;
    }

    public long getUpdateTime() { return updateTime; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public int getAccumCount() { return accums == null ? 0 : accums.length; }
    public int[] getAccums() { return accums; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(updateTime);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeIntArray(accums);
    }

    public static final Creator<CmfLmuEvent> CREATOR = new Creator<CmfLmuEvent>() {
        @Override
        public CmfLmuEvent createFromParcel(Parcel in) {
            return new CmfLmuEvent(in.readLong(), in.readDouble(), in.readDouble(), in.createIntArray());
        }

        @Override
        public CmfLmuEvent[] newArray(int size) { return new CmfLmuEvent[size]; }
    };
}

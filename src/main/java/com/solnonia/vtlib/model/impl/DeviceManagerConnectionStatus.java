/*
 * Records one device link status over a time span: the stage reached, the begin and end
 * timestamps, and the asset and user it belongs to. Each is held in a field with a plain getter
 * and setter, and none is checked for null or order.
 */
package com.solnonia.vtlib.model.impl;

import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

public final class DeviceManagerConnectionStatus extends Model {
    /**
     * Boxed, so null can mean no asset, unlike userServerId, which defaults to 0.
     */
    private Long assetId;
    private DateTime beginTimestamp;
    private ConnectionStatus connectionStatus;
    private DateTime endTimestamp;
    /**
     * Gson writes and reads this field under the JSON name userId.
     */
    @SerializedName("userId")
    private long userServerId;

    public final DateTime getBeginTimestamp() {
        return this.beginTimestamp;
    }

    public final void setBeginTimestamp(DateTime beginTimestamp) {
        this.beginTimestamp = beginTimestamp;
    }

    public final DateTime getEndTimestamp() {
        return this.endTimestamp;
    }

    public final void setEndTimestamp(DateTime endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    public final void setConnectionStatus(ConnectionStatus connectionStatus) {
        this.connectionStatus = connectionStatus;
    }

    public final ConnectionStatus getConnectionStatus() {
        return this.connectionStatus;
    }

    public final void setUserServerId(long userServerId) {
        this.userServerId = userServerId;
    }

    public final long getUserServerId() {
        return this.userServerId;
    }

    public final void setAssetId(Long assetId) {
        this.assetId = assetId;
    }

    public final Long getAssetId() {
        return this.assetId;
    }
}

/*
 * Holds a cached page's fixed URL and three times; the setters can move the cache time and the
 * last-cached time.
 */
package com.solnonia.vtlib.model.impl;

import org.joda.time.DateTime;

/**
 * A web page kept in the WebView cache. cacheTimestamp is the time of day the page is due to be
 * cached again; the cached copy expires then, so moving the cache time moves the expiry with it.
 */
public class WebPageCacheInfo extends Model {
    private final String url;
    private DateTime cacheTimestamp;
    private DateTime expirationTimestamp;
    private DateTime lastCached;

    public WebPageCacheInfo(long id, String url, DateTime cacheTimestamp, DateTime expirationTimestamp) {
        super(id);
        this.url = url;
        this.cacheTimestamp = cacheTimestamp;
        this.expirationTimestamp = expirationTimestamp;
    }

    public String getUrl() {
        return url;
    }

    public DateTime getCacheTimestamp() {
        return cacheTimestamp;
    }

    /**
     * The constructor may set the two times to different values, but after this call both fields
     * hold the same DateTime, so getExpirationTimestamp follows the latest cache time.
     */
    public void setCacheTimestamp(DateTime cacheTimestamp) {
        this.cacheTimestamp = cacheTimestamp;
        this.expirationTimestamp = cacheTimestamp;
    }

    public DateTime getExpirationTimestamp() {
        return expirationTimestamp;
    }

    /**
     * Null until setLastCached runs, since the constructor never sets it.
     */
    public DateTime getLastCached() {
        return lastCached;
    }

    public void setLastCached(DateTime lastCached) {
        this.lastCached = lastCached;
    }
}

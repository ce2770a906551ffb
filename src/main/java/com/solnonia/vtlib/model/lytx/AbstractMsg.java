/*
 * Base for timestamped messages; getTimestamp exposes the private ts field.
 */
package com.solnonia.vtlib.model.lytx;

import org.joda.time.DateTime;

public abstract class AbstractMsg {
    private DateTime ts;

    private String sn;

    public DateTime getTimestamp() {
        return ts;
    }
}

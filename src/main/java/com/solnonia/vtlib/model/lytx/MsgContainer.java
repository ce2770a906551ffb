/*
 * Groups one message of each kind; only the Hos part has a getter.
 */
package com.solnonia.vtlib.model.lytx;

public class MsgContainer {
    private Hos hos;
    private Eng eng;
    private Gps gps;
    private Dtc dtc;


    public Hos getHos() {
        return hos;
    }
}

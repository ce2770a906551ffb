// Stand-in for the Geometris wqlib Wqa singleton (com.geometris.wqlib, vendor library not served): set up once with
// the app context before a Whereqube device is used.
package com.geometris.wqlib;

import android.content.Context;

public final class Wqa {
    private static final Wqa instance = new Wqa();
    private Context context;

    public static Wqa getInstance() {
        return instance;
    }

    public void initialize(Context context) {
        this.context = context.getApplicationContext();
    }
}

// Stand-in for the Geometris wqlib WherequbeService (com.geometris.wqlib, vendor library not served): started and
// stopped around a Whereqube connection.
package com.geometris.wqlib;

import android.content.Context;

public final class WherequbeService {
    private static final WherequbeService instance = new WherequbeService();
    private boolean running;

    public static WherequbeService getInstance() {
        return instance;
    }

    public void initialize(Context context) {
        running = true;
    }

    public void destroy(Context context) {
        running = false;
    }
}

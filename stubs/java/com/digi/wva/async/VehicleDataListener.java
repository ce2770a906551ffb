// Stand-in for the Digi WVA library's VehicleDataListener (com.digi.wva.async, wvalib 2.x, not served): the listener of one vehicle data endpoint.
package com.digi.wva.async;

public abstract class VehicleDataListener {
    public abstract void onEvent(VehicleDataEvent event);

    public boolean runsOnUiThread() {
        return false;
    }
}

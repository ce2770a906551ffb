// Stand-in for the Digi WVA library's FaultCodeListener (com.digi.wva.async, wvalib 2.x, not served): the listener of fault code alarms.
package com.digi.wva.async;

public abstract class FaultCodeListener {
    public abstract void onEvent(FaultCodeEvent event);
}

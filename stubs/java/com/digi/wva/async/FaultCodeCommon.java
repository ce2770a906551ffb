// Stand-in for the Digi WVA library's FaultCodeCommon (com.digi.wva.async, wvalib 2.x, not served): the fault code buses and kinds.
package com.digi.wva.async;

public final class FaultCodeCommon {
    public enum Bus { CAN0, CAN1 }

    public enum FaultCodeType { ACTIVE, INACTIVE }

    private FaultCodeCommon() {
    }
}

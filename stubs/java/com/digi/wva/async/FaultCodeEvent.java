// Stand-in for the Digi WVA library's FaultCodeEvent (com.digi.wva.async, wvalib 2.x, not served).
package com.digi.wva.async;

public class FaultCodeEvent {
    private final FaultCodeResponse response;

    public FaultCodeEvent(FaultCodeResponse response) { this.response = response; }

    public FaultCodeResponse getResponse() { return response; }
}

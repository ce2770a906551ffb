// Stand-in for the Digi WVA library's FaultCodeResponse (com.digi.wva.async, wvalib 2.x, not served).
package com.digi.wva.async;

public class FaultCodeResponse {
    private final String value;

    public FaultCodeResponse(String value) { this.value = value; }

    public String getValue() { return value; }
}

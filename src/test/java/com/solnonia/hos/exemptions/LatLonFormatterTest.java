package com.solnonia.hos.exemptions;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LatLonFormatterTest {
    @Test
    public void codesPrintAsLettersAndPersonalUseLosesADecimal() {
        assertEquals("X", LatLonFormatter.formatValueOrCode(UnitConstants.RESET_VALUE, false));
        assertEquals("E", LatLonFormatter.formatValueOrCode(UnitConstants.NO_VALUE, false));
        assertEquals("39.74", LatLonFormatter.formatValueOrCode(39.7392, false));
        assertEquals("39.7", LatLonFormatter.formatValueOrCode(39.7392, true));
    }
}

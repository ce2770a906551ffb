/*
 * Start/stop contract; DataTransferMonitorTest starts polling in isEldConnected and halts it in
 * stop.
 */
package com.solnonia.vtlib.compliance_tests;

public interface ComplianceMonitor {
    void isEldConnected();
    void stop();
}

/*
 * Starts a BLE scan filtered to devices advertising the UART RX service UUID, with a report delay
 * so results come in batches. Each batch becomes a list of Tracker objects, each with its device
 * and RSSI, which goes to the listener; the list is then cleared for the next batch. Single
 * results and failures are only logged.
 */
package com.pt.sdk;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

import android.os.ParcelUuid;

import com.pt.TLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans for trackers advertising the UART service and reports them in batches.
 */
public class TrackerScanner {
    public static final String TAG = "PT";

    private ScanResultListener mListener;
    /**
     * One list reused for every batch: the listener gets this same object, which is cleared right
     * after the call, so a listener that keeps results must copy them.
     */
    private List<Tracker> mTrackers = new ArrayList<>();


    public TrackerScanner(ScanResultListener listener) {
        mListener = listener;
    }

    /**
     * delay is the report delay in ms; above 0, results arrive through onBatchScanResults, while 0
     * sends them one by one to onScanResult, which only logs.
     */
    public void start(long delay) {
        TLog.d(TAG, "Scan Started ...");

                BluetoothLeScannerCompat connector = BluetoothLeScannerCompat.getScanner();
                ScanSettings scanSettings = new ScanSettings.Builder()
                        .setScanMode(2)
                        .setReportDelay(delay)
                        .setUseHardwareBatchingIfSupported(false)
                        .setUseHardwareFilteringIfSupported(false)
                        .build();

                List<ScanFilter> scanFilters = new ArrayList<>();

                ParcelUuid serviceUuid = ParcelUuid.fromString(Uart.RX_SERVICE_UUID.toString());

                scanFilters.add(new ScanFilter.Builder().setServiceUuid(serviceUuid).build());

                // The same scanCallback instance is passed to stopScan, which is how stop() ends
                // this scan.
                connector.startScan(scanFilters, scanSettings, scanCallback);
    }

    public void stop() {
        BluetoothLeScannerCompat connector = BluetoothLeScannerCompat.getScanner();

        connector.stopScan(scanCallback);

        TLog.d(TAG, "Scan stopped.");
    }

    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Results arriving one at a time are only logged and never reach the listener.
            TLog.w(TAG, "onScanResult: Result" + result.getDevice().getAddress());
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            TLog.d(TAG, "onBatchScanResults " + results.size());
            for (ScanResult result : results) {
                TLog.d(TAG, "onBatchScanResults: Result " + result.getDevice().getAddress());
                mTrackers.add(new Tracker(result.getDevice(), result.getRssi()));
            }

            // With no listener the batch is still built and then cleared.
            if (mListener != null) {
                mListener.onScanCompleted(mTrackers);
            }

            mTrackers.clear();
        }

        @Override
        public void onScanFailed(int errorCode) {
            // The listener is not told about failures.
            TLog.e(TAG, "onScanFailed: " + errorCode);
        }

    };

    /**
     * Scanner will Callback here when it's done scanning
     */
    public interface ScanResultListener {
        void onScanCompleted(List<Tracker> trackerList);
    }

}

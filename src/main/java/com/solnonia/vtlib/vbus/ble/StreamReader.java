/*
 * Runs a blocking read loop on its own thread. Each pass fills the shared current VbusData from a
 * StreamConnection and hands it to processVbusData, then keeps whatever that returns as the next
 * object to fill. Subclasses do the actual reading in readData and any setup in onReaderStarted,
 * and both run on the reader thread. The thread is started by start and can be started only once;
 * stop interrupts it and closes the stream. An I/O failure is logged and reported, asks the error
 * handler to reset the connection, and ends the loop, after which the stream is closed.
 */
package com.solnonia.vtlib.vbus.ble;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.solnonia.vtlib.exceptions.VtInvalidVbusDataException;
import com.solnonia.vtlib.exceptions.VtReportErrorException;
import com.solnonia.vtlib.log.ErrorLogger;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;
import com.solnonia.vtlib.util.FileStorageUtils;
import com.solnonia.vtlib.vbus.polling.streams.StreamConnection;
import com.solnonia.vtlib.vbus.connection.ConnectionMessageListener;

import io.reactivex.Observer;
import java.io.IOException;
import java.util.Arrays;

/**
 * Reads vbus data from a stream adapter on its own thread.
 */
public abstract class StreamReader extends VbusDataProcessor {
    /**
     * Used as the prefix of debug log messages and of the reported exception text.
     */
    private final String tag;
    private final StreamLoop streamAdapterHolder;
    private final Thread readerThread;

    /**
     * Runnable that owns the stream and runs the read loop; kept as a field so stop can close the
     * same stream the loop reads from.
     */
    private final class StreamLoop implements Runnable {

        private final StreamConnection streamAdapter;

        public StreamLoop(StreamConnection streamAdapter) {
            this.streamAdapter = streamAdapter;
        }

        public final StreamConnection getStreamAdapter() {
            return this.streamAdapter;
        }

        @Override
        public void run() {
            onReaderStarted();

            // The interrupt flag set by stop is checked only here, at the top of each pass, so a
            // pass already in readData finishes or fails before the loop notices it.
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    // readData fills the current object in place. processVbusData returns that
                    // same object while it is still invalid, so fields keep building up across
                    // passes, or a fresh object once it has been published.
                    readData(getCurrentData());
                    setCurrentData(processVbusData(getCurrentData(), false));
                } catch (IOException ex) {
                    Log.e(getClass().getSimpleName(), "Error retrieving data:", ex);
                    String message = "StreamReader.run.IOException e=" + ex.getMessage() + " device=" +
                            getVehicle().getVbusDeviceInfo().getLabel();

                    if (getDevicePreferences().isDebugMode()) {
                        ErrorLogger errorLogger = ErrorLogger.INSTANCE;
                        ErrorLogger.logMessage$default(errorLogger, tag, message, null, 4, null);
                        errorLogger.logException(ex);
                    }

                    Crashlytics.logException(new VtReportErrorException(tag +
                            '.' + message, ex));

                    // The one-element array copy just passes the manager name as the single format
                    // argument.
                    String msg = String.format("Request time out. %s connection will be reset.", Arrays.copyOf(new Object[]{getManagerName()}, 1));
                    getErrorHandler().resetConnection(msg, true);

                    // Stop reading after an I/O error.
                    break;
                } catch (VtInvalidVbusDataException ex) {
                    // Invalid data is only logged; the loop goes on with the same current data.
                    Log.e(getClass().getSimpleName(), "Invalid Vbus Data", ex);
                }
            }

            // Reached both after an I/O error breaks the loop and after an interrupt ends it, so
            // the stream is always closed when the thread exits normally.
            closeStream();
        }

        public final void closeStream() {
            FileStorageUtils.INSTANCE.closeQuietly(streamAdapter);
        }

    }

    protected final StreamConnection getStreamConnection() {
        return streamAdapterHolder.getStreamAdapter();
    }

    @Override
    public void start() {
        readerThread.start();
    }

    @Override
    public void stop() {
        // Interrupt first so the loop stops at its next check; closing the stream then releases
        // the adapter even if the thread never started.
        readerThread.interrupt();
        streamAdapterHolder.closeStream();
    }

    public StreamReader(Context appContext, VtDevicePreferences devicePreferences, IUserSession session, Handler workerHandler, VbusVehicle selectedVehicle, String managerName, StreamConnection streamAdapter, Observer<VbusData> vbusCachedDataObserver, Observer<VbusData> vbusDataObserver, ConnectionMessageListener errorHandler) {
        super(appContext, devicePreferences, session, workerHandler, selectedVehicle, managerName, vbusCachedDataObserver, vbusDataObserver, errorHandler);
        this.tag = StreamReader.class.getSimpleName();
        this.streamAdapterHolder = new StreamLoop(streamAdapter);
        // The thread is only created here; nothing is read until start is called.
        this.readerThread = new Thread(this.streamAdapterHolder);
    }

    /**
     * Called on the reader thread before the read loop starts.
     */
    protected void onReaderStarted() {
    }

    /**
     * Called on the reader thread to fill the given data before it is processed.
     */
    protected void readData(VbusData vbusData) throws IOException {
    }
}

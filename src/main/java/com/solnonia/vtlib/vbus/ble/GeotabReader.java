/*
 * Talks to a device over the stream connection using framed binary messages and turns its data
 * frames into vehicle readings. start launches two threads. One is a state machine that sends sync
 * bytes, waits for a handshake, confirms it and then idles. The other polls the input stream and
 * hands each read to onFrameReceived. The threads share the handshake, ack and pending flags and
 * the last request frame under one lock, whose condition the reader signals to wake the state
 * machine; data frames are parsed into the current VbusData and answered at once with a request
 * frame.
 */
package com.solnonia.vtlib.vbus.ble;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.solnonia.vtlib.log.ErrorLogger;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;
import com.solnonia.vtlib.vbus.polling.streams.StreamConnection;
import com.solnonia.vtlib.vbus.connection.ConnectionMessageListener;

import java.io.IOException;
import java.io.InputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import kotlin.Unit;
import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.Charsets;

import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;

/**
 * The GeotabReader implements a state machine and processing for reading data from the third party
 * box on the serial device
 */
public final class GeotabReader extends StreamReader {

    /**
     * Both set in start and interrupted in stop; they remain null if stop runs before start.
     */
    private Thread stateMachineThread;
    private Thread readerThread;
    
    private final String logTag = "GeotabSerialDataReader";
    
    /**
     * States of the loop in StateMachineRunnable; each loop pass handles one state and picks the
     * next.
     */
    enum ReaderState{
        SEND_SYNC,
        WAIT_FOR_HANDSHAKE,
        SEND_CONFIRMATION,
        PRE_IDLE,
        IDLE,
        WAIT_FOR_ACK
    }

    /**
     * Written alone in SEND_SYNC, repeatedly, until a frame with handshakeCode arrives within the
     * one-second wait.
     */
    private final byte syncByte = 0x55;
    /**
     * handshakeCode, dataCode and ackCode are matched against byte 1 of incoming frames in
     * onFrameReceived.
     */
    private final byte handshakeCode = 0x01;
    /**
     * Command of the frame sent in SEND_CONFIRMATION, which carries confirmBody as its body.
     */
    private final byte confirmCommand = (byte) 0x81;
    private final byte dataCode = 0x21;
    private final byte requestCode = 0x14;
    private final byte ackCode = 0x02;
    /**
     * Command of the empty-body frame sent back after every data frame.
     */
    private final byte requestCommand = (byte) 0x84;

    private final byte[] confirmBody = new byte[]{0x2D, 0x10, 0x00, 0x00};

    /**
     * Guards the three flags below. The state machine holds it while handling a state, and
     * Condition.await releases it so the reader thread can set a flag and signal.
     */
    private final ReentrantLock lock = new ReentrantLock();
    private final Condition condition  = lock.newCondition();
    private boolean handshakeReceived = false;
    private boolean ackReceived = false;
    private boolean requestPending = false;

    /**
     * Last request frame built for a data frame; written on the reader thread and resent from IDLE
     * when requestPending is set.
     */
    private byte[] message;

    
    public GeotabReader(@NotNull Context appContext,
                        @NotNull VtDevicePreferences devicePreferences,
                        @NotNull IUserSession userSession,
                        @NotNull Handler workerHandler,
                        @NotNull VbusVehicle selectedVehicle,
                        @NotNull String managerName,
                        @NotNull StreamConnection streamAdapter,
                        @NotNull io.reactivex.Observer<VbusData> vbusCachedDataObserver,
                        @NotNull io.reactivex.Observer<VbusData> vbusDataObserver,
                        @NotNull ConnectionMessageListener errorHandler) {
        super(appContext,
                devicePreferences,
                userSession,
                workerHandler,
                selectedVehicle,
                managerName,
                streamAdapter,
                vbusCachedDataObserver,
                vbusDataObserver,
                errorHandler);
    }


    @Override
    public void start() {
        // Runs before either thread exists; this class leaves the hook empty.
        onReaderStarted();
        
        // Kotlin's thread helper starts the thread immediately as a non-daemon with default name
        // and priority; the Function0 wrapper only runs a new StateMachineRunnable.
        stateMachineThread = ThreadsKt.thread(true, false, null, null, -1, new Function0<Unit>() {
            public final void launch() {
                new StateMachineRunnable().run();
            }
            @Override
            public Unit invoke() {
                launch();
                return Unit.INSTANCE;
            }
        });
        
        // The input stream is fetched on the new thread when launch runs, not in start itself.
        readerThread = ThreadsKt.thread(true, false, null, null, -1, new Function0<Unit>() {
            public final void launch() {
                GeotabReader reader = GeotabReader.this;
                reader.new ReaderRunnable(reader.getStreamConnection().getInputStream()).run();
            }
            @Override
            public Unit invoke() {
                launch();
                return Unit.INSTANCE;
            }
        });
       

    }


    /**
     * Polls every 500 ms and passes whatever one read returns to onFrameReceived as one frame;
     * bytes split across reads are not joined, so such a frame arrives in pieces.
     */
    private final class ReaderRunnable implements Runnable {

        private final InputStream stream;
        private final String tag = "GeotabReaderRunnable";
        

        /**
         * Creates the reader.
         *
         * @param inputStream the stream to read
         */
        public ReaderRunnable(@NotNull InputStream inputStream) {
            stream = inputStream;
        }

        @Override
        public void run() {
            // Thread.interrupted clears the flag as it tests it; an interrupt during sleep is
            // re-raised so this test ends the loop after one more read.
            while (!Thread.interrupted()) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    Log.e("", "ReaderThread interrupted");
                }

                // A 10-byte read becomes a 10-byte array, so onFrameReceived's checks on length
                // and last byte see only real bytes, not the unused tail of the buffer.
                final byte[] buffer = new byte[512];

                try {
                    final int numBytesRead = stream.read(buffer);

                    if (numBytesRead > 0) {
                        byte[] data = new byte[numBytesRead];
                        System.arraycopy(buffer, 0, data, 0, data.length);
                        onFrameReceived(data);
                    }
                } catch (IOException e) {
                    if(getDevicePreferences().isDebugMode()){
                        ErrorLogger.INSTANCE.logMessage(this.tag,"Error reading from the Geotab",
                                null);
                    }
                    e.printStackTrace();
                    // The error handler is asked to reset the connection, but the loop keeps
                    // polling the same stream.
                    getErrorHandler().resetConnection("Error reading from the Geotab", true);
                }
            }
        }
        
        
    }
    
    

    /**
     * The lock is taken for each state and released in finally, even when an await is interrupted.
     */
    private final class StateMachineRunnable implements Runnable{
        
        private final String tag = "GeotabStateMachine";
        private ReaderState state;

        StateMachineRunnable(){
            state = ReaderState.SEND_SYNC;
        }
        
        

        @Override
        public void run() {

            Log.i(logTag,"Third party SM started");

            // Checked at the top of every pass, so an interrupt caught below ends the loop on the
            // next pass.
            while(true){
                Thread t = Thread.currentThread();
                if(t.isInterrupted()){
                    return;
                }

                lock.lock();
                try{
                    switch (state){
                        case SEND_SYNC:
                        {
                            byte[] buffer = {syncByte};
                            writeBytes(buffer);
                            state = ReaderState.WAIT_FOR_HANDSHAKE;
                        }
                        break;

                        case WAIT_FOR_HANDSHAKE:
                            // Timed wait of up to one second; with no handshake in that time the
                            // next pass sends the sync byte again.
                            condition.await(1000, TimeUnit.MILLISECONDS);
                                state = handshakeReceived ?
                                        ReaderState.SEND_CONFIRMATION :
                                        ReaderState.SEND_SYNC;
                            break;

                        case SEND_CONFIRMATION:
                        {
                            // confirmBody 2D 10 00 00 gives frame 02 81 04 2D 10 00 00 C4 0C 03,
                            // with checksum C4 0C over the first seven bytes.
                            byte[] message = buildFrame(confirmCommand, confirmBody);
                            writeBytes(message);
                            state = ReaderState.PRE_IDLE;
                        }
                        break;

                        case PRE_IDLE:
                            // Clearing all flags keeps a handshake or ack seen earlier from
                            // satisfying a later wait.
                            handshakeReceived = false;
                            ackReceived = false;
                            requestPending = false;
                            state = ReaderState.IDLE;
                            break;

                        case IDLE:
                            // Untimed wait; a wakeup with neither flag set leaves the state at
                            // IDLE, so the next pass waits again. A new handshake triggers a fresh
                            // confirmation.
                            condition.await();
                            if(handshakeReceived){
                                state = ReaderState.SEND_CONFIRMATION;
                            }
                            else if(requestPending) {
                                writeBytes(message);
                                state = ReaderState.WAIT_FOR_ACK;
                            }
                            break;

                        case WAIT_FOR_ACK:
                            // Without an ack within five seconds, the whole sync and handshake
                            // sequence restarts.
                            condition.await(5000, TimeUnit.MILLISECONDS);
                                state = ackReceived ?
                                        ReaderState.PRE_IDLE :
                                        ReaderState.SEND_SYNC;
                            break;

                    }
                
                
                
                }catch(InterruptedException ie){
                    Log.w(tag, "StateMachine Interrupted", ie);
                    // Restoring the flag lets the top-of-loop check end the thread.
                    Thread.currentThread().interrupt();
                }finally{
                    lock.unlock();
                }

            }

        }
    }

    /**
     * Both threads write here, so each write locks on the output stream to keep frames from
     * interleaving. A failure calls stop, which interrupts both threads, the calling one included.
     */
    public void writeBytes(@NotNull final byte[] abData){
        try{
            synchronized (getStreamConnection().getOutputStream()) {
                getStreamConnection().getOutputStream().write(abData);
                getStreamConnection().getOutputStream().flush();
            }
        }catch (IOException ioe){
            Log.w(this.logTag,"Exception writing to Geotab", ioe);
            if(getDevicePreferences().isDebugMode()){
                ErrorLogger.INSTANCE.logMessage(this.logTag,"Exception writing to Geotab",
                        null);
            }
            stop();
        }

    }

    /**
     * One timestamp is used for every field. Each value parsed from the frame goes into the
     * current data, whose replacement is whatever processVbusData returns; a field that cannot be
     * read becomes null.
     */
    private void parseMessage(@NotNull byte[] packet){
        DateTime dt = DateTime.now();
        getCurrentData().setTimestamp(dt);
        getCurrentData().setOdometer(parseValue(packet, VbusData.Companion.getOdometerKey()));
        getCurrentData().setOdometerTimestamp(dt);
        getCurrentData().setEngineHours(parseValue(packet, VbusData.Companion.getEngineHoursKey()));
        getCurrentData().setEngineHoursTimestamp(dt);
        getCurrentData().setSpeed(parseValue(packet, VbusData.Companion.getSpeedKey()));
        getCurrentData().setSpeedTimestamp(dt);
        getCurrentData().setRpm(parseValue(packet, VbusData.Companion.getRpmKey()));
        getCurrentData().setRpmTimestamp(dt);
        getCurrentData().setLatitude(parseValue(packet, VbusData.Companion.getLatitudeKey()));
        getCurrentData().setLongitude(parseValue(packet, VbusData.Companion.getLongitudeKey()));
        getCurrentData().setPositionTimestamp(dt);

        VbusData finalData = this.processVbusData(getCurrentData() , false);
        setCurrentData(finalData);
    }

    /**
     * Reads a little-endian value at a fixed offset in the whole frame, counting the 0x02 start
     * byte as offset 0. A frame shorter than 31 bytes, the end of the four-byte value at offset
     * 27, gives null for every key.
     */
    private Double parseValue(@NotNull byte[] data, @NotNull String receivedType){
        double dataValue;
        
        if(data.length < 31){
            return null;
        }

        try {
            if (receivedType.equals(VbusData.Companion.getLatitudeKey())) { //Latitude
                // Signed degrees scaled by ten million; raw 450000000 gives 45.0.
                int lat = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getInt(7);
                return ((double)lat/10000000);

            } else if (receivedType.equals(VbusData.Companion.getLongitudeKey())) { //Longitude
                int lon = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getInt(11);
                return ((double)lon/10000000);

            } else if (receivedType.equals( VbusData.Companion.getSpeedKey())) { //Speed
                // Unsigned byte in km/h, 0 to 255.
                dataValue = data[15] & 0xFF;

            } else if (receivedType.equals( VbusData.Companion.getRpmKey())) { //RPM
                // Signed 16-bit value in quarter units; raw 3200 gives 800.0.
                short rpm = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getShort(16);
                return (rpm * 0.25);

            } else if (receivedType.equals( VbusData.Companion.getOdometerKey())) { //Odometer

                // Signed 32-bit value in tenths; raw 12345 gives 1234.5.
                int odometer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getInt(18);
                return (odometer * .1);

            } else if (receivedType.equals( VbusData.Companion.getEngineHoursKey())){ //HrMeter
                // Four-byte float at offset 27, scaled by 0.1.
                float hrMeter = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getFloat(27);
                return (hrMeter * .1d);

            } else{
                return null;
            }

        }catch (BufferUnderflowException be){
            Log.e("Error: ","Failed to parse Geotab " + receivedType);
            if(getDevicePreferences().isDebugMode()){
                ErrorLogger.INSTANCE.logMessage(this.logTag + " Error: ", "Failed to parse Geotab " + receivedType + ", "
                        + new String(data, Charsets.UTF_8),be);
            }
            if(getDevicePreferences().isDebugMode()){
                ErrorLogger.INSTANCE.logMessage(this.logTag + " Should not be reached: ", "Failed to parse Geotab " + receivedType + ", "
                        + new String(data, Charsets.UTF_8),null);
            }
            return null;
        }
        // Only the speed branch falls through to here.
        return dataValue;
    }

    /**
     * Needs at least 6 bytes, 0x02 first and 0x03 last, and a bodyLength+3 that fits the array.
     * The two bytes before the end marker must equal checksum over the first bodyLength+3 bytes;
     * anything else is dropped without a log. Handshake and ack frames set a flag and signal the
     * state machine; data frames are handled entirely on the reader thread.
     */
    public void onFrameReceived(@NotNull byte[] response) {
        if(response.length < 6){
            return;
        }

        byte syncByteCheck = response[0];
        byte bodyLength = response[2];
        byte endByteCheck = response[response.length - 1];


        if (syncByteCheck == 0x02 && endByteCheck == 0x03) {
            // For frame 02 84 00 86 8E 03 the stored checksum is 86 8E and the checksum covers the
            // first 3 bytes.
            byte[] checksum = {response[response.length - 3], response[response.length - 2]};
            if (bodyLength + 3 > response.length) {
                return;
            }
            byte[] calcedChecksum = checksum(response, bodyLength + 3);
            if (!Arrays.equals(checksum,calcedChecksum)) {
                return;
            }
        }else{
            return;
        }

        byte cmd = response[1];

        if (cmd == handshakeCode) {
            // Flags are set under the lock so the state machine reads them consistently once its
            // await returns.
            lock.lock();
            try{
                handshakeReceived = true;
                condition.signal();
            }finally{
                lock.unlock();
            }
        } else if (cmd == ackCode) {
            lock.lock();
            try{
                ackReceived = true;
                condition.signal();
            }finally{
                lock.unlock();
            }
        } else if (cmd == dataCode) {
            // Every data frame is answered with an empty-body request frame, which is also kept in
            // message.
            parseMessage(response);
            message = buildFrameWithDefaults(this, requestCommand,null,2,null);
            writeBytes(message);
        }
    }


    /**
     * Bit 2 of mask replaces abBody with an empty array and object is ignored; with mask 2 the
     * result is 02 84 00 86 8E 03.
     */
    @NotNull
    public static byte[] buildFrameWithDefaults(GeotabReader reader, final byte aCommand, byte[] abBody, int mask, Object object){
        byte[] body = (mask & 2) != 0 ? new byte[0] : abBody;
        return reader.buildFrame(aCommand, body);
    }

    /**
     * Layout is 0x02, command, body length, body, two checksum bytes over everything before them,
     * 0x03, so the frame is six bytes longer than the body. The length byte keeps only the low
     * eight bits of abBody.length.
     */
    @NotNull
    public final byte[] buildFrame(byte aCommand, byte[] abBody) {
        byte[] frame = new byte[abBody.length + 6];
        frame[0] = (byte) 0x02;
        frame[1] = aCommand;
        frame[2] = (byte) abBody.length;
        System.arraycopy(abBody, 0, frame, 3, abBody.length);
        System.arraycopy(checksum(frame, 3 + abBody.length) , 0, frame, 3 + abBody.length , 2);
        frame[frame.length - 1] = (byte) 0x03;
        return frame;
    }
    
    /**
     * Two running byte sums over the first aLength bytes, each wrapping at 256. The first adds
     * each byte and the second adds the first after each step; for 02 84 00 the first goes 02, 86,
     * 86 and the second 02, 88, 8E.
     */
    private byte[] checksum(byte[] abBytes, int aLength){
        byte[] chksum = {0, 0};
        
        for (int index = 0; index < aLength; index++) {
            chksum[0] += abBytes[index];
            chksum[1] += chksum[0];
        }
        
        return chksum;
    }

    /**
     * Interrupts both threads before the base stop. The state machine leaves at its next loop
     * check; the reader leaves after its current sleep or read.
     */
    @Override
    public void stop() {
        if(stateMachineThread != null){
            stateMachineThread.interrupt();
        }
        if (readerThread != null) {
            readerThread.interrupt();
        }
        super.stop();
    }

    /**
     * Empty, so start does nothing extra before launching the threads.
     */
    @Override
    protected void onReaderStarted() {}


}

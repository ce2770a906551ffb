/*
 * Reads newline-terminated text from the stream connection, answering challenge lines and turning
 * JSON lines into vehicle readings. A line starting with "challenge:" is answered with the
 * lowercase hex MD5 of the challenge bytes followed by the salt bytes. Any other line is parsed
 * with Gson into a MsgContainer; its Hos fields are copied into the VbusData given to readData,
 * and then "ack" is written. onReaderStarted posts a 15-second handshake timeout on the worker
 * handler, which the first message with Hos data cancels; if it fires, an error notification is
 * shown.
 */
package com.solnonia.vtlib.vbus.ble;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solnonia.vtlib.json.adapter.DateTimeAdapter;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.model.lytx.Hos;
import com.solnonia.vtlib.model.lytx.MsgContainer;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.services.service_vbus.VbusService;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;
import com.solnonia.vtlib.vbus.polling.streams.StreamConnection;
import com.solnonia.vtlib.vbus.connection.ConnectionMessageListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import lombok.SneakyThrows;

import org.joda.time.DateTime;
import org.joda.time.Duration;

class LytxSv2Reader extends StreamReader {

    /**
     * Appended after the challenge bytes before hashing.
     */
    private static final byte[] salt = "SALT_PLACEHOLDER".getBytes();

    /**
     * True until the first message carrying Hos data; while set, end of stream does not reset the
     * connection.
     */
    private boolean awaitingChallenge = true;
    /**
     * DateTimeAdapter lets DateTime fields in the JSON be parsed into DateTime objects.
     */
    private Gson gson = new GsonBuilder().registerTypeAdapter(DateTime.class, new DateTimeAdapter()).create();

    LytxSv2Reader(Context appContext,
                  VtDevicePreferences devicePreferences,
                  IUserSession userSession,
                  Handler workerHandler,
                  VbusVehicle selectedVehicle,
                  String managerName,
                  StreamConnection streamAdapter,
                  io.reactivex.Observer<VbusData> vbusCachedDataObserver,
                  io.reactivex.Observer<VbusData> vbusDataObserver,
                  ConnectionMessageListener errorHandler) {
        super(appContext, devicePreferences, userSession, workerHandler, selectedVehicle, managerName, streamAdapter, vbusCachedDataObserver, vbusDataObserver, errorHandler);
    }

    @Override
    protected void onReaderStarted() {
        //Check for a handshake timeout
        getWorkerHandler().removeCallbacks(timeoutTask);
        // Any earlier post is removed first, so repeated starts leave only one timer pending.
        getWorkerHandler().postDelayed(timeoutTask, Duration.standardSeconds(15).getMillis());
    }

    @Override
    protected void readData(final VbusData data) throws IOException {
        // The prefix is ten characters, so "challenge: abc" becomes "abc" after trim; challenge
        // lines yield no data and no ack.
        String jsonText = readLine();
        if (jsonText.startsWith("challenge:")) {
            String sub = jsonText.substring(10);
            jsonText = sub.trim();
            sendChallengeResponse(jsonText);
            return;
        }

        MsgContainer container = gson.fromJson(jsonText, MsgContainer.class);
        // Lines that parse to nothing or lack Hos data, empty ones included, are skipped without
        // an ack.
        if (container == null || container.getHos() == null) {
            return;
        }

        // Only a message with Hos data ends the handshake wait; answering a challenge alone does
        // not.
        if (awaitingChallenge) {
            awaitingChallenge = false;
            getWorkerHandler().removeCallbacks(timeoutTask);
        }

        Hos hos = container.getHos();

        // Each field is copied only when present, so values already in data stay when the message
        // omits them.
        if (hos.getRpm() != null) {
            data.setRpm(hos.getRpm());
            data.setRpmTimestamp(hos.getTimestamp());
        }

        if (hos.getEngineTotalHours() != null) {
            data.setEngineHours(hos.getEngineTotalHours());
            data.setEngineHoursTimestamp(hos.getTimestamp());
        }

        if (hos.getVin() != null) {
            data.setVin(hos.getVin());
        }

        if (hos.getVehicleSpeedKph() != null) {
            data.setSpeed(hos.getVehicleSpeedKph());
        }

        if (hos.getOdometerKm() != null) {
            data.setOdometer(hos.getOdometerKm());
        }

        if (hos.getOdometerKm() != null) {
            data.setOdometerTimestamp(hos.getTimestamp());
        }

        // The overall timestamp is replaced by the message's even when no field was present.
        data.setTimestamp(hos.getTimestamp());

        sendAck();
    }

    /**
     * Reads byte by byte up to a newline or end of stream, dropping the newline. End of stream
     * after the handshake asks the error handler to reset the connection, and the text read so far
     * is still returned.
     */
    private String readLine() throws IOException {
        InputStream is = getStreamConnection().getInputStream();
        StringBuilder sb = new StringBuilder();
        int input;
        while ((input = (byte) is.read()) != -1 && (char) input != '\n') {
            sb.append((char) input);
        }
        if (input == -1 && !awaitingChallenge) {
            getErrorHandler().resetConnection("Lytx SV2 socket timeout", true);
        }
        return sb.toString().trim();
    }

    /**
     * Hashes the challenge bytes followed by the salt bytes and returns 32 lowercase hex
     * characters.
     */
    private String computeResponse(String aChallenge) {
        byte[] accumulator = new byte[aChallenge.length() + salt.length];
        int index = 0;
        for (byte b : aChallenge.getBytes()) {
            accumulator[index++] = b;
        }
        for (byte b : salt) {
            accumulator[index++] = b;
        }
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("No such algorithm: SHA-256");
        }
        md.update(accumulator);
        byte[] digest = md.digest();
        return toHex(digest);
    }

    /**
     * Two characters per byte, high nibble first; byte -1 becomes "ff" and byte 10 becomes "0a".
     */
    private static String toHex(byte[] bytes) {
        char[] hexArray = "0123456789abcdef".toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        int v;
        for (int j = 0; j < bytes.length; j++) {
            v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * SneakyThrows lets an IOException from the write reach the caller without a checks clause.
     */
    @SneakyThrows
    private void sendChallengeResponse(String aProviderChallenge) {
        OutputStream os = getStreamConnection().getOutputStream();
        os.write(computeResponse(aProviderChallenge).getBytes());
        os.flush();
    }

    @SneakyThrows
    private void sendAck() {
        OutputStream os = getStreamConnection().getOutputStream();
        os.write("ack".getBytes());
        os.flush();
    }

    /**
     * Posted in onReaderStarted and removed when the first Hos message arrives.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            onHandshakeFailed();
        }
    };

    private void onHandshakeFailed() {
        VbusService.notifier.showError(getContext(), "The Lytx Sv2 handshake failed", true, true);
    }
}

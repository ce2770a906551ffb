/*
 * Connects to a Bluetooth LE vehicle device over GATT and turns its text notifications into
 * VbusData updates. GattCallback drives the session: once connected it discovers services and
 * keeps the credit, write and notify characteristics. It enables notifications through the notify
 * characteristic's descriptor, and that descriptor write triggers the first credit request and, if
 * the account allows it, a repeating heartbeat. Each notification uses up one credit, loses its
 * three leading bytes and is posted to the worker handler, where appendData buffers text up to
 * "\r\n" and parseCalAmpPayload writes the fields into the current data. The reader and its inner
 * callback share the characteristics, credits, servicesDiscovered and messageBuilder, and the
 * characteristics must be found before any credit or heartbeat write.
 */
package com.solnonia.vtlib.vbus.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.log.ErrorLogger;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;
import com.solnonia.vtlib.util.AccountPropertyReader;
import com.solnonia.vtlib.vbus.connection.ConnectionMessageListener;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.ByteSpreadBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;
import org.joda.time.Duration;

public final class CalAmpDataReader extends VbusConnectionBase {

    private final String logTag = "CalAmp4230BleDataReader";
    /**
     * How long the callback waits after starting service discovery before checking
     * servicesDiscovered and retrying the discovery.
     */
    private final Duration scanPeriod = Duration.standardMinutes(3);

    /**
     * Heartbeat period in seconds, passed to Observable.interval together with TimeUnit.SECONDS.
     */
    private final long heartbeatInterval = 5;
    @NotNull private final AccountPropertyReader accountPropertyReader = VtApplication.Companion.getInstance().getAppComponent().getAccountPropertyReader();

    /**
     * Holds the unterminated tail of the received text. It is replaced on each terminator and only
     * read or written in appendData, which always runs on the worker handler.
     */
    @NotNull private StringBuilder messageBuilder = new StringBuilder();

    @NotNull private UUID creditUuid = UUID.fromString("F3B3DC02-0451-1126-4029-BAB249EA4311");
    @NotNull private UUID writeUuid = UUID.fromString("F3B3DC03-0451-1126-4029-BAB249EA4311");
    @NotNull private UUID notifyUuid = UUID.fromString("F3B3DC01-0451-1126-4029-BAB249EA4311");

    /**
     * Set in onServicesDiscovered, so requestCredits and sendHeartbeat need service discovery to
     * have completed first.
     */
    @NotNull private BluetoothGattCharacteristic creditCharacteristic;
    @NotNull private BluetoothGattCharacteristic writeCharacteristic;

    /**
     * Heartbeat subscription. While it is non-null a later descriptor write will not start a
     * second interval, and release disposes it.
     */
    @Nullable private Disposable timeoutDisposable;

    @NotNull private final GattCallback gattCallback;

    /**
     * Notifications still allowed before more must be requested. It is set to 100 when a credit
     * write is accepted and drops by one per notification.
     */
    private int credits;
    /**
     * Set by onServicesDiscovered and checked by the delayed discovery retry in
     * onConnectionStateChange.
     */
    private boolean servicesDiscovered;

    public CalAmpDataReader(@NotNull Context appContext,
                            @NotNull VtDevicePreferences devicePreferences,
                            @NotNull IUserSession userSession,
                            @NotNull Handler workerHandler,
                            @NotNull VbusVehicle selectedVehicle,
                            @NotNull String managerName,
                            @NotNull BluetoothDevice btDevice,
                            @NotNull io.reactivex.Observer<VbusData> vbusCachedDataObserver,
                            @NotNull io.reactivex.Observer<VbusData> vbusDataObserver,
                            @NotNull ConnectionMessageListener errorHandler) {

        super(appContext, devicePreferences, userSession, workerHandler, selectedVehicle, managerName, btDevice,
                vbusCachedDataObserver, vbusDataObserver, errorHandler);

        gattCallback = new GattCallback(this, workerHandler, managerName, errorHandler);
    }

    @NotNull
    @Override protected BluetoothGattCallback getGattCallback() {
        return gattCallback;
    }

    /**
     * Buffers incoming data and parses a message once its "\r\n" terminator has been received.
     *
     * @param data chunk of data received from the device
     */

    private void appendData(String data) {

        // Only the text before and just after the first terminator is used. For example, with "A"
        // buffered and the chunk "B]\r\n[C", "AB]" is parsed and "[C" starts the new buffer. A
        // chunk that ends in "\r\n" leaves an empty buffer.
        if (kotlin.text.StringsKt.contains((CharSequence) data, (CharSequence) "\r\n", false)) {
            List<String> dataArray = (List<String>) kotlin.text.StringsKt.split((CharSequence) data, new String[]{"\r\n"}, false, 0);
            messageBuilder.append(dataArray.get(0));
            parseCalAmpPayload(messageBuilder.toString());

            messageBuilder = new StringBuilder().append(dataArray.get(1));
        } else {
            messageBuilder.append(data);
        }
    }

    /**
     * Expects one bracketed message such as "[VS:2500;OD:123456]" and silently ignores anything
     * not both starting with '[' and ending with ']'. Each ';'-separated key:value pair is applied
     * on its own, unknown keys are skipped, and after the loop the current data is always replaced
     * with the result of processVbusData.
     */
    private void parseCalAmpPayload(String data) {
        String payload;

        if (kotlin.text.StringsKt.startsWith((CharSequence) data, '[', false) && kotlin.text.StringsKt.endsWith((CharSequence) data, ']', false)) {
            // trim removes every leading and trailing bracket character, not just one on each
            // side.
            payload = kotlin.text.StringsKt.trim(data, new char[]{'[', ']'});
        } else {
            return;
        }

        for (String values : (List<String>) kotlin.text.StringsKt.split((CharSequence) payload, new String[]{";"}, false, 0)) {
            try {
                // A pair without ':' makes get(1) throw, and a non-numeric value makes the parsers
                // throw. Either exception is caught below, so only that pair is lost and the
                // remaining pairs are still applied.
                List<String> keyValue = (List<String>) kotlin.text.StringsKt.split((CharSequence) values, new String[]{":"}, false, 0);
                String value = keyValue.get(1);

                String obdiiValue;

                switch (keyValue.get(0)) {
                    case "EH":
                        obdiiValue = value;
                        // Each reading stamps its own timestamp with the phone's current time,
                        // while "T" sets the message timestamp from the device's value.
                        getCurrentData().setEngineHours(Double.valueOf(parseEngineHours(obdiiValue)));
                        getCurrentData().setEngineHoursTimestamp(DateTime.now());
                        break;
                    case "LA":
                        obdiiValue = value;
                        // parseCoordinate can return null for a zero reading, and that null is
                        // stored as the latitude or longitude, while the location timestamp is
                        // still updated.
                        getCurrentData().setLatitude(parseCoordinate(obdiiValue));
                        getCurrentData().setLocationTimestamp(DateTime.now());
                        break;
                    case "LO":
                        obdiiValue = value;
                        getCurrentData().setLongitude(parseCoordinate(obdiiValue));
                        getCurrentData().setLocationTimestamp(DateTime.now());
                        break;
                    case "OD":
                        obdiiValue = value;
                        getCurrentData().setOdometer(Double.valueOf(parseOdometer(obdiiValue)));
                        getCurrentData().setOdometerTimestamp(DateTime.now());
                        break;
                    case "ES":
                        obdiiValue = value;
                        getCurrentData().setEngineSpeed(Double.valueOf(parseEngineSpeed(obdiiValue)));
                        getCurrentData().setEngineSpeedTimestamp(DateTime.now());
                        break;
                    case "VS":
                        obdiiValue = value;
                        getCurrentData().setSpeed(Double.valueOf(parseSpeed(obdiiValue)));
                        getCurrentData().setSpeedTimestamp(DateTime.now());
                        break;
                    case "T":
                        obdiiValue = value;
                        getCurrentData().setTimestamp(parseTimestamp(obdiiValue));
                        break;
                    case "VIN":
                        obdiiValue = value;
                        getCurrentData().setVin(obdiiValue);
                        break;
                    default:
                        break;
                }
            } catch (Exception exception) {
                // The raw pair is always logged locally, but the exception only goes to
                // ErrorLogger in debug mode.
                Log.e(logTag, "Error parsing calamp data: " + values);
                if (getDevicePreferences().isDebugMode()) {
                    ErrorLogger.INSTANCE.logException(exception);
                }
            }
        }
        VbusData vbusData = processVbusData(getCurrentData());
        setCurrentData(vbusData);
    }

    private double parseEngineHours(String value) {
        // Divides the raw count by 20, so 400 becomes 20.0.
        return Double.parseDouble(value) / 20;
    }

    // Zero means no fix; values outside +/-180 are degrees scaled by 10^7
    private Double parseCoordinate(String value) {
        // Worked examples: 45.5 is returned as is, and 451234567 becomes 45.1234567.
        double coordinate = Double.parseDouble(value);

        if (coordinate == 0.0) {
            return null;
        } else if (Math.abs(coordinate) <= 180) {
            return coordinate;
        }

        return coordinate / Math.pow(10.0, 7.0);
    }

    private double parseOdometer(String value) {
        // Divides by 1000, so 123456 becomes 123.456.
        return Double.parseDouble(value) / 1000;
    }

    private double parseSpeed(String value) {
        // Multiplies by 3600 and divides by 100000, so 2500 becomes 90.0.
        return Double.parseDouble(value) * 3600 / 100000;
    }

    private double parseEngineSpeed(String value) {
        // Divides by 10, so 8000 becomes 800.0.
        return Double.parseDouble(value) / 10;
    }

    private DateTime parseTimestamp(String value) {
        // The value is taken as seconds since the epoch and multiplied by 1000 to give the
        // milliseconds that DateTime expects.
        return new DateTime(Long.parseLong(value) * 1000);
    }

    @Override
    public void release() {
        super.release();
        // The base release runs first, and then the heartbeat interval is stopped so it no longer
        // writes to the GATT.
        if (timeoutDisposable != null) {
            timeoutDisposable.dispose();
        }
    }

    /**
     * Android calls these methods on a binder thread. Work that touches the message buffer or
     * resets the connection is posted to the worker handler instead of being done inline.
     */
    public final class GattCallback extends BluetoothGattCallback {
        @NotNull
        final  String managerName;
        @NotNull final ConnectionMessageListener errorHandler;
        @NotNull final CalAmpDataReader reader;
        @NotNull final Handler handler;

        GattCallback(
        @NotNull CalAmpDataReader reader,
        @NotNull Handler handler,
        @NotNull String managerName,
        @NotNull ConnectionMessageListener errorHandler) {
            this.reader = reader;
            this.handler = handler;
            this.managerName = managerName;
            this.errorHandler = errorHandler;
        }

        @Override public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.i("onConnectionStateChange", "Status: " + status);
            // The values 0 and 2 match BluetoothProfile.STATE_DISCONNECTED and STATE_CONNECTED.
            // Any other state is only logged.
            switch (newState) {
                case 0:
                    if (reader.getDevicePreferences().isDebugMode()) {
                        ErrorLogger.INSTANCE.logMessage(reader.logTag, "gattCallback Bluetooth LE Disconnected");
                    }
                    // A disconnect resets the connection through errorHandler on the worker
                    // thread, with the flag set to true.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Object[] args = {managerName};
                            String message = String.format("Request time out. %s connection will be reset.", Arrays.copyOf(args, args.length));
                            errorHandler.resetConnection(message, true);
                        }
                    });
                    break;
                case 2:
                    if (gatt != null) {
                        gatt.discoverServices();
                        // Discovery is retried once, scanPeriod (three minutes) after connecting,
                        // and only if onServicesDiscovered has not run by then.
                        handler.postDelayed(new Runnable() {
                            @Override public void run() {
                                if (reader.servicesDiscovered) {
                                    handler.removeMessages(0);
                                } else {
                                    gatt.discoverServices();
                                }
                            }
                        }, reader.scanPeriod.getMillis());
                        break;
                    }
                    break;
                default:
                    Log.e(reader.logTag, "gattCallback Bluetooth LE unknown connection status");
                    if (reader.getDevicePreferences().isDebugMode()) {
                        ErrorLogger.INSTANCE.logMessage(reader.logTag, "gattCallback Bluetooth LE unknown connection status");
                    }
                    break;
            }
        }

        @Override
        public void onServicesDiscovered(@NotNull BluetoothGatt gatt, int status) {
            // The flag is set before the discovery status is looked at. A characteristic whose
            // UUID matches none of the three is ignored.
            reader.servicesDiscovered = true;
            for (BluetoothGattService service : gatt.getServices()) {
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    if (Objects.equals(characteristic.getUuid(), reader.creditUuid)) {
                        reader.creditCharacteristic = characteristic;
                    } else if (Objects.equals(characteristic.getUuid(), reader.writeUuid)) {
                        reader.writeCharacteristic = characteristic;
                    } else if (Objects.equals(characteristic.getUuid(), reader.notifyUuid)) {
                        gatt.setCharacteristicNotification(characteristic, true);
                        // Client Characteristic Configuration descriptor
                        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        gatt.writeDescriptor(descriptor);
                    }
                }
            }
        }

        @Override
        public void onCharacteristicWrite(@Nullable BluetoothGatt gatt, @Nullable BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            // A status other than 0 (GATT_SUCCESS) is only logged. This callback fires for
            // heartbeat writes as well as credit writes, but the message always names credits.
            if (status != 0) {
                Log.e(reader.logTag, "Failed to write credits");
                if (reader.getDevicePreferences().isDebugMode()) {
                    ErrorLogger.INSTANCE.logMessage(reader.logTag, "Failed to write credits");
                }
            }
        }

        @Override
        public void onDescriptorWrite(@Nullable BluetoothGatt gatt, @Nullable BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            if (status != 0) {
                Log.e(reader.logTag, "Callback: Error writing GATT Descriptor: " + status);
                if (reader.getDevicePreferences().isDebugMode()) {
                    ErrorLogger.INSTANCE.logMessage(reader.logTag, "Callback: Error writing GATT Descriptor: " + status);
                }
            }
            // Credits are requested whatever the descriptor status. The heartbeat is started only
            // once per reader and only when the account property enables it. Observable.interval
            // emits on RxJava's computation scheduler, so sendHeartbeat runs off the worker
            // handler.
            requestCredits();
            if (reader.timeoutDisposable == null && reader.accountPropertyReader.isSendCalampHeartbeatEnabled()) {
                reader.timeoutDisposable = Observable.interval(reader.heartbeatInterval, TimeUnit.SECONDS).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long tick) {
                        sendHeartbeat();
                    }
                });
            }
        }

        @Override
        public void onCharacteristicChanged(@NotNull BluetoothGatt gatt, @NotNull BluetoothGattCharacteristic characteristic) {
            // When fewer than 10 credits remain, 100 more are requested. For example, after 91
            // notifications since the last accepted request the count is 9 and a new request is
            // written.
            reader.credits = reader.credits - 1;
            if (reader.credits < 10) {
                requestCredits();
            }
            byte[] value = characteristic.getValue();
            Charset charset = Charset.forName("UTF-8");
            // The first three bytes of every notification are dropped, and the rest is decoded as
            // UTF-8.
            final byte[] bytes = Arrays.copyOfRange(value, 3, value.length);
            final String message = new String(bytes, charset);
            // The decoded text is posted so that appendData and messageBuilder are only used on
            // the worker handler's thread, in arrival order.
            handler.post(new Runnable() {
                @Override public void run() {
                    reader.appendData(message);
                }
            });
        }

        private void requestCredits() {
            // Requests 100 credits with a single byte. The local count is reset to 100 only when
            // writeCharacteristic returns true, meaning the write was started, not confirmed. A
            // failed write leaves the count as it was, so the next notification tries again.
            reader.creditCharacteristic.setValue(new byte[]{(byte) 100});
            BluetoothGatt gatt = reader.getGatt();
            Boolean wasSuccess = null;
            if (gatt != null) {
                wasSuccess = Boolean.valueOf(gatt.writeCharacteristic(reader.creditCharacteristic));
            }
            if (wasSuccess != null && ((Boolean) wasSuccess).booleanValue()) {
                reader.credits = 100;
            }
        }

        private void sendHeartbeat() {
            String str = "HERE";
            Charset charset = Charset.forName("UTF-8");
            byte[] bytes = str.getBytes(charset);
            BluetoothGattCharacteristic characteristic = reader.writeCharacteristic;
            // The frame is three header bytes, "HERE" in UTF-8, and CR LF (13, 10), nine bytes in
            // total. The 6 passed to ByteSpreadBuilder matches its six add and addSpread calls.
            ByteSpreadBuilder buffer = new ByteSpreadBuilder(6);
            buffer.add((byte) 22);
            buffer.add((byte) 64);
            buffer.add((byte) 6);
            buffer.addSpread(bytes);
            buffer.add((byte) 13);
            buffer.add((byte) 10);
            characteristic.setValue(buffer.toArray());
            Boolean wasSuccess = null;
            BluetoothGatt gatt = reader.getGatt();
            if (gatt != null) {
                wasSuccess = Boolean.valueOf(gatt.writeCharacteristic(reader.writeCharacteristic));
            }
            // Nothing is logged when there is no GATT or when the write was started. Only a write
            // that returns false is reported, and it is reported to ErrorLogger even outside debug
            // mode.
            if (wasSuccess == null || Boolean.valueOf(((Boolean) wasSuccess).booleanValue()).booleanValue()) {
                return;
            }

            Log.e(reader.logTag, "Failed to send heartbeat " + Arrays.toString(reader.writeCharacteristic.getValue()));
            ErrorLogger.INSTANCE.logMessage(reader.logTag, "Failed to send heartbeat " + Arrays.toString(reader.writeCharacteristic.getValue()));
        }
    }
}

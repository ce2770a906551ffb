/*
 * Receives vehicle bus readings over Bluetooth LE GATT and writes them into the current VbusData
 * held by the base class. After a connection, the callback discovers services and queues every
 * characteristic whose UUID matches one of four data identifiers. It then enables notifications on
 * them one at a time, and each completed descriptor write starts the next. Each notification is
 * handed to the worker handler, which picks a frame parser by characteristic UUID, writes the
 * decoded fields into getCurrentData(), then replaces the current data with the result of
 * processVbusData. A disconnect asks the error handler, on the worker thread, to reset the
 * connection.
 */
package com.solnonia.vtlib.vbus.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.solnonia.vtlib.log.ErrorLogger;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;
import com.solnonia.vtlib.vbus.connection.ConnectionMessageListener;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.Duration;

/**
 * Manages VBUS over BTLE.
 */

public final class BluetoothLeVbusManager extends VbusConnectionBase {

    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * builds this manager; both delayed service-discovery runnables go through it.
     */
    private Handler handler = new Handler();
    /**
     * Checked by the delayed second discovery; when true, that runnable clears what-0 messages
     * from handler instead of discovering again.
     */
    private boolean timedOut;
    /**
     * Delay before the second discovery attempt after connecting: three minutes, or 180000 ms.
     */
    private final Duration scanPeriod = Duration.standardMinutes(3L);
    private final String tag = BluetoothLeVbusManager.class.getSimpleName();
    private final UUID serviceUuid = UUID.fromString("569a1104-b87f-490c-92cb-11ba5ea5167c");
    /**
     * Notifications on dataUuid2 carry sensor frames, dataUuid1 version frames, dataUuid3 engine
     * frames and dataUuid4 serial frames, per the dispatch in onCharacteristicChanged.
     */
    private final UUID dataUuid1 = UUID.fromString(
            "569a4000-b87f-490c-92cb-11ba5ea5167c");
    private final UUID dataUuid2 = UUID.fromString(
            "569a4001-b87f-490c-92cb-11ba5ea5167c");
    private final UUID dataUuid3 = UUID.fromString(
            "569a4002-b87f-490c-92cb-11ba5ea5167c");
    private final UUID dataUuid4 = UUID.fromString(
            "569a4003-b87f-490c-92cb-11ba5ea5167c");
    private final UUID commandUuid = UUID.fromString(
            "569a2000-b87f-490c-92cb-11ba5ea5167c");
    private final UUID responseUuid = UUID.fromString(
            "569a2001-b87f-490c-92cb-11ba5ea5167c");
    /**
     * Descriptor on each data characteristic that receives ENABLE_NOTIFICATION_VALUE to switch
     * notifications on.
     */
    private final UUID clientConfigUuid = UUID.fromString(
            "00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Data characteristics still waiting for notifications to be enabled; filled in
     * onServicesDiscovered and drained one per completed descriptor write.
     */
    private final LinkedList<BluetoothGattCharacteristic> pendingCharacteristics = new LinkedList<>();

    /**
     * Built in the constructor because its methods capture the constructor's workerHandler,
     * managerName and errorHandler.
     */
    private final BluetoothGattCallback gattCallback;

    /**
     * Parse one message from the vbus
     *
     * @param message  Packet from vbus
     */
    private final void parseSensorFrame(byte[] message) {
        // Frames under 16 bytes are dropped without touching current data, since the last read
        // spans bytes 12 to 15.
        if (message == null || message.length < 16) {
            return;
        }
        // Byte 0 is the speed, taken as a byte value; each field gets its own timestamp of now.
        getCurrentData().setVehicleSpeed(Double.valueOf((double) message[0]));
        getCurrentData().setSpeedTimestamp(DateTime.now());

        // wrap(message, 1, 4) puts the position at 1 and the limit at 5, so readUInt32 reads bytes
        // 1 to 4. Example: bytes 10 27 00 00 hex give 10000, stored as odometer 100.0.
        ByteBuffer tal = ByteBuffer.wrap(message, 1, 4);

        long rpmCount = readUInt32(tal);
        getCurrentData().setOdometer(Double.valueOf((double) rpmCount / 100.0));
        getCurrentData().setOdometerTimestamp(DateTime.now());

        // Bytes 10 and 11 form an unsigned 16-bit little-endian engine hours count; bytes 5 to 9
        // are not read here.
        ByteBuffer tal3 = ByteBuffer.wrap(message, 10, 2);

        Double engineHours = Double.valueOf((double)readUInt16(tal3));
        getCurrentData().setEngineTotalHours(engineHours);
        getCurrentData().setEngineHoursTimestamp(DateTime.now());

        ByteBuffer tal2 = ByteBuffer.wrap(message, 12, 4);

        long rpmCount2 = readUInt32(tal2);
        // Bytes 12 to 15 are read unsigned and divided by 60; for example, 6000 gives 100.0.
        getCurrentData().setEngineSpeedRpm(Double.valueOf((double) rpmCount2 / 60.0));
        getCurrentData().setRpmTimestamp(DateTime.now());
    }

    private final void parseVersionFrame(byte[] message) {
        // Needs 20 bytes because the timestamp reads bytes 16 to 19.
        if (message == null || message.length < 20) {
            return;
        }
        // Bytes 13, 14 and 15 are joined with dots as signed decimals, so bytes 1, 4, 2 give
        // "1.4.2".
        String virtualIdLabel = (String) (message[13]  + "." + message[14] + "." + message[15]);
        getCurrentData().setFirmwareVersion(virtualIdLabel);

        ByteBuffer tal = ByteBuffer.wrap(message, 16, 4);
        // Unsigned seconds times 1000 gives the milliseconds DateTime expects; 1000 seconds become
        // 1,000,000 ms.
        long rpmCount = readUInt32(tal) * (long) 1000;
        getCurrentData().setDateTimestamp(new DateTime(rpmCount));
    }

    private final void parseEngineFrame(byte[] message) {

        if (message == null || message.length < 16) {
            return;
        }

        // Only frames whose byte 11 is zero are decoded; any other value leaves current data
        // unchanged.
        if (message[11] == (byte) 0) {

            // Bytes 0 to 3 are read as a signed little-endian int, unlike the unsigned readUInt32,
            // and divided by 3.6E6; a value of 7,200,000 gives 2.0 engine total hours.
            ByteBuffer tal0 = ByteBuffer.wrap(message, 0, 4).order(ByteOrder.LITTLE_ENDIAN);

            int odometerNumerator = tal0.getInt();
            getCurrentData().setEngineTotalHours(Double.valueOf((double) odometerNumerator / 3.6E6));

            ByteBuffer tal1 = ByteBuffer.wrap(message, 4, 4).order(ByteOrder.LITTLE_ENDIAN);

            // Bytes 4 to 7 are decoded the same way into the aux value.
            int engineHours = tal1.getInt();
            getCurrentData().setAuxValue(Double.valueOf((double) engineHours / 3.6E6));
            // Byte 10 is doubled; a byte of 40 gives a load of 80.
            getCurrentData().setEngineLoad((int) message[10] * 2);

            ByteBuffer tal = ByteBuffer.wrap(message, 12, 4);

            // Bytes 12 to 15 are unsigned seconds, scaled to milliseconds for the hours timestamp.
            long currentTimestampValue = readUInt32(tal) * (long) 1000;
            getCurrentData().setHoursTimestamp(new DateTime(currentTimestampValue));
        }
    }

    private final void parseSerialFrame(byte[] message) {

        if (message == null || message.length < 17) {
            return;
        }

        // Decodes the whole array as US-ASCII and keeps the first 17 characters. The length check
        // above guarantees substring(0,17) has enough characters, since US-ASCII maps one byte to
        // one char.
        String vinNumber = ((new String(message, Charset.forName("US-ASCII"))).substring(0,17));
        getCurrentData().setVin(vinNumber);
    }

    private final long readUInt32(ByteBuffer buffer) {
        // order() sets the byte order on the given buffer and returns it, so reading advances the
        // caller's buffer by four bytes.
        ByteBuffer littleEndian = buffer.order(ByteOrder.LITTLE_ENDIAN);
        // The mask keeps the low 32 bits, so a negative int becomes its unsigned value: bytes FF
        // FF FF FF give 4294967295 rather than -1.
        return (long)littleEndian.getInt() & 4294967295L;
    }

    private final int readUInt16(ByteBuffer buffer) {
        ByteBuffer littleEndian = buffer.order(ByteOrder.LITTLE_ENDIAN);
        // Masking with char 0xFFFF widens the signed short to unsigned: bytes FF FF give 65535.
        return (int)littleEndian.getShort() & '\uffff';
    }

    public BluetoothLeVbusManager(
            Context appContext, VtDevicePreferences devicePreferences,
            IUserSession userSession, Handler workerHandler, VbusVehicle selectedVehicle,
            String managerName, BluetoothDevice btDevice, io.reactivex.Observer<VbusData> vbusCachedDataObserver,
            io.reactivex.Observer<VbusData> vbusDataObserver,
            ConnectionMessageListener errorHandler) {
        // All arguments go to the base class; the callback below also uses workerHandler,
        // managerName and errorHandler directly.
        super(appContext, devicePreferences, userSession, workerHandler, selectedVehicle,
                managerName, btDevice, vbusCachedDataObserver, vbusDataObserver, errorHandler);

        gattCallback = new BluetoothGattCallback() {

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

                Log.i("onConnectionStateChange", "Status: " + status);

                // Status is only logged; the branch is chosen by newState alone.
                switch (newState) {
                    case BluetoothProfile.STATE_CONNECTED:

                        if (gatt != null) {
                            Log.i("gattCallback", "Bluetooth LE Connected");
                            // Service discovery is scheduled 2000 ms after connecting rather than
                            // run inside the callback.
                            handler.postDelayed(new Runnable() {
                                public final void run() {
                                    gatt.discoverServices();
                                }
                            }, 2000);

                            // A second discovery runs after scanPeriod unless timedOut is set.
                            handler.postDelayed(new Runnable() {
                                public final void run() {
                                    if (timedOut) {
                                        handler.removeMessages(0);
                                    } else {
                                        gatt.discoverServices();
                                    }

                                }
                            }, scanPeriod.getMillis());
                        }

                        break;
                    case BluetoothProfile.STATE_DISCONNECTED:
                        if (getDevicePreferences().isDebugMode()) {
                            ErrorLogger errorLogger = ErrorLogger.INSTANCE;
                            String TAG = tag;
                            ErrorLogger.logMessage(TAG, "gattCallback Bluetooth LE Disconnected");
                        }
                        // The reset runs on the worker thread and passes true along with a message
                        // naming this manager.
                        workerHandler.post(new Runnable() {
                            @Override
                            public final void run() {
                                String format = String.format(
                                        "Request time out. %s connection will be reset.", managerName);
                                errorHandler.resetConnection(format, true);
                            }
                        });
                        break;
                    // Other states, such as connecting or disconnecting, are only logged.
                    default:

                        Log.e(tag, "gattCallback Bluetooth LE unknown connection status");
                        if (getDevicePreferences().isDebugMode()) {

                            ErrorLogger errorLogger = ErrorLogger.INSTANCE;
                            String TAG = tag;
                            ErrorLogger.logMessage(TAG, "gattCallback Bluetooth LE unknown connection status");
                        }

                        break;
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {

                // Walks every characteristic of every discovered service; the status argument is
                // not checked.
                Iterable services = gatt.getServices();
                Iterator serviceIterator = services.iterator();

                while (serviceIterator.hasNext()) {
                    BluetoothGattService service = (BluetoothGattService) serviceIterator.next();
                    Iterable characteristics  = service.getCharacteristics();
                    Iterator characteristicIterator = characteristics.iterator();

                    while (characteristicIterator.hasNext()) {
                        BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) characteristicIterator.next();
                        UUID uuid = characteristic.getUuid();
                        if (dataUuid1.equals(uuid) || dataUuid2.equals(uuid)
                                || dataUuid3.equals(uuid) || dataUuid4.equals(uuid)) {

                            pendingCharacteristics.add(characteristic);
                        }
                    }
                }

                // Only the first queued characteristic is enabled here. Android GATT handles one
                // outstanding operation at a time, so the rest wait for onDescriptorWrite.
                BluetoothGattCharacteristic nextCharacteristic = (BluetoothGattCharacteristic) pendingCharacteristics.poll();
                if (nextCharacteristic != null) {
                    gatt.setCharacteristicNotification(nextCharacteristic, true);
                    BluetoothGattDescriptor notifyDescriptor = nextCharacteristic.getDescriptor(clientConfigUuid);
                    notifyDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(notifyDescriptor);
                }
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

                // A null descriptor or characteristic only affects the logged UUID.
                BluetoothGattCharacteristic characteristic;
                UUID uuid;
                if(descriptor != null && (characteristic = descriptor.getCharacteristic()) != null) {
                    uuid = characteristic.getUuid();
                } else {
                    uuid = null;
                }

                Log.d("Descriptor notify ", String.valueOf(uuid));
                // Each completed write, whatever its status, starts the next queued enable; when
                // the queue is empty the chain stops.
                BluetoothGattCharacteristic nextCharacteristic = (BluetoothGattCharacteristic) pendingCharacteristics.poll();
                if (nextCharacteristic != null) {
                    if (gatt != null) {
                        gatt.setCharacteristicNotification(nextCharacteristic, true);
                    }

                    BluetoothGattDescriptor notifyDescriptor = nextCharacteristic.getDescriptor(clientConfigUuid);
                    notifyDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    if (gatt != null) {
                        gatt.writeDescriptor(notifyDescriptor);
                    }
                }
            }

            @Override
            public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
                // Parsing is moved off the Bluetooth callback thread onto workerHandler, so frame
                // parsers and current-data updates run on the worker thread.
                workerHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        // A null characteristic gives a null UUID, which matches no branch.
                        UUID uuid = characteristic != null ? characteristic.getUuid() : null;
                        if (dataUuid2.equals(uuid)) {
                            byte[] value = characteristic.getValue();
                            parseSensorFrame(value);
                        } else if (dataUuid1.equals(uuid)) {
                            byte[] value = characteristic.getValue();
                            parseVersionFrame(value);
                        } else if (dataUuid3.equals(uuid)) {
                            byte[] value = characteristic.getValue();
                            parseEngineFrame(value);
                        } else if (dataUuid4.equals(uuid)) {
                            byte[] value = characteristic.getValue();
                            parseSerialFrame(value);
                        }

                        // Runs after every notification, even when the UUID matched no parser,
                        // passing false to processVbusData and storing its result as the new
                        // current data.
                        VbusData currentData = getCurrentData();
                        setCurrentData(BluetoothLeVbusManager.this.processVbusData(currentData, false));

                    }
                });

            }
        };
    }

    /**
     * Returns the callback built in the constructor, so every caller gets the same instance.
     */
    @Override
    protected BluetoothGattCallback getGattCallback() {
        return gattCallback;
    }
}

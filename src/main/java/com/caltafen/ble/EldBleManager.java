/*
 * Finds an ELD module over BLE, connects to it over GATT, turns on notifications on a
 * notify-capable characteristic and rebuilds the notification payloads into CRLF-terminated text
 * lines. Each finished line goes where the current DataMode sends it: it is parsed into records
 * for the user callback, queued for the debug-upload thread, or queued for the firmware-update
 * thread. Outbound commands are written to the same characteristic, with a rolling sequence byte
 * in front. A firmware update runs on a worker thread as a state machine: it waits for the
 * downloaded file, sends STARTFLASH, streams 16-byte blocks paced by write-status callbacks and
 * ends with ENDFLASH. The GATT callbacks and the worker threads coordinate through the mode,
 * updating and disconnected fields and four bounded queues.
 */
package com.caltafen.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

/**
 * BLE manager class. Scans, establishes connections and processes
 * notifies from an ELD module. Also manages firmware updates,
 * download version information from the webserver.
 * Note: The class has been designed assuming a single module at a time.
 */

public class EldBleManager {
    private static final Boolean trueValue = true;
    private static final Boolean falseValue = false;
    private String appVersion = "1.0.15";
    /**
     * Created lazily by getInstance; the context and target name from the first call are kept for
     * the life of the process.
     */
    private static EldBleManager instance = null;
    private static final BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
    /**
     * True from the moment a scan is started until it is stopped, so that an empty batch is
     * reported to the listener only once.
     */
    private Boolean scanning = false;
    private DeviceListener deviceListener;
    private ConnectionListener connectionListener = null;
    private StatusListener statusListener;
    private EldDataCallback recordListener;
    /**
     * Set by connect and also overwritten by the scan callbacks; getMacAddress and the update URLs
     * read it.
     */
    BluetoothDevice device;
    BluetoothGatt gatt;
    /**
     * Set by connect before the link is actually up, and cleared by the delayed close or by the
     * disconnect callback; while it is true, connect does nothing.
     */
    private Boolean connected = false;

    private Boolean servicesFound;
    /**
     * Chosen during service discovery and used both as the source of incoming notifications and as
     * the target of every outbound command write.
     */
    private BluetoothGattCharacteristic notifyCharacteristic;
    Context context;

    /**
     * Put in byte 0 of every outbound write and incremented after each one; as a byte it wraps
     * from 127 to -128, and its bit pattern carries on unchanged.
     */
    private byte sequence;
    private String targetName;
    private Set<EldEventType> recordTypes;
    /**
     * Holds text received across several notifications until a CRLF completes a line; whatever
     * follows the CRLF stays here for the next line.
     */
    String pendingLine = "";
    String lastLine;
    private boolean listAllDevices = false;
    private Boolean updating = false;

    /**
     * Fixed capacities: add throws IllegalStateException once a queue is full, and the producers
     * catch and log this, dropping the item.
     */
    private BlockingQueue<String> writeStatusQueue;
    private BlockingQueue<String> firmwareLines;
    private BlockingQueue<String> debugLines;
    /**
     * The firmware task takes its first non-null item to be the location of the downloaded file,
     * after removing the file: prefix.
     */
    BlockingQueue<String> responseQueue;

    FileDownloader downloader = null;
    long downloadId = 0;
    /**
     * Taken from available() on the opened file; zero means there is no newer release.
     */
    int firmwareSize = 0;
    String latestVersion = "";

    /**
     * Set by the disconnect callback and cleared when a firmware update starts, so that a
     * disconnect from an earlier session cannot abort a new update.
     */
    private boolean disconnected = false;

    private ArrayList<ScanEntry> deviceList = null;

    static Boolean getFalseValue() {
        return falseValue;
    }

    /**
     * Picks the destination of each completed line in onCharacteristicChanged; it is switched by
     * debug requests, by any line containing "Flash" and by the worker tasks when they finish.
     */
    private enum DataMode {
        ELD_NORMAL_DATA,
        ELD_DEBUG_DATA,
        ELD_FIRMWARE_UPDATE,
        ELD_UNKNOWN
    }
    private DataMode mode = DataMode.ELD_NORMAL_DATA;
    /**
     * Interrupted on disconnect, so that a blocking take in the update task throws and the task
     * can leave its wait.
     */
    Thread updateThread = null;

     /**
      * True between disconnect() and the delayed close, so that repeated disconnect calls are
      * ignored and the disconnect callback leaves connected for the delayed close to clear.
      */
     boolean closing = false;
    /**
     * Constructor.
     */
    private EldBleManager(Context context, String targetName) {
        this.updating = false;
        this.context = context;
        this.notifyCharacteristic = null;
        this.sequence = 0;
        this.targetName = targetName;
        this.recordTypes = EnumSet.noneOf(EldEventType.class);

        // Capacities: 10 write results, 100 firmware reply lines, 20 debug lines and 5 responses
        // can wait before further adds fail.
        this.writeStatusQueue = new LinkedBlockingQueue<String>(10);
        this.firmwareLines = new LinkedBlockingQueue<String>(100);
        this.debugLines = new LinkedBlockingQueue<String>(20);
        this.responseQueue = new LinkedBlockingQueue<String>(5);
    }

    /**
     * Get the MAC address of the ELD module.
     *
     * @return the address value.
     */
    public String getMacAddress() {
        // Requires device to have been set by connect or by a scan. For example,
        // "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF".
        return this.device.getAddress().replace(":", "");
    }

    /**
     * Get the firmware version of the current ELD module.
     * @return Firmware version string
     */
    public String getFirmwareVersion() {
        // Read from the session's current data record, so the value reflects the last record
        // parsed from the module.
        return EldSession.getInstance().getDataRecord().getFirmwareVersion().toString();
    }

    /**
     * Request the ELD to dump debug information.
     * @return true if the debug request was made otherwise false
     */
    public boolean requestDebugDump() {
        // Frames a command the same way as the firmware commands: byte 0 is the sequence number
        // and the ASCII text follows it. "DEBUG\r\n" is 7 bytes, so the write is 8 bytes long.
        byte[] value = String.format("DEBUG\r\n").getBytes();
        byte[] writeData = new byte[value.length + 1];

        System.arraycopy(value, 0, writeData, 1, value.length);
        writeData[0] = sequence++;
        notifyCharacteristic.setValue(writeData);
        Boolean result = gatt.writeCharacteristic(notifyCharacteristic);
        // Set after the write is queued, so that the replies the module sends next go into
        // debugLines; DebugUploadTask puts the mode back to normal when it finishes or fails.
        mode = DataMode.ELD_DEBUG_DATA;

        Thread t1 = new Thread(new DebugUploadTask(instance));
        try {
            t1.start();
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Ask the server for the latest firmware version; blocks until the request is done.
     */
    public String fetchLatestVersion() {
        LatestVersionTask vt = new LatestVersionTask();
        Thread vtRunner = new Thread(new LatestVersionTask());
        // join blocks the caller until the HTTP request ends. If the request failed, the value
        // returned is whatever latestVersion held before.
        vtRunner.start();
        try {
            vtRunner.join();
        }
        catch (Exception ignored) {}
        return latestVersion;
    }

    /**
     * Initiate a firmware update.
     * @param listener User interface status callback
     * @param requestedVersion specified release (NULL for default)
     * @return true once the update sequence has been started.
     */
    public Boolean startFirmwareUpdate(StatusListener listener, final String requestedVersion) {
        boolean result = true;

        // Set before the download begins. Clearing disconnected here stops a stale disconnect flag
        // from ending the new task at its first wait.
        updating = true;
        disconnected = false;
        statusListener = listener;

        downloader = new FileDownloader();
        Uri uri;
        // The request carries the colon-free address and the current firmware version; a non-empty
        // requested version is added URL-encoded, and null or empty omits it.
        if ((requestedVersion != null) && (requestedVersion.length() > 0)) {
            uri = Uri.parse("https://updates.example/eld/get.php?mac=" + device.getAddress().replace(":", "") + "&firmware=" + getFirmwareVersion() + "&reqversion=" + Uri.encode(requestedVersion));
        }
        else {
            uri = Uri.parse("https://updates.example/eld/get.php?mac=" + device.getAddress().replace(":", "") + "&firmware=" + getFirmwareVersion());
        }

        // The task polls the download status through this id, while responseQueue delivers the
        // file location.
        downloadId = downloader.startDownload(uri, instance);
        statusListener.onStatus("Status: Downloading firmware update file from server");

        // The task starts in CHECK_DOWNLOAD. The method always returns true, because result is
        // never changed.
        updateThread = new Thread(new FirmwareUpdateTask(instance));
        updateThread.start();
        return result;
    }

    /**
     * Get singleton instance.
     *
     * @return object reference
     */
    public static EldBleManager getInstance(Context context, String targetName) {
        // Later calls return the existing instance and ignore their arguments.
        if (null == instance) {
            instance = new EldBleManager(context, targetName);
        }
        return instance;
    }

    /**
     * Start a connection with the desired ELD module.
     *
     * @param dataListener    Library user data callback handler
     * @param types           Set of records types you want reported
     * @param connectListener Connection status listener
     * @param selectedDevice  Bluetooth scan result selected
     * @return true if able to start the process otherwise false.
     */
    public Boolean connect(
            EldDataCallback dataListener,
            Set<EldEventType> types,
            ConnectionListener connectListener,
            BluetoothDevice selectedDevice) {
        Boolean result = false;
        // When a connection is already marked, this returns false and changes nothing.
        if ((!connected)) {
            instance.connectionListener = connectListener;
            instance.recordListener = dataListener;

            // EnumSet.copyOf rejects an empty collection that is not itself an EnumSet, so types
            // must be an EnumSet or non-empty. The listeners above are stored even when the null
            // device check below then returns false.
            this.recordTypes = EnumSet.copyOf(types);
            if (null == selectedDevice) {
                return result;
            }

            instance.device = selectedDevice;
            // autoConnect is false, so this is a direct connection attempt; its events arrive in
            // gattCallback.
            instance.gatt = this.instance.device.connectGatt(instance.context, false, gattCallback);
            connected = true;
            result = true;
        }
        return result;
    }


    private void closeGattDelayed() {
        // The no-argument Handler binds to the looper of the calling thread, so disconnect must be
        // called from a thread that has one. One second later the handle is closed and both flags
        // are cleared.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (gatt != null) {
                    gatt.close();
                }
                connected = false;
                closing = false;
                gatt = null;
            }
        }, 1000);
    }

    /**
     * End the current connection.
     */
    public void disconnect() {
        // Notifications are switched off locally before the link is dropped. The close is put off
        // by one second, and the disconnect callback also closes gatt when the link goes down.
        if ((connected) && (!closing)) {
            closing = true;

            if (notifyCharacteristic != null) {
                gatt.setCharacteristicNotification(notifyCharacteristic, false);
            }
            gatt.disconnect();
            closeGattDelayed();
        }
    }

    /**
     * Define the scan callback handler.
     */
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            String deviceName = result.getScanRecord().getDeviceName();
            // Any advertiser with a name becomes the device and the scan stops; results with no
            // name stop the scan as well.
            if (null != deviceName) {
                instance.device = result.getDevice();
                setScanning(falseValue);
                return;
            }
            setScanning(false);
        }

        private void scheduleScan() {
            // Posts a stop of the scan 100 ms later on the calling thread's looper, rather than
            // stopping it inside the callback.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setScanning(false);
                }
            }, 100);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            // An empty batch sends a single null report (a list or a name, depending on
            // listAllDevices) while a scan is active, then stops the scan.
            if (results.isEmpty()) {
                if (scanning) {
                    if (listAllDevices) {
                        deviceListener.onMessages((ArrayList<ScanEntry>)null);
                    }
                    else {
                        deviceListener.onMessage((String)null);
                    }
                    scheduleScan();
                    scanning = false;
                }
                return;
            }

            ScanResult firstResult = results.get(0);
            // List mode builds a new list from each batch, holding the colon-free address, RSSI
            // and device of every result, sorted in the reverse of ScanEntry's natural order.
            if (listAllDevices) {
                deviceList = new ArrayList<ScanEntry>();
                for(ScanResult item:results) {
                    ScanEntry entry = new ScanEntry(item.getDevice().getAddress().replaceAll(":", ""), item.getRssi(), item.getDevice());

                    deviceList.add(entry);
                }
                Collections.sort(deviceList, Collections.reverseOrder());

                scheduleScan();
                deviceListener.onMessages(deviceList);
            }
            else {
                // Single mode takes the first result as the device and reports it as "name
                // address".
                device = firstResult.getDevice();
                scheduleScan();
                String scannedName = device.getName() + " " + device.getAddress();

                deviceListener.onMessage(scannedName);
            }
        }
        @Override
        public void onScanFailed(int errorCode) {
            // A scan failure is reported the same way as an empty result: as a null name.
            deviceListener.onMessage((String)null);
            scheduleScan();
        }
    };

    /**
     * Define the Gatt IO handlers.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            String strValue = new String();
            byte value[] = characteristic.getValue();
            try {
                // In firmware mode each write result is queued as Success or Failed, and
                // WAIT_NEXT_PKT takes one per block to pace the sending. Once 10 results are
                // waiting, add throws and the result is lost after being logged.
                if (mode == DataMode.ELD_FIRMWARE_UPDATE) {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        writeStatusQueue.add("Success");
                    }
                    else {
                        writeStatusQueue.add("Failed");
                    }
                }
            } catch (Exception e) {
                Log.i("FW_UPD", e.getMessage());
            }

            for (byte i:value) {
                strValue +=  String.format("0x%2x ", i);
            }
            Log.i("ELD_FW_UPDATE_STATUS", strValue + "] status: " + Integer.toString(status));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            // Only notifications from the chosen characteristic are handled; the comparison is by
            // reference.
            if ((notifyCharacteristic == null) || (notifyCharacteristic != characteristic)) {
                return;
            }
            byte[] value = characteristic.getValue();
            // Byte 0 of each notification is dropped, in the same place where outbound writes
            // carry their sequence byte. The rest is decoded with the platform default charset.
            byte[] data = Arrays.copyOfRange(value, 1, value.length);

            String str = new String(data);
            pendingLine += str;
            // Only one line is taken out per notification; if a notification brings two CRLFs, the
            // second line waits for the next notification. For example, "AB\r\nCD" gives the line
            // "AB\r\n" and leaves "CD" pending.
            if (pendingLine.contains("\r\n")) {
                lastLine = pendingLine.substring(0, pendingLine.indexOf("\r\n") + 2);
                try {
                    // When the CRLF ends the buffer, substring at the length returns an empty
                    // string, so pendingLine becomes "".
                    pendingLine = pendingLine.substring(pendingLine.indexOf("\r\n") + 2);
                }
                catch (Exception e) {
                    pendingLine = "";
                }

                String processingLine = new String(lastLine);
                Log.i("EldStr: [", processingLine + "]");
                // Any line containing "Flash" switches to firmware mode, even when no update was
                // started here, and the mode stays there until a task resets it.
                if (lastLine.contains("Flash")) {
                    updating = true;
                    mode = DataMode.ELD_FIRMWARE_UPDATE;
                }

                switch (mode) {
                    case ELD_NORMAL_DATA:
                        // The record handed over is the session's current record of the parsed
                        // type, read after parse returns; line types the switch does not name are
                        // ignored.
                        EldEventType eventType = RecordParser.parse(lastLine);
                        switch (eventType) {
                            case ELD_DATA_RECORD:
                                // A record is delivered only when its type was among those passed
                                // to connect.
                                if (recordTypes.contains(EldEventType.ELD_DATA_RECORD)) {
                                    recordListener.onRecord(EldSession.getInstance().getDataRecord(), EldEventType.ELD_DATA_RECORD);
                                }
                                break;
                            case ELD_BUFFER_RECORD:
                                if (recordTypes.contains(EldEventType.ELD_BUFFER_RECORD)) {
                                    recordListener.onRecord(EldSession.getInstance().getBufferRecord(), EldEventType.ELD_BUFFER_RECORD);
                                }
                                break;
                            case ELD_CACHED_RECORD:
                                if (recordTypes.contains(EldEventType.ELD_CACHED_RECORD)) {
                                    recordListener.onRecord(EldSession.getInstance().getCachedRecord(), EldEventType.ELD_CACHED_RECORD);
                                }
                                break;
                            case ELD_FUEL_RECORD:
                                if (recordTypes.contains(EldEventType.ELD_FUEL_RECORD)) {
                                    recordListener.onRecord(EldSession.getInstance().getFuelRecord(), EldEventType.ELD_FUEL_RECORD);
                                }
                                break;
                        }
                        break;
                    case ELD_DEBUG_DATA:
                        try {
                           // Once 20 lines wait unconsumed, add throws and the line is dropped
                           // after being logged.
                           debugLines.add(lastLine);
                        }
                        catch (Exception e) {
                            Log.i("EldStr: Dbg Exception", e.getMessage());
                        }
                        break;
                    case ELD_FIRMWARE_UPDATE:
                        Log.i("ELD_FW: [", processingLine + "]");
                        try {
                            firmwareLines.add(processingLine);
                        } catch (Exception e) {
                            Log.i("EldStr: Exception", e.getMessage());
                        }
                        break;
                }
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Service discovery starts as soon as the link is up; notifications are turned on only
            // in onServicesDiscovered.
            if (newState == BluetoothGatt.STATE_CONNECTED) {
                instance.gatt.discoverServices();
            }
            if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                disconnected = true;
                // While a disconnect() is in progress, connected is left for the delayed close to
                // clear.
                if (!closing) {
                    connected = false;
                }
                // Interrupting the update thread makes its blocking take throw. Because
                // disconnected is already true at that point, the task moves to EXIT_UPDATE.
                if (updateThread != null) {
                    updateThread.interrupt();
                }

                if (instance.notifyCharacteristic != null) {
                    instance.gatt.setCharacteristicNotification(instance.notifyCharacteristic, false);
                }

                if (instance.gatt != null) {
                    instance.gatt.close();
                }
            }

            // The listener receives the raw BluetoothGatt connection state for every change,
            // including after the handle has been closed.
            if (instance.connectionListener != null) {
                instance.connectionListener.onValue(newState);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Every characteristic with the notify property is enabled, and the last one found
            // becomes notifyCharacteristic. Each of its descriptors is written with the
            // enable-notification value, and a write is tried a second time if it is refused.
            servicesFound = true;

            for (BluetoothGattService gattService : instance.gatt.getServices()) {
                for (BluetoothGattCharacteristic characteristic : gattService.getCharacteristics()) {
                    final int markerFirst = BluetoothGattCharacteristic.PROPERTY_NOTIFY;

                    if ((characteristic.getProperties() & markerFirst) == markerFirst) {
                        instance.notifyCharacteristic = characteristic;
                        for (BluetoothGattDescriptor descriptor : characteristic.getDescriptors()) {
                            instance.gatt.setCharacteristicNotification(characteristic,true);
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            Boolean response = instance.gatt.writeDescriptor(descriptor);
                            if (false == response) {
                                response = instance.gatt.writeDescriptor(descriptor);
                            }
                        }
                    }
                }
            }
        }
    };

    private void setScanning(Boolean shouldScan) {
        // The report delay of 5000 ms makes results arrive in batches through onBatchScanResults
        // about every five seconds. The filter keeps only advertisers with the fixed device name.
        if (shouldScan) {
            ScanSettings settings = new ScanSettings.Builder()
                    .setScanMode(2)
                    .setReportDelay(5000)
                    .setUseHardwareBatchingIfSupported(false)
                    .build();
            final List<ScanFilter> filters = new ArrayList<>();
            ScanFilter scanFilter = new ScanFilter.Builder().setDeviceName("IOSiX ELD").build();
            filters.add(scanFilter);

            scanning = true;
            scanner.startScan(filters, settings, instance.scanCallback);
        } else {
            scanning = false;
            BluetoothLeScannerCompat.getScanner().stopScan(instance.scanCallback);
        }
    }

    /**
     * Runnable for fetching latest firmware version number.
     */
    private class LatestVersionTask implements Runnable {
        @Override
        public void run() {
            // Up to 10 bytes are read into the buffer. An empty body makes read return -1, the
            // String constructor then throws, and the catch logs it, leaving latestVersion as it
            // was.
            byte [] buffer = new byte[20];
            try {
                String version = "https://updates.example/eld/get.php?mac=" + device.getAddress().replace(":", "") + "&firmware=" + getFirmwareVersion() + "&check=1";
                URL url = new URL(version);
                HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
                try {
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    int byteCount = in.read(buffer, 0, 10);
                    // When the first byte is 0x30 the version is recorded as "0", whatever bytes
                    // follow.
                    if (buffer[0] == 0x30) {
                        latestVersion = "0";
                    }
                    else {
                        latestVersion = new String(buffer, 0, byteCount, "UTF-8");
                    }
                } finally {
                    urlConnection.disconnect();
                }
            }
            catch (Exception e) {
                Log.i("ELD_FW", e.getMessage());
            }
        }
    }

    /**
     * Runnable for debug data upload.
     */
    private class DebugUploadTask implements Runnable {
        /**
         * Collects lines from debugLines until the completion marker arrives, or until 10 empty
         * one-second polls have built up. Only lines containing "DEBUG:" reset that count, so
         * other lines do not extend the wait. The collected text is then posted as a form with
         * source, data and action fields.
         */
        EldBleManager manager;
        String currentLine;
        int idleCount = 0;

        Boolean done = false;

        DebugUploadTask(EldBleManager manager) {
            this.manager = manager;
        }

        @Override
        public void run() {
            try {
                String debugData = "";
                while ((!done) && (idleCount < 10)) {
                    currentLine = null;
                    currentLine = manager.debugLines.poll(1000, TimeUnit.MILLISECONDS);
                    if (currentLine != null) {
                        debugData += currentLine;
                        if (currentLine.contains("DEBUG: output completed")) {
                            done = true;
                        }
                        if (currentLine.contains("DEBUG:")) {
                            idleCount = 0;
                        }
                    }
                    else {
                        idleCount++;
                    }
                }

                if (debugData != null) {
                    Log.i("EldStr: dbgUpload", debugData);
                    URL requestUrl = new URL("https://updates.example/eld/debug.php");
                    HttpURLConnection conn = (HttpURLConnection) requestUrl.openConnection();
                    conn.setReadTimeout(10000);
                    conn.setConnectTimeout(15000);
                    conn.setRequestMethod("POST");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try {
                        Uri.Builder builder = new Uri.Builder()
                                .appendQueryParameter("source", manager.getMacAddress())
                                .appendQueryParameter("data", debugData)
                                .appendQueryParameter("action", "upload");
                        String query = builder.build().getEncodedQuery();
                        // The encoded query is percent-encoded ASCII, so its byte count equals its
                        // character count and matches the fixed streaming length.
                        int length = query.getBytes().length;
                        conn.setFixedLengthStreamingMode(length);

                        // getOutputStream opens the connection itself, so the body is sent before
                        // the explicit connect call, which then has no further effect.
                        PrintWriter writer = new PrintWriter(conn.getOutputStream());
                        writer.print(query);
                        writer.close();

                        conn.connect();
                        int responseCode = conn.getResponseCode();
                        Log.i("EldStr", "response code: " + Integer.toString(responseCode));
                    }
                    finally {
                        conn.disconnect();
                    }
                }
                // The mode is reset on both success and failure, so later notifications are parsed
                // as records again.
                manager.mode = DataMode.ELD_NORMAL_DATA;
            }
            catch (Exception e) {
                Log.i("ELD_FW", e.getMessage());
                manager.mode = DataMode.ELD_NORMAL_DATA;
            }
        }
    }

    /**
     * Runnable for firmware updates.
     */
    private class FirmwareUpdateTask implements Runnable {
        /**
         * blockIndex is the number of the next 16-byte block and is sent in the block header;
         * blocksSent counts blocks since its last reset; pollCount counts the one-second waits for
         * the download.
         */
        EldBleManager manager;
        UpdateState state;
        int blockIndex = 0;
        int blocksSent = 0;
        String replyLine;
        int pollCount = 0;
        byte [] blockBuffer;
        String downloadedFile;

        FirmwareUpdateTask (EldBleManager manager) {
            this.manager = manager;
            this.state = UpdateState.CHECK_DOWNLOAD;
            // 20 bytes hold a 4-byte header and 16 bytes of file data.
            this.blockBuffer = new byte[20];
        }

        @Override
        public void run() {
            InputStream stream = null;
            BufferedInputStream input = null;

            try {
                while (true) {
                    switch (state) {
                        case CHECK_DOWNLOAD:
                            replyLine = "";
                            try {
                                // Each pass waits up to one second for the file location. The
                                // update fails at once if the download status contains ERROR, or
                                // when still empty once more than 100 passes have been counted;
                                // the check comes before the increment, so it fails on the 102nd
                                // empty pass, about 102 seconds in.
                                replyLine = manager.responseQueue.poll(1000, TimeUnit.MILLISECONDS);
                                String result = downloader.getDownloadStatus(downloadId);
                                if (result.contains("ERROR")) {
                                    statusListener.onStatus("Status: Error downloading " + result);
                                    updating = false;
                                    mode = DataMode.ELD_NORMAL_DATA;
                                    return;
                                }
                                else if ((replyLine == null) && (pollCount > 100)) {
                                    statusListener.onStatus("Status: Error downloading " + result);
                                    updating = false;
                                    mode = DataMode.ELD_NORMAL_DATA;
                                    return;
                                }
                                pollCount++;

                                downloadedFile = result.replace("STATUS_SUCCESSFUL Filename:", "");
                                Log.i("ELD_FW", result);
                            } catch (Exception e) {
                                Log.i("ELD_FW", e.getMessage());
                                statusListener.onStatus("Status: Exception - Error downloading " + e.getMessage());
                                updating = false;
                                mode = DataMode.ELD_NORMAL_DATA;
                                return;
                            }
                            if (replyLine != null) {
                                Log.i("ELD_FW", "download completed");
                                state = UpdateState.INIT_UPDATE;
                                try {
                                    // Every "file:" is removed from the reply, and the rest is
                                    // opened as a content URI.
                                    Uri fileUri = Uri.parse(replyLine.replace("file:", ""));
                                    stream = manager.context.getContentResolver().openInputStream(fileUri);
                                    input = new BufferedInputStream(stream);
                                    firmwareSize = input.available();
                                    if (firmwareSize == 0) {
                                        state = UpdateState.EXIT_UPDATE;
                                        statusListener.onStatus("Status: Already on latest release");
                                        break;
                                    }
                                    // The mark limit covers the whole file plus 16 bytes, so that
                                    // reset() in WAIT_NEXT_PKT can rewind to the start of the file
                                    // to resume after an error.
                                    input.mark(firmwareSize + 0x10);
                                    Thread.sleep((3000));
                                } catch (Exception e) {
                                    statusListener.onStatus("Status: Error processing downloaded file ");
                                    updating = false;
                                    mode = DataMode.ELD_NORMAL_DATA;
                                    Log.i("ELD_FW", e.getMessage());
                                    return;
                                }
                            }
                            break;

                        case INIT_UPDATE:
                            statusListener.onStatus("Status: Initiating firmware update " + Integer.toString(firmwareSize));
                            // Uses the same framing as the other commands. Writes switch to
                            // no-response for the rest of the update, and EXIT_UPDATE restores the
                            // default.
                            String value = String.format("%s\r\n", "STARTFLASH" );
                            byte[] writeValue = value.getBytes();
                            byte[] writeData = new byte[writeValue.length + 1];


                            System.arraycopy(writeValue, 0, writeData, 1, writeValue.length);
                            writeData[0] = sequence;
                            sequence++;
                            blocksSent = 0;

                            notifyCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                            notifyCharacteristic.setValue(writeData);
                            Boolean response = gatt.writeCharacteristic(notifyCharacteristic);
                            state = UpdateState.WAIT_UPDATE_START;
                            break;

                        case SEND_FILE_BYTES:
                            try {
                                // Data fills bytes 4 to 19. The header is the sequence number, a
                                // fixed 0xFE byte, then blockIndex as a 16-bit big-endian value;
                                // for example, block 300 gives 0x01 and 0x2C.
                                input.read(blockBuffer, 4, 16);
                                blockBuffer[0] = sequence;
                                sequence++;

                                blockBuffer[1] = (byte)(0xFE);
                                blockBuffer[2] = (byte)((blockIndex >> 8));
                                blockBuffer[3] = (byte)blockIndex;
                                blockIndex++;

                                notifyCharacteristic.setValue(blockBuffer);
                                response = gatt.writeCharacteristic(notifyCharacteristic);
                                Log.i("ELD_FW_UPDATE_wrt", "Block: " + Integer.toString(blockIndex) + " " + response.toString());
                                blocksSent++;

                                // blockIndex has already been incremented at this point, so
                                // progress is reported when it reaches 63, 127 and so on, showing
                                // 1024, 2048 bytes and so on.
                                if (((blockIndex+ 1) % 64) == 0) {
                                    statusListener.onStatus("Status: Bytes Uploaded: " + Integer.toString((blockIndex + 1) * 16, 10));
                                }
                                // Every block waits for its write result before the next one is
                                // sent.
                                state = UpdateState.WAIT_NEXT_PKT;
                            } catch (IOException e) {
                                Log.i("ELD_FW_UPDATE_2", e.getMessage());
                            }

                            break;
                        case FINALIZE_UPDATE:
                            // The file streams are closed before ENDFLASH is sent, and "Update
                            // completed" is reported once the write is queued.
                            String endMarker = String.format("%s\r\n", "ENDFLASH" );

                            try {
                                input.close();
                                stream.close();
                            } catch (Exception e) {
                                Log.i("ELD_FW_UPDATE", e.getMessage());
                            }


                            byte[] endValue = endMarker.getBytes();
                            byte[] writeEndData = new byte[endValue.length + 1];
                            System.arraycopy(endValue, 0, writeEndData, 1, endValue.length);
                            writeEndData[0] = sequence;
                            sequence++;
                            blocksSent = 0;

                            notifyCharacteristic.setValue(writeEndData);
                            response = gatt.writeCharacteristic(notifyCharacteristic);
                            state = UpdateState.EXIT_UPDATE;
                            Log.i("ELD_FW_UPDATE", "Got to FINALIZE_UPDATE");
                            statusListener.onStatus("Status: Update completed");
                            break;

                        case WAIT_UPDATE_START:
                            try {
                                // An interrupt from the disconnect callback is caught here and
                                // leaves replyLine unchanged, so the else branch below sees
                                // disconnected and moves to EXIT_UPDATE.
                                replyLine = firmwareLines.take();
                            }
                            catch (Exception e) {
                                Log.i("EldStr: Exception", e.getMessage());
                            }
                            // A line containing "Flash:" means the module is ready; the first
                            // block follows after a 10-second pause. Any other line sends the loop
                            // back to wait again.
                            if (replyLine.contains("Flash:")) {
                                try {
                                    Thread.sleep(10000);
                                }
                                catch (Exception e) {
                                    Log.i("ELD_FW_UPDATE", e.getMessage());
                                }
                                state = UpdateState.SEND_FILE_BYTES;
                            }
                            else {
                                Log.i("ELD_FW_UPDATE", replyLine);
                                if (disconnected) {
                                    state = UpdateState.EXIT_UPDATE;
                                    statusListener.onStatus("Status: Error disconnect detected");
                                }
                            }
                            break;

                        case WAIT_NEXT_PKT:
                            String statusLine = new String();

                            try {
                                // Blocks until onCharacteristicWrite reports the result of the
                                // block. On an interrupt after a disconnect, the break leaves the
                                // switch with EXIT_UPDATE set.
                                if ((statusLine = writeStatusQueue.take()) != null) {
                                    Log.i("ELD_FW_UPDATE_STAT", statusLine);
                                }
                            }
                            catch (Exception e) {
                                Log.i("ELD_FW_UPDATE_PKT", e.getMessage());
                                if (disconnected) {
                                    state = UpdateState.EXIT_UPDATE;
                                    statusListener.onStatus("Status: Error disconnect detected");
                                    break;
                                }
                            }

                            try {
                                if (blocksSent < 6) {
                                    if ((statusLine.contains("Success")) && (input.available() > 0) )
                                        state = UpdateState.SEND_FILE_BYTES;
                                    else
                                        state = UpdateState.FINALIZE_UPDATE;
                                }
                                else {
                                    blocksSent = 0;
                                }
                            } catch (Exception e) {
                                Log.i("EldStr: Exception", e.getMessage());
                            }


                            try {
                                replyLine = new String();
                                // A non-blocking check for a module reply between blocks.
                                replyLine = firmwareLines.poll(0, TimeUnit.MILLISECONDS);
                                if (replyLine != null) {
                                    Log.i("ELD_FW_MSG: [", replyLine + "]");
                                }

                                // The device reports the block to resume from after "Flash: Error "
                                if ((replyLine != null) && (replyLine.contains("Flash: Error "))) {
                                    Log.i("ELD_FW_MSG: [", replyLine + "]");
                                    // The 13-character prefix "Flash: Error " is cut off, leaving
                                    // the block number. For example, "Flash: Error 42\r\n" gives
                                    // 42: the stream rewinds to the mark, skips 672 bytes and
                                    // sends block 42 again. Replies still waiting in the queue are
                                    // then drained.
                                    replyLine = replyLine.replace("\r\n", "");
                                    replyLine = replyLine.substring(13);
                                    int bytePos = Integer.parseInt(replyLine, 10);
                                    input.reset();
                                    input.skip(bytePos * 16);
                                    blockIndex = bytePos;
                                    while (replyLine != null) {
                                        replyLine = firmwareLines.poll(0, TimeUnit.MILLISECONDS);
                                    }
                                }
                            } catch (Exception e) {
                                Log.i("EldStr: Exception", e.getMessage());
                            }
                            try {
                                // The state chosen here is the one the loop acts on: bytes left in
                                // the file mean another block, and none mean FINALIZE_UPDATE.
                                if (input.available() > 0)
                                    state = UpdateState.SEND_FILE_BYTES;
                                else
                                    state = UpdateState.FINALIZE_UPDATE;
                            } catch (Exception e) {
                                Log.i("EldStr: Exception", e.getMessage());
                            }

                            break;

                        case EXIT_UPDATE:
                            // Restores the default write type and returns the manager to normal
                            // record parsing.
                            notifyCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                            updating = false;
                            mode = DataMode.ELD_NORMAL_DATA;
                            return;
                    }
                }
            }
            catch (Exception e) {
                // Any exception that escapes the states ends the update, and it is reported to the
                // listener as a disconnect.
                Log.i("ELD_FW_UPDATE", "Got to interrupt exception");
                state = UpdateState.EXIT_UPDATE;
                updating = false;
                mode = DataMode.ELD_NORMAL_DATA;
                statusListener.onStatus("Status: Error disconnect detected");
            }
        }
    }
}

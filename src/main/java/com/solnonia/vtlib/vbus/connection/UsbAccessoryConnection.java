package com.solnonia.vtlib.vbus.connection;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.widget.Toast;

import com.solnonia.vtlib.driverhistory.EventFactory;
import com.solnonia.vtlib.log.ErrorLogger;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.ConnectionStatus;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.DeviceManagerConnectionStatusDbHelper;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;
import com.solnonia.vtlib.vbus.ble.ConnectionLifecycle;
import com.solnonia.vtlib.vbus.ble.DataReaderFactory;

/**
 * Talks to a USB accessory: finds it, gets user permission, then opens it and builds a data reader
 * from its file descriptor.
 */
public abstract class UsbAccessoryConnection extends AbstractVbusDeviceManager {

    private final String logTag = UsbAccessoryConnection.class.getSimpleName();

    private UsbManager usbManager;

    private UsbAccessory usbAccessory;

    /**
     * The package name doubles as the private broadcast action for the permission reply.
     */
    private final String permissionAction = getContext().getPackageName();

    /**
     * Built during field initialization, so getContext must already work before this class's
     * constructor body runs. Mutable, so that UsbManager can add the "permission" extra, and so
     * explicit (this package), as Android 12 and 14 require of such an intent.
     */
    private final PendingIntent permissionIntent = PendingIntent.getBroadcast(getContext(), 0,
            new Intent(permissionAction).setPackage(getContext().getPackageName()), PendingIntent.FLAG_MUTABLE);

    private final Runnable powerConnectedRunnable = this::doConnect;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (permissionAction.equals(action)) {
                boolean permission = intent.getBooleanExtra("permission", false);
                // Without permission nothing is opened, and the connection waits for the next
                // power-connected event.
                if (permission) {
                    openUsbAccessory();
                }
            }

            // Power events stand in for cable plug and unplug of the accessory.
            if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
                resetConnection("Usb Device Disconnected", true);
            }

            // A reconnect is tried only if the status is not already CONNECTED, so repeated power
            // events do not reopen a live link.
            if (Intent.ACTION_POWER_CONNECTED.equals(action) &&
                    ConnectionStatus.CONNECTED != getConnectionStatus()) {
                // Runs 3 s later on the worker thread, so the receiver returns at once; a pending
                // attempt is replaced, so a burst of events makes one.
                getWorkerHandler().removeCallbacks(powerConnectedRunnable);
                getWorkerHandler().postDelayed(powerConnectedRunnable, 3000L);
            }
        }
    };

    public UsbAccessoryConnection(VbusVehicle selectedVehicle,
                                  IUserSession userSession,
                                  Handler workerHandler,
                                  DeviceManagerConnectionStatusDbHelper connectionStatusDbHelper,
                                  EldMalfunctionDao eldMalfunctionDbHelper,
                                  VtDevicePreferences devicePrefs,
                                  DataReaderFactory dataReaderFactory,
                                  EventFactory eventFactory) {
        super(selectedVehicle, userSession, workerHandler, connectionStatusDbHelper, eldMalfunctionDbHelper, devicePrefs,
                dataReaderFactory, eventFactory);

        IntentFilter filter = new IntentFilter(permissionAction);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        // Registered for the object's lifetime; dispose unregisters it. Not exported: the replies
        // come from this app's own PendingIntent and the power events from the system, and
        // Android 14 requires the flag for the permission action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getContext().registerReceiver(receiver, filter);
        }
    }

    /**
     * Returns the first attached USB accessory, or null if there is none.
     */
    private UsbAccessory findUsbAccessory() {
        usbManager = (UsbManager)getContext().getSystemService(Context.USB_SERVICE);
        UsbAccessory[] accessoryList = usbManager != null ? usbManager.getAccessoryList() : null;

        // When several accessories are attached, only the first is used.
        if (accessoryList != null && !(accessoryList.length == 0)) {
            return accessoryList[0];
        } else {
            ErrorLogger errorLogger = ErrorLogger.INSTANCE;
            String TAG = logTag;
            ErrorLogger.logMessage$default(errorLogger, TAG, "Failed to find USB Accessory", null, 4, null);
            return null;
        }
    }

    @Override
    protected void doConnect() {
        if (getDevicePrefs().isDebugMode()) {
            ErrorLogger errorLogger = ErrorLogger.INSTANCE;
            String TAG = logTag;
            ErrorLogger.logMessage$default(errorLogger, TAG, "connect", null, 4, null);
        }

        // The base connect runs before the accessory lookup, so its work happens even when no
        // accessory is found.
        super.doConnect();

        usbAccessory = findUsbAccessory();
        UsbAccessory accessory = usbAccessory;

        // With no accessory there is no permission request and no reader; it waits for a later
        // power-connected event.
        if (accessory != null) {
            requestPermission(accessory);
        }
    }

    private void requestPermission(UsbAccessory accessory) {
        UsbManager manager = usbManager;
        if (manager != null) {
            // When permission is missing, the reply arrives asynchronously in the receiver, which
            // then opens the accessory.
            if (!manager.hasPermission(accessory)) {
                manager.requestPermission(accessory, permissionIntent);
            } else {
                openUsbAccessory();
            }
        }
    }

    /**
     * Opens the accessory and hands its descriptor to a new data reader.
     */
    private void openUsbAccessory() {
        UsbManager manager = usbManager;
        // Depends on usbAccessory having been set by doConnect; openAccessory returns null on
        // failure.
        ParcelFileDescriptor fileDescriptor = manager != null ? manager.openAccessory(usbAccessory) : null;

        if (fileDescriptor != null) {
            setDataReader(createConnection(fileDescriptor));
        } else {
            Toast.makeText(getContext(), (CharSequence) "Error establishing USB connection. Check your connection.", Toast.LENGTH_LONG).show();
            ErrorLogger errorLogger = ErrorLogger.INSTANCE;
            String TAG = logTag;
            ErrorLogger.logMessage$default(errorLogger, TAG, "Failed to establish USB connection", null, 4, null);
        }
    }

    @Override
    public void dispose() {
        try {
            // Throws IllegalArgumentException if the receiver is already unregistered, which
            // happens when dispose runs twice.
            getContext().unregisterReceiver(receiver);
        } catch (IllegalArgumentException e1) {
            Log.e(logTag, "No broadcast receiver registered");
        }
        getWorkerHandler().removeCallbacks(powerConnectedRunnable);

        super.dispose();
    }

    protected abstract ConnectionLifecycle createConnection(ParcelFileDescriptor fileDescriptor);
}

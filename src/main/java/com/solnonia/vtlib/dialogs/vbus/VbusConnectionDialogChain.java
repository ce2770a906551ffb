/*
 * Walks the user through dialogs that choose a vbus device for the selected vehicle, record it on
 * the vehicle's asset and start the vbus service. setFragmentManager and setSelectedVehicle must
 * run first: every dialog is shown on the stored FragmentManager, and the target type, MAC address
 * and device name start as copies of the vehicle's values. One path runs showConfirmConnectDialog,
 * selectDeviceAndConnect, connectDevice, setTargetDevice, assignAndConnect and
 * connectAfterOdometer, which calls startVbus; some buttons lead back to earlier steps. All steps
 * share the mutable target fields of one lazily created instance, so each setSelectedVehicle
 * overwrites what an earlier run left.
 */
package com.solnonia.vtlib.dialogs.vbus;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.solnonia.drivertraq.dialogs.SwitchEquipmentDialog;
import com.solnonia.hos.model.IAsset;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.di.component.AppComponent;
import com.solnonia.vtlib.dialogs.ConfirmationDialog;
import com.solnonia.vtlib.log.ErrorLogger;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.services.service_vbus.VbusDeviceType;
import com.solnonia.vtlib.util.AppUtils;
import com.solnonia.vtlib.util.AssetManager;
import com.solnonia.vtlib.vbus.utils.BluetoothDeviceScanDialog;
import com.solnonia.vtlib.vbus.utils.VbusBleDeviceScanDialog;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Ref;

/**
 * Helper class to chain together the common process of starting the VbuService and connecting to a vbus device.
 * Uses a series of prompts combined with automatic selection of the device and asset as necessary to streamline
 * the process.
 */
public final class VbusConnectionDialogChain {

    /**
     * Holder for the static accessors; callers reach the single chain through
     * Companion.getInstance.
     */
    public static final Companion Companion = new Companion(null);
    // Lazily created shared instance
    private static final Lazy lazyInstance = LazyKt.lazy(InstanceFactory.INSTANCE);
    private final IUserSession userSession;
    /**
     * Initialised at declaration, so it is already set when the constructor body reads the app
     * utilities, asset manager and user session from it.
     */
    private final AppComponent appComp = VtApplication.Companion.getInstance().getAppComponent();
    private final AppUtils appUtils;
    private final AssetManager equipmentUtil;
    /**
     * The vehicle the chain works on; listeners that loop back read this field when clicked, so
     * they see the latest setSelectedVehicle value, not the one from dialog creation.
     */
    private IAsset selectedVehicle;
    /**
     * Seeded from the vehicle and replaced by connectDevice; assignAndConnect compares it with the
     * type the vehicle already stores.
     */
    private VbusDeviceType targetBrandedVbusDevice;
    private String targetVbusDeviceName;
    /**
     * setTargetDevice turns null into "", so the later equality and emptiness checks always get a
     * string after that call.
     */
    private String targetVbusMacAddress;
    /**
     * Kept between calls and used by every dialog in the chain, so it must be set before any show
     * method runs.
     */
    private FragmentManager fragmentManager;

    /**
     * Private; InstanceFactory reaches it through the marker constructor, and other code gets the
     * instance from Companion.getInstance.
     */
    private VbusConnectionDialogChain() {
        appUtils = appComp.getAppUtils();
        equipmentUtil = appComp.getAssetManager();

        userSession = appComp.getUserSessionManager().getUserSession();
    }

    /**
     * The marker argument is ignored; it only gives InstanceFactory a public way into the private
     * constructor.
     */
    public VbusConnectionDialogChain(DefaultConstructorMarker marker) {
        this();
    }

    /**
     * Returns this so setup can be chained, e.g.
     * getInstance().setFragmentManager(fm).setSelectedVehicle(asset).
     */
    public final VbusConnectionDialogChain setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;

        return this;
    }

    /**
     * Resets all three target fields to what the vehicle already stores and discards any earlier
     * choice, which is why the mismatch dialog's buttons call it. A null vehicle fails here
     * because its getters are called directly.
     */
    public final VbusConnectionDialogChain setSelectedVehicle(IAsset selectedVehicle) {
        this.selectedVehicle = selectedVehicle;
        targetBrandedVbusDevice = AssetManager.Companion.getVbusDeviceType(selectedVehicle);
        targetVbusMacAddress = selectedVehicle.getMacAddress();
        targetVbusDeviceName = selectedVehicle.getDeviceName();
        return this;
    }

    /**
     * First prompt of the chain. Connect goes through showManualConnection with reconnect true, so
     * a vehicle with a recognised device type skips ahead to the odometer step. Manual connection
     * jumps to device selection, and cancel only closes the dialog.
     */
    public final void showConfirmConnectDialog(final Context context) {
        VbusConnectDialog dialog = VbusConnectDialog.Companion.newInstance(selectedVehicle);
        dialog.setListener(new VbusConnectDialog.VbusConnectDialogListener() {
            @Override
            public void onConnect(DialogFragment dialog) {
                showManualConnection(context, selectedVehicle, true);
            }

            @Override
            public void onManualConnection(DialogFragment dialog) {
                selectDeviceAndConnect(context, selectedVehicle);
            }

            @Override
            public void onCancel(DialogFragment dialog) {
            }
        });
        dialog.show(fragmentManager, "VbusConfirmConnectDialog");
    }

    /**
     * reconnect is passed through unchanged to connectAfterOdometer and from there to startVbus.
     */
    public final void showManualConnection(final Context context, final IAsset selectedVehicle, final boolean reconnect) {
        // If there is already a device associated with this type, consider the user is done
        if (VbusDeviceType.Companion.findByNameOrLabel(selectedVehicle.getDeviceType()) != VbusDeviceType.NONE) {
            connectAfterOdometer(selectedVehicle, reconnect);
            return;
        }

        // Reached only when the vehicle's stored type resolves to NONE; the prompt offers manual
        // setup or cancel.
        final String title = context.getString(R.string.cg_dialog_title);
        final String message = context.getString(R.string.cg_dialog_msg);

        ConfirmationDialog dialog = ConfirmationDialog.Companion
                .newInstance(title, message,
                        context.getString(R.string.manual_connection),
                        context.getString(R.string.cancel));
        dialog.setListener(new ConfirmationDialog.ConfirmationDialogListener() {
            @Override
            public void onNegativeClicked(DialogFragment dialog) {
                // Negative and neutral keep the interface's default handling; only positive moves
                // on to device selection.
                ConfirmationDialog.ConfirmationDialogListener.DefaultImpls.onNegativeClicked(this, dialog);
            }

            @Override
            public void onNeutralClicked(DialogFragment dialog) {
                ConfirmationDialog.ConfirmationDialogListener.DefaultImpls.onNeutralClicked(this, dialog);
            }

            @Override
            public void onPositiveClicked(DialogFragment dialog) {
                selectDeviceAndConnect(context, selectedVehicle);
            }
        });
        dialog.show(fragmentManager, "ManualConnection");
    }

    public final void selectDeviceAndConnect(final Context context, final IAsset selectedVehicle) {
        // With exactly one supported device type there is nothing to choose, so that type is
        // connected directly with reconnect true. For scan-based types, a finished scan then
        // returns to the confirm dialog. With zero or several types, the user picks from
        // VbusManualSetupDialog.
        if (appComp.getAccountPropertyReader().getSupportedVbusDevices().size() == 1) {
            connectDevice(context, appComp.getAccountPropertyReader().getSupportedVbusDevices().get(0), true);
        } else {
            VbusManualSetupDialog selectDeviceDialog = VbusManualSetupDialog.Factory.newInstance(selectedVehicle);
            selectDeviceDialog.setListener(new VbusManualSetupDialog.VbusSetupListener() {

                @Override
                public void onNext(DialogFragment dialog, VbusDeviceType selectedBrandedDevice) {
                    // Passes reconnect false, so a finished scan reopens this selection step
                    // rather than the confirm dialog.
                    connectDevice(context, selectedBrandedDevice, false);
                }

                @Override
                public void onBack(DialogFragment dialog) {
                    // Back returns to the first prompt of the chain.
                    showConfirmConnectDialog(context);
                }
            });
            selectDeviceDialog.show(fragmentManager, "VbusSelectDeviceTypeDialog");
        }
    }

    public final void connectDevice(final Context context, VbusDeviceType deviceType, final boolean reconnect) {
        // Stored before anything else, because setTargetDevice and assignAndConnect read the type
        // from this field, not from a parameter.
        targetBrandedVbusDevice = deviceType;
        // Stops any running vbus service before scanning or reassigning; within this chain it is
        // started again only by connectAfterOdometer.
        appUtils.stopVbusService(false, userSession);

        switch (targetBrandedVbusDevice.getVbusDevice()) {
            case ATBS_INTERPRETER:
            case CALAMP_LMU_4230BT:
            case ATRACK_AU7:
            case ATRACK_AX9_J1939:
            case ATRACK_AX9_OBD2:
            case ELM327_J1939:
            case ELM327_OBD2:
            case ELM325_J1708:
            case ELM327_J1939_GREEN: {
                // Passes the current target MAC address, which setSelectedVehicle copied from the
                // vehicle.
                BluetoothDeviceScanDialog dialog = BluetoothDeviceScanDialog.Companion
                        .newInstance(targetBrandedVbusDevice, targetVbusMacAddress);
                dialog.setListener(new BluetoothDeviceScanDialog.ScanDialogListener() {
                    @Override
                    public void onDeviceSelected(DialogFragment dialog) {
                        // After a device is picked, reconnect decides the next step: true goes
                        // back to the confirm dialog, false goes back to device-type selection.
                        if (reconnect) {
                            showConfirmConnectDialog(context);
                        } else {
                            selectDeviceAndConnect(context, selectedVehicle);
                        }
                    }
                });
                dialog.show(fragmentManager, "VbusBluetoothDeviceScanDialog");
                break;
            }

            case TRACKIT:
            case CALAMP_CMF_MDT:
            case GEOTAB:
            case AZUGA:
            case CALAMP_SERIAL: {
                // These types need no scan: a blank MAC address and name are recorded, and the
                // chain goes straight on to assignAndConnect.
                setTargetDevice(null, null);
                break;
            }

            case SIMULATOR: {
                // The simulator needs an explicit confirmation. Positive continues like the
                // no-scan types, negative returns to device selection, and neutral keeps the
                // default handling.
                final ConfirmationDialog dialog = ConfirmationDialog.Companion.newInstance(
                        context.getString(R.string.simulator_warning),
                        context.getString(R.string.simulator_warning_message));
                dialog.setListener(new ConfirmationDialog.ConfirmationDialogListener() {
                    @Override
                    public void onNeutralClicked(DialogFragment dialog) {
                        ConfirmationDialog.ConfirmationDialogListener.DefaultImpls.onNeutralClicked(this, dialog);
                    }

                    @Override
                    public void onPositiveClicked(DialogFragment dialog) {
                        setTargetDevice(null, null);
                    }

                    @Override
                    public void onNegativeClicked(DialogFragment dialog) {
                        selectDeviceAndConnect(context, selectedVehicle);
                    }
                });
                dialog.show(fragmentManager, "SimulatorConfirmationDialog");
                break;
            }

            case MGNOBDBA:
            case PACIFIC_TRACK:
            case ATRACK_AK11:
            case ATRACK_AK11_OBDII:
            case ATRACK_AX9_BLE:
            case ATRACK_AX9_BLE_OBDII:
            case ATRACK_AX11:
            case ATRACK_AX11_OBDII:
            case CALAMP_LMU_3640:
            case CALAMP_LMU_4230BLE:
            case ASTUS:
            case GENX6:
            case IOSIX:
            case GEOMETRIS:
            case ATRACK_AX7B:
            case ATRACK_AX7B_OBDII:
            case AXIS_AX_ONE:
            case ATLAS:
            case XIRGO:
            case AXIS_AX_ONE_OBDII: {
                // This dialog gets only the device type, not a MAC address.
                final VbusBleDeviceScanDialog dialog = VbusBleDeviceScanDialog.Companion.newInstance(targetBrandedVbusDevice);
                dialog.setListener(new VbusBleDeviceScanDialog.ScanDialogListener() {
                    @Override
                    public void onDeviceSelected(DialogFragment dialog) {
                        // Same routing as the Bluetooth scan branch above.
                        if (reconnect) {
                            showConfirmConnectDialog(context);
                        } else {
                            selectDeviceAndConnect(context, selectedVehicle);
                        }
                    }
                });
                dialog.show(fragmentManager, "BleDeviceScanDialog");
                break;
            }

            // Any other type shows no dialog, and the service stopped above stays stopped.
            default:
                break;
        }
    }

    /**
     * Null arguments become "", so the stored fields and later TextUtils checks never hold null;
     * it always continues with reconnect true.
     */
    public final void setTargetDevice(String targetVbusMacAddress, String targetVbusDeviceName) {
        this.targetVbusMacAddress = targetVbusMacAddress == null ? "" : targetVbusMacAddress;
        this.targetVbusDeviceName = targetVbusDeviceName == null ? "" : targetVbusDeviceName;
        assignAndConnect(selectedVehicle, true);
    }

    public final void assignAndConnect(final IAsset selectedVehicle, final boolean reconnect) {
        // Strings come from the application context because this method is not given an Activity
        // context.
        Context appContext = appComp.getContext();
        // Ref.ObjectRef lets the anonymous listener below read the vehicle found by MAC address, a
        // value set after the holder itself was created.
        final Ref.ObjectRef<IAsset> compareVehicle = new Ref.ObjectRef<>();
        compareVehicle.element = null;

        // Three outcomes. If the vehicle has no usable stored type, the target is written onto it
        // and saved without asking. If the stored type and MAC match the target, it connects
        // directly. Otherwise, the mismatch dialog decides what happens.
        if (!selectedVehicle.getDeviceType().isEmpty() &&
                VbusDeviceType.Companion.findByNameOrLabel(selectedVehicle.getDeviceType()) != VbusDeviceType.NONE) {
            // If there is a different device already assigned to this vehicle, how do we handle it?
            // If there is different assigned ID, check if there is another vehicle with the same ID
            if (!(VbusDeviceType.Companion.findByNameOrLabel(selectedVehicle.getDeviceType()) == targetBrandedVbusDevice &&
                    TextUtils.equals(selectedVehicle.getMacAddress(), targetVbusMacAddress))) {
                // Sends the new and previous device details both to logcat and to ErrorLogger.
                Log.e("VbusConnectionDialog", "connecting to " +
                        targetBrandedVbusDevice.getLabel() + " " + targetVbusDeviceName + " " +
                        targetVbusMacAddress + ", previous device: " +
                        selectedVehicle.getDeviceType() + " " + selectedVehicle.getMacAddress());
                ErrorLogger.logMessage("VbusConnectionDialog", "connecting to " +
                        targetBrandedVbusDevice.getLabel() + " " + targetVbusDeviceName + " " +
                        targetVbusMacAddress + ", previous device: " +
                        selectedVehicle.getDeviceType() + " " + selectedVehicle.getMacAddress());

                // A blank MAC address skips the lookup and leaves compareVehicle null;
                // TextUtils.isEmpty also treats null as blank.
                if (!TextUtils.isEmpty(targetVbusMacAddress)) {
                    compareVehicle.element = appComp.getAssetProvider().findByMacAddress(targetVbusMacAddress);
                }

                // Round-trips the target type through its enum name to get its display label; it
                // is the target's label, not the vehicle's previous type.
                String currentlyAssignedType =
                        VbusDeviceType.Companion.findByNameOrLabel(targetBrandedVbusDevice.name()).getLabel();
                // A found asset named Truck 7 gives "(Truck 7)"; no match gives "", so the message
                // shows only the type.
                String currentlyAssignedVehicle =
                        (compareVehicle.element == null) ? "" : "(" + compareVehicle.element.getName() + ")";

                // Three choices: positive opens the equipment switch, neutral overwrites the
                // vehicle's device and connects, negative cancels.
                ConfirmationDialog mismatchDialog = ConfirmationDialog.Companion.newInstance(
                        appContext.getString(R.string.vehicle_mismatch),
                        String.format(appContext.getString(R.string.vehicle_mismatch_message),
                                currentlyAssignedType, currentlyAssignedVehicle),
                        appContext.getString(R.string.switch_vehicle),
                        appContext.getString(R.string.connect_anyway),
                        appContext.getString(R.string.cancel));
                mismatchDialog.setListener(new ConfirmationDialog.ConfirmationDialogListener() {
                    @Override
                    public void onNeutralClicked(DialogFragment dialog) {
                        // Overwrites the vehicle's stored type, name and MAC address with the
                        // target, saves the asset and reapplies the session's selected vehicle, in
                        // that order, before connecting.
                        selectedVehicle.setDeviceType(targetBrandedVbusDevice.name());
                        selectedVehicle.setDeviceName(targetVbusDeviceName);
                        selectedVehicle.setMacAddress(targetVbusMacAddress);
                        equipmentUtil.saveAsset(selectedVehicle);

                        appComp.getUserSessionManager().applySelectedVehicle();
                        connectAfterOdometer(selectedVehicle, reconnect);
                    }

                    @Override
                    public void onPositiveClicked(DialogFragment dialog) {
                        // Resets the targets to the vehicle's stored values, then opens the switch
                        // dialog with the id of the vehicle that owns the target MAC, or -1 when
                        // none was found.
                        setSelectedVehicle(selectedVehicle);
                        SwitchEquipmentDialog
                                .Companion.newInstance(false, null, true,
                                SwitchEquipmentDialog.DialogMode.SWITCH, null,
                                compareVehicle.element != null ? compareVehicle.element.getId() : -1L)
                                .show(fragmentManager, "switchTruckDialogFragment");
                    }

                    @Override
                    public void onNegativeClicked(DialogFragment dialog) {
                        // Discards the chosen target by reloading it from the vehicle; nothing is
                        // saved or started.
                        setSelectedVehicle(selectedVehicle);
                    }
                });
                mismatchDialog.show(fragmentManager, "VehicleMismatchDialog");
            } else {
                // The stored type and MAC address already match the target, so nothing needs
                // updating.
                connectAfterOdometer(selectedVehicle, reconnect);
            }
        } else {
            // Records the target without asking, saves the asset, then reapplies the session's
            // selected vehicle before connecting.
            selectedVehicle.setDeviceType(targetBrandedVbusDevice.name());
            selectedVehicle.setDeviceName(targetVbusDeviceName);
            selectedVehicle.setMacAddress(targetVbusMacAddress);
            equipmentUtil.saveAsset(selectedVehicle);

            appComp.getUserSessionManager().applySelectedVehicle();
            connectAfterOdometer(selectedVehicle, reconnect);
        }
    }

    /**
     * A vehicle flagged for GPS odometer must confirm an odometer reading before vbus starts.
     * Cancelling that dialog ends the chain without calling startVbus.
     */
    private final void connectAfterOdometer(final IAsset connectedVehicle, final Boolean reconnect) {
        if (connectedVehicle.getUseGpsOdometer()) {
            VbusOdometerInputDialog dialog = VbusOdometerInputDialog.Companion.newInstance(connectedVehicle);
            dialog.setListener(new VbusOdometerInputDialog.VbusOdometerInputDialogListener() {

                @Override
                public void onOdometerConfirmed(DialogFragment dialog) {
                    appUtils.startVbus(connectedVehicle, true, reconnect);
                }

                @Override
                public void onOdometerCancelled(DialogFragment dialog) {
                }
            });
            dialog.show(fragmentManager, "odometerInputDialog");
        } else {
            appUtils.startVbus(connectedVehicle, true, reconnect);
        }
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Returns the single chain held by lazyInstance; the first call runs InstanceFactory, and
         * later calls get the same object with whatever state it still holds.
         */
        public final VbusConnectionDialogChain getInstance() {
            return (VbusConnectionDialogChain) lazyInstance.getValue();
        }

        /** The one chain, created on first use. */
        public final VbusConnectionDialogChain getInstanceLazy() {
            return getInstance();
        }
    }

    /**
     * Static shortcut to Companion.getInstance for callers that do not go through Companion.
     */
    public static VbusConnectionDialogChain getInstanceLazy() {
        return Companion.getInstance();
    }
}

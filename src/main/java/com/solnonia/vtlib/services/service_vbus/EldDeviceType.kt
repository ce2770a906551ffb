/*
 * Maps each supported ELD hardware type to three things: the account-property key for its
 * registration id, how a vehicle's connected device is named for display, and the editors used to
 * change that device's connection settings. Every constant implements getConfigParams, and most
 * also override getConnectedDeviceName. The shared helpers at the bottom do the common work. Data
 * starts at an IAsset: getEldConfigParam copies one stored field into an EldConfigParam, and an
 * editor wraps that param for display and validation. Nothing is cached, so every call re-reads
 * the vehicle and, for Bluetooth lookups, the default adapter.
 */
package com.solnonia.vtlib.services.service_vbus

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.Toast
import com.solnonia.hos.model.IAsset
import com.solnonia.vtlib.R
import com.solnonia.vtlib.app.VtApplication
import com.solnonia.vtlib.model.impl.EldConfigParam
import com.solnonia.vtlib.model.impl.EldConfigParamEditor
import com.solnonia.vtlib.model.impl.SpinnerEldConfigParamEditor
import com.solnonia.vtlib.model.impl.TextEldConfigParamEditor

/**
 * Enumerate known ELDs.
 */
enum class EldDeviceType(private val eldRegistrationIdAcctPropKey: Int) {

    /**
     * The constructor argument is a string resource id, not the key text;
     * getEldRegistrationIdAcctPropKey resolves it through a Context. The override below is the
     * pattern most Bluetooth-backed constants repeat. It tries a Bluetooth lookup of the stored
     * MAC address and, when that returns null, falls back to the base method, which returns the
     * raw eldMacAddress, null included.
     */
    ASTUS(
            R.string.account_prop_hos_eld_registration_id_astus) {
        override fun getConnectedDeviceName(vehicle: IAsset): String? {
            // Example: a stored address AA:BB:CC:DD:EE:FF whose remote device is named Tracker
            // yields "Tracker (AA:BB:CC:DD:EE:FF)". A lower-case or otherwise malformed stored
            // address makes the lookup return null, so the stored string is returned unchanged.
            return getBluetoothDeviceName(vehicle.eldMacAddress) ?: super.getConnectedDeviceName(vehicle)
        }

        override fun getConfigParams(context: Context, vehicle: IAsset): List<EldConfigParamEditor> {
            // Each call builds a new list from getBluetoothParamSet with four editors in this
            // order: connection-type spinner, MAC address, numeric PIN and device name.
            return getBluetoothParamSet(context, vehicle)
        }
    },

    ATBS_INTERPRETER(
            R.string.account_prop_hos_eld_registration_id_atbs_interpreter) {

        override fun getConnectedDeviceName(vehicle: IAsset): String? {
            return getBluetoothDeviceName(vehicle.eldMacAddress) ?: super.getConnectedDeviceName(vehicle)
        }

        override fun getConfigParams(context: Context, vehicle: IAsset): List<EldConfigParamEditor> {
            return getBluetoothParamSet(context, vehicle)
        }
    },

    ATLAS(
            R.string.account_prop_hos_eld_registration_id_atlas) {
        override fun getConnectedDeviceName(vehicle: IAsset): String? {
            return getBluetoothDeviceName(vehicle.eldMacAddress) ?: super.getConnectedDeviceName(vehicle)
        }

        override fun getConfigParams(context: Context, vehicle: IAsset): List<EldConfigParamEditor> {
            return getBluetoothParamSet(context, vehicle)
        }
    },

    /**
     * Passes the same registration-id resource as the next constant, so the resolved
     * account-property key alone cannot tell these two types apart. Several other pairs below also
     * pass identical resource ids.
     */
    ATRACK_AK11_OBDII(
            R.string.account_prop_hos_eld_registration_id_atrack_ak11) {
        override fun getConnectedDeviceName(vehicle: IAsset): String? {
            return getBluetoothDeviceName(vehicle.eldMacAddress) ?: super.getConnectedDeviceName(vehicle)
        }

        override fun getConfigParams(context: Context, vehicle: IAsset): List<EldConfigParamEditor> {
            return getBluetoothParamSet(context, vehicle)
        }
    },

    ATRACK_AK11(
            R.string.account_prop_hos_eld_registration_id_atrack_ak11) {
        override fun getConnectedDeviceName(vehicle: IAsset): String? {
            return getBluetoothDeviceName(vehicle.eldMacAddress) ?: super.getConnectedDeviceName(vehicle)
        }

        override fun getConfigParams(context: Context, vehicle: IAsset): List<EldConfigParamEditor> {
            return getBluetoothParamSet(context, vehicle)
        }
    },

    ATRACK_AU7(
            R.string.account_prop_hos_eld_registration_id_atrack_au7) {
        override fun getConnectedDeviceName(vehicle: IAsset): String? {
            return getBluetoothDeviceName(vehicle.eldMacAddress) ?: super.getConnectedDeviceName(vehicle)
        }

        override fun getConfigParams(context: Context, vehicle: IAsset): List<EldConfigParamEditor> {
            return getBluetoothParamSet(context, vehicle)
        }
    },

    ATRACK_AX7B(
            R.string.account_prop_hos_eld_registration_id_atrack_ax7) {
        override fun getConnectedDeviceName(vehicle: IAsset): String? {
            return getBluetoothDeviceName(vehicle.eldMacAddress) ?: super.getConnectedDeviceName(vehicle)
        }

        override fun getConfigParams(context: Context, vehicle: IAsset): List<EldConfigParamEditor> {
            return getBluetoothParamSet(context, vehicle)
        }
    },

    ATRACK_AX7B_OBDII(
            R.string.account_prop_hos_eld_registration_id_atrack_ax7) {
        override fun getConnectedDeviceName(vehicle: IAsset): String? {
            return getBluetoothDeviceName(vehicle.eldMacAddress) ?: super.getConnectedDeviceName(vehicle)
        }

        override fun getConfigParams(context: Context, vehicle: IAsset): List<EldConfigParamEditor> {
            return getBluetoothParamSet(context, vehicle)
        }
    },

    /**
     * Its resource id matches the constant two entries below, not the one right after it. Pairing
     * follows the resource argument, not the order in which the constants are declared.
     */
    ATRACK_AX9_BLE(
            R.string.account_prop_hos_eld_registration_id_atrack_ax9_j1939) {
        override fun getConnectedDeviceName(vehicle: IAsset): String? {
            return getBluetoothDeviceName(vehicle.eldMacAddress) ?: super.getConnectedDeviceName(vehicle)
        }

        override fun getConfigParams(context: Context, vehicle: IAsset): List<EldConfigParamEditor> {
            return getBluetoothParamSet(context, vehicle)
        }
    },

    ATRACK_AX9_BLE_OBDII(
            R.string.account_prop_hos_eld_registration_id_atrack_ax9_obd2) {
        override fun getConnectedDeviceName(vehicle: IAsset): String? {
            return getBluetoothDeviceName(vehicle.eldMacAddress) ?: super.getConnectedDeviceName(vehicle)
        }

        override fun getConfigParams(context: Context, vehicle: IAsset): List<EldConfigParamEditor> {
            return getBluetoothParamSet(context, vehicle)
        }
    },

    ATRACK_AX9_J1939(
            R.string.account_prop_hos_eld_registration_id_atrack_ax9_j1939) {
        override fun getConnectedDeviceName(vehicle: IAsset): String? {
            return getBluetoothDeviceName(vehicle.eldMacAddress) ?: super.getConnectedDeviceName(vehicle)
        }

        override fun getConfigParams(context: Context, vehicle: IAsset): List<EldConfigParamEditor> {
            return getBluetoothParamSet(context, vehicle)
        }
    },

    ATRACK_AX9_OBD2(
            R.string.account_prop_hos_eld_registration_id_atrack_ax9_obd2) {
        override fun getConnectedDeviceName(vehicle: IAsset): String? {
            return getBluetoothDeviceName(vehicle.eldMacAddress) ?: super.getConnectedDeviceName(vehicle)
        }

        override fun getConfigParams(context: Context, vehicle: IAsset): List<EldConfigParamEditor> {
            return getBluetoothParamSet(context, vehicle)
        }
    },

    ATRACK_AX11(
            R.string.account_prop_hos_eld_registration_id_atrack_ax11) {
        override fun getConnectedDeviceName(vehicle: IAsset): String? {
            return getBluetoothDeviceName(vehicle.eldMacAddress) ?: super.getConnectedDeviceName(vehicle)
        }

        override fun getConfigParams(context: Context, vehicle: IAsset): List<EldConfigParamEditor> {
            return getBluetoothParamSet(context, vehicle)
        }
    },

    ATRACK_AX11_OBDII(
            R.string.account_prop_hos_eld_registration_id_atrack_ax11) {
        override fun getConnectedDeviceName(vehicle: IAsset): String? {
            return getBluetoothDeviceName(vehicle.eldMacAddress) ?: super.getConnectedDeviceName(vehicle)
        }

        override fun getConfigParams(context: Context, vehicle: IAsset): List<EldConfigParamEditor> {
            return getBluetoothParamSet(context, vehicle)
        }
    },

    AXIS_AX_ONE(
            R.string.account_prop_hos_eld_registration_id_axis_ax_one) {
        override fun getConnectedDeviceName(vehicle: IAsset): String? {
            return getBluetoothDeviceName(vehicle.eldMacAddress) ?: super.getConnectedDeviceName(vehicle)
        }

        override fun getConfigParams(context: Context, vehicle: IAsset): List<EldConfigParamEditor> {
            return getBluetoothParamSet(context, vehicle)
        }
    },

    AXIS_AX_ONE_OBDII(
            R.string.account_prop_hos_eld_registration_id_axis_ax_one) {
        override fun getConnectedDeviceName(vehicle: IAsset): String? {
            return getBluetoothDeviceName(vehicle.eldMacAddress) ?: super.getConnectedDeviceName(vehicle)
        }

        override fun getConfigParams(context: Context, vehicle: IAsset): List<EldConfigParamEditor> {
            return getBluetoothParamSet(context, vehicle)
        }
    },

    AZUGA(
            R.string.account_prop_hos_eld_registration_id_azuga) {
        // This type reports vehicle.name as the device name, with no Bluetooth lookup. It still
        // offers the Bluetooth config params.
        override fun getConnectedDeviceName(vehicle: IAsset): String? {
            return vehicle.name
        }

        override fun getConfigParams(context: Context, vehicle: IAsset): List<EldConfigParamEditor> {
            return getBluetoothParamSet(context, vehicle)
        }
    },

    /**
     * Same split as the constant above: the display name is the vehicle name, while editing still
     * uses the Bluetooth param set.
     */
    CALAMP_CMF_MDT(
            R.string.account_prop_hos_eld_registration_id_calamp_cmf_mdt) {
        override fun getConnectedDeviceName(vehicle: IAsset): String? {
            return vehicle.name
        }

        override fun getConfigParams(context: Context, vehicle: IAsset): List<EldConfigParamEditor> {
            return getBluetoothParamSet(context, vehicle)
        }
    },

    CALAMP_LMU_3640(
            R.string.account_prop_hos_eld_registration_id_calamp_lmu_3640) {
        override fun getConnectedDeviceName(vehicle: IAsset): String? {
            return getBluetoothDeviceName(vehicle.eldMacAddress) ?: super.getConnectedDeviceName(vehicle)
        }

        override fun getConfigParams(context: Context, vehicle: IAsset): List<EldConfigParamEditor> {
            return getBluetoothParamSet(context, vehicle)
        }
    },

    CALAMP_LMU_4230BT(
            R.string.account_prop_hos_eld_registration_id_calamp_lmu_4230bt) {
        override fun getConnectedDeviceName(vehicle: IAsset): String? {
            return getBluetoothDeviceName(vehicle.eldMacAddress) ?: super.getConnectedDeviceName(vehicle)
        }

        override fun getConfigParams(context: Context, vehicle: IAsset): List<EldConfigParamEditor> {
            return getBluetoothParamSet(context, vehicle)
        }
    },

    CALAMP_LMU_4230BLE(
            R.string.account_prop_hos_eld_registration_id_calamp_lmu_4230ble) {
        override fun getConnectedDeviceName(vehicle: IAsset): String? {
            return getBluetoothDeviceName(vehicle.eldMacAddress) ?: super.getConnectedDeviceName(vehicle)
        }

        override fun getConfigParams(context: Context, vehicle: IAsset): List<EldConfigParamEditor> {
            return getBluetoothParamSet(context, vehicle)
        }
    },

    CALAMP_SERIAL(
            R.string.account_prop_hos_eld_registration_id_calamp_serial) {
        // The name comes from vehicle.name, and this type has no editable config params.
        override fun getConnectedDeviceName(vehicle: IAsset): String? {
            return vehicle.name
        }

        override fun getConfigParams(context: Context, vehicle: IAsset): List<EldConfigParamEditor> {
            // Returns the shared empty list from listOf(). Unlike the ArrayList returned by
            // getBluetoothParamSet, it cannot be appended to.
            return listOf()
        }
    },

    /**
     * Has no getConnectedDeviceName override, so its display name is the raw stored eldMacAddress.
     * It builds seven editors whose connection-type choices come from the wifi_direct arrays. In
     * list order they are: connection type, PIN, MAC address, access-point SSID, access-point
     * password, device name and admin password.
     */
    DIGI_WVA(
            R.string.account_prop_hos_eld_registration_id_digi_wva) {
        override fun getConfigParams(context: Context, vehicle: IAsset): List<EldConfigParamEditor> {
            // The localized string for the PIN connection mode. Both visibility checks below
            // compare against it with string equality, so the matching entry in the value array
            // must equal this string exactly.
            val pinMode = context.getString(R.string.wifi_direct_pin_mode)
            val params = ArrayList<EldConfigParamEditor>()

            // param is reassigned for each editor in turn. Each editor receives the value current
            // at its construction, so later reassignments do not change editors already built.
            var param = getEldConfigParam(vehicle, EldConfigParam.eldPin,
                    context.getString(R.string.pin_sharp))

            // The pin is only shown while the pin connection mode is selected
            val pinEditor = object : TextEldConfigParamEditor(context, param) {
                // Runs whenever the label is bound. It takes visibility from the vehicle's stored
                // connection type, not from the spinner's live choice. A stored type equal to
                // pinMode shows the PIN field; any other value, null included, hides it.
                override fun bindLabel() {
                    super.bindLabel()
                    val connectionType = vehicle.eldConnectionType
                    visibility = if (pinMode == connectionType) View.VISIBLE else View.GONE
                }
            }
            // Switches the PIN field's keyboard to numeric input.
            pinEditor.editText.inputType = InputType.TYPE_CLASS_NUMBER

            param =
                    getEldConfigParam(vehicle, EldConfigParam.eldConnectionType,
                            context.getString(R.string.connection_type))

            // This constructor takes two arrays, one of labels and one of values, for the
            // connection types.
            val connectionTypeSpinner = object : SpinnerEldConfigParamEditor(context, param,
                    R.array.vbus_wifi_direct_label_connection_types,
                    R.array.vbus_wifi_direct_value_connection_types) {

                // pinEditor has to be created before this spinner because the listener captures
                // it. The value is read from the spinner's own eldConfigParam after the super
                // call, so the comparison sees whatever that call leaves there. Choosing the PIN
                // mode shows the PIN editor; any other choice hides it.
                override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                    super.onItemSelected(parent, view, position, id)

                    val connectionType = eldConfigParam.value

                    pinEditor.visibility =
                            if (pinMode == connectionType) View.VISIBLE else View.GONE
                }
            }

            // The spinner is added first and the PIN editor right after it, so in the returned
            // list the PIN field follows the control that toggles it, even though it was built
            // earlier.
            params.add(connectionTypeSpinner)
            params.add(pinEditor)

            param = getEldConfigParam(vehicle, EldConfigParam.eldMacAddress,
                    context.getString(R.string.mac_address))

            val macAddressParam = object : TextEldConfigParamEditor(context, param) {
                override fun isValid(): Boolean {
                    // Strips every character at or below space and upper-cases the text, because
                    // checkBluetoothAddress accepts only upper-case hex pairs joined by colons.
                    // For example, " aa:bb:cc:dd:ee:ff " passes, while AA-BB-CC-DD-EE-FF fails and
                    // sets the field error.
                    val address = editText.text.toString().trim { it <= ' ' }.toUpperCase()

                    // An empty field is accepted, so the MAC address is optional; only a
                    // non-empty, malformed entry fails validation.
                    if (address.isNotEmpty()) {
                        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
                            editText.error =
                                    context.getString(R.string.error_incorrect_mac_address_format)
                            return false
                        }
                    }

                    return true
                }
            }
            // The hint only shows the expected colon-separated format while the field is empty. It
            // is not stored as a value.
            macAddressParam.editText.hint = "00:00:00:00:00:00"
            params.add(macAddressParam)

            param = getEldConfigParam(vehicle, EldConfigParam.eldWifiApSsid,
                    context.getString(R.string.wifi_ap_ssid))

            // These editors have no isValid override here, so they rely on whatever the base
            // editor checks.
            params.add(TextEldConfigParamEditor(context, param))

            param = getEldConfigParam(vehicle, EldConfigParam.eldWifiApPassword,
                    context.getString(R.string.wifi_ap_password))
            params.add(TextEldConfigParamEditor(context, param))

            param = getEldConfigParam(vehicle, EldConfigParam.eldDeviceName,
                    context.getString(R.string.device_name))
            params.add(TextEldConfigParamEditor(context, param))

            param = getEldConfigParam(vehicle, EldConfigParam.eldPassword,
                    context.getString(R.string.admin_password))
            // The vehicle's eldPassword field appears under the admin-password label.
            params.add(TextEldConfigParamEditor(context, param))

            return params
        }
    },

    ELM325_J1708(
            R.string.account_prop_hos_eld_registration_id_elm325_j1708) {
        override fun getConnectedDeviceName(vehicle: IAsset): String? {
            return getBluetoothDeviceName(vehicle.eldMacAddress) ?: super.getConnectedDeviceName(vehicle)
        }

        override fun getConfigParams(context: Context, vehicle: IAsset): List<EldConfigParamEditor> {
            return getBluetoothParamSet(context, vehicle)
        }
    },

    ELM327_J1939(
            R.string.account_prop_hos_eld_registration_id_elm327_j1939) {
        override fun getConnectedDeviceName(vehicle: IAsset): String? {
            return getBluetoothDeviceName(vehicle.eldMacAddress) ?: super.getConnectedDeviceName(vehicle)
        }

        override fun getConfigParams(context: Context, vehicle: IAsset): List<EldConfigParamEditor> {
            return getBluetoothParamSet(context, vehicle)
        }
    },

    ELM327_J1939_GREEN(
            R.string.account_prop_hos_eld_registration_id_elm327_j1939) {
        override fun getConnectedDeviceName(vehicle: IAsset): String? {
            return getBluetoothDeviceName(vehicle.eldMacAddress) ?: super.getConnectedDeviceName(vehicle)
        }

        override fun getConfigParams(context: Context, vehicle: IAsset): List<EldConfigParamEditor> {
            return getBluetoothParamSet(context, vehicle)
        }
    },

    ELM327_OBD2(
            R.string.account_prop_hos_eld_registration_id_elm327_obd2) {
        override fun getConnectedDeviceName(vehicle: IAsset): String? {
            return getBluetoothDeviceName(vehicle.eldMacAddress) ?: super.getConnectedDeviceName(vehicle)
        }

        override fun getConfigParams(context: Context, vehicle: IAsset): List<EldConfigParamEditor> {
            return getBluetoothParamSet(context, vehicle)
        }
    },

    GENX6(
            R.string.account_prop_hos_eld_registration_id_genx) {
        override fun getConnectedDeviceName(vehicle: IAsset): String? {
            return getBluetoothDeviceName(vehicle.eldMacAddress) ?: super.getConnectedDeviceName(vehicle)
        }

        override fun getConfigParams(context: Context, vehicle: IAsset): List<EldConfigParamEditor> {
            return getBluetoothParamSet(context, vehicle)
        }
    },

    GEOMETRIS(
            R.string.account_prop_hos_eld_registration_id_geometris) {
        override fun getConnectedDeviceName(vehicle: IAsset): String? {
            return getBluetoothDeviceName(vehicle.eldMacAddress) ?: super.getConnectedDeviceName(vehicle)
        }

        override fun getConfigParams(context: Context, vehicle: IAsset): List<EldConfigParamEditor> {
            return getBluetoothParamSet(context, vehicle)
        }
    },

    /**
     * Uses the generic registration-id resource, which NONE and SIMULATOR share. Names come from
     * the vehicle, and no config params are offered.
     */
    GEOTAB(
            R.string.account_prop_hos_eld_registration_id) {
        override fun getConnectedDeviceName(vehicle: IAsset): String? {
            return vehicle.name
        }

        override fun getConfigParams(context: Context, vehicle: IAsset): List<EldConfigParamEditor> {
            return listOf()
        }
    },

    IOSIX(
            R.string.account_prop_hos_eld_registration_id_iosix) {
        override fun getConnectedDeviceName(vehicle: IAsset): String? {
            return getBluetoothDeviceName(vehicle.eldMacAddress) ?: super.getConnectedDeviceName(vehicle)
        }

        override fun getConfigParams(context: Context, vehicle: IAsset): List<EldConfigParamEditor> {
            return getBluetoothParamSet(context, vehicle)
        }
    },

    /**
     * Has no getConnectedDeviceName override, so its display name is the stored eldMacAddress. It
     * returns two editors: a Wi-Fi connection-type spinner built from a single array, and a
     * required SSID field.
     */
    LYTX_SV2(
            R.string.account_prop_hos_eld_registration_id_lytx_sv2) {
        override fun getConfigParams(context: Context, vehicle: IAsset): List<EldConfigParamEditor> {

            val params = ArrayList<EldConfigParamEditor>()

            var param =
                    getEldConfigParam(vehicle, EldConfigParam.eldConnectionType,
                            context.getString(R.string.connection_type))
            params.add(SpinnerEldConfigParamEditor(context, param, R.array.vbus_wifi_connection_types))

            param = getEldConfigParam(vehicle, EldConfigParam.eldWifiSsid,
                    context.getString(R.string.ssid))

            val ssidParamEditor = object : TextEldConfigParamEditor(context, param) {
                override fun isValid(): Boolean {
                    // Upper-casing does not change the outcome, since only emptiness is tested.
                    // Trimming means an SSID made only of spaces is rejected with the
                    // required-SSID error.
                    val ssid = editText.text.toString().trim { it <= ' ' }.toUpperCase()
                    if (TextUtils.isEmpty(ssid)) {
                        editText.error = context.getString(R.string.error_required_ssid)
                        return false
                    }

                    return true
                }
            }
            ssidParamEditor.editText.hint = context.getString(R.string.wifi_network)
            params.add(ssidParamEditor)

            return params
        }
    },

    MGNOBDBA(
            R.string.account_prop_hos_eld_registration_id_mgnobdba) {
        override fun getConnectedDeviceName(vehicle: IAsset): String? {
            return getBluetoothDeviceName(vehicle.eldMacAddress) ?: super.getConnectedDeviceName(vehicle)
        }

        override fun getConfigParams(context: Context, vehicle: IAsset): List<EldConfigParamEditor> {
            return getBluetoothParamSet(context, vehicle)
        }
    },

    PACIFIC_TRACK(
            R.string.account_prop_hos_eld_registration_id_pacific_track) {
        override fun getConnectedDeviceName(vehicle: IAsset): String? {
            return getBluetoothDeviceName(vehicle.eldMacAddress) ?: super.getConnectedDeviceName(vehicle)
        }

        override fun getConfigParams(context: Context, vehicle: IAsset): List<EldConfigParamEditor> {
            return getBluetoothParamSet(context, vehicle)
        }
    },

    TRACKIT(
            R.string.account_prop_hos_eld_registration_id_trackit) {
        override fun getConnectedDeviceName(vehicle: IAsset): String? {
            return vehicle.name
        }

        override fun getConfigParams(context: Context, vehicle: IAsset): List<EldConfigParamEditor> {
            return getBluetoothParamSet(context, vehicle)
        }
    },

    XIRGO(
            R.string.account_prop_hos_eld_registration_id_xirgo) {
        override fun getConnectedDeviceName(vehicle: IAsset): String? {
            return getBluetoothDeviceName(vehicle.eldMacAddress) ?: super.getConnectedDeviceName(vehicle)
        }

        override fun getConfigParams(context: Context, vehicle: IAsset): List<EldConfigParamEditor> {
            return getBluetoothParamSet(context, vehicle)
        }
    },

    /**
     * The name comes from a VbusDeviceType label, not from the vehicle, so it is identical for
     * every asset.
     */
    NONE(
            R.string.account_prop_hos_eld_registration_id) {
        override fun getConnectedDeviceName(vehicle: IAsset): String? {
            return VbusDeviceType.NONE.label
        }

        override fun getConfigParams(context: Context, vehicle: IAsset): List<EldConfigParamEditor> {
            return listOf()
        }
    },

    SIMULATOR(
            R.string.account_prop_hos_eld_registration_id) {
        override fun getConnectedDeviceName(vehicle: IAsset): String? {
            return VbusDeviceType.Simulator.label
        }

        override fun getConfigParams(context: Context, vehicle: IAsset): List<EldConfigParamEditor> {
            return listOf()
        }
    };

    /**
     * Access EldRegistration Id
     */
    fun getEldRegistrationIdAcctPropKey(context: Context): String =
            context.getString(eldRegistrationIdAcctPropKey)

    /**
     * Each non-empty result is built fresh per call, so editors and their params are not shared
     * between callers.
     */
    abstract fun getConfigParams(context: Context, vehicle: IAsset): List<EldConfigParamEditor>

    /**
     * Serves as the default for constants without an override and as the fallback after a failed
     * Bluetooth lookup. It returns the stored address as is.
     */
    open fun getConnectedDeviceName(vehicle: IAsset): String? {
        return vehicle.eldMacAddress
    }

    /**
     * Returns null, not an address, when the device has no adapter or when the address fails
     * checkBluetoothAddress, which also rejects null and lower-case input. Callers use that null
     * to fall back to their own naming.
     */
    fun getBluetoothDeviceName(address: String?): String? {
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (!BluetoothAdapter.checkBluetoothAddress(address) || bluetoothAdapter == null) {
            // The toast appears only in the missing-adapter case, and again on every call. It uses
            // the application instance rather than a caller's Context. Because Android toasts need
            // a thread with a Looper, this path must run on such a thread, for example the main
            // thread. An invalid address returns null silently.
            if (bluetoothAdapter == null) {
                val toast =
                        Toast.makeText(VtApplication.instance,
                                "Error: device does not support bluetooth",
                                Toast.LENGTH_LONG)
                toast.show()
            }
            return null
        }

        // getRemoteDevice does not open a connection; it returns a device object for any valid
        // address. Its name is null when the system holds none for that address.
        val bluetoothDevice = bluetoothAdapter.getRemoteDevice(address)
        // Example: a device with no known name yields just AA:BB:CC:DD:EE:FF; a device named
        // Tracker yields "Tracker (AA:BB:CC:DD:EE:FF)".
        return if (bluetoothDevice.name == null)
            bluetoothDevice.address
        else
            bluetoothDevice.name + " (" + bluetoothDevice.address + ")"
    }

    /**
     * Builds the list of config param editors used with Bluetooth devices.
     */
    fun getBluetoothParamSet(context: Context,
                             vehicle: IAsset): MutableList<EldConfigParamEditor> {
        // Returns a MutableList so a caller can append type-specific editors. Each call creates a
        // new ArrayList.
        val params = ArrayList<EldConfigParamEditor>()

        var param =
                getEldConfigParam(vehicle, EldConfigParam.eldConnectionType,
                        context.getString(R.string.connection_type))
        // This constructor takes a single array, the Bluetooth connection types, as the choices.
        params.add(SpinnerEldConfigParamEditor(context, param,
                R.array.vbus_bluetooth_connection_types))

        param = getEldConfigParam(vehicle, EldConfigParam.eldMacAddress,
                context.getString(R.string.mac_address))

        val macAddressParam = object : TextEldConfigParamEditor(context, param) {
            override fun isValid(): Boolean {
                // Uses the same trim, upper-case and checkBluetoothAddress rule as the MAC editor
                // in the seven-editor list above. If the accepted format changes, both places need
                // the same change.
                val address = editText.text.toString().trim { it <= ' ' }.toUpperCase()

                if (address.isNotEmpty()) {
                    if (!BluetoothAdapter.checkBluetoothAddress(address)) {
                        editText.error =
                                context.getString(R.string.error_incorrect_mac_address_format)
                        return false
                    }
                }

                return true
            }
        }
        macAddressParam.editText.hint = "00:00:00:00:00:00"
        params.add(macAddressParam)

        param = getEldConfigParam(vehicle, EldConfigParam.eldPin,
                context.getString(R.string.pin_sharp))
        val pinParam = TextEldConfigParamEditor(context, param)
        // Unlike the PIN editor in the seven-editor list, this one has no visibility toggle; it is
        // always shown and only restricted to numeric input.
        pinParam.editText.inputType = InputType.TYPE_CLASS_NUMBER
        params.add(pinParam)

        param = getEldConfigParam(vehicle, EldConfigParam.eldDeviceName,
                context.getString(R.string.device_name))
        // The device name comes from the vehicle's eldDeviceName field.
        params.add(TextEldConfigParamEditor(context, param))

        return params
    }

    /**
     * Creates a config param holding the vehicle's stored value for the given key.
     */
    fun getEldConfigParam(vehicle: IAsset,
                          key: String,
                          label: String): EldConfigParam {
        // Each config key is read from the IAsset getter of the same name; code that writes these
        // params back uses the setter of the same name. Unknown keys yield an empty string rather
        // than null.
        val value = when (key) {
            // The when matches key by string equality, so the key must exactly equal one of the
            // EldConfigParam constants. For example, eldPin yields vehicle.eldPin, while a
            // misspelled key falls through to the empty string with no error.
            EldConfigParam.eldConnectionType -> vehicle.eldConnectionType
            EldConfigParam.eldDevice -> vehicle.eldDevice
            EldConfigParam.eldDeviceDescription -> vehicle.eldDeviceDescription
            EldConfigParam.eldDeviceManufacturer -> vehicle.eldDeviceManufacturer
            EldConfigParam.eldDeviceName -> vehicle.eldDeviceName
            EldConfigParam.eldMacAddress -> vehicle.eldMacAddress
            EldConfigParam.eldPassword -> vehicle.eldPassword
            EldConfigParam.eldPin -> vehicle.eldPin
            EldConfigParam.eldWifiApPassword -> vehicle.eldWifiApPassword
            EldConfigParam.eldWifiApSsid -> vehicle.eldWifiApSsid
            EldConfigParam.eldWifiSsid -> vehicle.eldWifiSsid
            else -> ""
        }

        // The label passed in is already a localized string, so the param carries display text
        // alongside its key and stored value.
        return EldConfigParam(key, label, value)
    }

}

/*
 * Shows a one-button notice that a Vbus firmware update completed, with the device type's label
 * formatted into a string resource. The device type is looked up from the selected asset's Vbus
 * device name.
 */
package com.solnonia.vtlib.util;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solnonia.hos.model.IAsset;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.services.service_vbus.VbusDeviceType;

import java.util.Arrays;

public final class VbusFirmwareUpdateCompleteDialogActivity extends BaseDialogActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View customView = this.getDialogInflater().inflate(R.layout.vbus_update_complete_dialog_layout, null);
        VbusDeviceType.Companion deviceTypes = VbusDeviceType.Companion;
        IAsset asset = getAppState().getSelectedAsset();
        // When no asset is selected, null is passed to the lookup instead of a name.
        VbusDeviceType deviceType = deviceTypes.findByNameOrLabel(asset != null ? asset.getVbusDeviceName() : null);
        TextView msgView = (TextView) customView.findViewById(R.id.message);
        String format = this.getString(R.string.vbus_firmware_update_complete);
        Object[] args = new Object[]{deviceType.getLabel()};
        // Arrays.copyOf copies the one-element array, so the format receives the label as its only
        // argument.
        String message = String.format(format, Arrays.copyOf(args, args.length));
        msgView.setText(message);
        String okLabel = this.getString(R.string.ok);
        this.setPositiveButton(okLabel, View.VISIBLE);
        this.setCustomView(customView);
    }
}

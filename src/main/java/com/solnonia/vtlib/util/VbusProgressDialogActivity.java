/*
 * A three-step Vbus connection progress dialog covering device found, data received and GPS
 * acquired, where each finished step swaps its spinner for a check mark and completion text. The
 * initial state comes from the sticky ConnectionStatusEvent on the default EventBus, and later
 * ConnectionStatusEvents update it on the main thread. The activity finishes on the first
 * VbusDataEvent, on a HOS ELD login-result broadcast, on OK, or after stop connection is pressed.
 * Everything registered in onCreate is unregistered in onDestroy.
 */
package com.solnonia.vtlib.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solnonia.hos.model.IAsset;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.events.ConnectionStatusEvent;
import com.solnonia.vtlib.events.VbusDataEvent;
import com.solnonia.vtlib.model.impl.ConnectionStatus;
import com.solnonia.vtlib.services.service_vbus.VbusDeviceType;
import com.solnonia.vtlib.services.service_vbus.VbusServiceDebugActivity;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class VbusProgressDialogActivity extends BaseDialogActivity {

    /**
     * Resolved once in onCreate, and its label appears in both the pending and completed texts for
     * step one.
     */
    private VbusDeviceType brandedDevice;
    private View dialogView;
    /**
     * Any broadcast matching the filter closes the dialog, whatever the intent carries.
     */
    private final BroadcastReceiver loginResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            VbusProgressDialogActivity.this.finish();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        VbusDeviceType.Companion deviceTypes = VbusDeviceType.Companion;
        IAsset asset = getAppState().getSelectedAsset();
        brandedDevice = deviceTypes.findByNameOrLabel(asset != null ? asset.getVbusDeviceName() : null);

        View view = this.getDialogInflater().inflate(R.layout.vbus_connection_progress_dialog_layout, null);
        this.dialogView = view;

        TextView msgView = (TextView) this.dialogView.findViewById(R.id.lookingForDeviceTV);
        String format = this.getString(R.string.vbus_progress_msg_step_1);
        Object[] args = new Object[]{this.brandedDevice.getLabel()};
        String message = String.format(format, Arrays.copyOf(args, args.length));
        msgView.setText(message);
        this.setPositiveButton(getString(R.string.ok), View.VISIBLE);
        String stopConnection = this.getString(R.string.stop_connection);
        this.setNeutralButton(stopConnection, View.VISIBLE);
        String debugLabel = this.getString(R.string.debug);
        this.setNegativeButton(debugLabel, View.VISIBLE);
        this.setCustomView(this.dialogView);
        this.setFinishOnTouchOutside(false);
        // Registering before reading the sticky event means a status posted after this point still
        // reaches onEvent.
        EventBus.getDefault().register(this);
        this.registerReceiver((BroadcastReceiver) this.loginResultReceiver, new IntentFilter("com.solnonia.intent.action.HOS_ELD_LOGIN_RESULT"));
        // Applying the last sticky status right away shows steps that already finished as checked.
        this.updateProgress(EventBus.getDefault().getStickyEvent(ConnectionStatusEvent.class).getConnectionStatus());
    }

    @Override
    protected void onDestroy() {
        // Unregistering a receiver that was never registered throws, so this cleanup depends on
        // onCreate having completed its registrations.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        this.unregisterReceiver((BroadcastReceiver) this.loginResultReceiver);
    }

    /**
     * ThreadMode.MAIN is required because updateProgress changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEvent(ConnectionStatusEvent event) {
        this.updateProgress(event.getConnectionStatus());
    }

    /**
     * Any VbusDataEvent closes the dialog, whatever stage the steps show.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEvent(VbusDataEvent event) {
        this.finish();
    }

    @Override
    protected void onDialogButtonClick(View v, ButtonType which) {
        switch (which) {
            case POSITIVE:
                this.finish();
                break;

            case NEUTRAL:
                // The previously-started flag is cleared before Vbus is switched off for the
                // current session.
                this.getDevicePrefs().setVbusPreviouslyStarted(false);
                this.getAppComponent().getAppUtils().toggleVbus(false, this.getUserSession());
                this.finish();
                break;

            case NEGATIVE:
                // The debug screen opens without finishing this activity, so the dialog stays
                // underneath.
                this.startActivity(new Intent(this, VbusServiceDebugActivity.class));
                break;

            default:
                break;
        }

    }

    /**
     * Each flag is checked independently and can only mark a step done, so a false flag never
     * resets a step. For example, a status with the device found and data received but no GPS
     * marks steps one and two and leaves the third spinner running.
     */
    private final void updateProgress(ConnectionStatus connectionStatus) {
        if (connectionStatus.isDeviceFound()) {
            this.applyThemeAndInflater();
        }

        if (connectionStatus.isDataReceived()) {
            this.markDataReceived();
        }

        if (connectionStatus.isGpsAcquired()) {
            this.markGpsAcquired();
        }

    }

    /**
     * Updates only the step-one views.
     */
    private final void applyThemeAndInflater() {
        View dialogView = this.dialogView;

        // INVISIBLE keeps the spinner's space in the layout, so the row does not shift when the
        // check mark appears.
        dialogView.findViewById(R.id.lookingForDevicePB).setVisibility(View.INVISIBLE);
        dialogView.findViewById(R.id.lookingForDeviceCheck).setVisibility(View.VISIBLE);

        View tv = dialogView.findViewById(R.id.lookingForDeviceTV);
        String format = this.getString(R.string.vbus_progress_msg_step_1_completed);
        String label = this.brandedDevice.getLabel();
        Object[] args = new Object[]{label};
        format = String.format(format, Arrays.copyOf(args, args.length));
        ((TextView) tv).setText(format);
    }

    private final void markDataReceived() {
        View dialogView = this.dialogView;

        dialogView.findViewById(R.id.connectingPB).setVisibility(View.INVISIBLE);
        dialogView.findViewById(R.id.connectingCheck).setVisibility(View.VISIBLE);
        ((TextView) dialogView.findViewById(R.id.connectingTV)).setText(R.string.vbus_progress_msg_step_2_completed);
    }

    private final void markGpsAcquired() {
        View dialogView = this.dialogView;

        dialogView.findViewById(R.id.waitingForGpsPB).setVisibility(View.INVISIBLE);
        dialogView.findViewById(R.id.waitingForGpsCheck).setVisibility(View.VISIBLE);
        ((TextView) dialogView.findViewById(R.id.waitingForGpsTV)).setText(R.string.vbus_progress_msg_step_3_completed);
    }
}

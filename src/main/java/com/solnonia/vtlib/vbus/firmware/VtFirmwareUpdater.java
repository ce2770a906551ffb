/*
 * Firmware update for a device driven through an EldBleManager client. checkForUpgrade asks the
 * client for the latest version on the calling thread, stores it in targetFirmwareVersion and
 * broadcasts whether an upgrade exists. startUpgrade passes that stored version and the status
 * listener to the client. The listener turns status strings containing "Error" into
 * onUpgradeFailed and strings containing "Status: Update completed" into onUpgradeCompleted. A
 * failure to start is handled as a retry.
 */
package com.solnonia.vtlib.vbus.firmware;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.caltafen.ble.EldBleManager;
import com.caltafen.ble.StatusListener;
import com.solnonia.vtlib.vbus.connection.AbstractVbusDeviceManager;
import com.solnonia.vtlib.vbus.connection.BluetoothConnection;

import kotlin.UninitializedPropertyAccessException;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class VtFirmwareUpdater extends FirmwareUpdateBase {
   /**
    * Obtained in the constructor and used by both the availability check and the update start.
    */
   private final EldBleManager client;
   /**
    * Null until the first checkForUpgrade, and startUpgrade depends on it being set.
    */
   private String targetFirmwareVersion;
   private final StatusListener callback;
   private final String tag;

   @Override
   protected void checkForUpgrade() {
      // Check messages arrive through the receiver on the main thread, so this client call runs on
      // that thread.
      String version = this.client.fetchLatestVersion();
      Intrinsics.checkExpressionValueIsNotNull(version, "eldManager.CheckFirmwareUpdate()");
      this.targetFirmwareVersion = version;
      version = this.targetFirmwareVersion;
      if (version == null) {
         Intrinsics.throwUninitializedPropertyAccessException("targetFirmwareVersion");
      }

      // "0" means no newer firmware is available
      boolean upgradeAvailable = !Intrinsics.areEqual(version, "0");
      String logTag = this.tag;
      StringBuilder message = (new StringBuilder()).append("Update check successful upgrade availability: ");
      Log.d(logTag, message.append(upgradeAvailable).toString());
      Intent intent = new Intent("com.solnonia.vtlib.services.service_vbus.VbusFirmwareUpdater");
      intent.putExtra("FW_UPGRADE_MESSAGE", "FW_UPGRADE_UPGRADE_AVAILABLE_ANSWER");
      intent.putExtra("FW_UPGRADE_UPGRADE_AVAILABLE_ANSWER", upgradeAvailable);
      LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this.getContext());
      broadcastManager.sendBroadcast(intent);
   }

   /**
    * startUpgrade needs a version stored by an earlier availability check; without one it throws
    * an uninitialized-property exception, which the catch handles like an
    * IllegalStateException.
    */
   @Override
   public void startUpgrade() {
      try {
         EldBleManager client = this.client;
         StatusListener callback = this.callback;
         String version = this.targetFirmwareVersion;
         if (version == null) {
            Intrinsics.throwUninitializedPropertyAccessException("targetFirmwareVersion");
         }

         client.startFirmwareUpdate(callback, version);
      } catch (IllegalStateException | UninitializedPropertyAccessException e) {
         this.retryUpgrade();
      }

   }

   public VtFirmwareUpdater(Context context, BluetoothConnection vtManager) {
      super(context, (AbstractVbusDeviceManager)vtManager);
      Intrinsics.checkParameterIsNotNull(context, "context");
      Intrinsics.checkParameterIsNotNull(vtManager, "vtManager");
      this.client = EldBleManager.getInstance(context, "YOUR_ELD_SDK_KEY");
      this.tag = VtFirmwareUpdater.class.getSimpleName();
      this.callback = (StatusListener)(new StatusListener() {
         @Override
         public void onStatus(String message) {
            // A null message is treated as empty and matches neither text. Both checks run on
            // every message, so a message containing both texts reports failure and then
            // completion.
            if (StringsKt.contains((CharSequence)(message != null ? message : ""), (CharSequence)"Error", false)) {
               VtFirmwareUpdater.this.onUpgradeFailed();
            }

            if (StringsKt.contains((CharSequence)(message != null ? message : ""), (CharSequence)"Status: Update completed", false)) {
               VtFirmwareUpdater.this.onUpgradeCompleted();
            }

         }
      });
   }
}

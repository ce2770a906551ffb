/*
 * Firmware update for a tracker reached through the TrackerService singleton. A check message
 * starts a background AsyncTask that asks the service whether an upgrade is available, then
 * broadcasts the yes/no answer. updateCheckStarted stops a second check from starting while one is
 * running, and it is cleared once the answer is sent. A start message calls upgrade only when the
 * service reports a connection. A stop message, or a start that fails, cancels the upgrade after
 * the base class raises the retry count.
 */
package com.solnonia.vtlib.vbus.firmware;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pt.sdk.TrackerService;
import com.solnonia.vtlib.vbus.connection.AbstractVbusDeviceManager;
import com.solnonia.vtlib.vbus.connection.PacificTrackConnection;

import kotlin.jvm.internal.Intrinsics;

public final class TrackerFirmwareUpdater extends FirmwareUpdateBase {
   /**
    * Set in checkForUpgrade and cleared in publishResult; both of those run on the main thread.
    */
   private boolean updateCheckStarted;
   private final String tag;

   public static final String access$getTag$p(TrackerFirmwareUpdater updater) {
      return updater.tag;
   }

   public static final void access$setUpdateCheckStarted$p(TrackerFirmwareUpdater updater, boolean started) {
      updater.updateCheckStarted = started;
   }

   @Override
   public void checkForUpgrade() {
      Log.d(this.tag, "Checking if connected for updates");
      // Example: two check messages in a row start a single task, and the second one only logs.
      if (!this.updateCheckStarted) {
         this.updateCheckStarted = true;
         (new TrackerFirmwareUpdater.UpgradeCheckTask()).execute(new Void[0]);
      }

   }

   @Override
   public void startUpgrade() {
      try {
         TrackerService trackerService = TrackerService.getInstance();
         Intrinsics.checkExpressionValueIsNotNull(trackerService, "TrackerService.getInstance()");
         // When the service is not connected, nothing happens: there is no retry and no broadcast.
         if (trackerService.isConnected()) {
            TrackerService.getInstance().upgrade();
         }
      } catch (IllegalStateException e) {
         // An IllegalStateException from the service is handled as a retry, which also asks the
         // service to cancel the upgrade.
         this.retryUpgrade();
      }

   }

   @Override
   public void retryUpgrade() {
      // The base class runs first, so the retry count rises and the receiver is registered again
      // even if the cancel below throws and is ignored.
      super.retryUpgrade();

      try {
         TrackerService.getInstance().cancelUpgrade();
      } catch (IllegalStateException ignored) {
         ;
      }

   }

   public TrackerFirmwareUpdater(Context context, PacificTrackConnection manager) {
      super(context, (AbstractVbusDeviceManager)manager);
      Intrinsics.checkParameterIsNotNull(context, "context");
      Intrinsics.checkParameterIsNotNull(manager, "manager");
      this.tag = TrackerFirmwareUpdater.class.getSimpleName();
      Log.d(this.tag, "INSTANTIATED");
   }

   private final class UpgradeCheckTask extends AsyncTask<Void, Void, Void> {
      /**
       * Stays false if the service throws, so an error is reported as no upgrade available.
       */
      private boolean upgradeAvailable;

      @Override
      protected Void doInBackground(Void... voids) {
         Intrinsics.checkParameterIsNotNull(voids, "voids");

         try {
            TrackerService trackerService = TrackerService.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(trackerService, "TrackerService.getInstance()");
            this.upgradeAvailable = trackerService.isUpgradeAvailable();
         } catch (IllegalStateException e) {
            String errorMessage = e.getLocalizedMessage();
            Log.d(TrackerFirmwareUpdater.access$getTag$p(TrackerFirmwareUpdater.this), "onPostExecute: ERROR " + errorMessage);
         }

         return null;
      }

      @Override
      protected void onPostExecute(Void result) {
         // onPostExecute runs on the main thread, so the broadcast and the flag reset happen
         // there. result is always null and is not used.
         this.publishResult(result);
      }

      protected void publishResult(Void result) {
         Log.d(TrackerFirmwareUpdater.access$getTag$p(TrackerFirmwareUpdater.this), "Update check successful upgrade availability: " + this.upgradeAvailable);
         Intent intent = new Intent("com.solnonia.vtlib.services.service_vbus.VbusFirmwareUpdater");
         intent.putExtra("FW_UPGRADE_MESSAGE", "FW_UPGRADE_UPGRADE_AVAILABLE_ANSWER");
         intent.putExtra("FW_UPGRADE_UPGRADE_AVAILABLE_ANSWER", this.upgradeAvailable);
         LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(TrackerFirmwareUpdater.this.getContext());
         broadcastManager.sendBroadcast(intent);
         // Clearing the flag last lets the next check message start a new task.
         TrackerFirmwareUpdater.access$setUpdateCheckStarted$p(TrackerFirmwareUpdater.this, false);
      }
   }
}

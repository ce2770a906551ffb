/*
 * Common firmware-update plumbing that talks to the rest of the app through local broadcasts on
 * one action string. The constructor registers a receiver that turns three FW_UPGRADE_MESSAGE
 * values into calls to the subclass hooks checkForUpgrade and startUpgrade, or into retryUpgrade.
 * Subclasses report back through onUpgradeCompleted, onUpgradeFailed and broadcastProgress, which
 * broadcast on the same action. Completion and failure also unregister the receiver, and
 * setRetryAllowed registers it again before opening the progress screen. The manager's retry count
 * is shared state: retryUpgrade adds one to it, and completion resets it to zero.
 */
package com.solnonia.vtlib.vbus.firmware;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solnonia.vtlib.util.VbusFirmwareProgressDialogActivity;
import com.solnonia.vtlib.util.VbusFirmwareUpdateCompleteDialogActivity;
import com.solnonia.vtlib.vbus.connection.AbstractVbusDeviceManager;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public abstract class FirmwareUpdateBase {
   private Context context;
   /**
    * Created once in the constructor and reused by every register and unregister call in this
    * class, so an unregister call always targets the instance that was registered.
    */
   private final BroadcastReceiver receiver;
   private final AbstractVbusDeviceManager manager;
   public static final FirmwareUpdateBase.Companion companion = new FirmwareUpdateBase.Companion((Object)null);

   protected final Context getContext() {
      return this.context;
   }

   /**
    * Increments the manager's retry count and registers the receiver again, once: a receiver still
    * registered is unregistered first.
    */
   protected void retryUpgrade() {
      // Example: a retry count of 2 becomes 3 before the receiver is registered again.
      this.manager.setRetryCount(this.manager.getRetryCount() + 1);
      LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this.context);
      BroadcastReceiver receiver = this.receiver;
      // This is the same action that the constructor and every outgoing broadcast here use, so the
      // receiver also hears this class's own completion, failure and progress messages, and its
      // switch ignores them.
      IntentFilter filter = new IntentFilter("com.solnonia.vtlib.services.service_vbus.VbusFirmwareUpdater");
      broadcastManager.unregisterReceiver(receiver);
      broadcastManager.registerReceiver(receiver, filter);
   }

   /**
    * Called by onUpgradeCompleted, onUpgradeFailed and setRetryAllowed. After it runs, check,
    * start and stop messages are not acted on until the receiver is registered again.
    */
   public final void unregisterReceiver() {
      LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this.context);
      BroadcastReceiver receiver = this.receiver;
      broadcastManager.unregisterReceiver(receiver);
   }

   /**
    * The connections' update check: the receiver is registered again, once (it is unregistered on
    * completion, failure and disconnection), then the firmware screen opens and asks for an update;
    * the driver may stop (put off) the update while the retries allow it.
    */
   public final void setRetryAllowed(boolean allowed) {
      // Unregistering first means the registration below leaves the receiver registered only once.
      this.unregisterReceiver();
      LocalBroadcastManager.getInstance(this.context).registerReceiver(this.receiver, new IntentFilter("com.solnonia.vtlib.services.service_vbus.VbusFirmwareUpdater"));
      // allowed becomes the progress screen's EXTRA_FW_ALLOW_STOP flag.
      this.showProgressDialog(allowed);
   }

   /**
    * Called by the receiver on FW_UPGRADE_CHECK_IF_UPGRADE_AVAILABLE, and startUpgrade is called
    * on FW_UPGRADE_START_UPGRADE. LocalBroadcastManager delivers these messages on the main
    * thread, so both hooks run there.
    */
   protected abstract void checkForUpgrade();

   protected abstract void startUpgrade();

   public final void showProgressDialog(boolean allowStop) {
      Intent intent = new Intent(this.context, VbusFirmwareProgressDialogActivity.class);
      // NEW_TASK is required because the stored context need not be an Activity, and starting an
      // activity from a non-Activity context without this flag throws.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.putExtra("EXTRA_FW_ALLOW_STOP", allowStop);
      Context context = this.context;
      context.startActivity(intent);
   }

   public final void onUpgradeCompleted() {
      AbstractVbusDeviceManager manager = this.manager;
      // A finished update resets the retry count that retryUpgrade raises.
      manager.setRetryCount(0);
      Intent intent = new Intent("com.solnonia.vtlib.services.service_vbus.VbusFirmwareUpdater");
      intent.putExtra("FW_UPGRADE_MESSAGE", "FW_UPGRADE_COMPLETED");
      LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this.context);
      broadcastManager.sendBroadcast(intent);
      Intent completeIntent = new Intent(this.context, VbusFirmwareUpdateCompleteDialogActivity.class);
      completeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      Context context = this.context;
      context.startActivity(completeIntent);
      this.unregisterReceiver();
   }

   public final void onUpgradeFailed() {
      Intent intent = new Intent("com.solnonia.vtlib.services.service_vbus.VbusFirmwareUpdater");
      intent.putExtra("FW_UPGRADE_MESSAGE", "FW_UPGRADE_FAILED");
      LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this.context);
      broadcastManager.sendBroadcast(intent);
      this.unregisterReceiver();
   }

   /**
    * percentage is boxed and may be null; the cast selects the Serializable overload of putExtra,
    * which accepts null.
    */
   public final void broadcastProgress(Integer percentage) {
      Intent intent = new Intent("com.solnonia.vtlib.services.service_vbus.VbusFirmwareUpdater");
      intent.putExtra("FW_UPGRADE_MESSAGE", "FW_UPGRADE_PROGRESS");
      intent.putExtra("PERCENTAGE", (Serializable)percentage);
      LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this.context);
      broadcastManager.sendBroadcast(intent);
   }

   public FirmwareUpdateBase(Context context, AbstractVbusDeviceManager manager) {
      Intrinsics.checkParameterIsNotNull(context, "context");
      Intrinsics.checkParameterIsNotNull(manager, "manager");
      this.manager = manager;
      this.context = context;
      // The receiver only dispatches; the real work happens in the hooks and in retryUpgrade.
      this.receiver = (BroadcastReceiver)(new BroadcastReceiver() {
         @Override
         public void onReceive(Context context, Intent intent) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(intent, "intent");
            String message = intent.getStringExtra("FW_UPGRADE_MESSAGE");
            if (message != null) {
                // The switch matches on the string's hash and then confirms with equals, so a
                // different string with the same hash falls through and does nothing. A missing
                // message, or any value other than these three, is ignored.
                switch (message.hashCode()) {
                    case 813063884:
                        if (message.equals("FW_UPGRADE_CHECK_IF_UPGRADE_AVAILABLE")) {
                            FirmwareUpdateBase.this.checkForUpgrade();
                        }
                        return;
                    case 1157065998:
                        if (message.equals("FW_UPGRADE_START_UPGRADE")) {
                            FirmwareUpdateBase.this.startUpgrade();
                        }
                        return;
                    case 2040198864:
                        // A stop request is handled as a retry: the count rises and the receiver
                        // is registered again.
                        if (message.equals("FW_UPGRADE_STOP_UPGRADE")) {
                            FirmwareUpdateBase.this.retryUpgrade();
                        }
                }
            }

         }
      });
      LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this.context);
      BroadcastReceiver receiver = this.receiver;
      IntentFilter filter = new IntentFilter("com.solnonia.vtlib.services.service_vbus.VbusFirmwareUpdater");
      // Registering here means messages are handled from construction until completion or failure
      // unregisters the receiver.
      broadcastManager.registerReceiver(receiver, filter);
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(Object marker) {
         this();
      }
   }
}

/*
 * Feeds simulated vehicle-bus readings into the inherited VbusDataProcessor pipeline on a timer
 * instead of from a live device. start subscribes an RxJava interval on the looper of the worker
 * handler given to the constructor. On each tick it builds a VbusData from the simulator in
 * dataSource, stamps it with the manager name and passes it to processVbusData. stop disposes that
 * subscription, which ends the ticks. The constructor only forwards its arguments to the
 * superclass and null-checks them.
 */
package com.solnonia.vtlib.vbus.ble;

import android.content.Context;
import android.os.Handler;

import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;
import com.solnonia.vtlib.vbus.connection.ConnectionMessageListener;
import com.solnonia.vtlib.vbus.utils.DefaultVbusSimulator;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Intrinsics;

public final class VbusDataPoller extends VbusDataProcessor {
   /**
    * Null until start runs, so calling stop before start does nothing.
    */
   private Disposable subscription;
   /**
    * One simulator per poller, so every tick reads from the same source.
    */
   private final DefaultVbusSimulator dataSource = new DefaultVbusSimulator();

   /**
    * Static accessor that the anonymous Consumer in start uses to reach the private dataSource
    * field.
    */
   public static final DefaultVbusSimulator access$getDataSource$p(VbusDataPoller poller) {
      return poller.dataSource;
   }

   public VbusDataPoller(Context context, VtDevicePreferences devicePreferences,
      IUserSession userSession, Handler pollingHandler, VbusVehicle selectedVehicle,
      String managerName, Observer<VbusData> vbusCachedDataObserver, Observer<VbusData> vbusDataObserver,
      ConnectionMessageListener errorHandler) {
      super(context, devicePreferences, userSession, pollingHandler, selectedVehicle, managerName,
         vbusCachedDataObserver, vbusDataObserver, errorHandler);
      Intrinsics.checkParameterIsNotNull(context, "appContext");
      Intrinsics.checkParameterIsNotNull(devicePreferences, "devicePreferences");
      Intrinsics.checkParameterIsNotNull(userSession, "userSession");
      Intrinsics.checkParameterIsNotNull(pollingHandler, "workerHandler");
      Intrinsics.checkParameterIsNotNull(selectedVehicle, "selectedVehicle");
      Intrinsics.checkParameterIsNotNull(managerName, "managerName");
      Intrinsics.checkParameterIsNotNull(vbusCachedDataObserver, "vbusCachedDataObserver");
      Intrinsics.checkParameterIsNotNull(vbusDataObserver, "vbusDataObserver");
      Intrinsics.checkParameterIsNotNull(errorHandler, "errorHandler");
   }

   @Override
   public void start() {
      // emits once per second on the worker handler's looper
      this.subscription = Observable.interval(1L, TimeUnit.SECONDS, AndroidSchedulers.from(this.getWorkerHandler()
            .getLooper())).subscribe((Consumer)(new Consumer() {
         @Override
         public final void accept(Object it) {
             // The emitted tick count is ignored, and each tick builds a fresh reading from the
             // simulator.
             VbusData vbusData = VbusDataPoller.access$getDataSource$p(VbusDataPoller.this).buildVbusData();
             vbusData.setManagerName(VbusDataPoller.this.getManagerName());
             // second argument takes its default value
             VbusDataPoller.this.processVbusData(vbusData, false);
         }
      }));
   }

   @Override
   public void stop() {
      // Copied into a local so the null check and the dispose act on the same reference.
      Disposable subscription = this.subscription;
      if (subscription != null) {
         subscription.dispose();
      }

   }
}

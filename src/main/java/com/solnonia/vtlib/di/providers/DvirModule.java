package com.solnonia.vtlib.di.providers;

import android.content.Context;

import com.solnonia.drivertraq.dvir.DvirHistoryContract.DateSelectionListener;
import com.solnonia.drivertraq.dvir.DvirHistoryContract.DvirView;
import com.solnonia.drivertraq.dvir.DvirHistoryPresenter;
import com.solnonia.vtlib.api.DvirFormHistoryApi;
import com.solnonia.vtlib.scheduler.SchedulerProvider;
import com.solnonia.vtlib.util.AssetManager;
import com.solnonia.vtlib.util.NetworkStatusChecker;
import com.solnonia.vtlib.util.UserUtils;

/**
 * Builds the DVIR history presenter. Callers receive it only through its DateSelectionListener
 * interface.
 */
public abstract class DvirModule {
  /**
   * The return type is narrowed to DateSelectionListener, so the other presenter methods are
   * reachable only by casting.
   */
  static DateSelectionListener provideDvirHistoryPresenter(Context context, DvirView view, DvirFormHistoryApi api, AssetManager assetManager, NetworkStatusChecker networkChecker, SchedulerProvider schedulerProvider, UserUtils userUtils) {
    return new DvirHistoryPresenter(context, view, api, assetManager, networkChecker, schedulerProvider, userUtils);
  }
}

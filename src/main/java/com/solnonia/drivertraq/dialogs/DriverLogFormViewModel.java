/*
 * Holds the selected date and the driver daily loaded for it, publishing the daily through
 * dailyLiveData wrapped in SingleUseValue. A new daily is fetched from
 * getHosAlgorithm().getDriverDaily when setSelectedDate moves to a date other than the held
 * daily's, and whenever the content resolver reports a change on the driver daily URI, through an
 * observer registered in the constructor and unregistered in onCleared. saveLogForm writes the
 * form's five strings into the held daily and persists it for the user session and each linked
 * session.
 */
package com.solnonia.drivertraq.dialogs;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import androidx.lifecycle.MutableLiveData;

import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.vtlib.events.SingleUseValue;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.provider.ProviderContract;
import com.solnonia.vtlib.sync.model.RequestType;
import com.solnonia.vtlib.sync.syncadapter.SyncHelper;
import com.solnonia.vtlib.util.DriverDailyManager;

import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

import org.joda.time.LocalDate;

public final class DriverLogFormViewModel extends UserSessionViewModel {
    private final Context appContext;
    private final DriverDailyManager driverDailyUtil;
    private final SyncHelper syncHelper;
    private LocalDate selectedDate;
    private final MutableLiveData<SingleUseValue<IDriverDaily>> dailyLiveData;
    private final ContentObserver contentObserver;

    public final LocalDate getSelectedDate() {
        return this.selectedDate;
    }

    /**
     * The new date is stored before the comparison so the reload uses it. Example: holding the
     * daily for date D, setting D again emits nothing, while setting D+1 loads and emits that
     * day's daily; with no value yet, dailyDate is null and any date loads.
     */
    public final void setSelectedDate(LocalDate value) {
        Intrinsics.checkParameterIsNotNull(value, "value");
        this.selectedDate = value;
        SingleUseValue log = (SingleUseValue) this.dailyLiveData.getValue();
        IDriverDaily daily;
        LocalDate dailyDate;
        if (log != null && (daily = (IDriverDaily) log.peek()) != null) {
            dailyDate = daily.getLocalDate();
        } else {
            dailyDate = null;
        }

        if (!Intrinsics.areEqual(value, dailyDate)) {
            this.dailyLiveData.setValue(new SingleUseValue<>(this.getHosAlgorithm().getDriverDaily(this.selectedDate)));
        }

    }

    public final MutableLiveData<SingleUseValue<IDriverDaily>> getDailyLiveData() {
        return this.dailyLiveData;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        this.appContext.getContentResolver().unregisterContentObserver(this.contentObserver);
    }

    /**
     * Does nothing when no daily is held. For a locked daily it also stores the manifest and
     * shipper commodity in user preferences and requests an incremental sync, all before the daily
     * is saved.
     */
    public final void saveLogForm(String carrier, String carrierDotNumber, String driverFullName, String manifestNo, String shipperCommodity) {
        Intrinsics.checkParameterIsNotNull(carrier, "carrier");
        Intrinsics.checkParameterIsNotNull(carrierDotNumber, "carrierDotNumber");
        Intrinsics.checkParameterIsNotNull(driverFullName, "driverFullName");
        Intrinsics.checkParameterIsNotNull(manifestNo, "manifestNo");
        Intrinsics.checkParameterIsNotNull(shipperCommodity, "shipperCommodity");
        SingleUseValue log = (SingleUseValue) this.dailyLiveData.getValue();
        if (log != null) {
            IDriverDaily driverDaily = (IDriverDaily) log.peek();
            if (driverDaily != null) {
                driverDaily.setCarrier(carrier);
                driverDaily.setCarrierDotNumber(carrierDotNumber);
                driverDaily.setDriverFullName(driverFullName);
                driverDaily.setShippingDocsManifest(manifestNo);
                driverDaily.setShippingDocsShipperCommodity(shipperCommodity);
                if (driverDaily.isLocked()) {
                    this.getUserPreferenceUtil().setManifestNumber(manifestNo);
                    this.getUserPreferenceUtil().setShipperCommodity(shipperCommodity);
                    this.syncHelper.requestSync(RequestType.INCREMENTAL_SYNC, this.getUserSession());
                }

                this.driverDailyUtil.updateDaily(this.getUserSession(), driverDaily, true);
                // Each linked session gets the same edited daily through updateCoDriverDaily after
                // the user's own daily is updated.
                Iterator iterator = this.getUserSession().getLinkedSessions().iterator();

                while (iterator.hasNext()) {
                    IUserSession session = (IUserSession) iterator.next();
                    this.driverDailyUtil.updateCoDriverDaily(session, driverDaily);
                }
            }
        }

    }

    public DriverLogFormViewModel(Context appContext, DriverDailyManager driverDailyUtil, SyncHelper syncHelper, IUserSession userSession) {
        super(userSession);
        Intrinsics.checkParameterIsNotNull(appContext, "appContext");
        Intrinsics.checkParameterIsNotNull(driverDailyUtil, "driverDailyUtil");
        Intrinsics.checkParameterIsNotNull(syncHelper, "syncHelper");
        Intrinsics.checkParameterIsNotNull(userSession, "userSession");
        this.appContext = appContext;
        this.driverDailyUtil = driverDailyUtil;
        this.syncHelper = syncHelper;
        // Starts at today in the default time zone until the dialog calls setSelectedDate.
        LocalDate today = LocalDate.now();
        Intrinsics.checkExpressionValueIsNotNull(today, "LocalDate.now()");
        this.selectedDate = today;
        this.dailyLiveData = new MutableLiveData<>();
        // new Handler() takes the calling thread's Looper, so the constructor must run on a thread
        // that has one; onChange runs there, and its setValue call needs that to be the main
        // thread.
        this.contentObserver = (new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                Intrinsics.checkParameterIsNotNull(uri, "uri");
                if (Intrinsics.areEqual(uri, ProviderContract.DriverDailyContract.getUri())) {
                    getDailyLiveData().setValue(new SingleUseValue<>(getHosAlgorithm().getDriverDaily(getSelectedDate())));
                }

            }

            @Override
            public void onChange(boolean selfChange) {
                // Callbacks without a URI are treated as a change to the driver daily URI, so they
                // always reload.
                this.onChange(selfChange, ProviderContract.DriverDailyContract.getUri());
            }
        });
        // With notifyForDescendants false only changes reported for exactly this URI arrive;
        // onCleared must unregister it or the resolver keeps this ViewModel reachable.
        appContext.getContentResolver().registerContentObserver(ProviderContract.DriverDailyContract.getUri(), false, contentObserver);
    }
}

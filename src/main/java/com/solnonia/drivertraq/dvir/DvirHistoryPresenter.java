/*
 * Fetches a user's DVIR forms for the seven days ending at the selected time and turns them into
 * view rows. loadDvirHistory checks connectivity, shows the refresh state, runs fetch on the IO
 * scheduler and delivers the results or the error on the main thread. Every path ends with
 * onComplete. fetch builds the query, resolves each form's asset and inspector, and flattens the
 * points from its areas.
 */
package com.solnonia.drivertraq.dvir;

import android.content.Context;

import com.solnonia.hos.model.IAsset;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.api.DvirFormHistoryApi;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.DvirArea;
import com.solnonia.vtlib.model.impl.DvirFormHistory;
import com.solnonia.vtlib.model.impl.DvirPoint;
import com.solnonia.vtlib.model.impl.User;
import com.solnonia.vtlib.scheduler.SchedulerProvider;
import com.solnonia.vtlib.util.AssetManager;
import com.solnonia.vtlib.util.NetworkStatusChecker;
import com.solnonia.vtlib.util.UserUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

import io.reactivex.Observable;

/**
 * Loads the driver's DVIR form history from the server for the week before the selected date and
 * hands it to the view as DvirFormHistoryVM rows.
 */
public class DvirHistoryPresenter implements DvirContract.Presenter {
    private final Context context;
    private final DvirHistoryContract.DvirView view;
    private final DvirFormHistoryApi api;
    private final AssetManager assetManager;
    private final NetworkStatusChecker networkStatusChecker;
    private final SchedulerProvider schedulerProvider;
    private final UserUtils userUtils;

    public DvirHistoryPresenter(Context context, DvirHistoryContract.DvirView view, DvirFormHistoryApi api, AssetManager assetManager,
                                NetworkStatusChecker networkStatusChecker, SchedulerProvider schedulerProvider, UserUtils userUtils) {
        this.context = context;
        this.view = view;
        this.api = api;
        this.assetManager = assetManager;
        this.networkStatusChecker = networkStatusChecker;
        this.schedulerProvider = schedulerProvider;
        this.userUtils = userUtils;
    }

    @Override
    public void loadDvirHistory(final IUserSession userSession, final DateTime dateTime) {
        // When offline, the view gets the connectivity error and onComplete but never onRefresh.
        if (!networkStatusChecker.isNetworkConnected()) {
            view.onError(context.getString(R.string.error_connectivity));
            view.onComplete();
            return;
        }
        view.onRefresh();
        // fromCallable defers fetch until subscription, so the network call and the lookups run on
        // the IO scheduler. Any exception they throw reaches the error branch.
        Observable.fromCallable(() -> fetch(userSession, dateTime))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(results -> {
                    view.onResults(results);
                    view.onComplete();
                }, throwable -> {
                    // The view gets the throwable's raw message, which may be null.
                    view.onError(throwable.getMessage());
                    view.onComplete();
                });
    }

    private List<DvirFormHistoryVM> fetch(IUserSession userSession, DateTime dateTime) {
        Map<String, String> params = new HashMap<>();
        params.put("user-id", String.valueOf(userSession.getUserId()));
        // For a selected time T, the window runs from T minus seven days up to T. Both ends are
        // sent as Joda's ISO 8601 text.
        params.put("from-start-time", dateTime.minusDays(7).toString());
        params.put("to-start-time", dateTime.toString());
        List<DvirFormHistory> forms = api.fetchWithQuery(userSession.getAccount(), params).getBody();
        List<DvirFormHistoryVM> results = new ArrayList<>();
        // A missing body gives an empty list, which the view receives as a normal result.
        if (forms == null) {
            return results;
        }
        for (DvirFormHistory form : forms) {
            IAsset asset = assetManager.findAssetById(form.getEquipmentId());
            User inspector = userUtils.getUser(form.getUserId());
            List<DvirPoint> points = new ArrayList<>();
            // Points from all areas are joined, in area order, into one flat list for each form.
            for (DvirArea area : form.getAreas()) {
                points.addAll(area.getDvirPoints());
            }
            // An unknown asset shows the "unknown" string instead of a VIN. An unknown inspector
            // falls back to the form's inspector type label.
            results.add(new DvirFormHistoryVM(
                    asset != null ? asset.getVin() : context.getString(R.string.unknown),
                    form.getInspectionType().getLabel(context),
                    inspector != null ? inspector.getDisplayName() : form.getInspectorType().getLabel(context),
                    form.getStartTime(),
                    points));
        }
        return results;
    }
}

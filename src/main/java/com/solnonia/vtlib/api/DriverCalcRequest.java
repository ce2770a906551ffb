/*
 * After driver calculations are parsed, onConverted maps each calc's server driver history id to
 * the local history id and drops calcs whose history cannot be found. A history missing locally is
 * fetched from the server through the history sync. The changes that fetch records are then passed
 * to the HOS algorithm update manager of the account's session, when both a session and a manager
 * exist.
 */
package com.solnonia.vtlib.api;

import android.accounts.Account;

import com.google.gson.Gson;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.ModelChanges;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.network.VtHttpClient;
import com.solnonia.vtlib.model.IDriverCalc;
import com.solnonia.vtlib.model.IHosAlgUpdateManager;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.provider.dao.DriverHistoryProvider;
import com.solnonia.vtlib.sync.DriverHistorySync;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class DriverCalcRequest extends BaseApi<IDriverCalc> {
    private final UserSessionManager appState;
    private final DriverHistoryProvider driverHistoryDbHelper;
    private final DriverHistorySync driverHistorySync;

    public DriverCalcRequest(String apiPath, VtHttpClient okHttpHelper, Gson gson, UserSessionManager appState, DriverHistoryProvider driverHistoryDbHelper, DriverHistorySync driverHistorySync) {
        super(okHttpHelper, apiPath, new ModelListConverter(IDriverCalc.class, gson));
        this.appState = appState;
        this.driverHistoryDbHelper = driverHistoryDbHelper;
        this.driverHistorySync = driverHistorySync;
    }

    @Override
    protected void onConverted(List<IDriverCalc> driverCalcs, final Account account) {
        // Resolves each calc's driver history to its local id; returns true for calcs to be removed.
        final class UnresolvedHistoryFilter extends Lambda implements Function1 {
            @Override
            public Object invoke(Object o) {
                return invoke((IDriverCalc) o);
            }

            public final boolean invoke(IDriverCalc driverCalc) {
                long serverId = driverCalc.getDriverHistoryId();
                // The local lookup by server id comes first; only a miss costs a server fetch.
                IDriverHistory history = (IDriverHistory) driverHistoryDbHelper.findByServerId(Long.valueOf(serverId));
                if (history == null) {
                    ModelChanges.Builder changesBuilder = new ModelChanges.Builder();
                    history = (IDriverHistory) fetchAndFind(account, driverHistorySync, driverHistoryDbHelper, serverId, changesBuilder);
                    String name = account.name;
                    // The collected changes are applied even when the fetch still found no
                    // history; with no session for account.name, or no manager, they are
                    // discarded.
                    IUserSession session = appState.getSessionByAccountName(name);
                    if (session != null) {
                        IHosAlgUpdateManager manager = session.getHosAlgUpdateManager();
                        if (manager != null) {
                            manager.applyHistoryChanges(changesBuilder.build());
                        }
                    }
                }
                boolean remove;
                if (history == null) {
                    remove = true;
                } else {
                    // The calc now points at the local row id, replacing the server id.
                    driverCalc.setDriverHistoryId(history.getId());
                    remove = false;
                }
                return remove;
            }

            UnresolvedHistoryFilter() {
                super(1);
            }
        }
        // removeAll changes driverCalcs in place, so the list must be mutable; the predicate also
        // rewrites the ids of kept calcs as a side effect.
        kotlin.collections.CollectionsKt.removeAll(driverCalcs, new UnresolvedHistoryFilter());
    }
}

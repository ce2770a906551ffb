/*
 * Counts the pending driver-history change requests for every logged-in session and broadcasts the
 * counts as a JSON list. For each session, the history provider is queried with the session's user
 * server id. The size of the result is paired with the id string of the session's account. The
 * reply uses the request action plus "_RESULT", success code -1 and the echoed REQUEST_CODE. With
 * no logged-in sessions, the list is an empty JSON array.
 */
package com.solnonia.hos_integration.receivers;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.provider.dao.DriverHistoryProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public final class PendingHistoryUpdatesReceiver extends AbstractReceiver {
    private final UserSessionManager appState;
    private final DriverHistoryProvider driverHistoryDbHelper;
    private final Gson gson;

    /**
     * A value type whose equals and hashCode agree and accept a null accountName; its private
     * field names become the JSON keys.
     */
    public static final class PendingRequestsModel {
        private final String accountName;
        private final int pendingRequestCount;

        public PendingRequestsModel(String accountName, int pendingRequestCount) {
            this.accountName = accountName;
            this.pendingRequestCount = pendingRequestCount;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof PendingRequestsModel)) return false;
            PendingRequestsModel model = (PendingRequestsModel) o;
            return Objects.equals(this.accountName, model.accountName)
                    && this.pendingRequestCount == model.pendingRequestCount;
        }

        @Override
        public int hashCode() {
            // A null name adds 0, so a null name with count 3 hashes to 0*31+3 = 3, and a present
            // name contributes its hashCode*31.
            return (this.accountName != null ? this.accountName.hashCode() : 0) * 31 + this.pendingRequestCount;
        }

        @Override
        public String toString() {
            return "PendingRequestsModel(accountName=" + this.accountName + ", pendingRequestCount=" + this.pendingRequestCount + ")";
        }
    }

    public PendingHistoryUpdatesReceiver(Context context, Intent intent, IUserSession userSession, UserSessionManager appState, DriverHistoryProvider driverHistoryDbHelper, Gson gson) {
        super(context, intent, userSession);
        this.appState = appState;
        this.driverHistoryDbHelper = driverHistoryDbHelper;
        this.gson = gson;
    }

    @Override
    public void execute() {
        Set<IUserSession> loggedInSessions = this.appState.getLoggedInSessions();
        Collection models = new ArrayList();
        // One entry is added per session in the set's iteration order, including sessions with a
        // count of zero.
        for (IUserSession session : loggedInSessions) {
            // Only the size of the returned list is reported; the requests themselves are not
            // sent.
            List pendingChangeRequests = this.driverHistoryDbHelper.getPendingChangeRequests(session.getUserPreferences().getUserServerId());
            models.add(new PendingRequestsModel(session.getVtAccount().getAccountId(), pendingChangeRequests.size()));
        }
        List<PendingRequestsModel> list = (List) models;
        Intent intent = new Intent(getIntent().getAction() + "_RESULT");
        intent.putExtra("RESULT_CODE", -1);
        intent.putExtra("REQUEST_CODE", getIntent().getIntExtra("REQUEST_CODE", -1));
        intent.putExtra("HOS_EXTRA_NUMBER_OF_PENDING_REQUESTS_JSON", this.gson.toJson(list));
        getContext().sendBroadcast(intent);
    }
}

/*
 * Reports two flags for the current vehicle: whether it has an open diagnostic for the current
 * user, and whether it has an open malfunction. Both come from the malfunction DAO, queried with
 * ids read from the user preferences. The flags are wrapped in a value model and broadcast as JSON
 * on the request action plus "_RESULT", with success code -1 and the echoed REQUEST_CODE. The
 * model's equals, hashCode and toString all use both flags.
 */
package com.solnonia.hos_integration.receivers;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;

public final class MalfunctionAndDiagnosticCountReceiver extends AbstractReceiver {
    private final Gson gson;

    /**
     * Gson serializes the two private field names as the JSON keys of the reply.
     */
    public static final class MalfunctionAndDiagnosticsQueryDataModel {
        private final boolean hasUnreadDataDiagnostic;
        private final boolean hasMalfunctions;

        public MalfunctionAndDiagnosticsQueryDataModel(boolean hasUnreadDataDiagnostic, boolean hasMalfunctions) {
            this.hasUnreadDataDiagnostic = hasUnreadDataDiagnostic;
            this.hasMalfunctions = hasMalfunctions;
        }

        @Override
        public int hashCode() {
            // The hash packs the two flags: (true, false) gives 31, (false, true) gives 1, both
            // true give 32 and both false give 0, so every combination hashes differently.
            int additionalField = this.hasUnreadDataDiagnostic ? 1 : 0;
            int result = ((additionalField) * 31) + (this.hasMalfunctions ? 1 : 0);
            return result;
        }

        @Override
        public boolean equals(Object oth) {
            if (this == oth) return true;
            if (!(oth instanceof MalfunctionAndDiagnosticsQueryDataModel)) return false;
            MalfunctionAndDiagnosticsQueryDataModel otherModel = (MalfunctionAndDiagnosticsQueryDataModel) oth;

            if (!(this.hasUnreadDataDiagnostic == otherModel.hasUnreadDataDiagnostic)) return false;
            if (!(this.hasMalfunctions == otherModel.hasMalfunctions)) return false;
            return true;
        }

        @Override
        public String toString() {
            return "MalfunctionAndDiagnosticsQueryDataModel(hasUnreadDataDiagnostic=" + this.hasUnreadDataDiagnostic + ", hasMalfunctions=" + this.hasMalfunctions + ")";
        }
    }

    public MalfunctionAndDiagnosticCountReceiver(Context context, Intent intent, IUserSession userSession, Gson gson) {
        super(context, intent, userSession);
        this.gson = gson;
    }

    @Override
    public void execute() {
        // A new DAO is built from the context on every call, while Gson is supplied through the
        // constructor.
        EldMalfunctionDao provider = new EldMalfunctionDao(getContext());
        // Diagnostics are looked up by user server id and vehicle id, while malfunctions on the
        // next line are looked up by vehicle id alone.
        boolean hasOpenDiagnostic = provider.hasOpenDiagnostic(getUserPreferenceUtil().getUserServerId(), getUserPreferenceUtil().getVehicleAssetId());
        boolean hasOpenMalfunction = provider.hasOpenMalfunction(getUserPreferenceUtil().getVehicleAssetId());
        // The open-diagnostic result goes into the field named hasUnreadDataDiagnostic, so that
        // JSON key carries the open-diagnostic state.
        MalfunctionAndDiagnosticsQueryDataModel queryData = new MalfunctionAndDiagnosticsQueryDataModel(hasOpenDiagnostic, hasOpenMalfunction);
        Intent intent = new Intent(getIntent().getAction() + "_RESULT");
        intent.putExtra("RESULT_CODE", -1);
        intent.putExtra("REQUEST_CODE", getIntent().getIntExtra("REQUEST_CODE", -1));
        intent.putExtra("HOS_EXTRA_MALFUNCTIONS_AND_DIAGNOSTICS_JSON", this.gson.toJson(queryData));
        getContext().sendBroadcast(intent);
    }
}

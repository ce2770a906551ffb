/*
 * Answers a query for the number of uncertified logs. It takes today's date from the session's HOS
 * algorithm, counts the missing dailies up to that date with DriverDailyManager, and wraps the
 * count in a small value class. It then serializes that class with Gson and broadcasts the JSON on
 * the request action with "_RESULT" appended.
 */
package com.solnonia.hos_integration.receivers;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.solnonia.vtlib.model.IHosAlgorithm;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.util.DriverDailyManager;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public final class UncertifiedLogsReciever extends AbstractReceiver {
    private final Gson gson;

    /**
     * A one-field payload for Gson; with default field naming it serializes as
     * {"numUncertifiedlogs":3} for a count of 3.
     */
    public static final class UncertifiedLogsJSON {
        private final int numUncertifiedlogs;

        public UncertifiedLogsJSON(int numUncertifiedlogs) {
            this.numUncertifiedlogs = numUncertifiedlogs;
        }

        /**
         * Two instances are equal when they hold the same count, and hashCode returns that count,
         * so the two methods agree.
         */
        @Override
        public boolean equals(Object other) {
            if(this != other) {
                if(other instanceof UncertifiedLogsReciever.UncertifiedLogsJSON) {
                    UncertifiedLogsReciever.UncertifiedLogsJSON json = (UncertifiedLogsReciever.UncertifiedLogsJSON)other;
                    if(this.numUncertifiedlogs == json.numUncertifiedlogs) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }

        @Override
        public int hashCode() {
            return this.numUncertifiedlogs;
        }

        @Override
        public String toString() {
            return "UncertifiedLogsJSON(numUncertifiedlogs=" + this.numUncertifiedlogs + ")";
        }
    }

    public UncertifiedLogsReciever(Context context, Intent intent, IUserSession userSession, Gson gson) {
        super(context, intent, userSession);
        this.gson = gson;
    }

    @Override
    public void execute() {
        IHosAlgorithm hosAlgorithm = this.getUserSession().getHosAlgorithm();
        DateTime now = DateTime.now();
        // The date comes from the HOS algorithm rather than the device date, so the day boundary
        // follows whatever that algorithm applies to the current time.
        LocalDate curDate = hosAlgorithm.toLocalDate2(now);
        Intent intent = new Intent(this.getIntent().getAction() + "_RESULT");
        IUserSession userSession = this.getUserSession();
        // The true flag is passed through to countMissingDailies; the count it returns is the only
        // value in the JSON.
        String json = this.gson.toJson(new UncertifiedLogsReciever.UncertifiedLogsJSON(DriverDailyManager.Companion.countMissingDailies(userSession, curDate, true)));
        intent.putExtra("HOS_EXTRA_UNCERTIFIED_LOGS_NUM_JSON", json);
        Context context = this.getContext();
        // Unlike sendResult, this reply carries only the JSON extra, with no result code or
        // request code.
        context.sendBroadcast(intent);
    }
}

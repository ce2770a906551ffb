/*
 * Answers an account settings request by reading three flags from AccountPropertyReader and
 * wrapping them in an AccountSettingsUtil value. It serialises that value with Gson and broadcasts
 * the JSON on the request action plus "_RESULT". Unlike the replies built by AbstractReceiver,
 * this broadcast carries no REQUEST_CODE or RESULT_CODE extra, only the JSON.
 */
package com.solnonia.hos_integration.receivers;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.util.AccountPropertyReader;

import kotlin.jvm.internal.Intrinsics;

public final class AccountSettingsReceiver extends AbstractReceiver {

    private final AccountPropertyReader accountPropertyUtil;
    private final Gson gson;

    public AccountSettingsReceiver(
            Context context,
            Intent intent,
            IUserSession userSession,
            AccountPropertyReader accountPropertyUtil,
            Gson gson) {

        super(context, intent, userSession);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(intent, "intent");
        Intrinsics.checkParameterIsNotNull(userSession, "userSession");
        Intrinsics.checkParameterIsNotNull(accountPropertyUtil, "accountPropertyUtil");
        Intrinsics.checkParameterIsNotNull(gson, "gson");
        this.accountPropertyUtil = accountPropertyUtil;
        this.gson = gson;
    }

    @Override
    public void execute() {
        // Built directly rather than through sendSuccess, so only the JSON extra is attached; a
        // null request action gives the action "null_RESULT" through string concatenation.
        Intent resultIntent = new Intent(getIntent().getAction() + "_RESULT");
        // With Gson's default field naming, the JSON keys are the private field names
        // personalConveyanceAllowed, yardMovesAllowed and isTeamDrivingSupported, so renaming a
        // field changes the payload that listeners parse.
        resultIntent.putExtra("HOS_EXTRA_ACCOUNT_SETTINGS_JSON", gson.toJson(new AccountSettingsUtil(
                accountPropertyUtil.isPersonalConveyanceShown(),
                accountPropertyUtil.isYardMovesShown(),
                accountPropertyUtil.isTeamDrivingEnabled())));
        getContext().sendBroadcast(resultIntent);
    }

    /**
     * Immutable value holder for the three flags; equality, hash code and text form all cover
     * exactly these three fields in the same order.
     */
    public static final class AccountSettingsUtil {

        private final boolean personalConveyanceAllowed;

        private final boolean yardMovesAllowed;

        private final boolean isTeamDrivingSupported;

        public AccountSettingsUtil(boolean personalConveyanceAllowed, boolean yardMovesAllowed, boolean isTeamDrivingSupported) {
            this.personalConveyanceAllowed = personalConveyanceAllowed;
            this.yardMovesAllowed = yardMovesAllowed;
            this.isTeamDrivingSupported = isTeamDrivingSupported;
        }

        /**
         * Identity short-circuits to true; otherwise the flags are compared in order, and the
         * first mismatch, or an object of another type or null, gives false.
         */
        @Override
        public boolean equals(Object obj) {
            if (this != obj) {
                boolean same;
                if (obj instanceof AccountSettingsUtil) {
                    AccountSettingsUtil other = (AccountSettingsUtil) obj;
                    if (this.personalConveyanceAllowed == other.personalConveyanceAllowed) {
                        same = true;
                    } else {
                        same = false;
                    }

                    if (same) {
                        if (this.yardMovesAllowed == other.yardMovesAllowed) {
                            same = true;
                        } else {
                            same = false;
                        }

                        if (same) {
                            if (this.isTeamDrivingSupported == other.isTeamDrivingSupported) {
                                same = true;
                            } else {
                                same = false;
                            }

                            if (same) {
                                return true;
                            }
                        }
                    }
                }

                return false;
            } else {
                return true;
            }
        }

        @Override
        public int hashCode() {
            // Maps each flag to 1 or 0 and folds them with multiplier 31. For (true, false, true)
            // the result is 1*31 = 31, then (31 + 0)*31 = 961, then 961 + 1 = 962. Equal objects
            // therefore always get equal hashes.
            int result = (this.personalConveyanceAllowed ? 1 : 0) * 31;
            int yardMoves;
            if (this.yardMovesAllowed) {
                yardMoves = 1;
            } else {
                yardMoves = 0;
            }

            result = (result + yardMoves) * 31;
            if (this.isTeamDrivingSupported) {
                result = result + 1;
            }

            return result;
        }

        @Override
        public String toString() {
            return "AccountSettingsUtil(personalConveyanceAllowed=" + this.personalConveyanceAllowed + ", yardMovesAllowed=" + this.yardMovesAllowed + ", isTeamDrivingSupported=" + this.isTeamDrivingSupported + ")";
        }
    }
}

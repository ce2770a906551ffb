/*
 * Answers a driver profile request with one broadcast holding the driver's name and server id, the
 * carrier name and DOT number, the driving rule cycle and the home terminal time zone. The user is
 * looked up by the server id stored in user preferences. The carrier is chosen from the account's
 * carrier list by the preferred carrier id, falling back to the first carrier in the unsorted
 * list. Any missing carrier text or first name becomes empty.
 */
package com.solnonia.hos_integration.receivers;

import android.content.Context;
import android.content.Intent;

import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.CarrierInformation;
import com.solnonia.vtlib.model.impl.User;
import com.solnonia.vtlib.util.AccountPropertyReader;
import com.solnonia.vtlib.util.UserUtils;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.internal.Intrinsics;

public final class DriverProfileReceiver extends AbstractReceiver {

    private final AccountPropertyReader acctPropUtil;
    private final UserUtils userUtil;

    public DriverProfileReceiver(Context context, Intent intent, IUserSession userSession,
                                         AccountPropertyReader acctPropUtil, UserUtils userUtil) {
        super(context,intent, userSession);

        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(intent, "intent");
        Intrinsics.checkParameterIsNotNull(userSession, "userSession");
        Intrinsics.checkParameterIsNotNull(acctPropUtil, "acctPropUtil");
        Intrinsics.checkParameterIsNotNull(userUtil, "userUtil");

        this.acctPropUtil = acctPropUtil;
        this.userUtil = userUtil;
    }

    @Override
    public void execute() {
        User user = this.userUtil.findUserById(getUserPreferenceUtil().getUserServerId());
        List<CarrierInformation> carrierInformationList = this.acctPropUtil.getCarrierInformation();

        // Carriers sorted by name
        List<CarrierInformation> sortedCarriers = CollectionsKt.sortedWith(carrierInformationList, new Comparator<CarrierInformation>() {
            @Override
            public final int compare(CarrierInformation first, CarrierInformation second) {
                return ComparisonsKt.compareValues(first.getCarrierName(), second.getCarrierName());
            }
        });

        Iterator<CarrierInformation> iterator = sortedCarriers.iterator();

        // The loop only skips carriers whose id differs from the preferred one; as soon as it
        // stops, on a match or at the end of the list, the rest of the body runs once and returns.
        while(true) {
            CarrierInformation candidate;
            if (iterator.hasNext()) {
                candidate = iterator.next();
                if (candidate.getId() != getUserPreferenceUtil().getCarrierInformationId()) {
                    continue;
                }
            } else {
                candidate = null;
            }

            // Fall back to the first carrier when none matches
            CarrierInformation carrierInfo = candidate;
            // With no match, the first entry of the original, unsorted list is used; an empty list
            // leaves carrierInfo null and both carrier texts empty.
            if (carrierInfo == null) {
                carrierInfo = CollectionsKt.getOrNull(carrierInformationList, 0);
            }

            String carrierName;
            if (carrierInfo == null) {
                carrierName = "";
            } else {
                carrierName = carrierInfo.getCarrierName();
                if (carrierName == null) {
                    carrierName = "";
                }
            }

            String carrierDotNumber;
            if (carrierInfo == null) {
                carrierDotNumber = "";
            } else {
                carrierDotNumber = carrierInfo.getCarrierDotNumber();
                if (carrierDotNumber == null) {
                    carrierDotNumber = "";
                }
            }

            Intent resultIntent = new Intent(getIntent().getAction() + "_RESULT");
            resultIntent.putExtra("RESULT_CODE", -1);
            String firstName = "";
            if (user != null) {
                String username = user.getFirstName();
                if (username != null) {
                    firstName = username;
                }
            }

            resultIntent.putExtra("HOS_EXTRA_DP_FIRST_NAME", firstName);
            // A user with no last name sends a null extra here; only a missing user gives an empty
            // text.
            resultIntent.putExtra(
                    "HOS_EXTRA_DP_LAST_NAME",
                    user != null ? user.getLastName() : "");
            resultIntent.putExtra("HOS_EXTRA_DP_DRIVER_ID",
                    getUserPreferenceUtil().getUserServerId());
            resultIntent.putExtra(
                    "HOS_EXTRA_DP_CARRIER_NAME",
                    carrierName);
            resultIntent.putExtra(
                    "HOS_EXTRA_DP_CARRIER_DOT_NUMBER",
                    carrierDotNumber);
            // The cycle's enum constant name is sent, not a display label.
            resultIntent.putExtra("HOS_EXTRA_DP_DRIVING_RULE",
                    getUserPreferenceUtil().getCycle().name());
            // The time zone is attached as a Serializable object, so listeners must read it with
            // getSerializableExtra.
            resultIntent.putExtra("HOS_EXTRA_DP_HOME_TERMINAL_TIMEZONE",
                    (Serializable)getUserPreferenceUtil().getTimeZone());

            this.getContext().sendBroadcast(resultIntent);
            return;
        }
    }
}

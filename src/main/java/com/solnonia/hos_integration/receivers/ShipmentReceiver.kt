/*
 * Handles requests from the bus app about the shipping manifest held on the driver's current daily
 * record. execute routes by intent action: the get-manifest action broadcasts the stored manifest
 * back, and any other action adds or removes shipment ids and descriptions. Both values live as
 * comma-joined strings in the user preferences and on the daily record, and the add/remove path
 * keeps the two copies equal. An add/remove then saves the daily for every linked co-driver
 * session and the user, and starts an incremental preference sync before reporting success. Any
 * exception instead reports an error code and the exception message.
 */
package com.solnonia.hos_integration.receivers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import com.solnonia.vtlib.model.IUserSession
import com.solnonia.vtlib.sync.model.RequestType
import com.solnonia.vtlib.sync.syncadapter.SyncHelper
import com.solnonia.vtlib.util.DriverDailyManager
import com.solnonia.vtlib.util.EnumParser
import org.joda.time.DateTime

class ShipmentReceiver(
    context: Context, intent: Intent, userSession: IUserSession,
    private val driverDailyUtil: DriverDailyManager, private val syncHelper: SyncHelper
) : AbstractReceiver(context, intent, userSession) {
    companion object {
        private val TAG: String = ShipmentReceiver::class.java.simpleName
    }

    /**
     * Available operations for the bus user to perform on the shipping manifest.
     */
    enum class ShipmentActionType {
        ADD, REMOVE
    }

    override fun execute() {
        // Only an exact match on the get-manifest action is a read; every other action, including
        // an unknown one, goes to the add/remove path.
        if ("com.solnonia.intent.action.HOS_GET_SHIPPING_MANIFEST" == intent.action) {
            sendShippingManifest()
        } else {
            checkAuthentication()
        }
    }

    private fun checkAuthentication() {
        // A missing or unrecognised HOS_ACTION_TYPE falls back to ADD, so a request without a type
        // adds.
        val actionType =
            EnumParser.valueOfOrDefault(
                ShipmentActionType::class.java,
                intent.getStringExtra("HOS_ACTION_TYPE"),
                ShipmentActionType.ADD
            )

        try {
            // Get a set of the existing user preference values (if present).
            val idSet = LinkedHashSet(
                userPreferenceUtil.shipmentIds.split(",".toRegex())
                    .dropLastWhile { it.isEmpty() })
            val descSet =
                LinkedHashSet(
                    userPreferenceUtil.shipmentDescriptions.split(",".toRegex())
                        .dropLastWhile { it.isEmpty() })

            // Get a set of the user preference values that will either be added to or
            // removed from the existing values.
            val newIds =
                LinkedHashSet(
                    intent.getStringArrayExtra("HOS_SHIPMENT_ID").asList()
                )
            // Ids and descriptions are separate sets, each changed by value, so each side drops
            // its own duplicates independently of the other.
            val newDescs =
                LinkedHashSet(
                    intent.getStringArrayExtra("HOS_SHIPMENT_DESCRIPTION").asList()
                )

            // Add or remove the new values to/from existing ones as appropriate.
            if (actionType == ShipmentActionType.ADD) {
                // Example: stored "A,B" plus incoming ["B","C"] gives {A,B,C}, which joins to
                // "A,B,C"; a REMOVE of ["A"] on the same stored value leaves "B".
                idSet.addAll(newIds)
                descSet.addAll(newDescs)
            } else {
                idSet.removeAll(newIds)
                descSet.removeAll(newDescs)
            }

            // dropLastWhile only strips trailing blanks, so an inner blank from "A,,B" or an empty
            // incoming element is removed here to keep ",," out of the joined string.
            removeEmptyEntries(idSet)
            removeEmptyEntries(descSet)


            // Get the driver daily to update with the new  preference values.
            val algorithm = hosAlgorithm
            val daily = algorithm.getDailyAt(DateTime.now())


            // Save the values into the daily record.
            val newId = TextUtils.join(",", idSet)
            val newDesc = TextUtils.join(",", descSet)

            userPreferenceUtil.shipmentIds = newId
            userPreferenceUtil.shipmentDescriptions = newDesc

            daily.shippingDocsManifest = newId
            daily.shippingDocsShipperCommodity = newDesc

            // Save the new values to the user's and their codrivers' daily records.
            for (session in userSession.linkedSessions) {
                // Co-driver dailies are saved from the same daily object before the user's own
                // daily.
                driverDailyUtil.updateCoDriverDaily(session, daily)
            }

            driverDailyUtil.updateDaily(userSession, daily)


            // Start an incremental sync so that the new values get back to the server.
            syncHelper.startUserPreferenceSync(RequestType.INCREMENTAL_SYNC, userSession)

            // Let the bus app know that we're done.
            sendSuccess()
        } catch (e: Exception) {
            // 20 reports a failed add and 21 a failed remove, whatever step threw.
            val errorCode =
                if (actionType == ShipmentActionType.ADD) 20 else 21
            Log.e(
                TAG,
                "ADD/REMOVE shipment from intent failed",
                e
            )
            sendResult(errorCode, e.message ?: "")
        }
    }

    /**
     * Uses an explicit iterator so entries can be removed while the set is walked;
     * TextUtils.isEmpty treats both null and "" as empty.
     */
    private fun removeEmptyEntries(entries: MutableSet<String>) {
        val it: MutableIterator<String> = entries.iterator()

        while (it.hasNext()) {
            val o = it.next()
            if (TextUtils.isEmpty(o)) {
                it.remove()
            }
        }
    }

    /**
     * Sends the shipment associated with the current driver daily record to the bus app.  The
     * shipper name, driver id, document numbers, and commodities are retrieved from the driver
     * daily.
     */
    private fun sendShippingManifest() {
        // Get and then extract the shipping manifest info from the driver daily record.
        val algorithm = hosAlgorithm
        val driverDaily = algorithm.getDailyAt(DateTime.now())

        // Send the shipping manifest to the bus app.
        val resultIntent = Intent(intent.action + "_RESULT")
        resultIntent.putExtra("RESULT_CODE", Activity.RESULT_OK)
        resultIntent.putExtra("HOS_EXTRA_SM_DRIVER_ID", driverDaily.userServerId)
        resultIntent.putExtra("HOS_EXTRA_SM_SHIPPER_NAME", driverDaily.carrier)
        // The stored comma strings are split back into arrays; an empty stored value sends an
        // empty array, not [""].
        resultIntent.putExtra(
            "HOS_EXTRA_SM_DOCUMENT_NUMBERS",
            driverDaily.shippingDocsManifest.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray())
        resultIntent.putExtra(
            "HOS_EXTRA_SM_COMMODITY",
            driverDaily.shippingDocsShipperCommodity.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray())
        context.sendBroadcast(resultIntent)
    }
}

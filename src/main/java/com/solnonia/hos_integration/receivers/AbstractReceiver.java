/*
 * Base for the handlers of HOS integration request intents: a subclass is built with the request
 * intent and the current user session, then execute does the work and broadcasts a reply. Every
 * reply built here goes out as a broadcast whose action is the request action plus "_RESULT". It
 * echoes the request's REQUEST_CODE extra, or -1 when absent, so callers can match replies to
 * requests. The authentication check runs in the constructor, so result 1 may be broadcast before
 * execute is called. Subclasses that must not act for an unidentified driver check isAuthenticated
 * again themselves.
 */
package com.solnonia.hos_integration.receivers;

import android.content.Context;
import android.content.Intent;

import com.solnonia.vtlib.model.IHosAlgorithm;
import com.solnonia.vtlib.model.IUserPreferenceUtil;
import com.solnonia.vtlib.model.IUserSession;

import kotlin.jvm.internal.Intrinsics;

public abstract class AbstractReceiver {

    public static final Companion Companion = new Companion();
    private final Context context;
    private final Intent intent;
    private final IUserSession userSession;

    public AbstractReceiver(Context context, Intent intent, IUserSession userSession) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(intent, "intent");
        Intrinsics.checkParameterIsNotNull(userSession, "userSession");

        this.context = context;
        this.intent = intent;
        this.userSession = userSession;

        // Runs only after the fields are set, because sendResult reads context and intent.
        checkAuthentication();
    }

    protected final Context getContext() {
        return context;
    }

    protected final Intent getIntent() {
        return intent;
    }

    public final IUserSession getUserSession() {
        return userSession;
    }

    protected final boolean isAuthenticated() {
        return !userSession.isUnidentifiedDriver();
    }

    protected final IHosAlgorithm getHosAlgorithm() {
        return userSession.getHosAlgUpdateManager().getHosAlgorithm();
    }

    protected final IUserPreferenceUtil getUserPreferenceUtil() {
        return userSession.getUserPreferences();
    }

    public abstract void execute();

    private void checkAuthentication() {
        if (!isAuthenticated()) {
            sendResult(1, "No Authenticated User");
        }
    }


    /**
     * Requires a non-null desc and a request intent with an action; a missing action throws a
     * NullPointerException before anything is broadcast.
     */
    protected final void sendResult(int resultCode, String desc) {
        Intrinsics.checkParameterIsNotNull(desc, "desc");
        Companion companion = Companion;
        Context context = this.context;
        int intExtra = this.intent.getIntExtra("REQUEST_CODE", -1);
        String action = this.intent.getAction();
        if (action == null) {
            Intrinsics.throwNpe();
        }
        companion.broadcastResult(context, intExtra, action, resultCode, desc);
    }

    /**
     * Same reply shape as sendResult but with a fixed result code of -1 and no RESULT_DESC extra.
     */
    protected final void sendSuccess() {
        Companion companion = Companion;
        Context context = this.context;
        int intExtra = this.intent.getIntExtra("REQUEST_CODE", -1);
        String action = this.intent.getAction();
        if (action == null) {
            Intrinsics.throwNpe();
        }
        companion.broadcastSuccess(context, intExtra, action);
    }

    /**
     * Static entry point for code that has no receiver instance but must send the same reply
     * shape.
     */
    public static void broadcastResult(Context context, int requestId, String action, int resultCode, String desc) {
        Companion.broadcastResult(context, requestId, action, resultCode, desc);
    }

    public static final class Companion {
        private Companion() {
        }

        public final void broadcastResult(Context context, int requestId, String action, int resultCode, String desc) {

            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(action, "action");
            Intrinsics.checkParameterIsNotNull(desc, "desc");

            // The reply action is derived by suffixing, e.g. a request action A becomes A_RESULT,
            // and the three extras are always attached.
            Intent deliveryIntent = new Intent(action + "_RESULT");
            deliveryIntent.putExtra("REQUEST_CODE", requestId);
            deliveryIntent.putExtra("RESULT_CODE", resultCode);
            deliveryIntent.putExtra("RESULT_DESC", desc);
            context.sendBroadcast(deliveryIntent);
        }

        public final void broadcastSuccess(Context context, int requestId, String action) {

            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(action, "action");

            Intent deliveryIntent = new Intent(action + "_RESULT");
            deliveryIntent.putExtra("REQUEST_CODE", requestId);
            deliveryIntent.putExtra("RESULT_CODE", -1);
            context.sendBroadcast(deliveryIntent);
        }
    }

}

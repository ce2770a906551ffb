/*
 * Turns an incoming Intent into the receiver object that handles one integration request, chosen
 * by the intent's action string. The constructor stores shared helpers. createReceiver first
 * checks that at least one user session is logged in; if none is, it broadcasts an error result
 * for the request and returns null. Otherwise it hands the background session, the context and the
 * intent to the receiver class matched to the action, passing only the helpers that receiver
 * needs. A few actions get small anonymous receivers defined inline, and an unknown or missing
 * action ends in an IllegalArgumentException.
 */
package com.solnonia.vtlib.viewmodel;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.solnonia.hos_integration.receivers.AbstractReceiver;
import com.solnonia.hos_integration.receivers.AccountSettingsReceiver;
import com.solnonia.hos_integration.receivers.CertifiedLogPdfReceiver;
import com.solnonia.hos_integration.receivers.DriverHistoryChangeReceiver;
import com.solnonia.hos_integration.receivers.DriverProfileReceiver;
import com.solnonia.hos_integration.receivers.EldLoginReceiver;
import com.solnonia.hos_integration.receivers.EldLogoutReceiver;
import com.solnonia.hos_integration.receivers.GetEquipmentListReceiver;
import com.solnonia.hos_integration.receivers.GetLoggedInUsersReceiver;
import com.solnonia.hos_integration.receivers.MalfunctionAndDiagnosticCountReceiver;
import com.solnonia.hos_integration.receivers.PendingHistoryUpdatesReceiver;
import com.solnonia.hos_integration.receivers.ShipmentReceiver;
import com.solnonia.hos_integration.receivers.SwitchDriverReceiver;
import com.solnonia.hos_integration.receivers.SwitchVehicleReceiver;
import com.solnonia.hos_integration.receivers.TrailerReceiver;
import com.solnonia.hos_integration.receivers.UncertifiedLogsReciever;
import com.solnonia.hos_integration.receivers.VbusConnectionChangedReceiver;
import com.solnonia.hos_integration.receivers.VehicleQueryReceiver;
import com.solnonia.hos_integration.receivers.VehicleUpdateReceiver;
import com.solnonia.hos_integration.services.SolnoNiaConnectionService;
import com.solnonia.hos_integration.util.IntegrationPointsPublisher;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.provider.dao.AssetProvider;
import com.solnonia.vtlib.provider.dao.DriverHistoryProvider;
import com.solnonia.vtlib.provider.dao.VtAccountMapper;
import com.solnonia.vtlib.sync.syncadapter.SyncHelper;
import com.solnonia.vtlib.util.AccountPropertyReader;
import com.solnonia.vtlib.util.AppUtils;
import com.solnonia.vtlib.util.AssetManager;
import com.solnonia.vtlib.util.AssetStatusSync;
import com.solnonia.vtlib.util.DriverDailyManager;
import com.solnonia.vtlib.util.UserUtils;

public final class ReceiverFactory {

    private final Context context;
    /**
     * Supplies the logged-in session list checked first, the background session handed to every
     * receiver, and the foreground session used by the lockscreen case.
     */
    private final UserSessionManager appState;
    private final AccountPropertyReader accountPropUtil;
    private final AssetProvider assetDbHelper;
    private final VtAccountMapper loggedInUserDbHelper;
    private final AssetManager equipmentUtil;
    private final DriverDailyManager driverDailyUtil;
    private final DriverHistoryProvider driverHistoryDbHelper;
    private final AppUtils appUtils;
    private final AssetStatusSync assetStatusUtil;
    private final UserUtils userUtils;
    private final Gson gson;
    private final IntegrationPointsPublisher integrationPointsPublisher;
    private final SyncHelper syncHelper;

    public ReceiverFactory(Context context, UserSessionManager appState, AccountPropertyReader accountPropUtil, AssetProvider assetDbHelper, VtAccountMapper loggedInUserDbHelper, AssetManager equipmentUtil, DriverDailyManager driverDailyUtil, DriverHistoryProvider driverHistoryDbHelper, AppUtils appUtils, AssetStatusSync assetStatusUtil, UserUtils userUtils, Gson gson, IntegrationPointsPublisher integrationPointsPublisher, SyncHelper syncHelper) {

        this.context = context;
        this.appState = appState;
        this.accountPropUtil = accountPropUtil;
        this.assetDbHelper = assetDbHelper;
        this.loggedInUserDbHelper = loggedInUserDbHelper;
        this.equipmentUtil = equipmentUtil;
        this.driverDailyUtil = driverDailyUtil;
        this.driverHistoryDbHelper = driverHistoryDbHelper;
        this.appUtils = appUtils;
        this.assetStatusUtil = assetStatusUtil;
        this.userUtils = userUtils;
        this.gson = gson;
        this.integrationPointsPublisher = integrationPointsPublisher;
        this.syncHelper = syncHelper;
    }

    /**
     * This only builds the receiver and runs none of its work; for the inline receivers the work
     * sits in execute, which this method never calls. Callers must handle a null return (no
     * session) and an IllegalArgumentException (unrecognised action).
     */
    public final AbstractReceiver createReceiver(Intent intent) {
        // Without a logged-in session the request is answered with an error result
        if (appState.getLoggedInSessions().isEmpty()) {
            AbstractReceiver.Companion companion = AbstractReceiver.Companion;
            // A missing REQUEST_CODE extra becomes -1. The inline receivers below use the same
            // default, so an answer can still be broadcast without one.
            int requestCode = intent.getIntExtra("REQUEST_CODE", -1);
            String action = intent.getAction();
            // In the logged-out branch a null action raises NullPointerException before anything
            // is broadcast. The logged-in branch instead falls through to
            // IllegalArgumentException.
            if (action == null) {
                throw new NullPointerException();
            }
            companion.broadcastResult(context, requestCode, action, 1, "No Authenticated User");
            return null;
        }

        // The action is read once and must stay effectively final, because the anonymous receivers
        // below capture it to answer under the same action; reassigning it would stop them
        // compiling.
        String action = intent.getAction();

        // Fetched before the action is checked, so this runs even for a null or unknown action.
        // All receivers built below share this one background session.
        final IUserSession userSession = appState.getBackgroundSession();

        if (action != null)
        {
        	switch (action) {
        		case "com.solnonia.intent.action.HOS_ACCOUNT_SETTINGS":
        			return new AccountSettingsReceiver(context, intent, userSession, accountPropUtil, gson);
    
    			case "com.solnonia.intent.action.HOS_CHANGE_TRAILER":
    				return new TrailerReceiver(context, intent, userSession, driverDailyUtil, equipmentUtil, userUtils, syncHelper);
    			
    			case "com.solnonia.intent.action.HOS_CHANGE_DRIVER_HISTORY":
    				return new DriverHistoryChangeReceiver(context, intent, userSession);
    			
    			// Both the change and the get request build the same ShipmentReceiver; the intent
    			// passed to it still carries whichever action arrived.
    			case "com.solnonia.intent.action.HOS_CHANGE_SHIPPING_MANIFEST":
    			case "com.solnonia.intent.action.HOS_GET_SHIPPING_MANIFEST":
                    return new ShipmentReceiver(context, intent, userSession, driverDailyUtil, syncHelper);
    
    			case "com.solnonia.intent.action.HOS_ELD_LOGIN":
    				return new EldLoginReceiver(context, intent, userSession, appState, driverDailyUtil, equipmentUtil, syncHelper);
    
    			case "com.solnonia.intent.action.HOS_ELD_LOGOUT":
    				return new EldLogoutReceiver(context, intent, userSession);
    
    			case "com.solnonia.intent.action.HOS_NUMBER_OF_UNCERTIFIED_LOGS":
    				return new UncertifiedLogsReciever(context, intent, userSession, gson);
    
    	        case "com.solnonia.intent.action.HOS_GET_LOGGED_IN_USERS":
    	            return new GetLoggedInUsersReceiver(context, intent, userSession, gson, loggedInUserDbHelper);
    
                case "com.solnonia.intent.action.HOS_GET_DRIVERS_PROFILE":
                    return new DriverProfileReceiver(context, intent, userSession, accountPropUtil, userUtils);
    
                case "com.solnonia.intent.action.HOS_GET_CERTIFIED_LOG_PDF":
                    return new CertifiedLogPdfReceiver(context, intent, userSession);
    
                case "com.solnonia.intent.action.HOS_GET_EQUIPMENT_LIST":
                    return new GetEquipmentListReceiver(context, intent, userSession, assetDbHelper, gson);
    
                case "com.solnonia.intent.action.HOS_MALFUNCTION_AND_DIAGNOSTICS_CHECK":
                    return new MalfunctionAndDiagnosticCountReceiver(context, intent, userSession, gson);
    
    			case "com.solnonia.intent.action.HOS_PENDING_EDIT_REQUESTS":
    				return new PendingHistoryUpdatesReceiver(context, intent, userSession, appState, driverHistoryDbHelper, gson);
    
    			case "com.solnonia.intent.action.HOS_SET_LOCKSCREEN_DISABLED":
    				// Reads DISABLE_LOCKSCREEN (false when absent) and stores it through
    				// setDebugShowStatusBar on the foreground session's preferences, not on the
    				// background session given to the receiver. It then broadcasts success under
    				// the original action and request code.
    				return new AbstractReceiver(context, intent, userSession) {
                        @Override
                        public void execute() {
                            boolean disable = intent.getBooleanExtra(
                                "DISABLE_LOCKSCREEN", false);
                            ReceiverFactory.this.appState
                                    .getForegroundSession().getUserPreferences().setDebugShowStatusBar(disable);
                            AbstractReceiver.Companion.broadcastSuccess(getContext(),
                                intent.getIntExtra("REQUEST_CODE", -1), action);
                        }
    				};
    			case "com.solnonia.intent.action.HOS_SWITCH_DRIVER":
                    return new SwitchDriverReceiver(context, intent, userSession, appState);

    			case "com.solnonia.intent.action.HOS_SWITCH_VEHICLE":
                    return new SwitchVehicleReceiver(context, intent, userSession, appState, appUtils, assetStatusUtil, driverDailyUtil, equipmentUtil, syncHelper);
    
                case "com.solnonia.intent.action.HOS_VBUS_CONNECTION_CHANGED":
                    return new VbusConnectionChangedReceiver(context, intent, userSession, integrationPointsPublisher);
    
            case "com.solnonia.intent.action.HOS_VEHICLE_QUERY":
                    return new VehicleQueryReceiver(context, intent, userSession, equipmentUtil);
    
                case "com.solnonia.intent.action.HOS_VEHICLE_UPDATE":
                    return new VehicleUpdateReceiver(context, intent, userSession, equipmentUtil, syncHelper, userUtils);
    
                case "com.solnonia.intent.action.HOS_WVA_CONNECT":
    				// Forwards the request to SolnoNiaConnectionService by starting it with the
    				// same action and a copy of every extra of the incoming intent, REQUEST_CODE
    				// included. Unlike the disconnect case, no success is broadcast here.
    				return new AbstractReceiver(context, intent, userSession) {
                        @Override
                        public void execute() {
                            Intent serviceIntent = new Intent(getContext(), SolnoNiaConnectionService.class);
                            serviceIntent.setAction(action);
                            serviceIntent.putExtras(intent);
                            getContext().startService(serviceIntent);
                        }
    				};
                case "com.solnonia.intent.action.HOS_WVA_DISCONNECT":
    				// Stops the connection service and reports success straight after the
    				// stopService call, using the incoming request code or -1.
    				return new AbstractReceiver(context, intent, userSession) {
                        @Override
                        public void execute() {
                            getContext().stopService(new Intent(getContext(), SolnoNiaConnectionService.class));
                            AbstractReceiver.Companion.broadcastSuccess(getContext(), intent.getIntExtra("REQUEST_CODE", -1), action);
                        }
                    };

            // Any action not listed breaks out of the switch and reaches the exception below, as
            // does a null action that skips the switch entirely.
            default:
                break;
    			
    		}
        }
        throw new IllegalArgumentException("Unknown Intent");
    }
}

/*
 * Static setters that let injection code fill AccountRemovedReceiver's public dependency fields
 * from outside the class. Each one only assigns its argument, and each must run before onReceive
 * reads that field.
 */
package com.solnonia.vtlib.broadcast_receiver;

import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.authentication.account.AccountHelper;
import com.solnonia.vtlib.provider.dao.VtAccountMapper;

public final class AccountRemovedReceiverInjector {
    public static void setLoggedInUserDbHelper(AccountRemovedReceiver receiver, VtAccountMapper loggedInUserDbHelper){receiver.loggedInUserDbHelper = loggedInUserDbHelper;}

    public static void setAccountGeneral(AccountRemovedReceiver receiver, AccountHelper accountGeneral){receiver.accountGeneral = accountGeneral;}

    public static void setAppState(AccountRemovedReceiver receiver, UserSessionManager appState){receiver.appState = appState;}

}

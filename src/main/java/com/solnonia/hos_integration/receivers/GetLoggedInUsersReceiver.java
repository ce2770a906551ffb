/*
 * Answers a logged-in-users query by turning every account row from the mapper into a pair of
 * client id and account id string. The list is serialized with Gson and broadcast on the request
 * action plus "_RESULT", with success code -1 and the echoed REQUEST_CODE. An empty table gives an
 * empty JSON array, not an error.
 */
package com.solnonia.hos_integration.receivers;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.IVtAccount;
import com.solnonia.vtlib.provider.dao.VtAccountMapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class GetLoggedInUsersReceiver extends AbstractReceiver {
    private final Gson gson;
    private final VtAccountMapper loggedInUserDbHelper;

    private static final class LoggedInUserModel {
        private final long userClientId;
        private final String userEmail;

        public LoggedInUserModel(long userClientId, String userEmail) {
            this.userClientId = userClientId;
            this.userEmail = userEmail;
        }
    }

    public GetLoggedInUsersReceiver(Context context, Intent intent, IUserSession userSession, Gson gson, VtAccountMapper loggedInUserDbHelper) {
        super(context, intent, userSession);
        this.gson = gson;
        this.loggedInUserDbHelper = loggedInUserDbHelper;
    }

    @Override
    public void execute() {
        Iterable<IVtAccount> queryAll = this.loggedInUserDbHelper.queryAll();
        Collection users = new ArrayList(CollectionsKt.collectionSizeOrDefault(queryAll, 10));
        for (IVtAccount account : queryAll) {
            // userEmail is filled from getAccountId, so the account id string is what appears
            // under that JSON key.
            users.add(new LoggedInUserModel(account.getId(), account.getAccountId()));
        }
        List list = (List) users;
        Intent intent = new Intent(getIntent().getAction() + "_RESULT");
        intent.putExtra("RESULT_CODE", -1);
        intent.putExtra("REQUEST_CODE", getIntent().getIntExtra("REQUEST_CODE", -1));
        // The field names of LoggedInUserModel become the JSON keys, so they are part of the reply
        // format.
        intent.putExtra("HOS_EXTRA_LOGGED_IN_USERS_JSON", this.gson.toJson(list));
        getContext().sendBroadcast(intent);
    }
}

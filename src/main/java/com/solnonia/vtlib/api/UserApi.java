/*
 * Users API that, beyond the shared calls, fetches permission sets from a separate path and
 * post-processes every converted user list. After conversion, onConverted stores the account
 * user's visibility set ids in the Android account when none are stored yet. It also rewrites each
 * user's home terminal id from a server id to the id of a locally stored terminal. Terminals
 * missing locally are fetched through TerminalSync and read back from TerminalMapper, which is why
 * this class holds both.
 */
package com.solnonia.vtlib.api;

import android.accounts.Account;

import com.solnonia.hos.model.impl.ModelChanges;
import com.solnonia.hos.model.impl.UserPermission;
import com.solnonia.vtlib.authentication.account.AccountHelper;
import com.solnonia.vtlib.model.ITerminal;
import com.solnonia.vtlib.model.impl.Terminal;
import com.solnonia.vtlib.model.impl.User;
import com.solnonia.vtlib.provider.dao.ModelContentDao;
import com.solnonia.vtlib.provider.dao.TerminalMapper;
import com.solnonia.vtlib.sync.BaseServerSync;
import com.solnonia.vtlib.sync.TerminalSync;
import com.solnonia.vtlib.util.DateTimeParser;
import com.solnonia.vtlib.util.FileStorageUtils;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.joda.time.DateTime;

/**
 * API implementation for users.
 */
public final class UserApi extends BaseApi<User> {

    /**
     * Path of the permissions endpoint, queried by fetchPermissions instead of the users path.
     */
    private final String permissionsPath;

    private final AccountHelper accountManager;

    private final TerminalMapper terminalDbHelper;

    private final TerminalSync terminalSync;

    private final com.google.gson.Gson gson;

    public UserApi(String apiUsersPath, String apiPermissionsPath, AccountHelper accountGeneral, com.solnonia.vtlib.network.VtHttpClient okHttpHelper, TerminalMapper terminalDbHelper, TerminalSync terminalSync, com.google.gson.Gson gson) {
        super(okHttpHelper, apiUsersPath, new ModelListConverter<>(User.class, gson));
        this.permissionsPath = apiPermissionsPath;
        this.accountManager = accountGeneral;
        this.terminalDbHelper = terminalDbHelper;
        this.terminalSync = terminalSync;
        this.gson = gson;
    }

    @Override
    public VtResponseBody<List<User>> fetchWithQuery(Account account, Map<String, String> queryStringParams) {
        String dateNow = DateTimeParser.ISO_DATE_TIME_MILLIS_LITERAL_Z.print(DateTime.now());
        // Writes into the caller's map, so the map must be mutable and keeps this entry after the
        // call.
        queryStringParams.put("to-deleted-at", dateNow);
        Response response = this.getOkHttpHelper().executeCall(this.getOkHttpHelper().newApiCall(account, this.getApiPath(), queryStringParams));
        // Uses parseResponse, so the response is closed through parseListSafe; onConverted is
        // called directly because parseList in BaseApi is bypassed.
        List<User> list = getConverter().parseResponse(response);
        onConverted(list, account);

        return new VtResponseBody<>(response, list);
    }

    public final EnumSet<UserPermission> fetchPermissions(long userId, Account account) {
        Map<String, String> qsParams = new HashMap<>();
        qsParams.put("user-id", String.valueOf(userId));
        // The flag is sent as the string "true", and the reply is parsed as a set of
        // UserPermission values.
        qsParams.put("short-form", String.valueOf(true));
        com.solnonia.vtlib.network.VtHttpClient vtHttpClient = this.getOkHttpHelper();
        Call call = vtHttpClient.newApiCall(account, this.permissionsPath, qsParams);
        Response httpResponse = null;
        EnumSet<UserPermission> userPermissions;
        try {
            httpResponse = this.getOkHttpHelper().executeCall(call);
            ResponseBody body = httpResponse.body();
            if (body != null) {
                userPermissions = this.gson.fromJson(body.charStream(), (new PermissionSetTypeToken()).getType());
                if (userPermissions != null) {
                    return userPermissions;
                }
            }
            // A missing body or a JSON null yields an empty set instead of null.
            userPermissions = EnumSet.noneOf(UserPermission.class);
        } finally {
            // Closes the response whether parsing succeeded or threw.
            FileStorageUtils.INSTANCE.closeQuietly(httpResponse);
        }
        return userPermissions;
    }

    /**
     * Stores the visibility set ids of the account's user if none are stored yet, and resolves
     * each user's home terminal, falling back to the default terminal.
     */
    @Override
    protected void onConverted(List<User> users, Account account) {
        // Visibility set ids are written only while none are stored for the account; once some
        // exist, this block is skipped.
        if (this.accountManager.getVisibilitySetIds(account).length == 0) {
            long userId = this.accountManager.getUserId(account);
            Iterator iterator = users.iterator();
            Object currentUser = null;
            while (iterator.hasNext()) {
                Object next = iterator.next();
                // Matches the account's user id against the user's server id.
                if (((User) next).getServerId() == userId) {
                    currentUser = next;
                    break;
                }
            }

            User currentUser2 = (User) currentUser;
            if (currentUser2 != null) {
                // Stored under VISIBILITY_SET_IDS; when the account's user is not in this list,
                // nothing is stored.
                this.accountManager.getAccountManager().setUserData(account, "VISIBILITY_SET_IDS", currentUser2.getVisibilitySetIdString());
            }
        }

        // Read once before the loop and not refreshed when a terminal is fetched below.
        List<Terminal> terminals = this.terminalDbHelper.queryAll();

        for (User user : users) {
            long homeTerminalId = user.getHomeTerminalId();
            Iterator<Terminal> iterator1 = terminals.iterator();
            Object cTerminal = null;
            while (iterator1.hasNext()) {
                Object next = iterator1.next();
                // Matches on the terminal's server id: for a home terminal id of 42, the local
                // terminal whose server id is 42 is chosen.
                if (((Terminal) next).getServerId() == homeTerminalId) {
                    cTerminal = next;
                    break;
                }
            }

            ITerminal terminal = (ITerminal) cTerminal;
            long newHomeTerminalId = 0L;
            // The server is asked only for a nonzero id that is not found locally; a zero id goes
            // straight to the main-office fallback.
            if (terminal == null && homeTerminalId != 0L) {
                terminal = (ITerminal) this.fetchAndFind(account, (BaseServerSync) this.terminalSync, (ModelContentDao) this.terminalDbHelper, homeTerminalId, new ModelChanges.Builder());
            }
            Long resolvedId;
            // Falls back to the first terminal marked main office; with none found, the user's home
            // terminal id becomes 0.
            if (terminal == null) {
                Terminal defaultTerminal = null;
                for (Terminal candidate : terminals) {
                    if (candidate.isMainOffice()) {
                        defaultTerminal = candidate;
                        break;
                    }
                }
                resolvedId = defaultTerminal != null ? Long.valueOf(defaultTerminal.getId()) : null;
            } else {
                // The stored id is taken from getId, not from the id that was matched.
                resolvedId = terminal.getId();
            }
            if (resolvedId != null) {
                newHomeTerminalId = resolvedId;
            }
            // Example: server id 42 matched to a stored terminal whose getId is 5 leaves the user
            // with 5; no match, no fetched row and no main office leaves 0.
            user.setHomeTerminalId(newHomeTerminalId);
        }
    }
}

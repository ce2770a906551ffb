/*
 * Sends a password change request off the main thread and reports the outcome through a listener.
 * execute takes the new and current passwords, and doInBackground passes them to changePassword.
 * changePassword Base64-encodes each password as UTF-8 and posts them as "new" and "old" through
 * the HTTP client, using the given account and API path. onPostExecute gives the listener set with
 * setListener the new password on success, or null on failure.
 */
package com.solnonia.vtlib.password;

import android.accounts.Account;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.solnonia.vtlib.exceptions.SolnoNiaException;
import com.solnonia.vtlib.network.VtHttpClient;

import java.nio.charset.Charset;
import java.util.HashMap;

import okhttp3.Call;

public class ChangePasswordTask extends AsyncTask {
    private static final String TAG;
    private static final Charset charset;
    private PasswordChangeListener listener;
    private final VtHttpClient okHttpHelper;
    private final String message;
    private final Account account;

    static {
        TAG = "b";
        charset = Charset.forName("UTF-8");
    }

    public ChangePasswordTask(VtHttpClient okHttpHelper, String message, Account account) {
        super();
        this.okHttpHelper = okHttpHelper;
        this.message = message;
        this.account = account;
    }

    /**
     * Returns this so the call can be chained before execute. If no listener is set, the result is
     * dropped.
     */
    public ChangePasswordTask setListener(PasswordChangeListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Expects at least two arguments: the new password at index 0 and the current one at index 1.
     * The response is closed unread, so any call for which executeCall returns without throwing
     * SolnoNiaException counts as success. A SolnoNiaException is logged and turned into null.
     */
    public String changePassword(String ... arrayOfString) {
        String newPassword = arrayOfString[0];
        String currentPassword = arrayOfString[1];
        String encNewPassword = Base64.encodeToString(newPassword.getBytes(charset), Base64.DEFAULT);
        String encCurrentPassword = Base64.encodeToString(currentPassword.getBytes(charset), Base64.DEFAULT);

        HashMap jsonStringMap = new HashMap();
        jsonStringMap.put("new", encNewPassword);
        jsonStringMap.put("old", encCurrentPassword);

        String result;
        try {
            Call response = okHttpHelper.newApiCall(account, message, jsonStringMap);
            okHttpHelper.executeCall(response).close();
            result = newPassword;
        } catch (SolnoNiaException exception) {
            Log.e(TAG, "Error changing password", exception);
            result = null;
        }

        return result;
    }

    protected void deliverResult(String result) {
        PasswordChangeListener listener = this.listener;
        if (listener != null) {
            listener.onPasswordChanged(result);
        }
    }

    @Override
    public Object doInBackground(Object[] params) {
        return this.changePassword((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        this.deliverResult((String) result);
    }

    public interface PasswordChangeListener {
        void onPasswordChanged(String newPassword);
    }
}

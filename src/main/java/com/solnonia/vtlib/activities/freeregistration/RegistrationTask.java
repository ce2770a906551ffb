/*
 * Runs a registration request off the main thread and brackets it with dialogs. onPreExecute shows
 * a progress dialog. doInBackground posts the params from buildParams to a URL held in a string
 * resource. onPostExecute passes the response body, or a fixed error sentence on failure, to
 * handleResult. handleResult shows an error dialog or calls onRegistrationSuccess. Subclasses
 * supply the FragmentManager, the Activity, the params and the success action. progressDialog is
 * set in onPreExecute and dismissed in handleResult, so handleResult relies on onPreExecute having
 * run first.
 */
package com.solnonia.vtlib.activities.freeregistration;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;

import androidx.fragment.app.FragmentManager;

import com.solnonia.vtlib.R;
import com.solnonia.vtlib.dialogs.MessageDialog;
import com.solnonia.vtlib.dialogs.ProgressDialogFragment;
import com.solnonia.vtlib.exceptions.SolnoNiaException;
import com.solnonia.vtlib.network.VtHttpClient;
import com.solnonia.vtlib.util.FileStorageUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Response;
import okhttp3.Call;

/**
 * AsyncTask that sends registration info
 */
public abstract class RegistrationTask extends AsyncTask<Void, Void, String> {

  private final VtHttpClient apiClient;

  private ProgressDialogFragment progressDialog;

  public RegistrationTask(final VtHttpClient apiClient) {
    this.apiClient = apiClient;
  }

  @Override protected void onPreExecute() {
    FragmentManager fm = getFragmentManager();
    Activity activity = getActivity2();
    String message = activity.getString(
        R.string.free_registration_request_in_progress);
    // Reuses a progress fragment already registered under the "ProgressDialog" tag, so a second
    // task does not stack another; a new one with an empty title is created only when none is
    // found.
    progressDialog = (ProgressDialogFragment) fm.findFragmentByTag("ProgressDialog");
    if (progressDialog == null) {
      progressDialog = ProgressDialogFragment.companion.newInstance("", message, false);
    }
    progressDialog.show(getFragmentManager());
  }

  @Override protected String doInBackground(Void... voids) {
    return sendRegistration(voids);
  }

  @Override protected void onPostExecute(String s) {
    handleResult(s);
  }

  /**
   * Default sends no fields; subclasses override it to supply the form values posted by
   * sendRegistration.
   */
  public Map<String, String> buildParams() {
    return new HashMap<>();
  }

  /**
   * Never returns null: it yields either the response body text or the fixed error sentence.
   * handleError recognises that sentence by exact equality, so the two copies must stay identical.
   */
  protected String sendRegistration(Void... voids) {
    Response response = null;
    String result;
    final Resources res = getActivity2().getResources();
    final String url = res.getString(R.string.api_free_account_registration);
    final Call call = apiClient.newApiCall(null, url, buildParams());
    try {
      response = apiClient.executeCall(call);
      result = response.body().string();
    } catch (SolnoNiaException | IOException e) {
      Log.e("SigUpActivity", "Error completing registration process.", e);
      result = "An error occurred while processing the activation token request.";
    } finally {
      // Runs on both the success and the exception path, so the response is released even when
      // reading the body throws.
      FileStorageUtils.INSTANCE.closeQuietly(response);
    }
    return result;
  }

  protected abstract FragmentManager getFragmentManager();

  protected abstract Activity getActivity2();

  /**
   * A non-null result is passed to handleError, which decides between error and success. The
   * error_processing_token dialog is shown only when the result is null.
   */
  protected void handleResult(String result) {
    progressDialog.dismissDialog();

    if (result != null) {
      handleError(result);
    } else {
      MessageDialog.Companion.newInstance(
          getErrorTitle(),
          getActivity2().getString(R.string.error_processing_token),
          null,
          null)
          .show(getFragmentManager(), "SignUpActivity");
    }
  }

  private void handleError(String result) {
    // A body counts as an error only if it starts with "Error:" or equals the generic failure
    // sentence; any other body, even an empty one, is treated as success.
    if (result != null && (result.startsWith("Error:")
        || result.equals("An error occurred while processing the activation token request."))) {
      // Strips fixed prefixes before display, e.g. "Error: Account name, and hardware id already
      // registered" becomes "already registered" and then "Already registered" after the first
      // letter is upper-cased below.
      String localError = result.replace("Error: ", "").replace("Account name, ", "")
          .replace("and hardware id ", "");
      MessageDialog.Companion.newInstance(getErrorTitle(), localError.substring(0, 1)
              .toUpperCase(Locale.getDefault()) + localError.substring(1), null,
          null).show(getFragmentManager(), "SignUpActivity");
    } else {
      onRegistrationSuccess();
    }
  }

  /**
   * Public and non-final, so a subclass can change the title used by every error dialog this task
   * shows.
   */
  public String getErrorTitle() {
    return "Registration Failed";
  }

  protected abstract void onRegistrationSuccess();
}

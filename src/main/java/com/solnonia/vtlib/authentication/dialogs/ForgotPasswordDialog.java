/*
 * Dialog that asks for an email and requests a password reset on a background task. The submit
 * button starts a PasswordResetTask, which sends the email and turns the reply into null for
 * success or a message for failure. deliverResult stores that outcome but shows it only while the
 * dialog is resumed; onResume shows an outcome from a task that finished while paused. Success
 * opens a confirmation dialog and closes this one. Failure shows the message inline and hides the
 * progress bar.
 */
package com.solnonia.vtlib.authentication.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.solnonia.vtlib.R;
import com.solnonia.vtlib.adapters.ErrorResponseParser;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.dialogs.MessageDialog;
import com.solnonia.vtlib.exceptions.SolnoNiaException;
import com.solnonia.vtlib.exceptions.VtRequestExecutionException;
import com.solnonia.vtlib.network.VtHttpClient;
import com.solnonia.vtlib.util.FileStorageUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

public class ForgotPasswordDialog extends AppCompatDialogFragment {
    private VtHttpClient apiClient;
    private TextView errorView;
    private ProgressBar progressBar;
    private PasswordResetTask resetTask;
    /**
     * Starts true so a result delivered before the first onResume is held instead of shown.
     */
    private boolean paused = true;
    private EditText emailField;

    public static ForgotPasswordDialog newInstance(String email) {

        Bundle args = new Bundle();
        // A null email becomes empty because onCreateDialog calls length() on it to put the cursor
        // at the end.
        if (email == null)
            email = "";
        args.putString("email", email);

        ForgotPasswordDialog fragment = new ForgotPasswordDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Window window = this.getDialog().getWindow();
        if (window != null)
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Created here, before onResume and onDestroy read its status. This instance is never
        // executed: the first submit sees it is not running and replaces it.
        resetTask = new PasswordResetTask();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VtApplication app = VtApplication.Companion.getInstance();
        apiClient = app.getAppComponent().getVtHttpClient();
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // Show a result that arrived while the dialog was paused.
        if (resetTask.getStatus() == AsyncTask.Status.FINISHED) {
            // resultMessage is null after a success, which showResult also treats as success.
            showResult(resultMessage);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // A cancelled AsyncTask skips onPostExecute, so a late reply does not reach the destroyed
        // dialog.
        resetTask.cancel(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dialogBuilder;
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_password_reset, null);
        String email = getArguments().getString("email");
        emailField = (EditText) dialogView.findViewById(R.id.username);
        emailField.setText(email);
        emailField.setSelection(email.length());
        progressBar = (ProgressBar) dialogView.findViewById(R.id.progressBar);
        errorView = (TextView) dialogView.findViewById(R.id.errorMessage);
        dialogBuilder = new AlertDialog.Builder(this.getActivity());
        dialogBuilder.setTitle(R.string.reset_password).setView(dialogView).setPositiveButton(R.string.ok, null).setNegativeButton(R.string.cancel, null);
        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        // The submit handler is attached in the show listener because the positive button can only
        // be fetched once the dialog is shown.
        alertDialog.setOnShowListener(dialogInterface -> onDialogShown(alertDialog, dialogInterface));

        return alertDialog;
    }

    private void onDialogShown(AlertDialog dialog, DialogInterface it) {
        setupSubmitButton(dialog);
    }

    private void setupSubmitButton(AlertDialog dialog) {
        Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        final Button submitButton = b;
        // Replacing the button's click listener keeps the dialog open on submit; the builder's
        // default handling would dismiss it before the request finishes.
        submitButton.setOnClickListener(view -> onSubmitClicked(view));
    }

    private void onSubmitClicked(View v) {
        progressBar.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);

        // An AsyncTask instance can execute only once, so each submit builds a new one. While one
        // is running, further taps only show the progress bar again.
        if (resetTask.getStatus() != AsyncTask.Status.RUNNING) {
            resetTask = new PasswordResetTask();
            resetTask.execute(new String[]{emailField.getText().toString()});
        }
    }

    private String resultMessage = null;

    /**
     * A null or empty result means success: a confirmation naming the entered email is shown and
     * this dialog is dismissed. Any other text is shown as an inline error.
     */
    private void showResult(String result) {
        if (!TextUtils.isEmpty(result)) {
            errorView.setText(result);
            errorView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        } else {
            MessageDialog dialog = MessageDialog.Companion.newInstance(
                    this.getString(R.string.reset_password),
                    String.format(this.getString(R.string.reset_password_success_message_format), emailField.getText().toString()),
                    this.getString(R.string.ok),
                    null);
            dialog.show(requireFragmentManager(), null);
            dismiss();
        }
    }

    private class PasswordResetTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String result;
            String email = params[0];
            String requestPath = getResources().getString(R.string.api_password_reset);
            Map<String, String> requestParams = new HashMap<>();
            requestParams.put("response", "xml");
            requestParams.put("email", email);
            okhttp3.Call call = apiClient.newApiCall(null, requestPath, requestParams);
            Response response = null;

            try {
                response = apiClient.executeCall(call);
                // Any exception from the call or parsing becomes the generic error text, so the UI
                // always receives a message or null.
                result = parseResponse(response);
            } catch (Exception e) {
                Log.e("PasswordResetDialog", "Error resetting password.", e);
                result = getString(R.string.error_occurred_on_password_request);
            } finally {
                // Runs on every path, including when the call threw before response was assigned.
                FileStorageUtils.INSTANCE.closeQuietly(response);
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            deliverResult(result);
        }


        /**
         * Returns null when the body is exactly "OK". If an XML error's wrapped cause has code
         * 13300 or 11001, it returns that cause's message. Every other reply returns the generic
         * error text.
         */
        private String parseResponse(Response response) throws java.io.IOException {
            // peekBody reads the body without consuming it, so ErrorResponseParser can still read
            // the response afterwards.
            String payload = response.peekBody(Long.MAX_VALUE).string();
            if ("OK".equals(payload)) {
                return null;
            } else {
                Log.e("PasswordResetDialog", "Error resetting password.");
                if (payload.startsWith("<Error>")) {
                    ErrorResponseParser errorResponseParser = new ErrorResponseParser();
                    SolnoNiaException exception = errorResponseParser.parseResponseException(response, false);
                    if (exception instanceof VtRequestExecutionException) {
                        Throwable cause = exception.getCause();
                        if (cause instanceof SolnoNiaException) {
                            SolnoNiaException parsedException = (SolnoNiaException) cause;
                            if (parsedException.getCode().getValue() == 13300 || parsedException.getCode().getValue() == 11001) {
                                return parsedException.getMessage();
                            }
                        }
                    }
                }

                return getString(R.string.error_occurred_on_password_request);
            }
        }

        /**
         * Runs on the main thread. The result is kept in resultMessage so onResume can show it if
         * the dialog was paused when it arrived.
         */
        protected void deliverResult(String result) {
            resultMessage = result;
            if (!paused) {
                showResult(result);
            }
        }

    }
}

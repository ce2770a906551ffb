/*
 * Collects a user's name, email and phone, checks the email, then sends a free-account
 * registration through a RegistrationTask subclass. onCreate takes the email helper and HTTP
 * client from the app component, binds the input fields and wires the sign-up button to onClick.
 * onClick shows an error dialog and stops on an invalid email; otherwise it starts a new
 * SignUpTask. SignUpTask reads the fields when the request is built. On success it returns
 * RESULT_OK with the email as an extra and closes the activity.
 */
package com.solnonia.vtlib.activities.freeregistration;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.solnonia.vtlib.R;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.dialogs.MessageDialog;
import com.solnonia.vtlib.di.component.AppComponent;
import com.solnonia.vtlib.network.VtHttpClient;
import com.solnonia.vtlib.util.EmailUtil;

import java.util.HashMap;
import java.util.Map;

public class SignUpActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText firstNameField;
    private EditText lastNameField;
    private EditText emailField;
    private EditText phoneField;
    /**
     * Used only to validate the email address before a request is sent.
     */
    private EmailUtil sessionHelper;
    private VtHttpClient apiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        AppComponent appComp = VtApplication.Companion.getInstance().getAppComponent();
        sessionHelper = appComp.getEmailUtil();
        apiClient = appComp.getVtHttpClient();

        firstNameField = findViewById(R.id.etFirstName);
        lastNameField = findViewById(R.id.etLastName);
        emailField = findViewById(R.id.etEmailAddress);
        phoneField = findViewById(R.id.etPhoneNum);

        Button btnSignUp = findViewById(R.id.btnSignUp);
        btnSignUp.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        if (viewId == R.id.btnSignUp) {
            // validate email
            if (!sessionHelper.isValidEmail(emailField.getText().toString())) {
                MessageDialog.Companion.newInstance(
                        "Registration Failed",
                        getString(R.string.error_invalid_email_address),
                        null,
                        null
                ).show(getSupportFragmentManager(), "InvalidEmail");

                return;
            }

            // A new task is created on each click because an AsyncTask instance can be executed
            // only once.
            new SignUpTask(apiClient).execute();
        }
    }

    /**
     * Extends RegistrationTask to process the new account registration params.
     */
    private class SignUpTask extends RegistrationTask {

        public SignUpTask(final VtHttpClient apiClient) {
            super(apiClient);
        }

        /**
         * Called from sendRegistration inside doInBackground. The entered email fills both
         * accountName and email, and the parent token comes from a string resource, not from user
         * input.
         */
        @Override
        public Map<String, String> buildParams() {

            // Get all UI selected values
            String email = emailField.getText().toString();

            Map<String, String> params = new HashMap<>();

            params.put("accountName", email);
            params.put("phoneNumber", phoneField.getText().toString());
            params.put("email", email);
            params.put("firstName", firstNameField.getText().toString());
            params.put("lastName", lastNameField.getText().toString());
            params.put("hardwareId", Build.SERIAL);
            params.put("parentAccountToken", getString(R.string.signup_account_parent_token));

            return params;
        }

        /**
         * Using this activity's support manager makes the progress and message dialogs from
         * RegistrationTask attach to this screen.
         */
        @Override
        protected FragmentManager getFragmentManager() {
            return getSupportFragmentManager();
        }

        @Override
        protected Activity getActivity2() {
            return SignUpActivity.this;
        }

        /**
         * Hands the entered email back to the caller under "result_intent_extra_email" together
         * with RESULT_OK, then closes the screen.
         */
        @Override
        protected void onRegistrationSuccess() {
            Intent signUpDetailsIntent = new Intent();
            signUpDetailsIntent.putExtra("result_intent_extra_email", SignUpActivity.this.emailField.getText().toString());
            SignUpActivity.this.setResult(RESULT_OK, signUpDetailsIntent);
            SignUpActivity.this.finish();
        }
    }
}

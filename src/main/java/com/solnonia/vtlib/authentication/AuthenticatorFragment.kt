/*
 * Runs the login screen. It builds the sign-in form, remembers the last account name (and the
 * password, when allowed) in a private SharedPreferences file, and passes credentials to the
 * injected AuthRequestHandler. That handler answers through the AuthFlowListener callbacks here,
 * which show dialogs or toasts; dialogs target this fragment, so their button callbacks return
 * here and call the handler again using whatever the fields hold at that moment. The lifecycle
 * order matters: onAttach reads the arguments and the host intent, onCreate injects dependencies,
 * onActivityCreated prepares the progress dialog, and onCreateView wires the views. The final
 * result goes to the host activity, which must implement OnAuthResultListener.
 */
package com.solnonia.vtlib.authentication

import android.accounts.AccountManager
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.CallSuper
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.solnonia.vtlib.R
import com.solnonia.vtlib.activities.freeregistration.RegistrationTask
import com.solnonia.vtlib.activities.freeregistration.SignUpActivity
import com.solnonia.vtlib.app.VtApplication
import com.solnonia.vtlib.authentication.dialogs.ForgotPasswordDialog
import com.solnonia.vtlib.dialogs.AppVersionTooOldDialog
import com.solnonia.vtlib.dialogs.LoginErrorDialogFragment
import com.solnonia.vtlib.dialogs.MessageDialog
import com.solnonia.vtlib.dialogs.NoNetworkDialog
import com.solnonia.vtlib.dialogs.ProgressDialogFragment
import com.solnonia.vtlib.network.VtHttpClient
import com.solnonia.vtlib.model.impl.VtLanguage
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.util.NetworkStatusChecker
import com.solnonia.vtlib.util.extensions.toSpanned
import java.util.Locale
import javax.inject.Inject

/**
 * Acts as the sign-up caller and as the listener for the version-check and no-network dialogs,
 * besides being the handler's flow listener.
 */
class AuthenticatorFragment :
    Fragment(),
    AuthListeners.AuthFlowListener,
    AppVersionTooOldDialog.AppVersionTooOldDialogListener,
    NoNetworkDialog.NoNetworkDialogListener {

    companion object Factory {
        /**
         * These two argument keys are the ones onAttach reads; without AUTH_TYPE the fragment
         * cannot attach.
         */
        fun newInstance(authType: String, isAddingCoDriver: Boolean): AuthenticatorFragment {
            val args = Bundle()
            args.putString("AUTH_TYPE", authType)
            args.putBoolean("IS_ADDING_CODRIVER", isAddingCoDriver)
            val f = AuthenticatorFragment()
            f.arguments = args
            return f
        }
    }

    /**
     * Passed as target request codes to the dialogs this fragment shows; sign-up uses the literal
     * 1, so all three stay distinct.
     */
    private val userSyncDialogRequestCode = 2
    private val appVersionCheckRequestCode = 3
    /**
     * The keys below are stored in the private preferences file named by
     * PREF_LAST_LOGIN_PREF_NAME, opened in onAttach.
     */
    private val LAST_LOGIN_USED = "com.solnonia.vtlib.authentication.AuthenticatorFragment.LAST_LOGIN"
    private val LAST_PASSWD_USED = "com.solnonia.vtlib.authentication.AuthenticatorFragment.LAST_PASSWD"
    private val PREF_LAST_LOGIN_PREF_NAME = "com.solnonia.vtlib.authentication.AuthenticatorFragment.ACCOUNT_PREFS"
    private val SAVE_PASSWD = "com.solnonia.vtlib.authentication.AuthenticatorFragment.SAVE_PASSWD"
    private lateinit var authTokenType: String
    private lateinit var accountType: String
    /**
     * When true, the account field starts empty instead of being filled from the last login.
     */
    private var addingCoDriver: Boolean = false
    private lateinit var privatePrefs: SharedPreferences
    @Inject
    lateinit var authenticatorPresenter: AuthListeners.AuthRequestHandler
    private lateinit var accountNameEt: EditText
    private lateinit var signupNotificationMessageTv: TextView
    @Inject
    lateinit var devicePrefs: VtDevicePreferences
    @Inject
    lateinit var okHttpHelper: VtHttpClient
    private lateinit var signUpSuccessLL: LinearLayout
    private lateinit var passwordEt: EditText
    /**
     * Stays empty until sign-up returns RESULT_OK; while it is empty the sign-up success panel
     * stays hidden and the resend request carries an empty email.
     */
    private var signupEmail: String = ""
    /**
     * Assigned in onActivityCreated, so onSyncToggled relies on that step having run first.
     */
    private lateinit var progressDialog: ProgressDialogFragment
    @Inject
    lateinit var networkUtils: NetworkStatusChecker
    private lateinit var appContext: Context

    @CallSuper
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The application context is kept for toasts and strings in callbacks that may arrive
        // while the fragment is not resumed.
        appContext = context.applicationContext
        privatePrefs = context.getSharedPreferences(PREF_LAST_LOGIN_PREF_NAME, Context.MODE_PRIVATE)
        val args = arguments
        val authType = args?.getString("AUTH_TYPE")

        if (authType != null) {
            authTokenType = authType
            addingCoDriver = arguments?.getBoolean("IS_ADDING_CODRIVER", false) ?: false
            // The host activity's intent must carry ACCOUNT_TYPE; because of the !! operator,
            // attaching fails otherwise.
            accountType = requireActivity().intent.getStringExtra("ACCOUNT_TYPE")!!
        } else {
            // A missing AUTH_TYPE aborts attachment, so every later method can rely on
            // authTokenType being set.
            throw IllegalArgumentException("AUTH_TYPE argument required")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection fills the @Inject fields before any later callback reads them; the built
        // component receives this fragment through withFragment.
        VtApplication.instance.appComponent.authenticationFragmentComponentBuilder()
            .withFragment(this)
            .build()
            .inject(this)
        super.onCreate(savedInstanceState)
        // The instance survives configuration changes, so fields such as signupEmail and the
        // injected presenter carry across activity recreation.
        retainInstance = true
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // An existing fragment under this tag is reused, so a dialog that survived recreation is
        // the one later shown or dismissed, rather than a second copy.
        var progressDialog: ProgressDialogFragment? = requireFragmentManager().findFragmentByTag(
            "ProgressDialog")
                as ProgressDialogFragment?
        if (progressDialog == null) {
            val message = appContext.getString(R.string.authenticating)
            progressDialog = ProgressDialogFragment.newInstance("", message)
        }
        this.progressDialog = progressDialog
    }

    @CallSuper
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Called each time the view is built, before any listener is attached.
        authenticatorPresenter.onCancel()
        val view = inflater.inflate(R.layout.fragment_login, container, false)

        setupAccountNameField(view)
        setupLanguageButtons(view)
        setupPasswordFields(view)
        setupForgotPassword(view)
        setupSignUp(view)

        // Trimming drops every character up to and including the space character, so "  bob\n"
        // becomes "bob".
        view.findViewById<View>(R.id.loginBtn).setOnClickListener { v ->
            val accountName = accountNameEt.text.toString().trim { it <= ' ' }
            val password = passwordEt.text.toString().trim { it <= ' ' }
            // Preferences are written before validation, so even an empty name is remembered as
            // the last login.
            val editor = privatePrefs.edit().putString(LAST_LOGIN_USED, accountName)
            // The password is stored only while the save flag is on; otherwise any previously
            // stored password is removed in the same edit.
            if (privatePrefs.getBoolean(SAVE_PASSWD, false)) {
                editor.putString(LAST_PASSWD_USED, password)
            } else {
                editor.remove(LAST_PASSWD_USED)
            }
            editor.apply()
            // The name is checked before the password, so only one error is shown per click.
            if (TextUtils.isEmpty(accountName)) {
                accountNameEt.error = getString(R.string.error_required_username)
                accountNameEt.requestFocus()
            } else if (TextUtils.isEmpty(password)) {
                passwordEt.error = getString(R.string.error_required_password)
                passwordEt.requestFocus()
            } else {
                attemptLogin(accountName, password)
            }
        }

        val txtscreen_size = resources.configuration.screenLayout
        // Masking keeps only the size bits of screenLayout; only SMALL and NORMAL change the
        // window background, while LARGE and XLARGE keep the theme's background.
        val screensize = txtscreen_size and Configuration.SCREENLAYOUT_SIZE_MASK

        // Small and normal screens get the phone login background
        when (screensize) {
            Configuration.SCREENLAYOUT_SIZE_NORMAL, Configuration.SCREENLAYOUT_SIZE_SMALL ->
                requireActivity().window
                    .setBackgroundDrawableResource(R.drawable.mobile_login_background)
        }

        return view
    }

    /**
     * Each button stores its language and recreates the activity so resources reload in that
     * language.
     */
    private fun setupLanguageButtons(view: View) {
        val langEn: View = view.findViewById(R.id.langEnLL)
        val langEs: View = view.findViewById(R.id.langEsLL)
        val langFr: View = view.findViewById(R.id.langFrLL)
        val langSr: View = view.findViewById(R.id.langSrLL)

        langEn.setOnClickListener {
            devicePrefs.appVtLanguage = VtLanguage.ENGLISH
            requireActivity().recreate()
        }

        langFr.setOnClickListener {
            devicePrefs.appVtLanguage = VtLanguage.CANADA_FRENCH
            requireActivity().recreate()
        }

        langEs.setOnClickListener {
            devicePrefs.appVtLanguage = VtLanguage.MEXICO_SPANISH
            requireActivity().recreate()
        }

        langSr.setOnClickListener {
            devicePrefs.appVtLanguage = VtLanguage.SERBIAN
            requireActivity().recreate()
        }

        // All four buttons are dimmed, then one is restored to full opacity according to the
        // default locale rather than the stored preference; any locale that does not map to
        // French, Spanish or Serbian highlights English.
        langEn.alpha = 0.4f
        langEs.alpha = 0.4f
        langFr.alpha = 0.4f
        langSr.alpha = 0.4f

        when (VtLanguage.fromLocale(Locale.getDefault())) {
            VtLanguage.CANADA_FRENCH -> langFr.alpha = 1.0f
            VtLanguage.MEXICO_SPANISH -> langEs.alpha = 1.0f
            VtLanguage.SERBIAN -> langSr.alpha = 1.0f
            else -> langEn.alpha = 1.0f
        }
    }

    private fun setupPasswordFields(view: View) {
        passwordEt = view.findViewById(R.id.passwordEt)
        // The field is filled with the saved password only when the save flag is set; the default
        // is an empty string.
        val savePassword = privatePrefs.getBoolean(SAVE_PASSWD, false)
        if (savePassword) {
            passwordEt.setText(privatePrefs.getString(LAST_PASSWD_USED, ""))
        }
        val savePasswordCb = view.findViewById<CheckBox>(R.id.savePasswordCb)
        savePasswordCb.isChecked = savePassword
        // A resource flag decides whether the box can be changed; when it is disabled, its text is
        // greyed out but it still shows the stored checked state.
        savePasswordCb.isEnabled = resources.getBoolean(R.bool.activate_save_password)
        if (!resources.getBoolean(R.bool.activate_save_password)) {
            savePasswordCb.setTextColor(Color.GRAY)
        }
        // Unchecking removes the stored password at once; checking only sets the flag, and the
        // password itself is written at the next login click.
        savePasswordCb.setOnCheckedChangeListener { buttonView, isChecked ->
            val editor = privatePrefs.edit().putBoolean(SAVE_PASSWD, isChecked)
            if (!isChecked) {
                editor.remove(LAST_PASSWD_USED)
            }
            editor.apply() }

        view.findViewById<CheckBox>(R.id.showPasswordCb).setOnCheckedChangeListener { buttonView, isChecked ->
            val pos = passwordEt.selectionStart
            passwordEt.transformationMethod =
                if (isChecked) HideReturnsTransformationMethod.getInstance()
                else PasswordTransformationMethod.getInstance()
            passwordEt.setSelection(pos)
        }
    }

    private fun setupAccountNameField(view: View) {
        accountNameEt = view.findViewById(R.id.accountNameEt)
        // Precedence: if both HOS_USER_ID and HOS_DOMAIN are present, they are joined as
        // "id@domain" and the field is locked. Otherwise the ACCOUNT_NAME extra is used, and the
        // field's enabled state is left untouched. Failing that, the name is empty when adding a
        // co-driver, or else it is the last saved login.
        var accountName = requireActivity().intent.getStringExtra("ACCOUNT_NAME")
        val hosUserId = requireActivity().intent.getStringExtra("HOS_USER_ID")
        val hosDomain = requireActivity().intent.getStringExtra("HOS_DOMAIN")
        if (hosUserId != null && hosDomain != null) {
            accountName = hosUserId + "@" + hosDomain
            accountNameEt.isEnabled = false
        } else if (accountName == null) {
            if (addingCoDriver) {
                accountName = ""
            } else {
                accountName = privatePrefs.getString(LAST_LOGIN_USED, "")
            }
            accountNameEt.isEnabled = true
        }

        accountNameEt.setText(accountName)
    }

    private fun setupForgotPassword(view: View) {
        val forgotPasswordTv = view.findViewById<TextView>(R.id.forgotPasswordTv)
        // The resource flag both disables and hides the link; when it is active, a click passes
        // the current trimmed account name to the dialog.
        forgotPasswordTv.isEnabled = resources.getBoolean(R.bool.activate_forgot_password)
        if (!resources.getBoolean(R.bool.activate_forgot_password)) {
            forgotPasswordTv.visibility = View.GONE
        }
        forgotPasswordTv.setOnClickListener { v ->
            val accountName = accountNameEt.text.toString().trim { it <= ' ' }
            val dialog = ForgotPasswordDialog.newInstance(accountName)
            dialog.show(requireFragmentManager(), null)
        }
    }

    private fun setupSignUp(view: View) {
        // When free registration is off, the views in the sign-up panel are never looked up, and
        // this return also skips showSignupSuccessMessage, which depends on them.
        if (!devicePrefs.supportFreeRegistration) {
            return
        }
        signUpSuccessLL = view.findViewById(R.id.signUpSuccessLL)
        signupNotificationMessageTv = view.findViewById(R.id.signupNotificationMessageTv)
        val signupTv = view.findViewById<TextView>(R.id.signupTv)
        signupTv.visibility = View.VISIBLE
        signupTv.setOnClickListener {
            val i = Intent(activity, SignUpActivity::class.java)
            // Request code 1 is the one onActivityResult checks for the sign-up result.
            startActivityForResult(i, 1)
        }
        view.findViewById<View>(R.id.resendTv)
            .setOnClickListener { ResendEmailTask(okHttpHelper).execute() }
        // Running this at view creation brings the success panel back after recreation, because
        // the retained instance still holds signupEmail.
        showSignupSuccessMessage()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a RESULT_OK from sign-up is handled; a missing email extra falls back to an empty
        // string, which keeps the panel hidden.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                val extras = data!!.extras
                signupEmail = extras!!.getString("result_intent_extra_email", "")
                showSignupSuccessMessage()
            }
        }
    }

    private fun showSignupSuccessMessage() {
        // The email is wrapped in an HTML font tag and turned into styled text by toSpanned; the
        // text is always set, but the panel only becomes visible for a non-empty email.
        val message = (getString(R.string.signup_success_message)
                + " <font color=#0000FF>" + signupEmail + "</font>")
        signupNotificationMessageTv.text = message.toSpanned()

        if (!TextUtils.isEmpty(signupEmail)) {
            signUpSuccessLL.visibility = View.VISIBLE
        }
    }

    private fun attemptLogin(accountName: String, password: String) {
        // The final flag is false here and in onRetry, and true only in onContinueWithoutUpdate.
        authenticatorPresenter.onAccountDetails(accountName, password, accountType, authTokenType, false)
    }

    override fun onLoginResult(errorMessage: String, allowContinue: Boolean) {
        // A dialog fragment is only shown while the fragment is resumed, because committing one
        // after the state is saved throws; otherwise the message falls back to a toast.
        if (isResumed) {
            val dialog = AppVersionTooOldDialog.newInstance(errorMessage, allowContinue)
            // Targeting this fragment lets the dialog's listener calls reach the
            // AppVersionTooOldDialogListener methods here.
            dialog.setTargetFragment(this, appVersionCheckRequestCode)
            dialog.show(requireFragmentManager(), "AppVersionTooOldDialog")
        } else {
            Toast.makeText(appContext, errorMessage, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onAccountAdded(flowCanceled: Boolean, accountName: String, syncCategory: Int) {
        if (isResumed) {
            // The dialog receives the flow-canceled flag and the connectivity state at the moment
            // the account is added.
            val dialog = NoNetworkDialog.newInstance(
                resources, accountName, syncCategory, flowCanceled, networkUtils.isNetworkConnected(), true
            )
            dialog.setTargetFragment(this, userSyncDialogRequestCode)
            dialog.show(requireFragmentManager(), null)
        } else {
            Toast.makeText(appContext, appContext.getString(R.string.error_login_failed_no_network), Toast.LENGTH_LONG).show()
        }
    }

    override fun onAccountRemoved(accountName: String) {
        // A successful result that marks login without sync and carries the account name goes to
        // the host through setResultAndFinish.
        val result = Intent().putExtra("LOGIN_WITHOUT_SYNC", true).putExtra(AccountManager.KEY_ACCOUNT_NAME, accountName)
        setResultAndFinish(Activity.RESULT_OK, result)
    }

    override fun onContinueWithoutUpdate(dialog: DialogFragment) {
        // The fields are read again at this point, so any edits made while the dialog was open are
        // what gets submitted.
        val accountName = accountNameEt.text.toString().trim { it <= ' ' }
        val password = passwordEt.text.toString().trim { it <= ' ' }
        authenticatorPresenter.onAccountDetails(accountName, password, accountType, authTokenType, true)
    }

    override fun onRetry(dialog: DialogFragment) {
        val accountName = accountNameEt.text.toString().trim { it <= ' ' }
        val password = passwordEt.text.toString().trim { it <= ' ' }
        authenticatorPresenter.onAccountDetails(accountName, password, accountType, authTokenType, false)
    }

    override fun onContinueWithoutSyncing(dialog: DialogFragment, accountName: String?) {
        // The accountName parameter is not used; the name is taken from the text field.
        val name = accountNameEt.text.toString().trim { it <= ' ' }
        val password = passwordEt.text.toString().trim { it <= ' ' }
        authenticatorPresenter.onCredentials(name, password)
    }

    /**
     * Intentionally empty; the dialog closes itself.
     */
    override fun onOk(dialog: DialogFragment) {

    }

    /**
     * Intentionally empty; exiting needs no action from this fragment.
     */
    override fun onExit(dialog: DialogFragment) {

    }

    override fun onAccountSelected(errorMessage: String) {
        if (isResumed) {
            // The error dialog is tagged "LoginFailedDialog"; when the fragment is not resumed, a
            // short toast is shown instead.
            LoginErrorDialogFragment.newInstance(errorMessage).show(requireFragmentManager(), "LoginFailedDialog")
        } else {
            Toast.makeText(appContext, errorMessage, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onSyncToggled(showProgressDialog: Boolean) {
        // Relies on progressDialog having been assigned in onActivityCreated.
        if (showProgressDialog) {
            progressDialog.show(requireFragmentManager())
        } else {
            progressDialog.dismissDialog()
        }
    }

    override fun setResultAndFinish(resultCode: Int, intent: Intent) {
        (activity as AuthenticatorImpl.OnAuthResultListener?)?.onAuthResult(resultCode, intent)
    }

    /**
     * Results coming from the authentication flow take the same route to the host as results from
     * this fragment.
     */
    override fun onAuthResult(resultCode: Int, intent: Intent) = setResultAndFinish(resultCode, intent)

    @CallSuper
    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Being an inner class gives the task access to signupEmail and to the fragment's resources
     * and fragment manager.
     */
    private inner class ResendEmailTask(okHttpHelper: VtHttpClient) : RegistrationTask(okHttpHelper) {
        /**
         * Backed by requireActivity, so it throws if the fragment is detached when the task asks
         * for it.
         */
        override fun getActivity2(): Activity = requireActivity()

        override fun getFragmentManager(): FragmentManager = requireFragmentManager()

        override fun getErrorTitle(): String = getString(R.string.error_email_resend_failed)

        override fun onRegistrationSuccess() {
            MessageDialog.newInstance(getString(R.string.email_resent),
                String.format(getString(R.string.email_resent_message), signupEmail), null, null)
                .show(requireFragmentManager(), "ResentEmail")
        }

        /**
         * The account name and the email are both set to signupEmail, and the reset-password flag
         * is sent as the string "true".
         */
        override fun buildParams(): Map<String, String> {
            return hashMapOf(
                "accountName" to signupEmail,
                "resetPassword" to "true",
                "email" to signupEmail
            )
        }
    }
}

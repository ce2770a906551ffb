/*
 * Shows a password prompt for another signed-in account, checks the password and tells a listener
 * whether it passed and whether the make-driver box was ticked. onCreateDialog looks up the
 * account's session from the fragment argument, wires the views and sends OK clicks to
 * authenticate. authenticate first compares the entry with the password stored on the device and
 * asks the server only when they differ; that check runs on an IO thread and reports back on the
 * main thread. authDisposable is shared by authenticate and onResume, so the dialog must be
 * created before either runs.
 */
package com.solnonia.drivertraq.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.solnonia.hos.model.impl.EventType
import com.solnonia.vtlib.R
import com.solnonia.vtlib.authentication.account.AccountHelper
import com.solnonia.vtlib.authentication.authenticator.ServerAuthenticator
import com.solnonia.vtlib.di.component.AppComponent
import com.solnonia.vtlib.dialogs.ConfirmationDialog
import com.solnonia.vtlib.exceptions.ObjectNotFoundException
import com.solnonia.vtlib.log.ErrorLogger
import com.solnonia.vtlib.model.IUserSession
import com.solnonia.vtlib.util.UserUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import java.util.concurrent.Callable
import javax.inject.Inject

class DriverAuthenticationDialog : BaseDialogFragment(), CompoundButton.OnCheckedChangeListener {
    private val TAG = DriverAuthenticationDialog::class.java.simpleName

    /**
     * Set through the setter, or replaced in onAttach when the host context implements the
     * interface; onDetach does not clear it.
     */
    private var authListener: OnAuthenticateListener? = null
    private var accountNotFoundListener: OnAccountNotFoundListener? = null

    /**
     * Assigned only in onCreateDialog, so authenticate and onCheckedChanged must not run before
     * the dialog is built.
     */
    private lateinit var sessionToAuthenticate: IUserSession
    private var accountName  = ""
    private lateinit var passwordField: EditText
    private lateinit var makeDriver: CheckBox
    private lateinit var progressBar: LinearLayout
    /**
     * While this is non-null and not disposed, a server check is in flight; after its single
     * result is delivered the subscription reports disposed, which lets the next attempt through.
     */
    private var authDisposable: Disposable? = null

    interface OnAuthenticateListener {
        fun onAuthenticated(
            accountName: String,
            dialog: DriverAuthenticationDialog,
            makeActive: Boolean
        )
    }

    interface OnAccountNotFoundListener {
        fun onAccountNotFound(accountName: String)
    }

    @Inject lateinit var serverAuthenticator: ServerAuthenticator
    @Inject lateinit var accountGeneral: AccountHelper
    @Inject lateinit var userUtils: UserUtils

    /**
     * Returns the same instance so it can be chained after newInstance.
     */
    fun setOnAuthenticateListener(listener: OnAuthenticateListener): DriverAuthenticationDialog {
        authListener = listener
        return this
    }

    override fun inject(applicationComponent: AppComponent) {
        applicationComponent.reportComponentBuilder.report(this).build().inject(this)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = requireActivity().layoutInflater.inflate(R.layout.dialog_switch_driver_authentication, null)

        // A missing argument gives an empty name, which then fails the session lookup below.
        accountName = arguments?.getString(ARG_ACCOUNT_NAME, "") ?: ""
        passwordField = view.findViewById(R.id.passwordField)
        progressBar = view.findViewById(R.id.progressBar)
        makeDriver = view.findViewById(R.id.makeDriver)
        makeDriver.setOnCheckedChangeListener(this)


        // When no session matches, the ObjectNotFoundException propagates out of onCreateDialog
        // and the dialog is never built.
        val session = appState.getSessionByAccountName(accountName)
        val userSession = if (session != null) {
            session
        } else {
            throw ObjectNotFoundException("$TAG Session not found for $accountName")
        }
        sessionToAuthenticate = userSession

        // Reads the first record of the foreground session's HOS algorithm; together with the
        // primary check this decides whether the make-driver option is offered.
        val activeEvent = appState.getForegroundSession().hosAlgorithm.firstRecord.eventType

        // Hide the make driver option if the session is primary or currently on Driving duty
        if (userSession.isPrimary || activeEvent == EventType.Driving) {
            makeDriver.visibility = View.GONE
        }

        val showPassword = view.findViewById<CheckBox>(R.id.showPassword)
        showPassword.setOnCheckedChangeListener(this)

        val label = view.findViewById<TextView>(R.id.passwordFieldLabel)
        label.text = String.format(getString(R.string.sda_enter_password_label), accountName)

        view.findViewById<View>(R.id.driverAuthOkBtn).setOnClickListener {
            val password = passwordField.text.toString()
            // On a rejected password the progress bar is hidden and the field shows an error, so
            // the user can retry without reopening the dialog.
            authenticate(accountName, password, this::onSuccess) {
                progressBar.visibility = View.INVISIBLE
                passwordField.error = appContext.getString(R.string.sda_incorrect_password)
            }
        }

        view.findViewById<View>(R.id.driverAuthCancelBtn).setOnClickListener { this.dismiss() }

        val dialog = AlertDialog.Builder(requireContext())
            .setView(view)
            .create()

        // Show the soft keyboard immediately when the field is focused
        if (dialog.window != null) {
            // The listener uses dialog.window with !!, which holds because it is attached only
            // after this null check.
            passwordField.onFocusChangeListener = SoftInputFocusListener(dialog)
        }

        return dialog
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnAccountNotFoundListener) this.accountNotFoundListener = context

        if (context is OnAuthenticateListener) this.authListener = context
    }

    override fun onResume() {
        super.onResume()

        // The fragment is retained, so a rebuilt view can appear while a check is still running;
        // this shows the spinner again in that case.
        if (authDisposable?.isDisposed == false) progressBar.visibility = View.VISIBLE
    }

    override fun onDetach() {
        super.onDetach()

        // Only this listener is dropped here; authListener keeps its reference.
        accountNotFoundListener = null
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (buttonView.id == R.id.showPassword) {
            passwordField.inputType =
                if (isChecked) InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                else InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD

            // Moves the cursor to the end of the text after the input type changes.
            passwordField.setSelection(passwordField.length())
        } else if (buttonView.id == R.id.makeDriver && isChecked) {
            val promptString = String.format(
                getString(R.string.make_driver_confirm_message),
                userUtils.getDisplayName(sessionToAuthenticate.userPreferences.userServerId)
            )

            val confirm = ConfirmationDialog.newInstance(getString(R.string.make_driver), promptString)
            confirm.setListener(confirmListener)
            confirm.show(requireFragmentManager(), "ConfirmMakeDriver")
        }
    }

    override fun onDestroyView() {
        // With a retained instance, clearing the dismiss message stops the old Dialog from
        // dismissing the fragment when its view is torn down during recreation.
        if (retainInstance) {
            val dialog = dialog
            dialog?.setDismissMessage(null)
        }

        super.onDestroyView()
    }

    private val confirmListener = object : ConfirmationDialog.ConfirmationDialogListener {
        // Confirming leaves the box ticked; its state is read later in onSuccess.
        override fun onPositiveClicked(dialog: DialogFragment) {}

        override fun onNegativeClicked(dialog: DialogFragment) {
            makeDriver.isChecked = false
        }
    }

    private class SoftInputFocusListener(private val dialog: AlertDialog) : View.OnFocusChangeListener {
        override fun onFocusChange(view: View, hasFocus: Boolean) {
            if (hasFocus) dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        }
    }

    /**
     * Maps the Boolean from the server check onto the two callbacks; it runs on the main thread
     * because of observeOn.
     */
    private class AuthResultConsumer(
        private val onSuccess: () -> Unit,
        private val onFailure: () -> Unit
    ) : Consumer<Boolean> {
        override fun accept(t: Boolean) {
            handleResult(t)
        }

        private fun handleResult(authSuccess: Boolean) {
            if (authSuccess) {
                onSuccess()
            } else {
                onFailure()
            }
        }
    }

    /**
     * Does not dismiss the dialog itself; the listener receives the dialog so it can close it.
     */
    private fun onSuccess() {
        progressBar.visibility = View.INVISIBLE
        authListener?.onAuthenticated(accountName, this, makeDriver.isChecked)
    }

    private fun authenticate(
        accountName: String,
        password: String,
        onSuccess: () -> Unit,
        onFailure: () -> Unit
    ) {
        // If user is currently being authenticated, return immediately
        if (authDisposable?.isDisposed == false) return

        progressBar.visibility = View.VISIBLE

        // A null result means the account's stored password can't be found on the device.
        val accountPass = accountGeneral.getAccountPassword(sessionToAuthenticate.account)

        if (accountPass == null) {
            // Removes the session, notifies both the attached listener and any target fragment,
            // closes the dialog, shows a toast, and only then runs the failure callback.
            appState.removeSession(accountName)
            accountNotFoundListener?.onAccountNotFound(accountName)
            val target = targetFragment
            if (target is OnAccountNotFoundListener) target.onAccountNotFound(accountName)
            dismiss()
            val msg = getString(R.string.sda_account_not_found)
            Toast.makeText(activity, String.format(msg, accountName), Toast.LENGTH_LONG).show()

            onFailure()
            return
        }

        // checks entered password against the stored account password;
        // if they differ, the credentials are verified with the server
        if (accountPass != password) {
            authDisposable = Observable
                .fromCallable(Callable {
                    try {
                        serverAuthenticator.authenticate(accountName, password, true)
                        accountGeneral.setAccountPassword(userSession.account, password)
                        return@Callable true
                    } catch (e: Exception) {
                        // The ErrorLogger calls happen only in debug mode, while Log.e always
                        // records the failure; any exception, including a network error, counts as
                        // a rejected password.
                        if (appComponent.devicePreferences.isDebugMode()) {
                            ErrorLogger.logMessage(TAG, "Authentication Failed")
                            ErrorLogger.logException(e)
                        }
                        Log.e(TAG, "Authentication Failed", e)
                        return@Callable false
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(AuthResultConsumer(onSuccess, onFailure))
        } else {
            onSuccess()
        }
    }

    companion object Factory {
        private const val ARG_ACCOUNT_NAME = "ACCOUNT_NAME"

        fun newInstance(accountName: String): DriverAuthenticationDialog {
            val args = Bundle()
            args.putString(ARG_ACCOUNT_NAME, accountName)
            val fragment = DriverAuthenticationDialog()
            fragment.arguments = args
            // Retaining the instance keeps authDisposable and the listeners across configuration
            // changes, which the onResume and onDestroyView code depend on.
            fragment.retainInstance = true

            return fragment
        }
    }
}

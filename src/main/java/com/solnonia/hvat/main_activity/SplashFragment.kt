/*
 * Shows the splash layout with the app name and version, passes the launch intent to
 * SplashFragmentViewModel and routes on the result it publishes. onAttach injects dependencies,
 * builds the view model, starts the login work and then observes the result. An error opens a
 * non-cancelable MessageDialog whose result returns through onActivityResult and leads to login;
 * each success value maps to the main screen, the login screen or closing the app. Most navigation
 * goes through startNewTask, which cancels a notification, clears the task and finishes this
 * activity.
 */
package com.solnonia.hvat.main_activity

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.solnonia.hvat.main_activity_drawer.MainActivityDrawer
import com.solnonia.vtlib.R
import com.solnonia.vtlib.app.LaunchState
import com.solnonia.vtlib.app.VtApplication
import com.solnonia.vtlib.authentication.StartMainActivity
import com.solnonia.vtlib.dialogs.MessageDialog
import com.solnonia.vtlib.util.AppSettings
import dagger.android.support.AndroidSupportInjection
import javax.inject.Inject

class SplashFragment : Fragment(), MessageDialog.MessageDialogListener {
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    @Inject
    lateinit var notificationManager: NotificationManager

    private lateinit var splashFragmentViewModel: SplashFragmentViewModel

    companion object {
        private val TAG = SplashFragment::class.java.simpleName
    }

    override fun onAttach(context: Context) {
        // Injection must run first, because viewModelFactory is read a few lines below.
        AndroidSupportInjection.inject(this)
        super.onAttach(context)

        splashFragmentViewModel = ViewModelProviders.of(this, viewModelFactory).get(SplashFragmentViewModel::class.java)
        splashFragmentViewModel.loginUser(requireActivity().intent)
        // The fragment is the lifecycle owner, so values arrive only while it is at least started;
        // error is checked first, so a Resource carrying an error never reaches the data branches.
        splashFragmentViewModel.result.observe(this, Observer {
            when {
                it.error != null -> showErrorDialog(it.error)
                it.data == SplashFragmentViewModel.LaunchAction.START_HOS_APP -> startMainActivityDrawer()
                it.data == SplashFragmentViewModel.LaunchAction.SHOW_LOGIN_SCREEN -> startLoginActivity()
                it.data == SplashFragmentViewModel.LaunchAction.CLOSE_APP -> launchAppOrExit()
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {

        // Inflated without attaching, because the fragment framework adds the returned view to
        // container itself.
        val view = inflater.inflate(R.layout.activity_splash_screen, container, false)

        val versionString = String.format(
                getString(R.string.version_format),
                AppSettings.getAppVersionName(requireContext())
        )

        val appVersionText = "${resources.getString(R.string.app_name)} $versionString"
        (view.findViewById(R.id.appVersionTV) as TextView).text = appVersionText

        return view
    }

    private fun showErrorDialog(errorModel: SplashFragmentViewModel.ErrorMessageModel) {
        // The dialog is shown only while the fragment is visible; at other times an error produces
        // no dialog.
        if (isVisible) {
            val args = Bundle()
            args.putBoolean("EXTRA_IS_CANCELABLE", false)

            val messageDialog = MessageDialog.newInstance(errorModel.title, errorModel.message, null, args)
            // isCancelable false blocks dismissal by back press or an outside touch.
            messageDialog.isCancelable = false
            // Request code 1 is the value onActivityResult checks before routing to login.
            messageDialog.setTargetFragment(this, 1)
            messageDialog.show(requireFragmentManager(), "errorMessageDialog")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result of the error dialog shown with request code 1
        if (requestCode == 1) startLoginActivity()
    }

    override fun onMessageDismiss(fragment: DialogFragment) {}

    /**
     * The listener's inject callback opens StartMainActivity in a fresh task.
     */
    override fun inject(fragment: DialogFragment) = startNewTask(Intent(activity, StartMainActivity::class.java))

    override fun onDestroyView() {
        super.onDestroyView()

    }

    private fun startMainActivityDrawer() {
        // isAdded guards the requireActivity calls, which throw when the fragment is detached; a
        // result that arrives after detach starts nothing.
        if (isAdded) {
            // A driver with Command Alkon on starts on the module screen, whose tiles lead to
            // Command Alkon and to the driver log.
            val commandAlkon = VtApplication.instance.appComponent.userSessionManager.findForegroundSession()?.userPreferences?.isCommandAlkonEnabled == true
            // MainActivity is chosen only when a foreground session exists and its preference
            // reads true; a missing session or missing preferences leads to MainActivityDrawer.
            val intent = Intent(activity, if (commandAlkon) MainActivity::class.java else MainActivityDrawer::class.java)
            intent.putExtra("from_splash_screen", true)
            // Forwards the splash activity's launch type, or -1 when that extra is absent.
            intent.putExtra("launch_type", requireActivity().intent.getIntExtra("launch_type", -1))
            startNewTask(intent)
        }
    }

    private fun startLoginActivity() {
        if (isAdded) startNewTask(Intent(activity, StartMainActivity::class.java))
    }


    private fun launchAppOrExit() {
        if (!isAdded) return
        // With the flag set, LaunchState's stored intent is started if present and the activity
        // finishes; an exception, or an unset flag, falls back to ExitActivity.
        if (LaunchState.isLaunchFlagSet()) {
            try {
                LaunchState.getLaunchIntent()?.let { launchIntent -> startActivity(launchIntent) }
                requireActivity().finish()
            } catch (e: Exception) {
                Log.e(TAG, "Error launching main activity from this package:${requireActivity().packageName}", e)
                ExitActivity.exitApplication(activity)
            }
        } else ExitActivity.exitApplication(activity)
    }

    private fun startNewTask(intent: Intent) {
        cancelNotification()
        // NEW_TASK together with CLEAR_TASK empties the current task, so pressing back on the new
        // screen does not return to the splash.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        requireActivity().finish()
    }

    /**
     * Cancels the notification with this fixed ID before each startNewTask navigation.
     */
    private fun cancelNotification() = notificationManager.cancel(15415)
}

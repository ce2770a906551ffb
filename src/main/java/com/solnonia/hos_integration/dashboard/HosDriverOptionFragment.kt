package com.solnonia.hos_integration.dashboard

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.solnonia.drivertraq.widget.DebounceGuard
import com.solnonia.drivertraq.driver_options.DriverOptionsFragment
import com.solnonia.hos_integration.dialogs.LoginTaskActivityDialog
import com.solnonia.hos_integration.driverlogs.DriverLogsCardActivity
import com.solnonia.vtlib.util.ButtonConfig
import com.solnonia.vtlib.util.ButtonConfig.ButtonType

/**
 * Handles the codriver, logs and options buttons itself and leaves every other button type to the
 * parent fragment.
 */
class HosDriverOptionFragment : DriverOptionsFragment() {

    private lateinit var hosConfiguredButtons: ButtonConfig

    /**
     * Called to have the fragment instantiate its user interface view.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate
     * any views for the fragment.
     * @param container          If non-null, this is the parent view that the fragment's
     * UI will be attached to. The fragment should not add the view itself,
     * but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     * from a previous saved state as given here.
     * @return the view for the fragment's UI, or null.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val v = super.onCreateView(inflater, container, savedInstanceState)

        val orientation = appContext.resources.configuration.orientation
        // Buttons are looked up once per view creation for the current orientation, so onClick
        // relies on onCreateView having run; after a rotation the view is recreated and the list
        // is read again.
        hosConfiguredButtons = acctPropUtils.getConfiguredButtons(orientation)

        return v
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    override fun onClick(v: View) {

        // The view tag must be a String key into the driver-option buttons; a view with a
        // non-String tag fails the cast, and a key with no matching button falls through to the
        // parent handler.
        val buttonConfig = hosConfiguredButtons.driverOptions.getButton(v.tag as String)

        when (buttonConfig?.type) {
            ButtonType.LOGON_CODRIVER -> {
                // Each launching branch checks the debounce guard first so a fast double tap does
                // not start the same screen twice.
                if (DebounceGuard.isRapidRepeat()) return

                // The codriver button is clicked
                val codriverIntent: Intent = Intent(activity, LoginTaskActivityDialog::class.java)
                // The login dialog reads this flag to add a codriver rather than log in the main
                // driver.
                codriverIntent.putExtra("is_add_codriver", true)
                startActivity(codriverIntent)
            }

            ButtonType.LOGS -> {
                if (DebounceGuard.isRapidRepeat()) return

                val logIntent: Intent = Intent(activity, DriverLogsCardActivity::class.java)
                startActivity(logIntent)
            }

            ButtonType.OPTIONS -> {
                if (DebounceGuard.isRapidRepeat()) return
                val optIntent = Intent(activity, HosDriverOptionActivity::class.java)
                startActivity(optIntent)
            }

            else -> super.onClick(v)
        }
    }

    /**
     * Called when the view previously created by [.onCreateView] has
     * been detached from the fragment.  The next time the fragment needs
     * to be displayed, a new view will be created.  This is called
     * after [.onStop] and before [.onDestroy].  It is called
     * *regardless* of whether [.onCreateView] returned a
     * non-null view.  Internally it is called after the view's state has
     * been saved but before it has been removed from its parent.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(): HosDriverOptionFragment {
            val fragment = HosDriverOptionFragment()
            // The instance is retained across configuration changes, while its view and button
            // list are rebuilt in onCreateView.
            fragment.retainInstance = true
            return fragment
        }
    }
}

/*
 * Asks the driver to confirm uncertifying the log for one date; on confirm it clears that day's
 * driver daily and then shows a message dialog. The date and optional message texts come from the
 * arguments built by newInstance, and default strings replace missing extras or keys.
 */
package com.solnonia.drivertraq.dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.solnonia.vtlib.R
import com.solnonia.vtlib.dialogs.MessageDialog
import com.solnonia.vtlib.util.DriverDailyManager
import org.joda.time.LocalDate

class UncertifyLogDialog : BaseDialogFragment() {

    private lateinit var driverDailyUtil: DriverDailyManager
    private lateinit var date: LocalDate

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate, which runs before onCreateDialog, so the positive button can use it.
        driverDailyUtil = appComponent.driverDailyManager
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Requires a "date" argument; a dialog created without newInstance throws here.
        date = arguments!!.getSerializable("date") as LocalDate

        val extras = arguments?.getBundle("extras") ?: Bundle()
        val message = extras.getString("message") ?: getString(R.string.uncertify_log_message_default)
        val messageSuccess = extras.getString("message_success") ?: getString(R.string.uncertify_log_success_message)

        return AlertDialog.Builder(requireActivity())
            .setTitle(appContext.getString(R.string.uncertify_daily_log))
            .setMessage(message)
            .setPositiveButton(appContext.getString(R.string.uncertify_now), { dialog, which ->
                driverDailyUtil.clearDaily(userSession, algorithm.getDriverDaily(date))
                // Shown once clearDaily returns, with the success text from the extras or the
                // default.
                val messageDialog = MessageDialog.newInstance(
                    messageSuccess,
                    null,
                    appContext.getString(R.string.ok),
                    null
                )
                messageDialog.show(requireFragmentManager(), "MessageDialog")
            })
            .create()
    }

    companion object Factory {
        fun newInstance(date: LocalDate, bundle: Bundle? = null): UncertifyLogDialog {
            val args = Bundle()
            args.putSerializable("date", date)
            // A null bundle is stored as null; onCreateDialog then uses an empty Bundle, so both
            // default messages apply.
            args.putBundle("extras", bundle)
            val f = UncertifyLogDialog()
            f.arguments = args
            return f
        }
    }
}

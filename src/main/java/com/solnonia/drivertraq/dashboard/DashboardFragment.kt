/*
 * Renders the dashboard version of the HOS tile on top of HosFragment. It reuses the base layout,
 * timers and dialogs, and adds six shortcut buttons, change-status and switch-equipment buttons,
 * and five ArcProgress gauges. Clicks go to the base handler first and then to the dashboard
 * branches here. updateViews replaces the base refresh. It re-derives the driver, vehicle,
 * trailer, flag and duty-status labels, then fills each gauge from the HOS algorithm's driving,
 * off-duty, sleeper and on-duty spans at the current moment. The break gauge is bound only when
 * exemptions report that a break applies. It then uses the current span while driving and the
 * personal-use span otherwise.
 */
package com.solnonia.drivertraq.dashboard

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.content.res.ResourcesCompat
import com.solnonia.drivertraq.dialogs.RecapDialog
import com.solnonia.drivertraq.dialogs.SwitchEquipmentDialog
import com.solnonia.drivertraq.driver_options.DriverOptionActivity
import com.solnonia.drivertraq.logreview.RoadsideInspectionStartActivity
import com.solnonia.hos.exemptions.HosExemptions
import com.solnonia.hos.model.IDriverDaily
import com.solnonia.hos.model.impl.Country
import com.solnonia.hos.model.impl.EventType
import com.solnonia.hvat.main_activity_drawer.MainActivityDrawer
import com.solnonia.vtlib.R
import com.solnonia.vtlib.circularprogressbar.ArcProgress
import com.solnonia.vtlib.dialogs.ErrorDialogFragment
import com.solnonia.vtlib.util.AppUtils
import com.solnonia.vtlib.util.HosHistoryUtils
import com.solnonia.vtlib.util.TimeRemainingFragment
import com.solnonia.vtlib.util.VtImageTextButton
import com.solnonia.vtlib.util.extensions.maxDuration
import com.solnonia.vtlib.util.extensions.minDuration
import com.solnonia.vtlib.util.extensions.minDurationOf
import com.solnonia.vtlib.util.extensions.minDurationOfAll
import org.joda.time.DateTime
import org.joda.time.Duration

/**
 * Extends HosFragment, so every base lifecycle step still runs here: timers, observers, dialogs
 * and onActivityResult. This subclass only adds the dashboard views and replaces updateViews.
 */
internal class DashboardFragment : HosFragment() {

    /**
     * Assigned in onCreateView. onClick matches the clicked view against these by equality, so
     * they must be set before any click arrives.
     */
    lateinit var dvirBtn: VtImageTextButton
    lateinit var historyBtn: VtImageTextButton
    lateinit var logsBtn: VtImageTextButton
    lateinit var optionsBtn: VtImageTextButton
    lateinit var roadsideInspectionBtn: VtImageTextButton
    lateinit var updateOrdersBtn: VtImageTextButton

    lateinit var changeStatusBtn: Button
    lateinit var switchEquipmentBtn: Button

    /**
     * Gauges filled by updateViews. cycleAP and dutyAP are bound on every refresh even while
     * hidden, while breakAP gets only its state unless a break applies.
     */
    lateinit var driveAP: ArcProgress
    lateinit var shiftAP: ArcProgress
    lateinit var cycleAP: ArcProgress
    lateinit var dutyAP: ArcProgress
    lateinit var breakAP: ArcProgress


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The base call inflates the shared tile layout and wires its own listeners. The lookups
        // below assume that layout also carries the dashboard ids.
        val view = super.onCreateView(inflater, container, savedInstanceState)
        view?.let {
            dvirBtn = it.findViewById(R.id.dvirBtn)
            historyBtn = it.findViewById(R.id.historyBtn)
            logsBtn = it.findViewById(R.id.logsBtn)
            optionsBtn = it.findViewById(R.id.optionsBtn)
            roadsideInspectionBtn = it.findViewById(R.id.roadsideInspectionBtn)
            updateOrdersBtn = it.findViewById(R.id.updateOrdersBtn)
            changeStatusBtn = it.findViewById(R.id.changeStatusBtn)
            switchEquipmentBtn = it.findViewById(R.id.btnSwitchEquipment)
            breakAP = it.findViewById(R.id.break_arcprogress)
            cycleAP = it.findViewById(R.id.cycle_arcprogress)
            driveAP = it.findViewById(R.id.drive_arcprogress)
            dutyAP = it.findViewById(R.id.duty_arcprogress)
            shiftAP = it.findViewById(R.id.shift_arcprogress)
        }

        // All dashboard views route to this fragment's onClick, which passes each click to the
        // base handler before checking them.
        dvirBtn.setOnClickListener(this)
        historyBtn.setOnClickListener(this)
        logsBtn.setOnClickListener(this)
        optionsBtn.setOnClickListener(this)
        roadsideInspectionBtn.setOnClickListener(this)
        updateOrdersBtn.setOnClickListener(this)
        changeStatusBtn.setOnClickListener(this)
        switchEquipmentBtn.setOnClickListener(this)

        return view
    }

    override fun onClick(view: View) {
        // The base handler runs first and covers account-configured tag buttons and the tile's
        // fixed ids. The branches below then match only the dashboard views.
        super.onClick(view)

        if (view == dvirBtn) {
            showDvirForm()
        } else if (view == historyBtn) {
            // Uses the same dialog and tag as the base RECAP button.
            RecapDialog.newInstance().show(requireFragmentManager(), "HosRecapDialog")
        } else if (view == logsBtn) {
            (activity as? MainActivityDrawer)?.toggleLogsDrawer()
        } else if (view == optionsBtn) {
            startActivity(Intent(activity, DriverOptionActivity::class.java))
        } else if (view == roadsideInspectionBtn) {
            startActivity(
                Intent(
                    requireContext(),
                    RoadsideInspectionStartActivity::class.java
                )
            )
        } else if (view == updateOrdersBtn) {
            // Both failure paths end in the same error dialog. One is a null launch intent, when
            // the package manager has no launchable activity for that package. The other is
            // ActivityNotFoundException, if startActivity still cannot resolve the intent.
            try {
                // The string resource value is passed as a package name to
                // getLaunchIntentForPackage.
                val activityName = getString(R.string.partner_app_navigation_launch_activity)
                val mIntent = appContext.packageManager.getLaunchIntentForPackage(activityName)
                if (mIntent != null) {
                    // Plain assignment replaces every flag already on the launch intent, leaving
                    // FLAG_ACTIVITY_NEW_TASK as the only one.
                    mIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(mIntent)
                } else {
                    // The dialog tag here differs from the catch branch's, so each failure path
                    // registers its dialog under its own tag.
                    ErrorDialogFragment
                        .newInstance(getString(R.string.partner_app_navigation_error_message))
                        .show(
                            requireFragmentManager(),
                            "ActivityNotFound"
                        )
                }
            } catch (e: ActivityNotFoundException) {
                ErrorDialogFragment
                    .newInstance(getString(R.string.partner_app_navigation_error_message))
                    .show(
                        requireFragmentManager(),
                        "ActivityNotFoundError"
                    )
                // The exception is logged under the runtime class name after the dialog is shown.
                Log.e(javaClass.simpleName, e.localizedMessage)
            }

        } else if (view == changeStatusBtn) {
            // A manual status change starts only when the drawer shows no open malfunction,
            // or when this fragment is hosted by some other activity.
            val malfunctionShown = if (activity is MainActivityDrawer)
                (activity as MainActivityDrawer).showOpenMalfunctions()
            else false

            // changeDutyStatus may still do nothing. It returns early when the fragment is not
            // resumed or a duty-status or uncertify dialog is open. When today's log is certified
            // it asks to uncertify instead.
            if (!malfunctionShown)
                changeDutyStatus(hosAlg.getLastDutyRecord().getEventType())
        } else if (view == switchEquipmentBtn) {
                 // Switching equipment is offered only with ELD features on. The dialog is seeded
                 // with the local date of today's daily.
                 if (enableEldFeatures)
                        {
                            val daily = hosAlg.getDailyAt(DateTime.now())

                            val truckDialog = SwitchEquipmentDialog.newInstance(
                                true,
                                daily.getLocalDate(),
                                true,
                                SwitchEquipmentDialog.DialogMode.SWITCH
                            )

                            // Request code 6 equals HosFragment.REQUEST_CODE_MANAGE_TRUCK, so a
                            // result delivered with it is handled by the manage-truck branch of
                            // the base onActivityResult.
                            truckDialog.setTargetFragment(this, 6)
                            truckDialog.show(requireFragmentManager(), "switchTruckDialogFragment")
                        }
                   }
    }

    /**
     * Replaces the base refresh without calling it, so the base time-remaining clock, timer
     * buttons and configured-button states are not updated from here. The base UI tick, content
     * observer and algorithm listener all reach this override.
     */
    override fun updateViews() {
        val timestamp = DateTime.now()
        val daily = hosAlg.getDailyAt(timestamp)

        // The name comes from getDriverName, while the base refresh uses getFullName for the same
        // label.
        driverNameTV.text = userUtils.getDriverName(userPrefs.getUserServerId())

        // The vehicle label falls back to the localized "none" text when the daily has no primary
        // asset or its name is null.
        val vehicleId = daily.getPrimaryAsset()?.getName() ?: appContext.resources.getString(R.string.none)
        vehicleIdTV.text =
            if (enableEldFeatures) vehicleId else "N/A"


        // Trailers are listed as comma-separated names, with "none" for an empty list and "N/A"
        // when ELD features are off.
        trailerIdTV.text =
            if (!enableEldFeatures) "N/A" else
            if (daily.getTrailersAttached().isEmpty()) appContext.resources.getString(R.string.none) else
            daily.getTrailersAttached().joinToString { it.getName() }

        // The flag changes only for USA or Canada. For any other country the previously set
        // drawable stays.
        if (userPrefs.getCountry() === Country.USA) {
            countryFlagIV.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_us_flag, null))
        } else if (userPrefs.getCountry() === Country.Canada) {
            countryFlagIV.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_ca_flag, null))
        }

        // resolveEventType can replace the recorded status with OffDuty or OnDuty. The label and
        // the break-gauge state below both use the resolved value.
        val eventType = resolveEventType(hosAlg.getLastDutyRecord().getEventType())
        dutyStatusTv.text = AppUtils.eventTypeLabel(appContext, eventType.labelResourceName, "")

        // Exemptions built from today's daily and the algorithm's country decide whether breakAP
        // and cycleAP appear. dutyAP instead follows the user's preferred country.
        val exemptions = HosExemptions(daily, hosAlg.getCountry())
        val isBreakException = exemptions.isBreakApplicable()
        breakAP.visibility = if (isBreakException) View.VISIBLE else View.GONE
        cycleAP.visibility = if (exemptions.isCycleApplicable()) View.VISIBLE else View.GONE
        dutyAP.visibility = if (userPrefs.getCountry() === Country.Canada) View.VISIBLE else View.GONE

        // Each gauge gets a limit and a time left. cycleAP takes the driving span's values
        // unchanged.
        val drivingSpan = hosAlg.getDrivingSpan(timestamp, daily)
        TimeRemainingFragment.bindArcProgress(
            appContext,
            cycleAP,
            drivingSpan.getLimit(), drivingSpan.getLeft(), "", false
        )

        // shiftAP shows the smaller of the driving and off-duty values, with limit and left
        // minimized separately, so they may come from different spans. For example, driving limit
        // 11h/left 6h and off-duty limit 14h/left 3h give limit 11h, left 3h.
        val offDutySpan = hosAlg.getOffDutySpan(timestamp, daily)
        TimeRemainingFragment.bindArcProgress(
            appContext,
            shiftAP,
            minDuration(drivingSpan.getLimit(), offDutySpan.getLimit()), minDuration(drivingSpan.getLeft(), offDutySpan.getLeft()), "", false
        )

        // dutyAP adds the sleeper span to that minimum, and driveAP below also adds the on-duty
        // span. Each later gauge can therefore show only the same or less time left than the one
        // before it.
        val sleeperSpan = hosAlg.getSleeperSpan(timestamp, daily)
        TimeRemainingFragment.bindArcProgress(
            appContext,
            dutyAP,
            minDurationOf(drivingSpan.getLimit(), offDutySpan.getLimit(), sleeperSpan.getLimit()), minDurationOf(drivingSpan.getLeft(), offDutySpan.getLeft(), sleeperSpan.getLeft()), "", false
        )

        val onDutySpan = hosAlg.getOnDutySpan(timestamp, daily)
        TimeRemainingFragment.bindArcProgress(
            appContext,
            driveAP,
            minDurationOfAll(drivingSpan.getLimit(), offDutySpan.getLimit(), sleeperSpan.getLimit(), onDutySpan.getLimit()),minDurationOfAll(drivingSpan.getLeft(), offDutySpan.getLeft(), sleeperSpan.getLeft(), onDutySpan.getLeft()), "", false
        )

        // State 0 while resting (off duty, sleeper, waiting at site), 1 otherwise
        val breakArcProgressState =
            if (eventType === EventType.OffDuty || eventType === EventType.Sleeper || eventType === EventType.WaitingAtSite) 0 else 1
        // The state is set even while breakAP is hidden.
        breakAP.state = breakArcProgressState

        // Limit and time left are bound to breakAP only when a break requirement applies.
        if (isBreakException) {
            updateBreakArcProgress(timestamp, daily)
        }
    }

    /**
     * Fills the break gauge from the current span while driving and from the personal-use span
     * otherwise, each with its own sub-text. The driving check reads
     * hosAlgUpdateManager.hosAlgorithm, while the spans come from hosAlg.
     */
    private fun updateBreakArcProgress(
        timestamp: DateTime,
        daily: IDriverDaily
    ) {
        if (HosHistoryUtils.isDriving(hosAlgUpdateManager.hosAlgorithm)) {
            val span = hosAlg.getSpanAt(timestamp)
            // maxDuration clamps time left at zero, so a span left of -5 min displays as 0.
            TimeRemainingFragment.bindArcProgress(
                appContext,
                breakAP,
                span.getLimit(), maxDuration(span.getLeft(), Duration.ZERO), resources.getString(R.string.apc_break_time_left_bottom_sub_text), false
            )
        } else {
            val span = hosAlg.getPersonalUseSpan(timestamp, daily)
            TimeRemainingFragment.bindArcProgress(
                appContext,
                breakAP,
                span.getLimit(), maxDuration(span.getLeft(), Duration.ZERO), resources.getString(R.string.apc_break_time_till_bottom_sub_text), false
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}

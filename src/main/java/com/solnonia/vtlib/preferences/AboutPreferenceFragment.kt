package com.solnonia.vtlib.preferences

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.core.view.MotionEventCompat

import com.solnonia.vtlib.R
import com.solnonia.vtlib.util.AppSettings
import com.solnonia.vtlib.util.BaseFragment

import io.reactivex.disposables.Disposable
import io.reactivex.Observable

import java.util.concurrent.TimeUnit

class AboutPreferenceFragment : BaseFragment(), View.OnTouchListener {

    private var tapCounter: Int = 0
    private var counterTimer: Disposable? = null
    private var toast: Toast? = null

    /**
     * Taps needed in a run where no gap between taps reaches three seconds.
     */
    private val MAX_TAP_COUNT = 7

    private lateinit var devicePrefs: VtDevicePreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        devicePrefs = appComponent.devicePreferences
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.about_preference_fragment, container, false)

        val versionNumber = v.requireViewById<TextView>(R.id.versionNumber)
        val contactSummaryTv = v.requireViewById<TextView>(R.id.contactSummaryTv)
        val copyrightTv: TextView = v.requireViewById(R.id.copyrightTV)

        val contactSummary = appContext.getString(R.string.contact_summary)
        val versionName = AppSettings.getAppVersionName(appContext)

        if (!TextUtils.isEmpty(versionName)) {
            val versionFormat = resources.getString(R.string.version_format)
            versionNumber.text = String.format(versionFormat, versionName)
        } else {
            versionNumber.visibility = View.GONE
        }

        // With an empty summary the view keeps whatever visibility the layout gives it.
        if (!TextUtils.isEmpty(contactSummary)) {
            contactSummaryTv.text = contactSummary
            contactSummaryTv.visibility = View.VISIBLE
        }

        versionNumber.setOnTouchListener(this)
        copyrightTv.setOnTouchListener(this)

        return v
    }

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {

            // Once debugging is on, taps are ignored and no count or timer starts.
            if (devicePrefs.showDebuggingPreference) {
                return false
            }

            // Cancelling the pending reset keeps an older timer from zeroing the count partway
            // through a run. Cancelling the toast keeps only the latest message on screen.
            counterTimer?.dispose()
            toast?.cancel()

            tapCounter++

            if (tapCounter == MAX_TAP_COUNT) {
                devicePrefs.showDebuggingPreference = true
                (activity as AppPreferencesActivity).recreate()
                toast = Toast.makeText(appContext, getString(R.string.debugging_is_now_enabled), Toast.LENGTH_SHORT)
                toast?.show()
            } else if (tapCounter > 2) {
                val message = getString(R.string.taps_to_enable_debugging)
                val fullMessage = String.format(message, MAX_TAP_COUNT - tapCounter)
                toast = Toast.makeText(appContext, fullMessage, Toast.LENGTH_SHORT)
                toast?.show()
            }

            // Reset the tap count if no further tap arrives within 3 seconds
            if (tapCounter < MAX_TAP_COUNT) {
                counterTimer = Observable.timer(3, TimeUnit.SECONDS).subscribe {
                    tapCounter = 0
                }
            }
        }
        // Returning false leaves the event unconsumed, so the view's normal touch handling still
        // runs.
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

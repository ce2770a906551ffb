/*
 * Builds a long-duration Snackbar on the given parent view and styles it once in init, with the
 * theme's colorPrimaryDark background and large white text of up to two lines. Callers may change
 * the duration through setDuration before calling show.
 */
package com.solnonia.vtlib.util

import android.content.Context
import android.os.Build
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import com.solnonia.vtlib.R

class EmailLogsSender(private val context: Context, parentView: View, notificationMessage: String) {

    private val snackBar = Snackbar.make(parentView, notificationMessage, Snackbar.LENGTH_LONG)

    init {
        val color = AppUtils.resolveThemeAttribute(context, R.attr.colorPrimaryDark)
        val snackbarView = snackBar.view
        snackbarView.setBackgroundColor(color)

        val snackbarText = snackbarView.findViewById<View>(R.id.snackbar_text) as TextView
        // Below API 23 only the overload that takes a Context exists, so the single-argument form
        // is used from M upward.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            @Suppress("DEPRECATION")
            snackbarText.setTextAppearance(context, R.style.TextAppearance_Large)
        } else {
            snackbarText.setTextAppearance(R.style.TextAppearance_Large)
        }
        snackbarText.setTextColor(ContextCompat.getColor(context, R.color.White))
        snackbarText.maxLines = 2
    }

    /**
     * Returns this so calls can chain into show(); the value is a Snackbar LENGTH_ constant or a
     * time in milliseconds.
     */
    fun setDuration(duration: Int): EmailLogsSender {
        snackBar.duration = duration
        return this
    }

    fun show() {
        snackBar.show()
    }
}

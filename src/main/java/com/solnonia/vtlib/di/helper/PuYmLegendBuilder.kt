/*
 * Checks a day's driver histories for personal use and yard moves, matching either the history's
 * flag or its event type, and joins the legend string of each condition found into one styled
 * Spanned.
 */
package com.solnonia.vtlib.di.helper

import android.content.Context
import android.text.Html
import android.text.Spanned
import com.solnonia.hos.model.IDriverHistory
import com.solnonia.hos.model.impl.EventType
import com.solnonia.vtlib.R

/**
 * Builds the legend shown under a daily log grid: one line for personal conveyance and one for
 * yard moves, each only when some history of the day is in that special condition.
 */
class PuYmLegendBuilder(private val context: Context) {

    /**
     * Returns null when no history is personal conveyance or yard moves, so the legend stays hidden.
     */
    fun build(histories: List<IDriverHistory>): Spanned? {
        val lines = ArrayList<String>()
        if (histories.any { it.isPersonalUse || it.eventType == EventType.PersonalUse }) {
            lines.add(context.getString(R.string.puym_legend_personal_use))
        }
        if (histories.any { it.isYardMoves || it.eventType == EventType.YardMoves }) {
            lines.add(context.getString(R.string.puym_legend_yard_moves))
        }
        // With both found, the result is the two strings joined by <br/>, one per line, parsed as
        // legacy-mode HTML.
        return if (lines.isEmpty()) null else Html.fromHtml(lines.joinToString("<br/>"), Html.FROM_HTML_MODE_LEGACY)
    }

    /**
     * Gives the same result as build.
     */
    fun buildLegend(histories: List<IDriverHistory>): Spanned? = build(histories)
}

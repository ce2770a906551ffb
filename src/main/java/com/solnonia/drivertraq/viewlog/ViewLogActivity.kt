/*
 * Hosts one ViewLogFragment for the date passed in the intent. Back and the Up button go to the
 * fragment first, so leaving its grid edit mode comes before closing the screen.
 */
package com.solnonia.drivertraq.viewlog

import android.os.Bundle
import android.view.MenuItem
import com.solnonia.vtlib.util.VtActivity
import org.joda.time.LocalDate

class ViewLogActivity : VtActivity() {

    override fun showVbusConnectionBar() {
        // View Log activity shouldn't ever show the vbus connection tool bar.
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The extra is cast to a non-null LocalDate, so starting this activity without a
        // viewDateKey extra throws here.
        val viewDate = intent.getSerializableExtra(viewDateKey) as LocalDate

        // After recreation the fragment manager already holds the earlier fragment, so a second
        // one is not added on top of it.
        if (supportFragmentManager.findFragmentById(android.R.id.content) == null) {
            
            val fragment = ViewLogFragment.newInstance(viewDate)
            
            supportFragmentManager
                .beginTransaction()
                .add(android.R.id.content, fragment)
                .commit()
        }
    }

    override fun onBackPressed() {
        if (handleBackInFragment()) return
        super.onBackPressed()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home && handleBackInFragment()) {
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun handleBackInFragment(): Boolean {
        val fragment =
            supportFragmentManager.findFragmentById(android.R.id.content) as ViewLogFragment?
        return fragment != null && fragment.onBackPressed()
    }

    companion object {
        val viewDateKey = "viewDate"
    }
}

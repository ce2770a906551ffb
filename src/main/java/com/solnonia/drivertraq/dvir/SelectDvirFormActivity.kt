/*
 * Shows the form-selection fragment in the activity's content area, passing it an edit date and a
 * force-close flag read from the intent extras. Checking for an existing fragment first stops a
 * second copy being added when the activity is recreated and the old fragment is restored.
 */
package com.solnonia.drivertraq.dvir

import android.os.Bundle
import com.solnonia.vtlib.util.VtActivity
import org.joda.time.DateTime
import org.joda.time.LocalDate

class SelectDvirFormActivity : VtActivity() {

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (supportFragmentManager.findFragmentById(android.R.id.content) == null) {

            val args = intent.extras

            // defaults apply only when the intent carries no extras at all
            var date: LocalDate = hosAlg.toLocalDate(DateTime.now())
            var forceClose = false

            if (args != null) {
                date = args.getSerializable("ARG_EDIT_DATE") as LocalDate
                forceClose = args.getBoolean("ARG_FORCE_CLOSE_AFTER_DVIR_FORM_CERTIFIED", false)
            }

            val fragment = SelectDvirFormFragment.newInstance(date, forceClose)

            // The fragment is added to the same container id that is checked above, which keeps
            // that check valid.
            supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commit()
        }
    }
}

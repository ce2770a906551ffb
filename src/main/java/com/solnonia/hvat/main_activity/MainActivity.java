/*
 * Home screen with four sections, each an icon and a button, that open other activities. Each
 * section's visibility follows a user preference and is recomputed on every resume. Clicks from
 * all registered views go to one onClick, which picks the target by view id. Back sends the task
 * to the background instead of closing the screen.
 */
package com.solnonia.hvat.main_activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.solnonia.drivertraq.dvir.SelectDvirFormActivity;
import com.solnonia.hvat.commandalkon.CmdMainActivity;
import com.solnonia.hvat.jobsite.JobSiteListActivity;
import com.solnonia.hvat.main_activity_drawer.MainActivityDrawer;
import com.solnonia.hvat.workorder.WorkOrderListActivity;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.util.VtActivity;

@Deprecated
public class MainActivity extends VtActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must contain every id looked up below, because each result is used without a
        // null check.
        setContentView(R.layout.activity_main);

        View driverTraqIcon = findViewById(R.id.drivertraq_icon);
        View driverTraqButton = findViewById(R.id.drivertraq_button);
        View jobSiteIcon = findViewById(R.id.jobsite_icon);
        View jobSiteButton = findViewById(R.id.jobsite_button);
        View workOrderIcon = findViewById(R.id.workorder_icon);
        View workOrderButton = findViewById(R.id.workorder_button);

        // The inspection views get no listener, so the inspection branch in onClick is reached
        // only if another caller registers those views.
        findViewById(R.id.command_alkon_icon).setOnClickListener(this);
        findViewById(R.id.command_alkon_button).setOnClickListener(this);
        driverTraqIcon.setOnClickListener(this);
        driverTraqButton.setOnClickListener(this);
        jobSiteIcon.setOnClickListener(this);
        jobSiteButton.setOnClickListener(this);
        workOrderButton.setOnClickListener(this);
        workOrderIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A section's icon and button share one branch, so both open the same screen; an id that
        // matches no branch is ignored.
        if (id == R.id.command_alkon_icon || id == R.id.command_alkon_button) {
            startActivity(new Intent(this, CmdMainActivity.class));
        } else if (id == R.id.drivertraq_icon || id == R.id.drivertraq_button) {
            // The driver section opens the drawer screen through launchDrawer rather than with a
            // plain intent, so that the task flags are set.
            launchDrawer();
        } else if (id == R.id.insp_icon || id == R.id.insp_button) {
            startActivity(new Intent(this, SelectDvirFormActivity.class));
        } else if (id == R.id.jobsite_icon || id == R.id.jobsite_button) {
            startActivity(new Intent(this, JobSiteListActivity.class));
        } else if (id == R.id.workorder_icon || id == R.id.workorder_button) {
            startActivity(new Intent(this, WorkOrderListActivity.class));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both action bar calls take false: no up arrow and no home button. The action bar is the
        // toolbar that VtActivity puts up in onStart, with the up arrow on.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        // Runs on every resume, not just in onCreate, so a preference changed on another screen
        // shows when the user returns here.
        updateSectionVisibility();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Shows or removes each section container by one preference flag: yard move for the command
     * section, trailer inspection for the driver logs section, time zone display for the job site
     * section, and personal conveyance for the work order section. GONE also frees the space a
     * hidden section would take.
     */
    private void updateSectionVisibility() {

        boolean isYardMove = getUserPrefs().isYardMoveAllowed();
        findViewById(R.id.select_command_alkon_activity).setVisibility(isYardMove ? View.VISIBLE : View.GONE);

        boolean isRequireTrailerInspection = getUserPrefs().isRequireTrailerInspection();
        findViewById(R.id.select_driverlogs_activity).setVisibility(isRequireTrailerInspection ? View.VISIBLE : View.GONE);

        boolean isUseTimeZone = getUserPrefs().isShowTimeZone();
        findViewById(R.id.select_jobsite_activity).setVisibility(isUseTimeZone ? View.VISIBLE : View.GONE);

        boolean isPcAllowed = getUserPrefs().isPersonalConveyanceAllowed();
        findViewById(R.id.select_workorder_activity).setVisibility(isPcAllowed ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Relies on the super call having put menu_refresh into the menu; the item is only hidden,
        // and returning true keeps the menu shown.
        super.onCreateOptionsMenu(menu);
        MenuItem refreshMenuItem = menu.findItem(R.id.menu_refresh);
        refreshMenuItem.setVisible(false);

        return true;
    }

    private void launchDrawer() {
        Intent i = new Intent(this, MainActivityDrawer.class);
        // CLEAR_TOP removes activities stacked above an existing drawer instance, so that instance
        // comes to the front instead of a second copy being made.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    @Override
    public void onBackPressed() {
        // leave open on back button
        moveTaskToBack(true);
    }

}

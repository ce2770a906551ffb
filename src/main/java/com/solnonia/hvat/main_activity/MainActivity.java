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
import com.solnonia.vtlib.AppResources;
import com.solnonia.vtlib.util.VtActivity;

/**
 * Home screen with one entry point per module; each icon and its paired button route to the same
 * destination.
 */
@Deprecated
public class MainActivity extends VtActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both action bar calls take false; these one-letter methods are called as they stand.
        getSupportActionBar().c(false);
        getSupportActionBar().f(false);
        setContentView(AppResources.LayoutRes.activity_main);

        View driverTraqIcon = findViewById(AppResources.IdRes.drivertraq_icon);
        View driverTraqButton = findViewById(AppResources.IdRes.drivertraq_button);
        View jobSiteIcon = findViewById(AppResources.IdRes.jobsite_icon);
        View jobSiteButton = findViewById(AppResources.IdRes.jobsite_button);
        View workOrderIcon = findViewById(AppResources.IdRes.workorder_icon);
        View workOrderButton = findViewById(AppResources.IdRes.workorder_button);

        // Only the driver log, job site and work order views get this listener, so the Command
        // Alkon and inspection branches in onClick are reached only if another caller registers
        // those views.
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
        // Icon and button ids are matched in pairs so that a tap on either opens the same screen.
        if (id == AppResources.IdRes.command_alkon_icon || id == AppResources.IdRes.command_alkon_button) {
            startActivity(new Intent(this, CmdMainActivity.class));
        } else if (id == AppResources.IdRes.drivertraq_icon || id == AppResources.IdRes.drivertraq_button) {
            launchDrawer();
        } else if (id == AppResources.IdRes.insp_icon || id == AppResources.IdRes.insp_button) {
            startActivity(new Intent(this, SelectDvirFormActivity.class));
        } else if (id == AppResources.IdRes.jobsite_icon || id == AppResources.IdRes.jobsite_button) {
            startActivity(new Intent(this, JobSiteListActivity.class));
        } else if (id == AppResources.IdRes.workorder_icon || id == AppResources.IdRes.workorder_button) {
            startActivity(new Intent(this, WorkOrderListActivity.class));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume so that section visibility follows preference changes made while
        // this screen was in the background.
        syncHosStatus();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Each preference shows or hides one section: VISIBLE when true, GONE when false, so a hidden
     * section takes up no layout space.
     */
    private void syncHosStatus() {

        boolean isYardMove = getUserPrefs().isAllowYardMove();
        findViewById(AppResources.IdRes.select_command_alkon_activity).setVisibility(isYardMove ? View.VISIBLE : View.GONE);

        boolean isRequireTrailerInspection = getUserPrefs().isRequireTrailerInspection();
        findViewById(AppResources.IdRes.select_driverlogs_activity).setVisibility(isRequireTrailerInspection ? View.VISIBLE : View.GONE);

        boolean isUseTimeZone = getUserPrefs().isShowTimeZone();
        findViewById(AppResources.IdRes.select_jobsite_activity).setVisibility(isUseTimeZone ? View.VISIBLE : View.GONE);

        boolean isPcAllowed = getUserPrefs().isAllowPersonalConveyance();
        findViewById(AppResources.IdRes.select_workorder_activity).setVisibility(isPcAllowed ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuItem refreshMenuItem = menu.findItem(AppResources.IdRes.menu_refresh);
        // Hidden after the super call, which is expected to supply the refresh item; findItem
        // returns null if no such item exists, so this line would then throw.
        refreshMenuItem.setVisible(false);

        return true;
    }

    private void launchDrawer() {
        Intent i = new Intent(this, MainActivityDrawer.class);
        // NEW_TASK together with CLEAR_TOP drops any activities above an existing drawer instance
        // instead of stacking a second copy.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    @Override
    public void onBackPressed() {
        // leave open on back button
        moveTaskToBack(true);
    }

}

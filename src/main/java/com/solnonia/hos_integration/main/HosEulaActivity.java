/*
 * Reuses EulaActivity's licence screen but replaces its click handling. Any click ends the screen
 * with a result, and only the accept button's id counts as consent; every other view gives
 * RESULT_CANCELED.
 */
package com.solnonia.hos_integration.main;

import android.app.Activity;
import android.view.View;

import com.solnonia.vtlib.R;
import com.solnonia.vtlib.activities.EulaActivity;

/**
 * The licence agreement shown during a partner app's headless login: the choice goes back to the
 * caller as RESULT_OK (accepted) or RESULT_CANCELED, and the caller records it.
 */
public class HosEulaActivity extends EulaActivity {

    @Override
    public void onClick(View v) {
        setResult(v.getId() == R.id.acceptBtn ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        finish();
    }
}

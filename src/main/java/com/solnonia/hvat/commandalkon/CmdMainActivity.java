/*
 * Home screen of the Command Alkon workflow. The current state lives in CommandalkonPrefs, and the
 * screen reads it again on every resume. The next-state button asks that state whether it may
 * advance for the foreground session, then stores the state it returns and redraws. The other
 * three buttons each open their own dialog fragment and never change the stored state.
 */
package com.solnonia.hvat.commandalkon;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solnonia.hvat.commandalkon.dialogs.CustomMessageDialog;
import com.solnonia.hvat.commandalkon.dialogs.LeftOverConcreteDialog;
import com.solnonia.hvat.commandalkon.dialogs.WaterAddedDialog;
import com.solnonia.hvat.commandalkon.prefs.CommandalkonPrefs;
import com.solnonia.hvat.commandalkon.state.CommandalkonState;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.util.VtActivity;

/**
 * Command Alkon home: shows the current workflow state, moves it on to the next state when that
 * change is valid, and opens the message dialogs (water added, left-over concrete, free text).
 */
public class CmdMainActivity extends VtActivity implements View.OnClickListener {

  private CommandalkonPrefs prefs;
  private TextView stateTv;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.cmd_main);
    prefs = CommandalkonPrefs.getInstance(this);
    stateTv = findViewById(R.id.cmdStateTv);
    findViewById(R.id.cmdNextStateBtn).setOnClickListener(this);
    findViewById(R.id.cmdWaterAddedBtn).setOnClickListener(this);
    findViewById(R.id.cmdLeftOverConcreteBtn).setOnClickListener(this);
    findViewById(R.id.cmdCustomMessageBtn).setOnClickListener(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Redrawn on every resume, not only on create, so a state changed while this screen was hidden
    // shows on return.
    showState();
  }

  private void showState() {
    stateTv.setText(prefs.getCurrentState().getStateName());
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.cmdNextStateBtn) {
      // The session is read at click time, so the check uses whoever is in the foreground now.
      IUserSession userSession = VtApplication.Companion.getInstance().getAppComponent().getUserSessionManager().getForegroundSession();
      CommandalkonState state = prefs.getCurrentState();
      // A non-null text means the change is refused; it is shown to the driver and the stored
      // state stays as it was.
      String error = state.getChangeError(userSession);
      if (error != null) {
        Toast.makeText(this, error, Toast.LENGTH_LONG).show();
        return;
      }
      // The returned state is saved before showState reads it back from the preferences, so the
      // label always shows the stored value.
      prefs.setCurrentState(state.changeNextState(userSession));
      showState();
    } else if (id == R.id.cmdWaterAddedBtn) {
      // Each dialog is shown under its own tag in the activity's fragment manager.
      WaterAddedDialog.newInstance().show(getSupportFragmentManager(), "waterAddedDialog");
    } else if (id == R.id.cmdLeftOverConcreteBtn) {
      LeftOverConcreteDialog.newInstance().show(getSupportFragmentManager(), "leftOverConcreteDialog");
    } else if (id == R.id.cmdCustomMessageBtn) {
      CustomMessageDialog.Companion.newInstance().show(getSupportFragmentManager(), "customMessageDialog");
    }
  }
}

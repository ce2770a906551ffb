/*
 * Shows ten buttons, one per CommandalkonState, and turns each tap into a broadcast that carries
 * that state's enum constant name. onCreate inflates the layout and binds each button by index.
 * bindButton stores the constant name as the view tag, and onClick reads it back and sends it
 * under the STATE_CHANGE action and key. Each index passed to bindButton must point at the state
 * whose button id it is paired with.
 */
package com.solnonia.hvat.commandalkon;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.solnonia.hvat.commandalkon.state.CommandalkonState;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.util.VtActivity;

public class CmdStateTestActivity extends VtActivity implements
    View.OnClickListener {

  /**
   * The order fixes the index bindButton uses: index 0 is DLI and goes to btnDLI, and index 9 is
   * OSV.
   */
  private final CommandalkonState[] states = {
      CommandalkonState.DLI, CommandalkonState.ISV, CommandalkonState.LDS, CommandalkonState.TJB,
      CommandalkonState.AJB, CommandalkonState.POU, CommandalkonState.WSH, CommandalkonState.TPL,
      CommandalkonState.IYD, CommandalkonState.OSV
  };

  /**
   * Sized from states, so each index from 0 to 9 that bindButton receives has a slot.
   */
  private Button[] buttons = new Button[states.length];


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.cmd_state_test);

    bindButton(0, R.id.btnDLI);
    bindButton(1, R.id.btnISV);
    bindButton(2, R.id.btnLDS);
    bindButton(3, R.id.btnTJB);
    bindButton(4, R.id.btnAJB);
    bindButton(5, R.id.btnPOU);
    bindButton(6, R.id.btnWSH);
    bindButton(7, R.id.btnTPL);
    bindButton(8, R.id.btnIYD);
    bindButton(9, R.id.btnOSV);
  }

  private void bindButton(int index, int btnId) {
    CommandalkonState state = states[index];
    Button button = findViewById(btnId);
    // The tag holds name() rather than the display text, so onClick sends a value that matches the
    // constant itself, while the button shows getStateName.
    button.setTag(state.name());
    button.setText(state.getStateName());
    buttons[index] = button;
    button.setOnClickListener(this);
  }


  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  public void onClick(View v) {
    // The cast holds because bindButton sets every tag to a String.
    String stateName = (String) v.getTag();
    Intent intent = new Intent();
    intent.setAction("com.solnonia.hvat.commandalkon.STATE_CHANGE_ACTION");
    intent.putExtra("com.solnonia.hvat.commandalkon.STATE_CHANGE_KEY", stateName);
    sendBroadcast(intent);
  }

}

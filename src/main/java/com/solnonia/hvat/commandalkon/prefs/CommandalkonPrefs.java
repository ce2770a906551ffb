/*
 * Keeps one process-wide holder around a private SharedPreferences file that stores the current
 * state. The key comes from string resources. getInstance builds the holder on the first call.
 * getCurrentState reads the stored constant name with OSV as the fallback, and setCurrentState
 * writes the name and commits it. A single editor, made in the constructor, is reused for every
 * write.
 */
package com.solnonia.hvat.commandalkon.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.solnonia.hvat.commandalkon.state.CommandalkonState;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.util.EnumParser;

public class CommandalkonPrefs {

  private static CommandalkonPrefs instance;
  private SharedPreferences preferences;
  private SharedPreferences.Editor editor;
  private Resources resources;

  private CommandalkonPrefs(Context context) {
    preferences = context.getSharedPreferences("com.solnonia.hvat.commandalkon_preferences", Context.MODE_PRIVATE);
    editor = preferences.edit();
    resources = context.getResources();
  }

  /**
   * The first call's context decides the preferences file and resources, and contexts passed later
   * are ignored.
   */
  public static CommandalkonPrefs getInstance(Context context) {
    if (instance == null) {
      instance = new CommandalkonPrefs(context);
    }
    return instance;
  }

  public CommandalkonState getCurrentState() {
    String name = preferences.getString(
        resources.getString(R.string.key_prefs_current_commandalkon_state),
        CommandalkonState.OSV.name());
    return EnumParser.valueOfOrDefault(CommandalkonState.class, name, CommandalkonState.OSV);
  }

  public void setCurrentState(CommandalkonState state) {
    editor.putString(resources.getString(R.string.key_prefs_current_commandalkon_state), state.name());
    // commit writes synchronously and returns whether it succeeded, and that result is ignored
    // here.
    editor.commit();
  }

  public SharedPreferences getPreferences() {
    return preferences;
  }
}

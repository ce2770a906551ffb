/*
 * Builds an alert dialog for typing a free-text message, with a live count of the characters left.
 * onCreateDialog reads the length limit, gets the shared prefs singleton, inflates the layout and
 * registers the dialog as its own text watcher, so onTextChanged refreshes the count on each edit.
 * The send button calls onClick, which collects the text and the stored state name into a map. A
 * lookup cache keyed by view id is emptied in onDestroyView.
 */
package com.solnonia.hvat.commandalkon.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solnonia.drivertraq.dialogs.BaseDialogFragment;
import com.solnonia.hvat.commandalkon.prefs.CommandalkonPrefs;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.util.extensions.TextChangeListener;

import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class CustomMessageDialog extends BaseDialogFragment implements DialogInterface.OnClickListener, TextChangeListener {

  /**
   * Gives callers a static-style newInstance entry point through the nested Companion class.
   */
  public static final Companion Companion = new Companion(null);

  /**
   * Set before the text listener is attached, so onTextChanged always works from the resource
   * value.
   */
  private int maxLength;
  private EditText messageField;
  private TextView charsLeftView, charsLeftLabel;
  private CommandalkonPrefs prefs;
  /**
   * Raw map from view id to the View found for it, created lazily by findCachedViewById.
   */
  private HashMap findViewCache;


  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    maxLength = getResources().getInteger(R.integer.cmd_msg_max_length);

    Context context = requireActivity().getApplicationContext();
    prefs = CommandalkonPrefs.getInstance(context);

    View dialogView = requireActivity().getLayoutInflater().inflate(R.layout.dialog_message_custom, null);
    charsLeftView = dialogView.findViewById(R.id.charsLeftTv);
    charsLeftLabel = dialogView.findViewById(R.id.charsLeftLabel);
    messageField = dialogView.findViewById(R.id.customMessageEt);
    // findViewById can return null, so the watcher is attached only when the field exists.
    if (messageField != null) messageField.addTextChangedListener(this);
    AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
        .setView(dialogView)
        .setTitle(R.string.dialog_title_custom_message)
        .setPositiveButton(R.string.dialog_send_message, this)
        .setNegativeButton(R.string.cancel, null)
        .create();
    // Touching outside the dialog does not close it, so typed text is not lost to a stray tap.
    alertDialog.setCanceledOnTouchOutside(false);
    return alertDialog;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    Map configMap = new HashMap<String, String>();
    configMap.put("MSG", messageField.getText().toString());
    // Stores the enum constant name of the current state, which is OSV when none has been saved.
    configMap.put("cfStatus", prefs.getCurrentState().name());

  }

  @Override
  public void afterTextChanged(Editable s) {
    // Nothing to do after a change, so this hands off to the interface's default.
    TextChangeListener.DefaultImpls.afterTextChangedDefault(this, s);
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    TextChangeListener.DefaultImpls.beforeTextChangedDefault(this, s, start, count, after);
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    int size = s.length();
    // With a limit of 100, typing 97 characters leaves 3, and typing 100 leaves 0, which turns the
    // count and its label red. A negative count stays black because only exactly zero is red.
    int remaining = maxLength - size;
    final int color = remaining == 0 ? Color.RED : Color.BLACK;
    if (charsLeftLabel != null) charsLeftLabel.setTextColor(color);
    if (charsLeftView != null) charsLeftView.setTextColor(color);
    if (charsLeftView != null) charsLeftView.setText(String.valueOf(remaining));
  }

  // Looks up views of the fragment's layout by id and caches them.
  public View findCachedViewById(int viewId) {
    // A cached null and a missing entry look the same to get, so both lead to a fresh lookup.
    if (findViewCache == null) {
      findViewCache = new HashMap<>();
    }
    View view = (View) findViewCache.get(viewId);
    if (view == null) {
      View root = getView();
      // Before the fragment has a view, this returns null without caching anything.
      if (root == null) {
        return null;
      }
      view = root.findViewById(viewId);
      findViewCache.put(viewId, view);
    }
    return view;
  }

  public void clearFindViewByIdCache() {
    if (findViewCache != null) findViewCache.clear();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Emptied once the view is gone, so a recreated view is looked up again rather than served
    // from stale entries.
    clearFindViewByIdCache();
  }

  public static final class Companion {
    private Companion() {}

    public final CustomMessageDialog newInstance() {
      CustomMessageDialog fragObj = new CustomMessageDialog();
      return fragObj;
    }

    /**
     * Delegates to the private constructor so the static Companion field can be built with a null
     * marker.
     */
    public Companion(DefaultConstructorMarker defaultConstructorMarker) {
      this();
    }
  }
}

/*
 * Shows an error message in an alert dialog with a title and one OK button that cancels it. The
 * message travels through the fragment's arguments under messageKey, which Companion.newInstance
 * sets.
 */
package com.solnonia.vtlib.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solnonia.vtlib.R;

import java.util.HashMap;

public final class ErrorDialogFragment extends DialogFragment {
   private HashMap viewCache;

   /**
    * The one key used both to write the message in newInstance, through getMessageKey, and to read
    * it in onCreateDialog.
    */
   private static String messageKey = "errorMessage";

   public static final Companion Companion = new Companion();

   /**
    * Static shortcut to Companion.newInstance, so callers need not go through the Companion
    * object.
    */
   public static ErrorDialogFragment newInstance(String message) {
      return Companion.newInstance(message);
   }

   public static final String getMessageKey() {
      return messageKey;
   }

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {
      Bundle arguments = this.getArguments();
      // Without arguments or without the key, the message is null and no message text is set.
      String message = arguments != null ? arguments.getString(messageKey) : null;
      AlertDialog dialog = (new AlertDialog.Builder(this.requireContext(), R.style.AppBaseTheme_Dialog_HosRecap)).setTitle(R.string.error).setPositiveButton(R.string.ok, CancelClickListener.INSTANCE).setMessage(message).create();
      return dialog;
   }

   public void clearViewCache() {
      if (this.viewCache != null) {
         this.viewCache.clear();
      }
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      this.clearViewCache();
   }

   public static final class Companion {
      public final ErrorDialogFragment newInstance(String message) {
         Bundle args = new Bundle();
         args.putString(ErrorDialogFragment.getMessageKey(), message);
         ErrorDialogFragment onDialogFragment = new ErrorDialogFragment();
         onDialogFragment.setArguments(args);
         return onDialogFragment;
      }

      private Companion() {
      }
   }
}

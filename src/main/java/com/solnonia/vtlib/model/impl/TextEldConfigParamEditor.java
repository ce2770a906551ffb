/*
 * Edits one EldConfigParam as free text in a form row built from R.layout.form_row_edit_text.
 * bindLabel finds the EditText, fills it with the parameter's current value and then registers
 * this object as the text watcher. After that, each edit is trimmed and written back into the
 * parameter through afterTextChanged. The other two watcher callbacks only forward to the
 * TextChangeListener defaults.
 */
package com.solnonia.vtlib.model.impl;

import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.solnonia.vtlib.R;
import com.solnonia.vtlib.util.extensions.TextChangeListener;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public class TextEldConfigParamEditor extends EldConfigParamEditor implements TextChangeListener {
   private HashMap _$_findViewCache;
   private EditText editText;

   @Override
   public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      Intrinsics.checkParameterIsNotNull(s, "s");
      TextChangeListener.TextWatcherDefaults.beforeTextChangedDefault((TextChangeListener)this, s, start, count, after);
   }

   @Override
   public void onTextChanged(CharSequence s, int start, int before, int count) {
      Intrinsics.checkParameterIsNotNull(s, "s");
      TextChangeListener.TextWatcherDefaults.onTextChangedDefault((TextChangeListener)this, s, start, before, count);
   }

   public TextEldConfigParamEditor(Context context, EldConfigParam configParam) {
      super(context, configParam, R.layout.form_row_edit_text);
      Intrinsics.checkParameterIsNotNull(context, "context");
      Intrinsics.checkParameterIsNotNull(configParam, "configParam");
   }

   /**
    * Throws UninitializedPropertyAccessException if called before bindLabel has run.
    */
   public final EditText getEditText() {
      EditText editText = this.editText;
      if(this.editText == null) {
         Intrinsics.throwUninitializedPropertyAccessException("editText");
      }

      return editText;
   }

   @Override
   protected void bindLabel() {
      super.bindLabel();
      View view = this.findViewById(R.id.etValue);
      Intrinsics.checkExpressionValueIsNotNull(view, "findViewById(R.id.etValue)");
      this.editText = (EditText)view;
      EditText editText = this.editText;
      if(this.editText == null) {
         Intrinsics.throwUninitializedPropertyAccessException("editText");
      }

      // The text is set before the listener is added, so filling the field does not call
      // afterTextChanged.
      editText.setText(this.getEldConfigParam().getValue());
      editText = this.editText;
      if(this.editText == null) {
         Intrinsics.throwUninitializedPropertyAccessException("editText");
      }

      editText.addTextChangedListener(this);
   }

   @Override
   public void afterTextChanged(Editable s) {
      Intrinsics.checkParameterIsNotNull(s, "s");
      EldConfigParam eldConfigParam = this.getEldConfigParam();
      CharSequence text = s.toString();
      int end = text.length() - 1;
      int start = 0;
      boolean startFound = false;

      // strip leading and trailing characters <= ' ' before storing the value
      while(start <= end) {
         // Until the first kept character is found the test looks at start; after that it looks at
         // end.
         boolean isBlank = text.charAt(startFound ? end : start) <= ' ';
         if(!startFound) {
            if(!isBlank) {
               startFound = true;
            } else {
               ++start;
            }
         } else {
            if(!isBlank) {
               break;
            }

            --end;
         }
      }

      // For "  ab " the loop ends with start 2 and end 3, so "ab" is stored. For an all-blank
      // value, start moves past end and the empty string is stored.
      eldConfigParam.setValue(text.subSequence(start, end + 1).toString());
   }
}

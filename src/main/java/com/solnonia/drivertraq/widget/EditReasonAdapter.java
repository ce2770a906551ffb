/*
 * Feeds a spinner with EditReason rows, showing each reason in the app's language. Both the closed
 * view and the dropdown view look up the row by position in the given list and write the chosen
 * text into the TextView with id textViewId. The Spanish or French text is picked only when the
 * app language matches and that translation is not blank; otherwise the base reason is used.
 */
package com.solnonia.drivertraq.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solnonia.vtlib.model.impl.EditReason;
import com.solnonia.vtlib.model.impl.VtLanguage;
import com.solnonia.vtlib.preferences.VtDevicePreferences;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class EditReasonAdapter extends ArrayAdapter {

	@Override
	public Object getItem(int position) {
		// Returns the reason from the same list given to the superclass, so positions match. A
		// position outside 0 to size-1 fails in List.get.
		return getReason(position);
	}

	public EditReason getReason(int position) {
		return editReasons.get(position);
	}

	@Override
	public View getDropDownView(int position, View view, ViewGroup parent) {
		Intrinsics.checkParameterIsNotNull(parent, "parent");
		// The superclass builds the row and fills it from getItem; that text is then replaced
		// below.
		View view2 = super.getDropDownView(position, view, parent);
		TextView spinnerItem = view2.findViewById(textViewId);
		// Use the translated reason for the app language when one is present
		String reason = (vtDevicePrefs.getAppVtLanguage() == VtLanguage.MEXICO_SPANISH && !StringsKt.isBlank(getReason(position).getReasonEs()))
				? getReason(position).getReasonEs()
				: (vtDevicePrefs.getAppVtLanguage() == VtLanguage.CANADA_FRENCH && !StringsKt.isBlank(getReason(position).getReasonFr()))
				? getReason(position).getReasonFr()
				: getReason(position).getReason();
		Intrinsics.checkExpressionValueIsNotNull(spinnerItem, "spinnerItem");
		spinnerItem.setText(reason);
		Intrinsics.checkExpressionValueIsNotNull(view2, "view");
		return view2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Intrinsics.checkParameterIsNotNull(parent, "parent");
		View view = convertView;
		if (view == null) {
			// Inflates a new row only when no view is offered for reuse. Passing false for
			// attachToRoot leaves adding the row to the parent.
			view = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
		}
		View convertView2 = view;
		TextView spinnerItem = convertView2.findViewById(textViewId);
		// Uses the same choice as getDropDownView: CANADA_FRENCH with a blank French text falls
		// back to getReason(). Keep both copies in step.
		String reason = (vtDevicePrefs.getAppVtLanguage() == VtLanguage.MEXICO_SPANISH && !StringsKt.isBlank(getReason(position).getReasonEs()))
				? getReason(position).getReasonEs()
				: (vtDevicePrefs.getAppVtLanguage() == VtLanguage.CANADA_FRENCH && !StringsKt.isBlank(getReason(position).getReasonFr()))
				? getReason(position).getReasonFr()
				: getReason(position).getReason();
		Intrinsics.checkExpressionValueIsNotNull(spinnerItem, "spinnerItem");
		spinnerItem.setText(reason);
		Intrinsics.checkExpressionValueIsNotNull(convertView2, "convertView");
		return convertView2;
	}

	private final int layoutResId;
	private final int textViewId;
	private final List<EditReason> editReasons;
	private final VtDevicePreferences vtDevicePrefs;

	public EditReasonAdapter(Context context, int layoutResId, int textViewId, List<EditReason> editReasons, VtDevicePreferences vtDevicePrefs) {
		super(context, layoutResId, textViewId, editReasons);
		Intrinsics.checkParameterIsNotNull(context, "context");
		Intrinsics.checkParameterIsNotNull(editReasons, "editReasons");
		Intrinsics.checkParameterIsNotNull(vtDevicePrefs, "vtDevicePrefs");
		this.layoutResId = layoutResId;
		this.textViewId = textViewId;
		this.editReasons = editReasons;
		this.vtDevicePrefs = vtDevicePrefs;
	}
}

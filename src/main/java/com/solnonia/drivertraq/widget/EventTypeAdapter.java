/*
 * Feeds a spinner with EventType rows labelled from string resources and disables rows on a locked
 * daily. isEnabled uses the user session, fetched once from the application in the constructor,
 * and compares the session's latest history against this adapter's startDate. getDropDownView
 * applies that result to each dropdown row, while getView only sets the label. Rows are looked up
 * by position in the list passed to the constructor.
 */
package com.solnonia.drivertraq.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.util.AppUtils;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;
import org.joda.time.ReadableInstant;

public final class EventTypeAdapter extends ArrayAdapter {

	@Override
	public Object getItem(int position) {
		return getEventType(position);
	}

	@Override
	public boolean isEnabled(int position) {
		// An unlocked daily returns true at once, without reading the session.
		if (daily.isLocked()) {
			// The session is read from the application at construction and may be null; Intrinsics.throwUninitializedPropertyAccessException()
			// throws rather than continuing.
			if (session == null) {
				Intrinsics.throwUninitializedPropertyAccessException("session");
			}
			IDriverHistory cycleChange = session.getDriverHistories().getCycleChange();
			IDriverHistory latestHistory = session.getDriverHistories().getLatestHistory();
			// On a locked daily, the latest event type that started on or before startDate is disabled
			if (latestHistory.getEventType() == getEventType(position) && latestHistory.getWindowStart().compareTo( (ReadableInstant)(startDate)) <= 0) {
				// Even on a match, the row stays enabled when the cycle change is editable or is
				// the first. For example, a latest OffDuty entry starting before startDate, with a
				// cycle change that is neither, disables only the OffDuty row.
				return cycleChange.isEditable() || cycleChange.isFirst();
			}
		}
		return true;
	}

	public final EventType getEventType(int position) {
		return eventTypes.get(position);
	}

	@Override
	public View getDropDownView(int position, View view, ViewGroup parent) {
		Intrinsics.checkParameterIsNotNull(parent, "parent");
		// The superclass builds the row and sets its text from getItem; the label set below
		// replaces that text.
		View view2 = super.getDropDownView(position, view, parent);
		TextView spinnerItem = view2.findViewById(textViewId);
		String eventTypeText = AppUtils.Companion.getStringResource(getContext(), getEventType(position).getLabelResourceName(), getEventType(position).getLabel());
		Intrinsics.checkExpressionValueIsNotNull(spinnerItem, "spinnerItem");
		spinnerItem.setText(eventTypeText);
		// Greys out the rows that isEnabled rejects; getView does not set this state.
		spinnerItem.setEnabled(isEnabled(position));
		Intrinsics.checkExpressionValueIsNotNull(view2, "view");
		return view2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Intrinsics.checkParameterIsNotNull(parent, "parent");
		View view = convertView;
		// Inflates only when no view is offered for reuse.
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
		}

		View convertView2 = view;
		TextView spinnerItem = (TextView)convertView2.findViewById(textViewId);
		String eventTypeText = AppUtils.Companion.getStringResource(getContext(), getEventType(position).getLabelResourceName(), getEventType(position).getLabel());
		Intrinsics.checkExpressionValueIsNotNull(spinnerItem, "spinnerItem");
		spinnerItem.setText(eventTypeText);
		Intrinsics.checkExpressionValueIsNotNull(convertView2, "convertView");
		return convertView2;
	}

	private DateTime startDate;
	private final int layoutResId;
	private final int textViewId;
	private final List<EventType> eventTypes;
	private final IDriverDaily daily;
	private final IUserSession session;

	public EventTypeAdapter(Context context, DateTime startDate, int layoutResId, int textViewId, List<? extends EventType> eventTypes, IDriverDaily daily) {
		// The list is narrowed to List<EventType> for the superclass and the field; the adapter
		// only reads from it.
		super(context, layoutResId, textViewId, (List<EventType>) eventTypes);
		Intrinsics.checkParameterIsNotNull(context, "context");
		Intrinsics.checkParameterIsNotNull(eventTypes, "eventTypes");
		Intrinsics.checkParameterIsNotNull(daily, "daily");
		this.startDate= startDate;
		this.layoutResId = layoutResId;
		this.textViewId = textViewId;
		this.eventTypes = (List<EventType>) eventTypes;
		this.daily = daily;
		this.session = VtApplication.Companion.appState(context).getUserSession();
	}
}

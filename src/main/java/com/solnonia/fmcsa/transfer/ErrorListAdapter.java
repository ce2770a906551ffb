/*
 * Backs an expandable list with FMCSA response errors: each error is one group row and has exactly
 * one child row holding its detail text. Group rows show a colored type badge, the error type
 * name, the message with its line and column span, and a plus or minus icon for the expanded
 * state. Row views are inflated on demand and reused when the list hands back a recycled view.
 */
package com.solnonia.fmcsa.transfer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.solnonia.hos.model.impl.FmcsaResponseModel;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.util.extensions.StringExtensionsKt;

import java.util.List;

public final class ErrorListAdapter extends BaseExpandableListAdapter {

    /**
     * Ignores childPosition, since each group has only one child.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildText(groupPosition, childPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getError(groupPosition);
    }

    private final Context context;
    private final int rowLayoutRes;
    private final List<FmcsaResponseModel.Error> errors;
    /**
     * Color resource IDs, not resolved colors; index 0 is used for Error, 1 for Warning and 2 for
     * Information or any other status.
     */
    private final int[] highlightColors;

    /**
     * Keeps the given error list itself; every count and position lookup reads it directly, so a
     * null list fails on the first getGroupCount.
     */
    public ErrorListAdapter(Context context, int rowLayoutRes, List<FmcsaResponseModel.Error> fmcsaErrorList) {
        this.context = context;
        this.rowLayoutRes = rowLayoutRes;
        this.errors = fmcsaErrorList;
        this.highlightColors = new int[]{
                R.color.time_remaining_material_red,
                R.color.time_remaining_material_amber,
                R.color.gray44};
    }

    @Override
    public int getGroupCount() {
        return this.errors.size();
    }

    public FmcsaResponseModel.Error getError(int position) {
        return this.errors.get(position);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        // Inflates a new row only when no recycled view is passed, using the row layout chosen by
        // the caller.
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(this.rowLayoutRes, parent, false);
        }

        // Reads a holder from the view's tag; when none is tagged, a fresh holder looks up the
        // row's views by ID.
        GroupViewHolder viewHolder = (GroupViewHolder) view.getTag();
        if (viewHolder == null) {
            viewHolder = new GroupViewHolder(view);
        }

        if (isExpanded) {
            viewHolder.getExpandIcon().setImageResource(R.drawable.stateful_minus_icon);
        } else {
            viewHolder.getExpandIcon().setImageResource(R.drawable.stateful_plus_icon);
        }

        FmcsaResponseModel.Error error = this.getError(groupPosition);
        FmcsaResponseModel.FmcsaValidationStatus errorType = error.getErrorType();
        int color;
        // A null status is treated as Information and gets highlightColors[2], the gray entry; the
        // badge text is then set to null rather than a name.
        switch (errorType != null ? errorType : FmcsaResponseModel.FmcsaValidationStatus.Information) {
            case Error:
                color = this.highlightColors[0];
                break;
            case Warning:
                color = this.highlightColors[1];
                break;
            case Information:
                color = this.highlightColors[2];
                break;
            default:
                color = this.highlightColors[2];
        }

        // Turns the resource ID into an ARGB color int via ContextCompat.
        int backgroundColor = ContextCompat.getColor(this.context, color);
        viewHolder.getTypeCard().setCardBackgroundColor(backgroundColor);
        viewHolder.getTypeText().setText(errorType != null ? errorType.name() : null);

        String message = error.getMessage() + ", Line: " + error.getLine() + ", Columns: " + error.getStart() + "-" + error.getEnd();
        viewHolder.getMessageText().setText(message);

        return view;
    }

    public String getChildText(int groupPosition, int childPosition) {
        return this.errors.get(groupPosition).getDetail();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        if (view == null) {
            // Child rows always use the fixed details layout, not rowLayoutRes.
            view = LayoutInflater.from(this.context).inflate(R.layout.fmcsa_data_transfer_error_details, parent, false);
        }

        ChildViewHolder viewHolder = (ChildViewHolder) view.getTag();
        if (viewHolder == null) {
            viewHolder = new ChildViewHolder(view);
        }

        // Text is set only when the inflated root is itself a TextView; findViewById also matches
        // the root when it carries errorDetailsTv. A null detail sets null text.
        if (view instanceof TextView) {
            String childText = this.getChildText(groupPosition, childPosition);
            viewHolder.getDetailsText().setText((CharSequence) (childText != null ? StringExtensionsKt.toSpanned(childText) : null));
        }

        return view;
    }

    /**
     * IDs are plain positions and hasStableIds reports false, so the widget does not rely on them
     * across data changes.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return (long) childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return (long) groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    private static final class ChildViewHolder {
        private final TextView detailsText;

        public final TextView getDetailsText() {
            return this.detailsText;
        }

        public ChildViewHolder(View row) {

            View view = row.findViewById(R.id.errorDetailsTv);

            this.detailsText = (TextView) view;
        }
    }

    private static final class GroupViewHolder {
        private final TextView messageText;
        private final CardView typeCard;
        private final TextView typeText;
        private final ImageView expandIcon;

        public final TextView getMessageText() {
            return this.messageText;
        }

        public final CardView getTypeCard() {
            return this.typeCard;
        }

        public final TextView getTypeText() {
            return this.typeText;
        }

        public final ImageView getExpandIcon() {
            return this.expandIcon;
        }

        /**
         * Expects the row layout to contain all four IDs with these view types; a missing ID
         * stores null, and a view of the wrong type throws ClassCastException here.
         */
        public GroupViewHolder(View row) {

            View view = row.findViewById(R.id.errorMessageTv);

            this.messageText = (TextView) view;

            view = row.findViewById(R.id.errorTypeCv);

            this.typeCard = (CardView) view;

            view = row.findViewById(R.id.errorTypeTv);

            this.typeText = (TextView) view;

            view = row.findViewById(R.id.expandIndicatorIcon);

            this.expandIcon = (ImageView) view;
        }
    }
}

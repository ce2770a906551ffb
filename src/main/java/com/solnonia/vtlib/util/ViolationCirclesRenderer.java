/*
 * Draws a list of driver violations as fixed-size labelled circles inside a caller's LinearLayout.
 * showViolations clears that layout and adds one grid. The grid's adapter turns each violation
 * into a square TextView with its icon label and a region-specific background. The violation's
 * tooltip text serves as both the content description and the tooltip. The grid is built disabled
 * and non-focusable, and every circle shares the renderer's single ToolTipHelper.
 */
package com.solnonia.vtlib.util;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.solnonia.hos.model.IDriverViolation;
import com.solnonia.vtlib.R;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Renders driver violations as a grid of labelled circles.
 */
public final class ViolationCirclesRenderer {

    /**
     * One helper per renderer, which the adapter fetches through getToolTipHelper for every circle
     * it builds.
     */
    private final ToolTipHelper toolTipHelper = new ToolTipHelper();

    /**
     * Same result as calling showViolations directly.
     */
    public final void render(List<? extends IDriverViolation> violations, LinearLayout llViolationsWrapper) {
        showViolations(violations, llViolationsWrapper);
    }

    public final void showViolations(List<? extends IDriverViolation> violations, LinearLayout llViolationsWrapper) {
        Intrinsics.checkParameterIsNotNull(violations, "violations");
        Intrinsics.checkParameterIsNotNull(llViolationsWrapper, "llViolationsWrapper");
        Context context = llViolationsWrapper.getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "llViolationsWrapper.context");
        this.addViolationCircles(context, violations, llViolationsWrapper);
    }

    /**
     * Builds label and tooltip lists parallel to violations, so index i of each list describes
     * violations.get(i); the adapter reads all three lists by the same index.
     */
    private final void addViolationCircles(
        @NotNull Context context,
        @NotNull List<? extends IDriverViolation> violations,
        @NotNull LinearLayout llViolationsWrapper) {

        List<String> violationCircleLabel = new ArrayList<>(violations.size());
        for (IDriverViolation v : violations) {
            violationCircleLabel.add(v.getIconLabel());
        }
        List<String> violationToolTipTexts = new ArrayList<>(violations.size());
        for (IDriverViolation v : violations) {
            violationToolTipTexts.add(v.getToolTipText());
        }
        // Clearing first makes each call replace the earlier grid instead of adding a second one
        // below it.
        llViolationsWrapper.removeAllViews();
        LinearLayout.LayoutParams gvParams =
                new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );

        ListAdapter violationAdapter =
                new ViolationCirclesRenderer.ViolationCircleAdapter(
                         context,
                         violations,
                         violationCircleLabel,
                         violationToolTipTexts
                 );

        CustomGridView customGridView = new CustomGridView(context);
        customGridView.setLayoutParams(gvParams);
        customGridView.setAdapter(violationAdapter);
        // With AUTO_FIT columns of the circle width and no stretching, the column count is however
        // many circle widths fit across, and any leftover width stays empty.
        customGridView.setNumColumns(GridView.AUTO_FIT);
        customGridView.setStretchMode(GridView.NO_STRETCH);
        customGridView.setColumnWidth(
             context.getResources().getDimensionPixelSize(
                     R.dimen.ViolationsCircleSize
             )
        );
        // Disabled and non-focusable, so the grid's cells cannot be selected or clicked as list
        // items.
        customGridView.setClickable(false);
        customGridView.setFocusable(false);
        customGridView.setEnabled(false);
        llViolationsWrapper.addView(customGridView);
    }


    /**
     * Non-static inner class so getView can reach the enclosing renderer's ToolTipHelper.
     */
    private final class ViolationCircleAdapter extends BaseAdapter {

        private final Context context;
        private final List<IDriverViolation> violations;
        private final List<String> circleLabels;
        private final List<String> toolTipTexts;

        @SuppressWarnings("unchecked")
        public ViolationCircleAdapter(
                @NotNull Context context,
                @NotNull List<? extends IDriverViolation> violations,
                @NotNull List<String> violationCircleLabel,
                @NotNull List<String> violationToolTipTexts) {

            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(violations, "violations");
            Intrinsics.checkParameterIsNotNull(violationCircleLabel, "violationCircleLabel");
            Intrinsics.checkParameterIsNotNull(violationToolTipTexts, "violationToolTipTexts");
            this.context = context;
            this.violations = (List<IDriverViolation>) violations;
            this.circleLabels = violationCircleLabel;
            this.toolTipTexts = violationToolTipTexts;
        }

        @Override
        public int getCount() {
            return this.violations.size();
        }

        @Override
        public Object getItem(int i) {
            return this.violations.get(i);
        }

        /**
         * The position doubles as the id, so ids follow list order rather than the violations
         * themselves.
         */
        @Override
        public long getItemId(int i) {
            return (long)i;
        }

        @Override
        public View getView(int idx, @Nullable View convertView, @NotNull ViewGroup parent) {

            // New views are built for every position; convertView is never reused.
            TextView tvViolationCircle = new TextView(this.context);
            LinearLayout linearLayout = new LinearLayout(this.context);
            IDriverViolation violation = this.violations.get(idx);

            // The circle's width and height and the cell size all come from this one dimension, so
            // every circle is square and fills its cell.
            int dimensionPixelSize = context.getResources().getDimensionPixelSize(
                R.dimen.ViolationsCircleSize
            );

            tvViolationCircle.setText(this.circleLabels.get(idx));
            tvViolationCircle.setContentDescription(this.toolTipTexts.get(idx));

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            );
            tvViolationCircle.setGravity(Gravity.CENTER);
            // Margins are raw pixels: 5 on the left and bottom, none on the top and right.
            int gvMargin = 5;
            int leftMargin    = gvMargin;
            int topMargin     = 0;
            int rightMargin   = 0;
            int bottomMargin  = gvMargin;
            layoutParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
            tvViolationCircle.setLayoutParams(layoutParams);
            // setTextAppearance(int) exists from API 23, the first level above LOLLIPOP_MR1; older
            // devices use the Context form.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                tvViolationCircle.setTextAppearance(
                        R.style.ViolationCircle
                );
            } else {
                tvViolationCircle.setTextAppearance(
                        context,
                        R.style.ViolationCircle
                );
            }

            // Canadian rule sets get their own circle background
            if (kotlin.text.StringsKt.startsWith(violation.getDrivingRuleType().name(), "CA", false)
                    || kotlin.text.StringsKt.startsWith(violation.getDrivingRuleType().name(), "ALBERTA", false)) {
                // The prefix test is case-sensitive, so only rule type names starting with
                // upper-case CA or ALBERTA get this drawable and all others get the usa one.
                tvViolationCircle.setBackgroundResource(R.drawable.violation_circle_ca);
            } else {
                tvViolationCircle.setBackgroundResource(R.drawable.violation_circle_usa);
            }

            tvViolationCircle.setWidth(dimensionPixelSize);
            tvViolationCircle.setHeight(dimensionPixelSize);
            // The wrapper gets AbsListView layout params because it is the direct child that the
            // GridView lays out.
            linearLayout.setLayoutParams(
                    new AbsListView.LayoutParams(
                        dimensionPixelSize,
                        dimensionPixelSize
                    )
            );
            ToolTipHelper toolTipHelper = ViolationCirclesRenderer.getToolTipHelper(ViolationCirclesRenderer.this);
            View tvView = tvViolationCircle;
            CharSequence contentDescription = tvViolationCircle.getContentDescription();
            Intrinsics.checkExpressionValueIsNotNull(contentDescription, "tvViolationCircle.contentDescription");
            // The tooltip text is read back from the content description set above, so
            // accessibility services and the tooltip show the same text.
            toolTipHelper.attachTooltip(tvView, contentDescription);
            linearLayout.setLayoutParams(new AbsListView.LayoutParams(dimensionPixelSize, dimensionPixelSize));
            linearLayout.addView(tvView);
            return linearLayout;
        }
    }

    /**
     * Static accessor that the inner adapter uses to fetch the renderer's shared helper.
     */
    public static final ToolTipHelper getToolTipHelper(ViolationCirclesRenderer renderer) {
        return renderer.toolTipHelper;
    }

}

/*
 * Shows a view's content description as a tooltip-style Toast when the view is clicked.
 * attachTooltip stores the text and installs a listener, and buildTooltip builds a text box above
 * a down-arrow and decides whether it goes above or below the view. After showing the toast it
 * shifts the arrow so that it points at the view's center. The Toast is held in one static field
 * shared across all instances, and a new tooltip cancels the previous one, so only one is shown at
 * a time.
 */
package com.solnonia.vtlib.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnonia.vtlib.R;

public final class ToolTipHelper {
   private static Toast tooltip;
   public static final ToolTipHelper.Companion companion = new ToolTipHelper.Companion();

   public final void attachTooltip(View view, CharSequence text) {
      view.setContentDescription(text);
      // This replaces any click listener the view already had.
      view.setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
         @Override
         public final void onClick(View v) {
            // The description is read when the click happens, so a later change to it changes the
            // tooltip text.
            CharSequence contentDescription = v.getContentDescription();
            ToolTipHelper.this.buildTooltip(v, contentDescription);
         }
      }));
   }

   /**
    * Returns null and shows nothing for null or empty text; otherwise it returns the toast it has
    * just shown.
    */
   private final Toast buildTooltip(View view, CharSequence text) {
      if(TextUtils.isEmpty(text)) {
         return null;
      } else {
         int[] location = new int[2];
         Rect displayFrame = new Rect();
         view.getLocationOnScreen(location);
         view.getWindowVisibleDisplayFrame(displayFrame);
         Context context = view.getContext();
         int viewWidth = view.getWidth();
         int viewHeight = view.getHeight();
         int viewLeft = location[0];
         int halfViewWidth = viewWidth / 2;
         int viewCenterX = viewLeft + halfViewWidth;
         Resources resources = context.getResources();
         int screenWidth = resources.getDisplayMetrics().widthPixels;
         resources = context.getResources();
         // 48 dp in pixels; at density 2 this is 96 px. Views whose top is above this line get the
         // tooltip below them.
         int topThreshold = (int)((float)48 * resources.getDisplayMetrics().density);
         LinearLayout rootLayout = new LinearLayout(context);
         LinearLayout textLayout = new LinearLayout(context);
         LinearLayout arrowLayout = new LinearLayout(context);
         rootLayout.setOrientation(LinearLayout.VERTICAL);
         arrowLayout.setOrientation(LinearLayout.VERTICAL);
         textLayout.setOrientation(LinearLayout.HORIZONTAL);
         textLayout.setBackgroundResource(R.color.violation_tooltiptext_bg);
         textLayout.setPadding(10, 10, 10, 10);
         rootLayout.setPadding(0, 0, 0, 10);
         TextView textView = new TextView(context);
         TextView arrowView = new TextView(context);
         textView.setText(text);
         textView.setMaxWidth((int)this.dpToPx(context, 320));
         textView.setTextColor(Color.WHITE);
         textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.textSizeExtraSmall));
         arrowView.setBackgroundResource(R.drawable.tooltip_arrow_down);
         arrowView.setWidth(30);
         arrowView.setHeight(31);
         LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
         arrowParams.gravity = Gravity.CENTER;
         arrowView.setLayoutParams(arrowParams);
         textLayout.addView(textView);
         arrowLayout.addView(arrowView);
         rootLayout.addView(textLayout);
         rootLayout.addView(arrowLayout);
         // Measuring with no constraints gives the layout's natural size, which places the tooltip
         // above the view and sizes the arrow shift.
         rootLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
         // Cancelling the previous toast keeps tooltips from queuing behind one another.
         if(tooltip != null) {
            tooltip.cancel();
         }

         tooltip = new Toast(context);
         tooltip.setView(rootLayout);
         tooltip.setDuration(Toast.LENGTH_SHORT);
         // Views near the top of the screen get the tooltip below them instead of above
         int showBelow;
         if(location[1] < topThreshold) {
            showBelow = 1;
         } else {
            showBelow = 0;
         }

         int measuredHeight = rootLayout.getMeasuredHeight();
         if(showBelow != 0) {
            // With CENTER_HORIZONTAL the x offset is measured from the screen center. For example,
            // a 1080 px screen and a view centered at 900 give an offset of 360. The below-view y
            // removes the display frame's top and overlaps the view by 20 px.
            tooltip.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, viewCenterX - screenWidth / 2, location[1] - displayFrame.top + viewHeight - 20);
         } else {
            // The above-view y moves up by the view's height and the tooltip's measured height,
            // then back down 20 px.
            tooltip.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, viewCenterX - screenWidth / 2, location[1] - viewHeight - measuredHeight + 20);
         }

         tooltip.show();
         View toastView = tooltip.getView();
         int toastWidth = toastView.getMeasuredWidth();
         int screenX = location[0];
         int shiftedRight;
         // The sign of the x offset tells which side of center the toast was pushed toward. An
         // offset of 0 leaves both flags at 0 and the arrow margin at 0.
         if(tooltip.getXOffset() > 0) {
            shiftedRight = 1;
         } else {
            shiftedRight = 0;
         }

         int shiftedLeft;
         if(tooltip.getXOffset() < 0) {
            shiftedLeft = 1;
         } else {
            shiftedLeft = 0;
         }

         // Place the arrow under the view's center relative to the toast's left edge
         int toastCenterX = screenWidth / 2 + tooltip.getXOffset();
         int halfToastWidth = toastWidth / 2;
         int toastLeft = toastCenterX - halfToastWidth;
         int arrowOffset = viewCenterX - toastLeft;
         int arrowMargin;
         // This assumes the toast is pinned at the left edge, so the margin is the view's center
         // minus 15, half the 30 px arrow. If the toast's left edge is on screen, the offset from
         // that edge is used instead. For example, on a 1080 px screen, a view centered at 300
         // with a 400 px toast gives toastLeft 100 and a margin of 185.
         if(shiftedLeft != 0) {
            arrowMargin = screenX + halfViewWidth - 15;
            if(toastLeft > 0) {
               arrowMargin = arrowOffset - 15;
            }
         } else {
            arrowMargin = 0;
         }

         if(shiftedRight != 0) {
            // This assumes the toast is pinned at the right edge, starting at screenWidth minus
            // toastWidth. The offset from the toast's own left edge is used only when its right
            // edge fits on screen. For example, on a 1080 px screen, a view centered at 1000 with
            // a 400 px toast overflows to 1200, so the margin is 1000 - 880 - 15 = 105.
            arrowMargin = viewCenterX - (screenWidth - halfToastWidth) + halfToastWidth - 15;
            if(toastLeft + toastWidth < screenWidth) {
               arrowMargin = arrowOffset - 15;
            }
         }

         // Start gravity replaces the centering so the margin alone positions the
         // arrow.
         arrowParams.gravity = Gravity.START;
         arrowParams.setMargins(arrowMargin, 0, 0, 0);
         // setLeft moves the arrow's left edge directly, without waiting for a layout pass of the
         // toast that is already showing.
         arrowView.setLeft(arrowMargin);
         return tooltip;
      }
   }

   /**
    * For example, 320 dp at density 2.625 is 840 px.
    */
   private final float dpToPx(Context context, int dp) {
      Resources resources = context.getResources();
      return (float)dp * resources.getDisplayMetrics().density;
   }

   public static final class Companion {
      private Companion() {
      }
   }
}

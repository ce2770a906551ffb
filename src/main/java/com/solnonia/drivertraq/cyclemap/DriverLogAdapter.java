/*
 * Feeds a RecyclerView of daily driver log cards, one per DriverLogItem, each with a coloured
 * header and a collapsible body that shows the duty grid, trip and odometer figures, and the day's
 * vehicle inspections. The expanded and selected flags for each card live on the DriverLogItem
 * rather than on the view holder, so they survive view recycling. bind copies them into the views,
 * and the click handlers write them back and report selection changes through DriverLogListener.
 * Certifying, uncertifying, editing the log form and recaps are handed off to dialogs, activities
 * and two headless fragments that the constructor finds or adds by tag in the supplied
 * FragmentManager. Emailing an inspection either goes straight through DvirManager, or first asks
 * the PDF fragment to generate a document, whose onSuccess callback on this adapter then sends it.
 */
package com.solnonia.drivertraq.cyclemap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solnonia.drivertraq.dialogs.DailyRecapDialog;
import com.solnonia.drivertraq.dialogs.DriverLogFormDialogFragment;
import com.solnonia.drivertraq.dialogs.UncertifyLogDialog;
import com.solnonia.drivertraq.dvir.SelectDvirFormActivity;
import com.solnonia.drivertraq.grid.GridView;
import com.solnonia.drivertraq.viewlog.ViewLogActivity;
import com.solnonia.drivertraq.widget.CertifyLogFragment;
import com.solnonia.drivertraq.widget.DebounceGuard;
import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.IDriverViolation;
import com.solnonia.hos.model.impl.OdometerUnits;
import com.solnonia.hos.model.impl.RegulationMode;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.dialogs.ErrorDialogFragment;
import com.solnonia.vtlib.form.dailylog.DvirPdfFragment;
import com.solnonia.vtlib.form.model.DvirStatus;
import com.solnonia.vtlib.form.model.InspectionType;
import com.solnonia.vtlib.form.perform.PerformDvirActivity;
import com.solnonia.vtlib.model.IHosAlgorithm;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.Dvir;
import com.solnonia.vtlib.util.AppUtils;
import com.solnonia.vtlib.util.AssetManager;
import com.solnonia.vtlib.util.DateFormatter;
import com.solnonia.vtlib.util.DriverDailyManager;
import com.solnonia.vtlib.util.DvirManager;
import com.solnonia.vtlib.util.OdometerCalculator;
import com.solnonia.vtlib.util.ViolationCirclesRenderer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.math.MathKt;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;

/**
 * Holds the list, the session and the helper objects shared by every card. The view holders are
 * inner classes and read these fields directly, so one adapter instance serves all of its holders.
 */
public final class DriverLogAdapter extends RecyclerView.Adapter<DriverLogAdapter.DriverLogViewHolder>
        implements DvirPdfFragment.PdfListener {
    /**
     * Length in milliseconds of the collapse animation, fixed at 200 in the constructor.
     */
    private final int animationDuration;
    private final Activity activity;
    /**
     * Backing list shown as it is. Replacing or changing it does not notify the RecyclerView, so
     * callers must call a notify method themselves.
     */
    private List<DriverLogItem> driverLogs;
    private final FragmentManager fragmentManager;
    private final IUserSession userSession;
    private final DvirManager dvirUtil;
    private final AssetManager equipmentUtil;
    private final DriverLogListener listener;
    /**
     * Only controls whether the add-inspection button is visible. When false the button is
     * INVISIBLE rather than GONE, so it still takes up layout space.
     */
    private final boolean addInspectionEnabled;
    /**
     * Headless helper set up by initHelperFragments. The click handlers null-check it before each
     * use.
     */
    private CertifyLogFragment certifyHelper;
    private DvirPdfFragment pdfDvirFragment;
    /**
     * Used only to scroll a newly expanded card into view. It must be set through setRecyclerView
     * before a card is expanded, because the posted scroll reads it without a null check.
     */
    private RecyclerView recyclerView;
    private final RegulationMode regulationMode;

    /**
     * Receives the item whose selection changed and any request to remove a DVIR. The adapter
     * never removes a DVIR itself.
     */
    public interface DriverLogListener {
        void onDriverLogChanged(DriverLogItem driverLog);

        void onDvirRemoveRequested(Dvir dvir);
    }

    /**
     * Looks up the card's views once in the constructor and wires the click handlers once. bind
     * only swaps the DriverLogItem those handlers read, so each handler acts on the item bound
     * most recently.
     */
    public final class DriverLogViewHolder extends RecyclerView.ViewHolder {
        private final Button addInspectionButton;
        private final TextView carrierDotNumberText;
        private final TextView carrierIdText;
        private final Button certifyButton;
        private final TextView cycleText;
        private final TextView distanceText;
        private final TextView driverText;
        /**
         * Null until the first bind. The handlers read it at click time, not at wiring time.
         */
        private DriverLogItem driverLog;
        private final View expandableContent;
        private final Button editLogFormButton;
        private final GridView gridView;
        private final View cardHeader;
        private final ViewGroup inspectionListLayout;
        private final TextView logDateText;
        private final TextView milesDrivenText;
        private final TextView noInspectionsText;
        private final TextView odometerBeginText;
        private final TextView odometerEndText;
        private final LinearLayout violationsWrapper;
        private final TextView shippingManifestText;
        private final TextView shipperCommodityText;
        private final TextView startHourText;
        private final Button recapButton;
        private final CheckBox selectLogCheckBox;
        private final TextView trailerIdText;
        private final TextView truckIdText;
        private final TextView violationText;
        private final ViolationCirclesRenderer violationsRenderer;

        // Animates the expandable content from one height to another, hiding it once it reaches zero
        public final class ExpandAnimation extends Animation {
            /**
             * Signed change in height, negative when collapsing, so the height shrinks as
             * interpolatedTime runs from 0 to 1.
             */
            private final int heightDelta;
            private final int startHeight;

            public ExpandAnimation(int startHeight, int endHeight) {
                super();
                this.startHeight = startHeight;
                int deltaHeight = endHeight - this.startHeight;
                this.heightDelta = deltaHeight;
            }

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Example: start 300 and delta -300 give 150 at interpolatedTime 0.5, and 0 at
                // 1.0, where the content is set GONE.
                int newHeight = (int) (this.startHeight + this.heightDelta * interpolatedTime);
                expandableContent.getLayoutParams().height = newHeight;
                if (newHeight <= 0) {
                    expandableContent.setVisibility(View.GONE);
                } else {
                    expandableContent.setVisibility(View.VISIBLE);
                }
                // The new height only takes effect after another layout pass.
                expandableContent.requestLayout();
                Rect o = new Rect();
                Point p = new Point();
                expandableContent.getGlobalVisibleRect(o, p);
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        }

        public DriverLogViewHolder(View itemView) {
            super(itemView);
            View expandableContent = DriverLogAdapter.DriverLogViewHolder.this.itemView.findViewById(R.id.expandableContent);
            this.expandableContent = expandableContent;
            View cardHeader = DriverLogAdapter.DriverLogViewHolder.this.itemView.findViewById(R.id.cardHeader);
            this.cardHeader = cardHeader;
            View gridView = DriverLogAdapter.DriverLogViewHolder.this.itemView.findViewById(R.id.gridView);
            this.gridView = (GridView) gridView;
            View carrierIdText = DriverLogAdapter.DriverLogViewHolder.this.itemView.findViewById(R.id.editLogCarrierIdTV);
            this.carrierIdText = (TextView) carrierIdText;
            View carrierDotNumberText = DriverLogAdapter.DriverLogViewHolder.this.itemView.findViewById(R.id.editLogCarrierDotNumberTV);
            this.carrierDotNumberText = (TextView) carrierDotNumberText;
            View cycleText = DriverLogAdapter.DriverLogViewHolder.this.itemView.findViewById(R.id.cycleTV);
            this.cycleText = (TextView) cycleText;
            View distanceText = DriverLogAdapter.DriverLogViewHolder.this.itemView.findViewById(R.id.distanceTV);
            this.distanceText = (TextView) distanceText;
            View driverText = DriverLogAdapter.DriverLogViewHolder.this.itemView.findViewById(R.id.editLogDriverTV);
            this.driverText = (TextView) driverText;
            View logDateText = DriverLogAdapter.DriverLogViewHolder.this.itemView.findViewById(R.id.logDateTV);
            this.logDateText = (TextView) logDateText;
            View milesDrivenText = DriverLogAdapter.DriverLogViewHolder.this.itemView.findViewById(R.id.milesDrivenToday);
            this.milesDrivenText = (TextView) milesDrivenText;
            View noInspectionsText = DriverLogAdapter.DriverLogViewHolder.this.itemView.findViewById(R.id.noInspections);
            this.noInspectionsText = (TextView) noInspectionsText;
            View odometerBeginText = DriverLogAdapter.DriverLogViewHolder.this.itemView.findViewById(R.id.editLogOdometerBeginTV);
            this.odometerBeginText = (TextView) odometerBeginText;
            View odometerEndText = DriverLogAdapter.DriverLogViewHolder.this.itemView.findViewById(R.id.editLogOdometerEndTV);
            this.odometerEndText = (TextView) odometerEndText;
            View shippingManifestText = DriverLogAdapter.DriverLogViewHolder.this.itemView.findViewById(R.id.editLogShippingDocsManifestTV);
            this.shippingManifestText = (TextView) shippingManifestText;
            View shipperCommodityText = DriverLogAdapter.DriverLogViewHolder.this.itemView.findViewById(R.id.editLogShippingDocsShipperCommodityTV);
            this.shipperCommodityText = (TextView) shipperCommodityText;
            View startHourText = DriverLogAdapter.DriverLogViewHolder.this.itemView.findViewById(R.id.startHourTV);
            this.startHourText = (TextView) startHourText;
            View trailerIdText = DriverLogAdapter.DriverLogViewHolder.this.itemView.findViewById(R.id.editLogTrailerIdTV);
            this.trailerIdText = (TextView) trailerIdText;
            View truckIdText = DriverLogAdapter.DriverLogViewHolder.this.itemView.findViewById(R.id.editLogTruckIdTV);
            this.truckIdText = (TextView) truckIdText;
            View violationText = DriverLogAdapter.DriverLogViewHolder.this.itemView.findViewById(R.id.tvViolation);
            this.violationText = (TextView) violationText;
            View addInspectionButton = DriverLogAdapter.DriverLogViewHolder.this.itemView.findViewById(R.id.addInspectionBT);
            this.addInspectionButton = (Button) addInspectionButton;
            View certifyButton = DriverLogAdapter.DriverLogViewHolder.this.itemView.findViewById(R.id.certifyBT);
            this.certifyButton = (Button) certifyButton;
            View editLogFormButton = DriverLogAdapter.DriverLogViewHolder.this.itemView.findViewById(R.id.editDriverLogFormBtn);
            this.editLogFormButton = (Button) editLogFormButton;
            View recapButton = DriverLogAdapter.DriverLogViewHolder.this.itemView.findViewById(R.id.recapBT);
            this.recapButton = (Button) recapButton;
            View selectLogCheckBox = DriverLogAdapter.DriverLogViewHolder.this.itemView.findViewById(R.id.selectLogCB);
            this.selectLogCheckBox = (CheckBox) selectLogCheckBox;
            View linear_inspectionListView = DriverLogAdapter.DriverLogViewHolder.this.itemView.findViewById(R.id.linear_inspectionListView);
            this.inspectionListLayout = (ViewGroup) linear_inspectionListView;
            View violationsWrapper = DriverLogAdapter.DriverLogViewHolder.this.itemView.findViewById(R.id.llViolationsWrapper);
            this.violationsWrapper = (LinearLayout) violationsWrapper;
            this.violationsRenderer = new ViolationCirclesRenderer();
            // Listeners are attached once per holder, never per bind.
            this.bindCard();
        }

        private final void bindCard() {
            this.cardHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    // The flag is flipped on the item before the details are filled, because
                    // updateExpandedDetails does nothing for a collapsed item.
                    boolean isExpand = !driverLog.isExpanded();
                    driverLog.setExpanded(isExpand);
                    updateExpandedDetails();
                    Handler handler = new Handler();
                    if (isExpand) {
                        // Expanding is instant. WRAP_CONTENT replaces any fixed height, such as
                        // the 0 left behind by an earlier collapse animation.
                        expandableContent.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        expandableContent.setVisibility(View.VISIBLE);
                        // Scroll the freshly expanded card into view
                        handler.postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                // Scrolling by the card's top offset brings its top edge to the
                                // top of the list. The Runnable is posted, so it runs only after
                                // this click handler has returned.
                                recyclerView.smoothScrollBy(0, itemView.getTop());
                            }
                        }, 2L);
                    } else {
                        // Collapsing animates from the current measured height down to 0, and
                        // ExpandAnimation hides the content when it reaches 0.
                        DriverLogAdapter.DriverLogViewHolder.ExpandAnimation anim = DriverLogAdapter.DriverLogViewHolder.this.new ExpandAnimation(expandableContent.getHeight(), 0);
                        anim.setDuration((long) animationDuration);
                        anim.setInterpolator(new LinearInterpolator());
                        expandableContent.startAnimation(anim);
                    }
                }
            });
            this.gridView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    Intent intent = new Intent(activity, ViewLogActivity.class);
                    // The log date goes in as a Serializable extra, under the key that
                    // ViewLogActivity supplies.
                    intent.putExtra(ViewLogActivity.Companion.getViewDateKey(), (Serializable) driverLog.getLogDate());
                    activity.startActivity(intent);
                }
            });
            this.selectLogCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    IDriverDaily daily = driverLog.getDriverDaily();
                    // needsCertify is true when the log is uncertified or needs recertifying. Only
                    // a certified log with no recertify pending can be selected.
                    boolean needsCertify = !(daily.isCertified() && !DriverDailyManager.Companion.needsRecertify(userSession.getHosAlgorithm(), daily));
                    if (needsCertify) {
                        // Both helper calls are skipped if the fragment is absent. setEditDate
                        // runs first so that certifyLog gets this card's date.
                        CertifyLogFragment helper = certifyHelper;
                        if (helper != null) {
                            helper.setEditDate(driverLog.getLogDate());
                        }
                        CertifyLogFragment helper1 = certifyHelper;
                        if (helper1 != null) {
                            helper1.certifyLog();
                        }

                        // The check the click just added is undone, so a log that still needs
                        // certifying is never left checked.
                        selectLogCheckBox.setChecked(false);
                    } else {
                        // Example: a certified, up-to-date, unselected log becomes selected, the
                        // box shows checked, and the listener gets the item.
                        driverLog.setSelected(!driverLog.isSelected());
                        selectLogCheckBox.setChecked(driverLog.isSelected());
                        listener.onDriverLogChanged(driverLog);
                    }
                }
            });
            this.addInspectionButton.setVisibility(addInspectionEnabled ? View.VISIBLE : View.INVISIBLE);
            this.addInspectionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    // A certified log has to be uncertified before an inspection can be added, so
                    // it gets the confirm dialog instead.
                    if (!driverLog.getDriverDaily().isCertified()) {
                        Intent intent = new Intent(activity, SelectDvirFormActivity.class);
                        // The extras use literal keys, so they must match the keys
                        // SelectDvirFormActivity reads.
                        intent.putExtra("ARG_EDIT_DATE", (Serializable) driverLog.getLogDate());
                        intent.putExtra("ARG_FORCE_CLOSE_AFTER_DVIR_FORM_CERTIFIED", true);
                        activity.startActivity(intent);
                    } else {
                        showUncertifyConfirmDialog();
                    }
                }
            });
            this.editLogFormButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    // Same certified gate as the add-inspection button: only an uncertified log
                    // opens the form dialog.
                    if (!driverLog.getDriverDaily().isCertified()) {
                        DriverLogFormDialogFragment.Companion.newInstance(driverLog.getLogDate()).show(fragmentManager, "LogFormDialog");
                    } else {
                        showUncertifyConfirmDialog();
                    }
                }
            });
            this.recapButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    // The recap opens for any log, certified or not.
                    DailyRecapDialog.Companion.newInstance(driverLog.getLogDate()).show(fragmentManager, "DailyRecapDialog");
                }
            });
            this.certifyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    // A session that reports isUnidentifiedDriver cannot certify. It gets an error
                    // dialog and nothing else happens.
                    if (userSession.isUnidentifiedDriver()) {
                        String message = activity.getString(R.string.error_log_certification_only_authenticated_drivers);
                        ErrorDialogFragment.Companion.newInstance(message).show(fragmentManager, "UnidentifiedDriverError");
                        return;
                    }
                    IDriverDaily daily = driverLog.getDriverDaily();
                    // Same test as the checkbox. A certified, current log goes to the uncertify
                    // confirmation instead, which matches the label that updateCertifyButton puts
                    // on this button.
                    boolean needsCertify = !(daily.isCertified() && !DriverDailyManager.Companion.needsRecertify(userSession.getHosAlgorithm(), daily));
                    if (needsCertify) {
                        CertifyLogFragment helper = certifyHelper;
                        if (helper != null) {
                            helper.setEditDate(driverLog.getLogDate());
                        }
                        CertifyLogFragment helper1 = certifyHelper;
                        if (helper1 != null) {
                            helper1.certifyLog();
                        }
                    } else {
                        showUncertifyConfirmDialog();
                    }
                }
            });
        }

        /**
         * Uses the daily's own log date and passes null as the second argument. The same dialog is
         * shared by the edit, add-inspection and certify buttons.
         */
        private final void showUncertifyConfirmDialog() {
            UncertifyLogDialog.Factory.newInstance(this.driverLog.getDriverDaily().getLogDate(), null)
                    .show(fragmentManager, "ConfirmUncertifyDialog");
        }

        /**
         * The header is always refreshed, but the details only when the item is expanded.
         */
        public final void bind(DriverLogItem driverLog) {
            this.driverLog = driverLog;
            this.updateHeader();
            this.updateExpandedDetails();
            if (driverLog.isExpanded()) {
                // An expanded item gets WRAP_CONTENT again, because a holder reused after a
                // collapse animation still carries the fixed height 0.
                this.expandableContent.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            this.expandableContent.setVisibility(driverLog.isExpanded() ? View.VISIBLE : View.GONE);
        }

        private final void updateHeader() {
            boolean is24Hour = DateFormat.is24HourFormat(activity);
            TypedValue typedValue = new TypedValue();
            // Resolves the colour resource to its raw ARGB value through TypedValue.
            activity.getResources().getValue(R.color.colorPrimaryDark, typedValue, true);
            int colorPrimaryDark = typedValue.data;
            IDriverDaily daily = this.driverLog.getDriverDaily();
            // Certified logs get a lighter variant of the primary dark colour
            float[] hsv = new float[3];
            Color.colorToHSV(colorPrimaryDark, hsv);
            // Moves the brightness 20% closer to 1, keeping the hue. Example: 0.5 becomes 1 - (0.5
            // × 0.8) = 0.6, and 0 becomes 0.2.
            hsv[2] = 1.0F - ((1.0F - hsv[2]) * .8f);
            int color = Color.HSVToColor(hsv);
            int backgroundColor = daily.isCertified() ? color : colorPrimaryDark;
            this.cardHeader.setBackgroundColor(backgroundColor);
            String formattedDate = this.driverLog.getLogDate().toString("EEEE MMM dd ");
            // A day that starts at midnight shows only the weekday, month and day. Otherwise the
            // span is appended: in 12-hour mode a 06:00 start prints "6AM to ", followed by the
            // end day and "5:59AM".
            if (!daily.getStartLocalTime().isEqual(LocalTime.MIDNIGHT)) {
                String timeFormat = is24Hour ? "HH:mm" : "ha";
                DateTime dayStart = daily.getStartDateTime();
                formattedDate = formattedDate + DateTimeFormat.forPattern(timeFormat).print(dayStart) + " to ";
                timeFormat = !is24Hour ? "h:mma" : "HH:mm";
                // One minute is subtracted so that the end shows the last minute inside the day,
                // not the start of the next day.
                DateTime dayEnd = daily.getEndDateTime().minusMinutes(1);
                formattedDate = formattedDate + DateTimeFormat.forPattern("EEE MMM dd " + timeFormat).print(dayEnd);
            }

            // The recertify suffix can appear only on a certified log.
            boolean needsRecertify = daily.isCertified() && DriverDailyManager.Companion.needsRecertify(userSession.getHosAlgorithm(), daily);
            if (needsRecertify) {
                formattedDate = formattedDate + " (" + activity.getString(R.string.recertify) + ')';
            }

            this.logDateText.setText(formattedDate);
            this.selectLogCheckBox.setChecked(this.driverLog.isSelected());
            // Every uncertified log is forced to unselected on every bind, and the listener is
            // told each time, even if the item was already unselected.
            if (!this.driverLog.getDriverDaily().isCertified()) {
                this.selectLogCheckBox.setChecked(false);
                this.driverLog.setSelected(false);
                listener.onDriverLogChanged(this.driverLog);
            }

            this.updateCertifyButton();
            // The text is cleared, and the default message is set only when there are no
            // violations. The circles renderer draws whatever the list holds.
            this.violationText.setText("");
            if (this.driverLog.getViolations().isEmpty()) {
                this.violationText.setText(activity.getResources().getString(R.string.dl_violation_default));
            }

            this.violationsRenderer.showViolations(this.driverLog.getViolations(), this.violationsWrapper);
        }

        private final void updateCertifyButton() {
            IDriverDaily daily = this.driverLog.getDriverDaily();
            // Uses the certify label and clipboard icon when certifying is needed, and otherwise
            // the continue label with the uncertify icon.
            boolean needsCertify = !(daily.isCertified() && !DriverDailyManager.Companion.needsRecertify(userSession.getHosAlgorithm(), daily));
            this.certifyButton.setText(needsCertify ? activity.getResources().getString(R.string.dl_certify_log) : activity.getResources().getString(R.string.dl_continue_certify_log));
            this.certifyButton.setCompoundDrawablesWithIntrinsicBounds(0, needsCertify ? R.drawable.ic_clipboard_check_white_24dp : R.drawable.driver_log_uncertify, 0, 0);
        }

        private final void updateExpandedDetails() {
            IDriverDaily daily = this.driverLog.getDriverDaily();
            if (this.driverLog.isExpanded()) {
                // The cycle label is picked for the cycle region of the session's HOS algorithm.
                this.cycleText.setText(daily.getCycleFor(userSession.getHosAlgorithm().getCycleRegion()).getLabel());
                DateTime logStartDate = daily.getStartDateTime();
                String lblStartHour = activity.getResources().getString(R.string.dl_start_hour_default);
                String formatStartHour = activity.getResources().getString(R.string.dl_start_hour_format);
                // The start time is formatted with a pattern string from resources, then placed
                // into the label's format string.
                String startHour = String.format(lblStartHour, logStartDate.toString(formatStartHour));
                this.startHourText.setText(startHour);
                // setDaily returns the grid, which is invalidated so it redraws with the new
                // daily.
                this.gridView.setDaily(daily).invalidate();
                this.updateTripInfo();
                this.updateInspectionList();
            }
        }

        private final void updateTripInfo() {
            IHosAlgorithm hosAlgorithm = userSession.getHosAlgorithm();
            // Re-reads the daily from the HOS algorithm by log date instead of using the item's
            // copy, so the trip fields show the algorithm's current data.
            IDriverDaily driverDaily = hosAlgorithm.getDriverDaily(this.driverLog.getDriverDaily().getLogDate());
            this.driverText.setText(driverDaily.getDriverFullName());
            OdometerUnits displayOdometerUnits = userSession.getUserPreferences().getOdometerUnits();
            // Builds one odometer record per vehicle for the day. Only the last record feeds the
            // begin and end readings.
            List vehicleOdometers = OdometerCalculator.INSTANCE.buildVehicleOdometers(driverDaily, userSession.getHosAlgorithm().getEventHistory(), regulationMode);
            int lastIndex = vehicleOdometers.size() - 1;
            // When there are no records, an empty VehicleOdometer stands in, so the reads below
            // still have an object to use.
            OdometerCalculator.VehicleOdometer driverLogOdometer = lastIndex >= 0 ? (OdometerCalculator.VehicleOdometer) vehicleOdometers.get(lastIndex) : new OdometerCalculator.VehicleOdometer();
            // A slip-seating record takes its end reading from the slip-seating end odometer.
            double endDistance = driverLogOdometer.isSlipSeating() ? driverLogOdometer.getSlipSeatingEndOdometerKm() : driverLogOdometer.getEndOdometerKm();
            IAsset asset = equipmentUtil.getAsset(Long.valueOf(driverLogOdometer.getVehicleAssetId()));
            // Odometers are kept in kilometres. The asset offset is applied, the result converted
            // to display units, then rounded. Example: 1000.4 and 1250.6 display as 1000 and 1251.
            long startOdometer = MathKt.roundToLong(AppUtils.Companion.convertDistance(OdometerCalculator.INSTANCE.withAssetOffset(driverLogOdometer.getStartOdometerKm(), asset), OdometerUnits.KILOMETERS, displayOdometerUnits));
            long endOdometer = MathKt.roundToLong(AppUtils.Companion.convertDistance(OdometerCalculator.INSTANCE.withAssetOffset(endDistance, asset), OdometerUnits.KILOMETERS, displayOdometerUnits));
            long dailyDistance = OdometerCalculator.INSTANCE.dailyDistance(driverDaily, userSession.getHosAlgorithm().getEventHistory(), displayOdometerUnits);
            this.odometerBeginText.setText(String.valueOf(startOdometer));
            this.odometerEndText.setText(String.valueOf(endOdometer));
            // Distance is the difference of the rounded readings (251 in that example). The driven
            // figure below comes separately from dailyDistance.
            this.distanceText.setText(String.format("%s %s", endOdometer - startOdometer, displayOdometerUnits.getLabel()));
            this.milesDrivenText.setText(String.format("%s %s", dailyDistance, displayOdometerUnits.getLabel()));
            IAsset truck = driverDaily.getTruck();
            String truckId;
            // Falls back to the "none" string when there is no truck, or when the value read from
            // it is null.
            if (truck == null || (truckId = truck.getFirmwareVersion()) == null) {
                truckId = activity.getResources().getString(R.string.none);
            }
            this.truckIdText.setText(truckId);
            // Trailers are joined with ", " and a limit of -1, which means no limit, so every
            // trailer appears. An empty list shows "none".
            this.trailerIdText.setText(driverDaily.getTrailersAttached().isEmpty() ? activity.getResources().getString(R.string.none)
                    : CollectionsKt.joinToString(driverDaily.getTrailersAttached(), ", ", "", "", -1, "...", (IAsset trailer) -> trailer.getFirmwareVersion()));
            this.carrierIdText.setText(driverDaily.getCarrier());
            this.carrierDotNumberText.setText(driverDaily.getCarrierDotNumber());
            this.shippingManifestText.setText(driverDaily.getShippingDocsManifest());
            this.shipperCommodityText.setText(driverDaily.getShippingDocsShipperCommodity());
        }

        private final void updateInspectionList() {
            final IDriverDaily driverDaily = this.driverLog.getDriverDaily();
            // The "no inspections" text shows only when the DVIR list is empty.
            if (!this.driverLog.getDvirs().isEmpty()) {
                this.noInspectionsText.setVisibility(View.GONE);
            } else {
                this.noInspectionsText.setVisibility(View.VISIBLE);
            }

            // Rows are rebuilt from scratch on every call, so the old rows and their listeners are
            // dropped.
            this.inspectionListLayout.removeAllViews();
            Context listContext = this.itemView.getContext();
            LayoutInflater inflater = LayoutInflater.from(listContext);
            int size = this.driverLog.getDvirs().size();
            for (int position = 0; position < size; position++) {
                final Dvir currentDvir = this.driverLog.getDvirs().get(position);
                // Inflated against the parent so the row gets its layout params, but attached by
                // the addView call that follows.
                View row = inflater.inflate(R.layout.drivertraq_driver_log_inspection_list_row_overflow, this.inspectionListLayout, false);
                this.inspectionListLayout.addView(row);
                TextView tripType = (TextView) row.findViewById(R.id.inspectionListType);
                TextView time = (TextView) row.findViewById(R.id.inspectionListTime);
                TextView history = (TextView) row.findViewById(R.id.inspectionListStatus);
                ImageButton overflowButton = (ImageButton) row.findViewById(R.id.inspectionOverflowMenuBtn);
                InspectionType inspectionType = currentDvir.getInspectionType();
                tripType.setText(inspectionType.getLabel(listContext));
                time.setText(DateFormatter.INSTANCE.formatTimeWithSeconds(currentDvir.getInspectionTime(), DateFormat.is24HourFormat(activity)));
                history.setText(currentDvir.getStatus().getLabel(listContext));
                overflowButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        // The popup is built on the application context and anchored to the tapped
                        // overflow button.
                        Context overflowContext = activity.getApplicationContext();
                        PopupMenu popup = new PopupMenu(overflowContext, v);
                        popup.getMenuInflater().inflate(R.menu.inspection_overflow_menu, popup.getMenu());
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public final boolean onMenuItemClick(MenuItem item) {
                                // A rapid repeat tap is consumed, with true, and nothing else
                                // happens.
                                if (DebounceGuard.Companion.isRapidRepeat()) {
                                    return true;
                                }
                                int itemId = item.getItemId();
                                if (itemId == R.id.view) {
                                    Intent intent = new Intent(activity, PerformDvirActivity.class);
                                    intent.putExtra("dvirId", currentDvir.getId());
                                    activity.startActivity(intent);
                                } else if (itemId == R.id.email) {
                                    // When direct email is allowed, the DVIR is sent now.
                                    // Otherwise the PDF fragment generates a document, and
                                    // onSuccess emails it later.
                                    if (dvirUtil.canEmail(currentDvir, userSession)) {
                                        dvirUtil.emailDvir(currentDvir, userSession);
                                    } else {
                                        DvirPdfFragment pdfFragment = pdfDvirFragment;
                                        if (pdfFragment != null) {
                                            DvirPdfFragment withDvir = pdfFragment.setDvir(currentDvir);
                                            if (withDvir != null) {
                                                withDvir.generate();
                                            }
                                        }
                                    }
                                } else if (itemId == R.id.remove) {
                                    // Removal is left to the listener. This card's rows change
                                    // only when the item is bound again.
                                    listener.onDvirRemoveRequested(currentDvir);
                                }
                                return true;
                            }
                        });
                        MenuItem removeItem = popup.getMenu().findItem(R.id.remove);
                        // Remove is enabled only when the day is uncertified and this DVIR's
                        // status is not CERTIFIED. Email is enabled only for a CERTIFIED DVIR.
                        removeItem.setEnabled(!driverDaily.isCertified() && currentDvir.getStatus() != DvirStatus.CERTIFIED);
                        MenuItem emailItem = popup.getMenu().findItem(R.id.email);
                        emailItem.setEnabled(currentDvir.getStatus() == DvirStatus.CERTIFIED);
                        popup.show();
                    }
                });
                // Odd positions (1, 3, ...) get the alternate row background. Even rows keep the
                // layout's own background.
                if (position % 2 != 0) {
                    row.setBackgroundResource(R.drawable.list_view_odd_row);
                }
            }
        }
    }

    /**
     * Pairs a daily with its DVIRs, its violations and the card's UI flags. Both flags start false
     * and both lists start empty.
     */
    public static final class DriverLogItem {
        private boolean expanded;
        private boolean selected;
        private IDriverDaily driverDaily;
        private List<Dvir> dvirs;
        private List<? extends IDriverViolation> violations;

        public DriverLogItem(IDriverDaily driverDaily) {
            this.driverDaily = driverDaily;
            this.dvirs = new ArrayList<>();
            this.violations = new ArrayList<>();
        }

        public final void setDriverDaily(IDriverDaily value) {
            driverDaily = value;
        }

        public final IDriverDaily getDriverDaily() {
            return driverDaily;
        }

        public final void setExpanded(boolean value) {
            expanded = value;
        }

        public final boolean isExpanded() {
            return expanded;
        }

        public final void setSelected(boolean value) {
            selected = value;
        }

        public final boolean isSelected() {
            return selected;
        }

        public final void setDvirs(List<Dvir> value) {
            dvirs = value;
        }

        public final List<Dvir> getDvirs() {
            return dvirs;
        }

        public final void setViolations(List<? extends IDriverViolation> value) {
            violations = value;
        }

        /**
         * Casts the wildcard list to the base interface type that the renderer and the callers
         * use.
         */
        @SuppressWarnings("unchecked")
        public final List<IDriverViolation> getViolations() {
            return (List<IDriverViolation>) violations;
        }

        /**
         * Delegates to the daily, so driverDaily must not be null.
         */
        public final LocalDate getLogDate() {
            return driverDaily.getLogDate();
        }
    }

    @Override
    public DriverLogAdapter.DriverLogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because RecyclerView attaches item views itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.drivertraq_driver_logs_card, parent, false);
        return new DriverLogAdapter.DriverLogViewHolder(v);
    }

    @Override
    public void onBindViewHolder(DriverLogAdapter.DriverLogViewHolder holder, int position) {
        holder.bind(this.driverLogs.get(position));
    }

    /**
     * Calls initHelperFragments, so the FragmentManager must accept a transaction commit when the
     * adapter is constructed.
     */
    public DriverLogAdapter(List<DriverLogItem> driverDailyLogs, Activity activity, FragmentManager fragmentManager, IUserSession userSession, DriverLogAdapter.DriverLogListener listener, DvirManager dvirUtil, AssetManager equipmentUtil, boolean addInspectionEnabled, RegulationMode regulationMode) {
        super();
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        this.userSession = userSession;
        this.listener = listener;
        this.dvirUtil = dvirUtil;
        this.equipmentUtil = equipmentUtil;
        this.addInspectionEnabled = addInspectionEnabled;
        this.regulationMode = regulationMode;
        this.animationDuration = 200;
        this.driverLogs = driverDailyLogs;
        this.initHelperFragments();
    }

    public final List<DriverLogItem> getDriverLogs() {
        return this.driverLogs;
    }

    /**
     * Swaps the list without notifying the RecyclerView, and returns this so calls can be chained.
     */
    public final DriverLogAdapter setDriverLogs(List<DriverLogItem> driverDailyLogs) {
        this.driverLogs = driverDailyLogs;
        return this;
    }

    /**
     * Selects every log that is certified and needs no recertify. All other logs keep their
     * current flag, and the RecyclerView is not notified.
     */
    public final DriverLogAdapter selectCertifiableLogs() {
        for (DriverLogAdapter.DriverLogItem it : this.driverLogs) {
            IDriverDaily daily = it.getDriverDaily();
            boolean isCertifiable = daily.isCertified() && !DriverDailyManager.Companion.needsRecertify(this.userSession.getHosAlgorithm(), daily);
            if (isCertifiable && !it.isSelected()) {
                it.setSelected(true);
            }
        }

        return this;
    }

    public final DriverLogAdapter.DriverLogItem getDriverLog(int pos) {
        return this.driverLogs.get(pos);
    }

    /**
     * Unselects every item without notifying the RecyclerView or the listener.
     */
    public final DriverLogAdapter clearSelection() {
        for (DriverLogAdapter.DriverLogItem it : this.driverLogs) {
            it.setSelected(false);
        }

        return this;
    }

    private final void initHelperFragments() {
        // Looks each fragment up by tag first, so an instance already held by the FragmentManager
        // is reused instead of being added a second time.
        Fragment fragment = this.fragmentManager.findFragmentByTag("pdfDvirFragment");
        this.pdfDvirFragment = (DvirPdfFragment) (!(fragment instanceof DvirPdfFragment) ? null : fragment);
        if (this.pdfDvirFragment == null) {
            DvirPdfFragment newPdfFragment = DvirPdfFragment.Companion.newInstance();
            // commit() is asynchronous, so the new instance is kept directly instead of being
            // looked up again.
            this.fragmentManager.beginTransaction().add(newPdfFragment, "pdfDvirFragment").commit();
            this.pdfDvirFragment = newPdfFragment;
        }

        DvirPdfFragment pdfFragment = this.pdfDvirFragment;
        if (pdfFragment != null) {
            // The adapter registers as the PDF listener so that onSuccess can email the generated
            // DVIR.
            pdfFragment.setListener(this);
        }

        fragment = this.fragmentManager.findFragmentByTag("CertifyLogFragmentHelper");
        this.certifyHelper = (CertifyLogFragment) (!(fragment instanceof CertifyLogFragment) ? null : fragment);
        if (this.certifyHelper == null) {
            // A new certify helper starts on the log date that the HOS algorithm gives for the
            // current time. The card handlers set the date they need before certifying.
            CertifyLogFragment newCertifyHelper = CertifyLogFragment.Companion.newInstance(this.userSession.getHosAlgorithm().getLogDate(DateTime.now()));
            this.fragmentManager.beginTransaction().add(newCertifyHelper, "CertifyLogFragmentHelper").commit();
            this.certifyHelper = newCertifyHelper;
        }
    }

    @Override
    public int getItemCount() {
        return this.driverLogs.size();
    }

    public final void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onSuccess(Dvir certifiedDvir) {
        this.dvirUtil.emailDvir(certifiedDvir, this.userSession);
    }

    @Override
    public void onFailure(Dvir failedCertifyDvir) {
    }
}

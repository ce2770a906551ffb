/*
 * Shows one log day as a roadside inspection report. It has a header of driver, carrier, equipment
 * and ELD facts, a status grid, HOS exception chips, one row per history event, and, outside
 * Canada and AOBRD mode, rows of active on-duty or driving events tied to the day's truck.
 * onCreate fixes the country, units, regulation mode and starting log day, and onCreateView binds
 * the views and strips header parts that do not apply. populateViews is the single refresh path:
 * it loads the daily for logDate and sets the begin/end window and filtered history that every
 * populate method reads, then fills each section. It runs on resume, on each 60-second handler
 * tick, on HOS algorithm changes and after an arrow click; onPause stops the timer and the
 * listener.
 */
package com.solnonia.drivertraq.logreview;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.gridlayout.widget.GridLayout;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.solnonia.drivertraq.grid.GridView;
import com.solnonia.drivertraq.widget.DebouncedClickListener;
import com.solnonia.hos.exemptions.HosExemptions;
import com.solnonia.hos.exemptions.ReportFormatter;
import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.HosException;
import com.solnonia.hos.model.impl.OdometerUnits;
import com.solnonia.hos.model.impl.RecordStatus;
import com.solnonia.hos.model.impl.RegulationMode;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.model.IHosAlgorithm;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.OnHosAlgChangeListener;
import com.solnonia.vtlib.model.impl.Terminal;
import com.solnonia.vtlib.model.impl.User;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.util.AppUtils;
import com.solnonia.vtlib.util.AssetManager;
import com.solnonia.vtlib.util.BaseFragment;
import com.solnonia.vtlib.util.DateFormatter;
import com.solnonia.vtlib.util.DriverDailyManager;
import com.solnonia.vtlib.util.HosHistoryUtils;
import com.solnonia.vtlib.util.OdometerCalculator;
import com.solnonia.vtlib.util.extensions.DateTimeExtensionsKt;
import com.solnonia.vtlib.util.extensions.StringExtensionsKt;

import java.io.Serializable;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.LocalDate;
import org.joda.time.ReadableInstant;
import org.joda.time.ReadablePartial;
import org.joda.time.ReadablePeriod;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

/**
 * Most fields are set late, and reading one while still null throws
 * UninitializedPropertyAccessException through Intrinsics. onCreate must therefore run before
 * onCreateView, and populateViews must set daily, beginTime, endTime and drawHistoryList before
 * the populate methods that read them.
 */
public final class RoadsideInspectionFragment extends BaseFragment implements Handler.Callback, OnHosAlgChangeListener {

    /**
     * Holds the newInstance factory; the marker-argument constructor only delegates to the private
     * one.
     */
    public static final Companion Companion = new Companion((Object) null);

    private TextView editLogDateTv;
    private ImageButton leftArrowIb;
    private ImageButton rightArrowIb;
    private TextView carrierTv;
    private TextView coDriverIdTv;
    private TextView coDriverNameTv;
    private TextView cycleTv;
    private TextView dataDiagnosticIndicatorsTv;
    private TextView driverIdTv;
    private TextView driverLicenseNumberTv;
    private TextView driverLicenseStateTv;
    private TextView driverNameTv;
    private TextView eldIdTv;
    private TextView eldMalfunctionIndicatorsTv;
    private TextView eldManufacturerTv;
    private TextView exemptDriverStatusTv;
    private TextView milesTodayTv;
    private TextView periodStartingTimeTv;
    private TextView recordDateTv;
    private TextView shipperAndCommodityTv;
    private TextView shippingIdTv;
    private TextView startEndEngineHoursTv;
    private TextView startEndOdometerTv;
    private TextView timeZoneTv;
    private TextView timeZoneOffsetTv;
    private TextView trailerIdTv;
    private TextView truckTractorIdTv;
    private TextView truckTractorVinTv;
    private TextView unidentifiedDriverRecordsTv;
    private TextView usDotTv;
    private GridView statusGrid;
    private ViewGroup statusListVg;
    private TextView puYmLegendTv;
    private TextView unidEmptyTv;
    private ViewGroup unidentifiedRecordListVg;
    private ChipGroup exceptionsChipGroup;
    private TextView exceptionLabelTv;
    private TextView exceptionsTv;
    /**
     * True only when the user's home terminal is found and its country is Canada. It decides
     * whether the cycle field stays in the header, independently of the country preference.
     */
    private boolean isCanadianTerminal;

    /**
     * Lazily created cache of view id to view for _$_findCachedViewById; cleared in onDestroyView.
     */
    private HashMap cachedViews;

    /**
     * Gap between automatic refreshes, 60,000 ms. scheduleRefresh and handleMessage both post the
     * next message this far ahead.
     */
    private final Duration refreshDelay = Duration.standardSeconds(60L);
    /**
     * Created with this fragment as its callback, so every delivered message lands in
     * handleMessage on the Looper of the thread that built the fragment.
     */
    private final Handler handler = new Handler((Handler.Callback)this);

    private AppUtils appUtils;
    /**
     * Regulation mode of the selected asset, or ELD when there is none. AOBRD versus any other
     * mode picks the header layout, the distance math and which row columns show.
     */
    private RegulationMode regulationMode;
    private Country country;
    private VtDevicePreferences devicePrefs;
    private boolean isDebugMode;
    private IDriverDaily daily;
    private DriverDailyManager driverDailyUtil;
    private AssetManager equipmentUtil;
    /**
     * Log day on screen. It starts at today's log day and is moved one day at a time by the
     * arrows; the right arrow clamps it back to today if it would go past.
     */
    private LocalDate logDate;
    /**
     * Start of the shown daily, taken from daily.getBeginTime on each refresh. Events before it
     * are treated as carried over from the previous day.
     */
    private DateTime beginTime;
    /**
     * End of the window: now for an uncertified current day, otherwise the daily's own end time.
     */
    private DateTime endTime;
    private OdometerUnits odometerUnit;
    /**
     * "what" code of the refresh message. It is never assigned here, so it stays 0 for both
     * removeMessages and sendEmptyMessageDelayed.
     */
    private int refreshMessageId;

    /**
     * One-decimal hours with US symbols and RoundingMode.DOWN, so values truncate. For example,
     * 7,199 seconds is 1.9997 h and prints "1.9", not "2.0".
     */
    private final DecimalFormat decimalFormat;
    /**
     * Prints hours, then minutes with a forced zero. For example, a 1 h 5 min span prints "01h
     * 05m".
     */
    private final PeriodFormatter durationFormatter;
    /**
     * One listener for both date arrows; built in the constructor so it exists when onCreateView
     * attaches it.
     */
    private DebouncedClickListener clickListener;
    /**
     * Events of the current window after filtering, shared by the legend, the summary, the status
     * rows and the working-status check.
     */
    private List<? extends IDriverHistory> drawHistoryList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        boolean isCanadian = false;
        super.onCreate(savedInstanceState);
        // Because the instance is retained, onCreate runs only once, so a day picked with the
        // arrows is not reset to today when the activity is recreated.
        this.setRetainInstance(true);
        this.country = this.getUserPrefs().getCountry();
        this.odometerUnit = this.getUserPrefs().getOdometerUnits();
        IHosAlgorithm hosAlg = this.getHosAlg();
        DateTime now = DateTime.now();
        Intrinsics.checkExpressionValueIsNotNull(now, "DateTime.now()");
        // Starting day is the log day that contains the current instant, as mapped by the HOS
        // algorithm.
        this.logDate = hosAlg.toLogDate(now);
        AppUtils utils = this.getAppComponent().getAppUtils();
        Intrinsics.checkExpressionValueIsNotNull(utils, "appComponent.appUtils");
        this.appUtils = utils;
        VtDevicePreferences preferences = this.getAppComponent().getDevicePreferences();
        Intrinsics.checkExpressionValueIsNotNull(preferences, "appComponent.devicePrefs");
        this.devicePrefs = preferences;
        DriverDailyManager dailyUtil = this.getAppComponent().getDriverDailyManager();
        Intrinsics.checkExpressionValueIsNotNull(dailyUtil, "appComponent.driverDailyUtil");
        this.driverDailyUtil = dailyUtil;
        AssetManager assetUtil = this.getAppComponent().getAssetManager();
        Intrinsics.checkExpressionValueIsNotNull(assetUtil, "appComponent.equipmentUtil");
        this.equipmentUtil = assetUtil;
        IAsset asset = this.getAppState().getSelectedAsset();
        // Falls back to ELD both when no asset is selected and when the asset reports no mode.
        RegulationMode mode = asset != null ? asset.getRegulationMode() : null;
        if(mode == null) {
            mode = RegulationMode.ELD;
        }

        this.regulationMode = mode;
        // Home terminal lookup goes user by server id, then terminal by home terminal id. If the
        // user, the terminal or its country is missing, isCanadian stays false.
        User user = this.getAppComponent().getUserDbHelper().findUser(this.getUserPrefs().getUserServerId());
        Terminal terminal = (Terminal)this.getAppComponent().getTerminalMapper().findById(user != null ? Long.valueOf(user.getHomeTerminalId()) : null);
        if(terminal != null) {
            Country terminalCountry = terminal.getCountry();
            if(terminalCountry != null) {
                if(terminalCountry == Country.Canada) {
                    isCanadian = true;
                }

            }
        }

        this.isCanadianTerminal = isCanadian;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        // Inflated without attaching; the fragment framework adds the returned view to the
        // container.
        View v = inflater.inflate(R.layout.roadside_inspection_fragment, container, false);
        // Header wrappers that only make sense outside AOBRD. The AOBRD branch below removes each
        // of them from the header grid.
        final int[] wrapperIds = new int[]{R.id.eldManufacturerWrapper, R.id.eldIdWrapper, R.id.dataDiagnosticIndicatorsWrapper, R.id.eldMalfunctionIndicatorsWrapper, R.id.engineHrsWrapper, R.id.startEndOdometerWrapper, R.id.unidentifiedDriverRecordsWrapper};
        View child = v.findViewById(R.id.viewLogDateTV);
        Intrinsics.checkExpressionValueIsNotNull(child, "view.findViewById(R.id.viewLogDateTV)");
        this.editLogDateTv = (TextView)child;
        child = v.findViewById(R.id.viewLogLeftArrowIB);
        Intrinsics.checkExpressionValueIsNotNull(child, "view.findViewById(R.id.viewLogLeftArrowIB)");
        this.leftArrowIb = (ImageButton)child;
        child = v.findViewById(R.id.viewLogRightArrowIB);
        Intrinsics.checkExpressionValueIsNotNull(child, "view.findViewById(R.id.viewLogRightArrowIB)");
        this.rightArrowIb = (ImageButton)child;
        child = v.findViewById(R.id.carrier);
        Intrinsics.checkExpressionValueIsNotNull(child, "view.findViewById(R.id.carrier)");
        this.carrierTv = (TextView)child;
        child = v.findViewById(R.id.coDriverId);
        Intrinsics.checkExpressionValueIsNotNull(child, "view.findViewById(R.id.coDriverId)");
        this.coDriverIdTv = (TextView)child;
        child = v.findViewById(R.id.coDriverName);
        Intrinsics.checkExpressionValueIsNotNull(child, "view.findViewById(R.id.coDriverName)");
        this.coDriverNameTv = (TextView)child;
        child = v.findViewById(R.id.cycleTv);
        Intrinsics.checkExpressionValueIsNotNull(child, "view.findViewById(R.id.cycleTv)");
        this.cycleTv = (TextView)child;
        child = v.findViewById(R.id.dataDiagnosticIndicators);
        Intrinsics.checkExpressionValueIsNotNull(child, "view.findViewById(R.id.dataDiagnosticIndicators)");
        this.dataDiagnosticIndicatorsTv = (TextView)child;
        child = v.findViewById(R.id.driverId);
        Intrinsics.checkExpressionValueIsNotNull(child, "view.findViewById(R.id.driverId)");
        this.driverIdTv = (TextView)child;
        child = v.findViewById(R.id.driverLicenseNumber);
        Intrinsics.checkExpressionValueIsNotNull(child, "view.findViewById(R.id.driverLicenseNumber)");
        this.driverLicenseNumberTv = (TextView)child;
        child = v.findViewById(R.id.driverLicenseState);
        Intrinsics.checkExpressionValueIsNotNull(child, "view.findViewById(R.id.driverLicenseState)");
        this.driverLicenseStateTv = (TextView)child;
        child = v.findViewById(R.id.driverName);
        Intrinsics.checkExpressionValueIsNotNull(child, "view.findViewById(R.id.driverName)");
        this.driverNameTv = (TextView)child;
        child = v.findViewById(R.id.eldId);
        Intrinsics.checkExpressionValueIsNotNull(child, "view.findViewById(R.id.eldId)");
        this.eldIdTv = (TextView)child;
        child = v.findViewById(R.id.eldMalfunctionIndicators);
        Intrinsics.checkExpressionValueIsNotNull(child, "view.findViewById(R.id.eldMalfunctionIndicators)");
        this.eldMalfunctionIndicatorsTv = (TextView)child;
        child = v.findViewById(R.id.eldManufacturer);
        Intrinsics.checkExpressionValueIsNotNull(child, "view.findViewById(R.id.eldManufacturer)");
        this.eldManufacturerTv = (TextView)child;
        child = v.findViewById(R.id.exemptDriverStatus);
        Intrinsics.checkExpressionValueIsNotNull(child, "view.findViewById(R.id.exemptDriverStatus)");
        this.exemptDriverStatusTv = (TextView)child;
        child = v.findViewById(R.id.milesToday);
        Intrinsics.checkExpressionValueIsNotNull(child, "view.findViewById(R.id.milesToday)");
        this.milesTodayTv = (TextView)child;
        child = v.findViewById(R.id.periodStartingTime);
        Intrinsics.checkExpressionValueIsNotNull(child, "view.findViewById(R.id.periodStartingTime)");
        this.periodStartingTimeTv = (TextView)child;
        child = v.findViewById(R.id.recordDate);
        Intrinsics.checkExpressionValueIsNotNull(child, "view.findViewById(R.id.recordDate)");
        this.recordDateTv = (TextView)child;
        child = v.findViewById(R.id.shipperCommodity);
        Intrinsics.checkExpressionValueIsNotNull(child, "view.findViewById(R.id.shipperCommodity)");
        this.shipperAndCommodityTv = (TextView)child;
        child = v.findViewById(R.id.shippingId);
        Intrinsics.checkExpressionValueIsNotNull(child, "view.findViewById(R.id.shippingId)");
        this.shippingIdTv = (TextView)child;
        child = v.findViewById(R.id.startEndEngineHours);
        Intrinsics.checkExpressionValueIsNotNull(child, "view.findViewById(R.id.startEndEngineHours)");
        this.startEndEngineHoursTv = (TextView)child;
        child = v.findViewById(R.id.startEndOdometer);
        Intrinsics.checkExpressionValueIsNotNull(child, "view.findViewById(R.id.startEndOdometer)");
        this.startEndOdometerTv = (TextView)child;
        child = v.findViewById(R.id.timeZone);
        Intrinsics.checkExpressionValueIsNotNull(child, "view.findViewById(R.id.timeZone)");
        this.timeZoneTv = (TextView)child;
        child = v.findViewById(R.id.timeZoneOffset);
        Intrinsics.checkExpressionValueIsNotNull(child, "view.findViewById(R.id.timeZoneOffset)");
        this.timeZoneOffsetTv = (TextView)child;
        child = v.findViewById(R.id.trailerId);
        Intrinsics.checkExpressionValueIsNotNull(child, "view.findViewById(R.id.trailerId)");
        this.trailerIdTv = (TextView)child;
        child = v.findViewById(R.id.truckTractorId);
        Intrinsics.checkExpressionValueIsNotNull(child, "view.findViewById(R.id.truckTractorId)");
        this.truckTractorIdTv = (TextView)child;
        child = v.findViewById(R.id.truckTractorVin);
        Intrinsics.checkExpressionValueIsNotNull(child, "view.findViewById(R.id.truckTractorVin)");
        this.truckTractorVinTv = (TextView)child;
        child = v.findViewById(R.id.unidentifiedDriverRecords);
        Intrinsics.checkExpressionValueIsNotNull(child, "view.findViewById(R.id.unidentifiedDriverRecords)");
        this.unidentifiedDriverRecordsTv = (TextView)child;
        child = v.findViewById(R.id.usDot);
        Intrinsics.checkExpressionValueIsNotNull(child, "view.findViewById(R.id.usDot)");
        this.usDotTv = (TextView)child;
        child = v.findViewById(R.id.statusGrid);
        Intrinsics.checkExpressionValueIsNotNull(child, "view.findViewById(R.id.statusGrid)");
        this.statusGrid = (GridView)child;
        child = v.findViewById(R.id.linear_statusListView);
        Intrinsics.checkExpressionValueIsNotNull(child, "view.findViewById(R.id.linear_statusListView)");
        this.statusListVg = (ViewGroup)child;
        child = v.findViewById(R.id.unidEmpty);
        Intrinsics.checkExpressionValueIsNotNull(child, "view.findViewById(R.id.unidEmpty)");
        this.unidEmptyTv = (TextView)child;
        child = v.findViewById(R.id.linear_unidStatusListView);
        Intrinsics.checkExpressionValueIsNotNull(child, "view.findViewById(R.id.linear_unidStatusListView)");
        this.unidentifiedRecordListVg = (ViewGroup)child;
        TextView statusOdometerLabelTv = (TextView)v.findViewById(R.id.statusOdometerLabelTv);
        child = v.findViewById(R.id.puYmLegendTv);
        Intrinsics.checkExpressionValueIsNotNull(child, "view.findViewById(R.id.puYmLegendTv)");
        this.puYmLegendTv = (TextView)child;
        child = v.findViewById(R.id.chipGroupExceptions);
        Intrinsics.checkExpressionValueIsNotNull(child, "view.findViewById(R.id.chipGroupExceptions)");
        this.exceptionsChipGroup = (ChipGroup)child;
        child = v.findViewById(R.id.tvExceptionLbl);
        Intrinsics.checkExpressionValueIsNotNull(child, "view.findViewById(R.id.tvExceptionLbl)");
        this.exceptionLabelTv = (TextView)child;
        child = v.findViewById(R.id.tvException);
        Intrinsics.checkExpressionValueIsNotNull(child, "view.findViewById(R.id.tvException)");
        this.exceptionsTv = (TextView)child;
        // Header grid holding the wrappers; views are removed from it outright rather than hidden,
        // so they take no grid cells.
        GridLayout headerGrid = (GridLayout)v.findViewById(R.id.roadSideInspectionHeaderGrid);
        RegulationMode mode = this.regulationMode;
        if(mode == null) {
            Intrinsics.throwUninitializedPropertyAccessException("regulationMode");
        }

        Country currentCountry;
        // AOBRD mode drops the ELD-only header facts, the edit legend and the engine hours column
        // header. This matches populateHistoryRows, which hides engine hours in each AOBRD row.
        if(mode == RegulationMode.AOBRD) {
            for(int wrapperId : wrapperIds) {
                currentCountry = this.country;
                if(currentCountry == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("country");
                }

                // In Canada the start/end odometer stays visible
                if(currentCountry != Country.Canada || wrapperId != R.id.startEndOdometerWrapper) {
                    // Every listed wrapper is removed except the start/end odometer wrapper when
                    // the country is Canada.
                    headerGrid.removeView(v.findViewById(wrapperId));
                }
            }

            View historyEditLegendsView = v.findViewById(R.id.historyEditLegendsLL);
            Intrinsics.checkExpressionValueIsNotNull(historyEditLegendsView, "view.findViewById<View>(R.id.historyEditLegendsLL)");
            historyEditLegendsView.setVisibility(View.GONE);
            View historyEngineHrsHeaderTv = v.findViewById(R.id.historyEngineHrsHeaderTv);
            Intrinsics.checkExpressionValueIsNotNull(historyEngineHrsHeaderTv, "view.findViewById<View>(…historyEngineHrsHeaderTv)");
            historyEngineHrsHeaderTv.setVisibility(View.GONE);
            currentCountry = this.country;
            if(currentCountry == null) {
                Intrinsics.throwUninitializedPropertyAccessException("country");
            }

            // Outside Canada, AOBRD rows show distance driven per event instead of an odometer
            // reading, so the column header is replaced by the miles-driven string with the user's
            // unit label put into it.
            if(currentCountry != Country.Canada) {
                Intrinsics.checkExpressionValueIsNotNull(statusOdometerLabelTv, "statusOdometerLabelTv");
                StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
                Locale locale = Locale.getDefault();
                Intrinsics.checkExpressionValueIsNotNull(locale, "Locale.getDefault()");
                String label = this.getAppContext().getString(R.string.ri_miles_driven);
                Intrinsics.checkExpressionValueIsNotNull(label, "appContext.getString(R.string.ri_miles_driven)");
                Object[] args = new Object[]{null};
                OdometerUnits unit = this.odometerUnit;
                if(unit == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("odometerUnit");
                }

                args[0] = unit.getLabel();
                // String.format with the default locale fills the unit label into the resource
                // pattern.
                label = String.format(locale, label, Arrays.copyOf(args, args.length));
                Intrinsics.checkExpressionValueIsNotNull(label, "java.lang.String.format(locale, format, *args)");
                statusOdometerLabelTv.setText((CharSequence)label);
            }
        }

        LinearLayout cycleWrapper;
        // The cycle field only applies to users with a Canadian home terminal, so it is removed
        // for everyone else.
        if(!this.isCanadianTerminal) {
            cycleWrapper = (LinearLayout)v.findViewById(R.id.cycleWrapper);
            headerGrid.removeView((View)cycleWrapper);
        }

        mode = this.regulationMode;
        if (mode == null) {
            Intrinsics.throwUninitializedPropertyAccessException("regulationMode");
        }

        // This block runs for AOBRD in any country and for Canada in any mode; break skips it for
        // non-AOBRD outside Canada. It shows the note header and hides the origin header and the
        // unidentified-records wrapper, matching the note and origin visibility set per row.
        historyHeaders: {
            if (mode != RegulationMode.AOBRD) {
                currentCountry = this.country;
                if (currentCountry == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("country");
                }

                if (currentCountry != Country.Canada) {
                    break historyHeaders;
                }
            }

            View historyNoteHeaderTv = v.findViewById(R.id.historyNoteHeaderTv);
            Intrinsics.checkExpressionValueIsNotNull(historyNoteHeaderTv, "view.findViewById<View>(R.id.historyNoteHeaderTv)");
            historyNoteHeaderTv.setVisibility(View.VISIBLE);
            View headerView = v.findViewById(R.id.historyOriginHeaderTv);
            Intrinsics.checkExpressionValueIsNotNull(headerView, "view.findViewById<View>(…id.historyOriginHeaderTv)");
            headerView.setVisibility(View.GONE);
            headerView = v.findViewById(R.id.unidentifiedDriverRecordsWrapper);
            Intrinsics.checkExpressionValueIsNotNull(headerView, "view.findViewById<View>(…fiedDriverRecordsWrapper)");
            headerView.setVisibility(View.GONE);
        }

        ImageButton leftButton = this.leftArrowIb;
        if(leftButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException("ibLeftArrowIB");
        }

        // Both arrows share clickListener, which tells them apart by view id.
        leftButton.setOnClickListener((View.OnClickListener)this.clickListener);
        ImageButton rightButton = this.rightArrowIb;
        if(rightButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException("ibRightArrowIB");
        }

        rightButton.setOnClickListener((View.OnClickListener)this.clickListener);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fills the screen immediately, so the first timer tick 60 seconds later only keeps it
        // current.
        this.populateViews();
        this.scheduleRefresh();
        // Registers for HOS algorithm changes only while resumed; onPause removes it again.
        this.getHosAlgUpdateManager().addListener((OnHosAlgChangeListener)this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops pending refresh messages so a paused fragment does not repopulate its views.
        this.cancelRefresh();
        this.getHosAlgUpdateManager().removeListener((OnHosAlgChangeListener)this);
    }

    private final void populateViews() {
        VtDevicePreferences preferences = this.devicePrefs;
        if(preferences == null) {
            Intrinsics.throwUninitializedPropertyAccessException("devicePrefs");
        }

        // Read on every refresh, so a change to the debug preference shows in the debug rows on
        // the next refresh.
        this.isDebugMode = preferences.isDebugMode();
        TextView dateTv = this.editLogDateTv;
        if(dateTv == null) {
            Intrinsics.throwUninitializedPropertyAccessException("editLogDateTv");
        }

        DateFormatter formatter = DateFormatter.INSTANCE;
        LocalDate date = this.logDate;
        if(date == null) {
            Intrinsics.throwUninitializedPropertyAccessException("logDate");
        }

        dateTv.setText((CharSequence)formatter.formatDate(date));
        IHosAlgorithm hosAlg = this.getHosAlg();
        date = this.logDate;
        if(date == null) {
            Intrinsics.throwUninitializedPropertyAccessException("logDate");
        }

        // Daily for the shown day; every later step reads this field rather than asking the
        // algorithm again.
        this.daily = hosAlg.getDriverDaily(date);
        IDriverDaily currentDaily = this.daily;
        if(currentDaily == null) {
            Intrinsics.throwUninitializedPropertyAccessException("daily");
        }

        this.beginTime = currentDaily.getBeginTime();
        currentDaily = this.daily;
        if(currentDaily == null) {
            Intrinsics.throwUninitializedPropertyAccessException("daily");
        }

        DateTime end;
        // Only the live, uncertified day ends at now. A certified day, or any past day, uses the
        // daily's stored end time.
        if(!currentDaily.isCertified() && currentDaily.isCurrentDay()) {
            end = DateTime.now();
            Intrinsics.checkExpressionValueIsNotNull(end, "DateTime.now()");
        } else {
            end = currentDaily.getEndTime();
        }

        this.endTime = end;
        HosHistoryUtils.Companion historyUtils = HosHistoryUtils.Companion;
        List<IDriverHistory> histories = this.getHosAlg().getHistories();
        DateTime begin = this.beginTime;
        if(begin == null) {
            Intrinsics.throwUninitializedPropertyAccessException("beginTime");
        }

        DateTime finish = this.endTime;
        if(finish == null) {
            Intrinsics.throwUninitializedPropertyAccessException("endTime");
        }

        // History of the whole algorithm narrowed by HosHistoryUtils to the begin-end window, with
        // three flags passed as true. The summary, the rows and the legend all read this list.
        this.drawHistoryList = historyUtils.getFilteredHistory(histories, begin, finish, true, true, true);
        TextView legendTv = this.puYmLegendTv;
        if(legendTv == null) {
            Intrinsics.throwUninitializedPropertyAccessException("puYmLegendTv");
        }

        // Hidden first so a day without a legend does not keep the previous day's legend.
        legendTv.setVisibility(View.GONE);
        AppUtils utils = this.appUtils;
        if(utils == null) {
            Intrinsics.throwUninitializedPropertyAccessException("appUtils");
        }

        List<? extends IDriverHistory> historyList = this.drawHistoryList;
        if(historyList == null) {
            Intrinsics.throwUninitializedPropertyAccessException("drawHistoryList");
        }

        // The legend builder returns null when there is nothing to show, leaving the text hidden.
        Spanned legend = this.getAppComponent().getPuYmLegendBuilder().build(historyList);
        if(legend != null) {
            legendTv = this.puYmLegendTv;
            if(legendTv == null) {
                Intrinsics.throwUninitializedPropertyAccessException("puYmLegendTv");
            }

            legendTv.setVisibility(View.VISIBLE);
            legendTv = this.puYmLegendTv;
            if(legendTv == null) {
                Intrinsics.throwUninitializedPropertyAccessException("puYmLegendTv");
            }

            legendTv.setText((CharSequence)legend);
        }

        // Arrows go first so they reflect the new logDate. Each populate step reads the fields set
        // above, so it must come after them.
        this.updateArrowButtons();
        this.populateSummary();
        this.populateStatusGrid();
        this.populateExceptions();
        this.populateHistoryRows();
        this.populateUnidentifiedRows();
    }

    private final void populateSummary() {
        // Resource pattern later handed to LocalDate.toString for the record date field.
        String dateFormat = this.getString(R.string.ri_date_format);
        Intrinsics.checkExpressionValueIsNotNull(dateFormat, "getString(R.string.ri_date_format)");
        DateTimeZone zone = this.getUserPrefs().getTimeZone();
        IDriverDaily currentDaily = this.daily;
        if(currentDaily == null) {
            Intrinsics.throwUninitializedPropertyAccessException("daily");
        }

        DateTime lastSignedEventTime;
        // Used only for the time zone offset field. A certified day uses its certify timestamp in
        // the user's zone (null when absent); otherwise the offset comes from now.
        if(currentDaily.isCertified()) {
            DateTime certifiedDate = currentDaily.getCertifyTimestamp();
            lastSignedEventTime = certifiedDate != null ? certifiedDate.toDateTime(zone) : null;
        } else {
            lastSignedEventTime = DateTime.now();
        }

        // Each element is a two-Duration array holding start and end engine hours. Each element
        // becomes one "start - end" line.
        List engineHrsPeriodList = OdometerCalculator.INSTANCE.getEngineHoursPeriods(this.getUserSession(), currentDaily);
        StringBuilder driven = new StringBuilder();
        Iterator periods = engineHrsPeriodList.iterator();

        while(periods.hasNext()) {
            Duration[] period = (Duration[])periods.next();
            double seconds = (double)period[0].getStandardSeconds();
            Double.isNaN(seconds);
            // Seconds become hours and are truncated to one decimal. For example, 44,280 s is 12.3
            // h, printed "12.3".
            String startHours = this.decimalFormat.format(seconds / 3600.0D);
            seconds = (double)period[1].getStandardSeconds();
            Double.isNaN(seconds);
            String endHours = this.decimalFormat.format(seconds / 3600.0D);
            // A newline goes in only before the second and later lines, so the text has no leading
            // or trailing newline.
            if(((CharSequence)driven).length() > 0) {
                driven.append("\n");
            }

            StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
            Locale locale = Locale.getDefault();
            Intrinsics.checkExpressionValueIsNotNull(locale, "Locale.getDefault()");
            Object[] args = new Object[]{startHours, endHours};
            // For example, periods of 44,280 s and 56,880 s give the line "12.3 - 15.8".
            String line = String.format(locale, "%s - %s", Arrays.copyOf(args, args.length));
            Intrinsics.checkExpressionValueIsNotNull(line, "java.lang.String.format(locale, format, *args)");
            driven.append(line);
        }

        OdometerCalculator calculator = OdometerCalculator.INSTANCE;
        List<IDriverHistory> histories = this.getUserSession().getHosAlg().getHistories();
        RegulationMode mode = this.regulationMode;
        if(mode == null) {
            Intrinsics.throwUninitializedPropertyAccessException("regulationMode");
        }

        // Per-vehicle odometer records for the day. They feed both the start/end odometer text
        // and, in most cases, the distance total.
        List vehOdometerRecords = calculator.buildVehicleOdometers(currentDaily, histories, mode);
        OdometerUnits unit = this.odometerUnit;
        if(unit == null) {
            Intrinsics.throwUninitializedPropertyAccessException("odometerUnit");
        }

        String startEndOdometerText = calculator.formatRanges(vehOdometerRecords, unit);
        long miles;
        // AOBRD outside Canada sums the day's distance from the histories with dailyDistance. All
        // other cases use totalDistance over the vehicle odometer records.
        distance: {
            if(mode == RegulationMode.AOBRD) {
                Country currentCountry = this.country;
                if(currentCountry == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("country");
                }

                if(currentCountry != Country.Canada) {
                    miles = calculator.dailyDistance(currentDaily, this.getUserSession().getHosAlg().getHistories(), unit);
                    break distance;
                }
            }

            miles = calculator.totalDistance(vehOdometerRecords, unit);
        }

        List<? extends IDriverHistory> historyList = this.drawHistoryList;
        if(historyList == null) {
            Intrinsics.throwUninitializedPropertyAccessException("drawHistoryList");
        }

        // Expects the filtered list to hold at least one event; an empty list throws here. The
        // diagnostic and malfunction flags shown come from this last event only.
        IDriverHistory lastEvent = historyList.get(historyList.size() - 1);
        String eldId = this.getAcctPropUtils().getEldId();
        String eldManufacturer = this.getAcctPropUtils().getEldManufacturer();
        DriverDailyManager dailyUtil = this.driverDailyUtil;
        if(dailyUtil == null) {
            Intrinsics.throwUninitializedPropertyAccessException("driverDailyUtil");
        }

        // Yes/no for unidentified records is decided by the daily manager, not by the unidentified
        // rows listed further down.
        boolean hasUnidentifiedRecords = dailyUtil.hasDiagUnidentifiedEvents(currentDaily);
        String yes = this.getString(R.string.yes);
        Intrinsics.checkExpressionValueIsNotNull(yes, "getString(R.string.yes)");
        String no = this.getString(R.string.no);
        Intrinsics.checkExpressionValueIsNotNull(no, "getString(R.string.no)");
        TextView textView = this.carrierTv;
        if(textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("carrierTv");
        }

        textView.setText((CharSequence)currentDaily.getCarrier());
        textView = this.coDriverIdTv;
        if(textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("coDriverIdTv");
        }

        // Arguments are separator ", ", empty prefix and postfix, limit -1 and truncation text
        // "...". A negative limit means no truncation, so "..." never appears. UserNameLabel turns
        // each co-driver into their e-mail.
        String text = kotlin.collections.CollectionsKt.joinToString((Iterable)currentDaily.getCoDriverHistory(), (CharSequence)", ", "", "", -1, "...", (kotlin.jvm.functions.Function1)UserNameLabel.INSTANCE);
        textView.setText((CharSequence)text);
        textView = this.coDriverNameTv;
        if(textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("coDriverNameTv");
        }

        // Same co-driver list as the ID field, in the same order, but mapped to display names.
        text = kotlin.collections.CollectionsKt.joinToString((Iterable)currentDaily.getCoDriverHistory(), (CharSequence)", ", "", "", -1, "...", (kotlin.jvm.functions.Function1)UserDisplayNameLabel.INSTANCE);
        textView.setText((CharSequence)text);
        textView = this.cycleTv;
        if(textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cycleTv");
        }

        Country currentCountry = this.country;
        if(currentCountry == null) {
            Intrinsics.throwUninitializedPropertyAccessException("country");
        }

        // Shows the enum constant name of the daily's cycle for the user's country.
        text = currentDaily.getCycleFor(currentCountry).name();
        textView.setText((CharSequence)text);
        textView = this.dataDiagnosticIndicatorsTv;
        if(textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dataDiagnosticIndicatorsTv");
        }

        textView.setText(lastEvent.isDataDiagnostic() ? (CharSequence)yes : (CharSequence)no);
        textView = this.driverIdTv;
        if(textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("driverIdTv");
        }

        text = currentDaily.getUsername();
        textView.setText((CharSequence)text);
        textView = this.driverLicenseNumberTv;
        if(textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("driverLicenseNumberTv");
        }

        // Licence number and state come from the user preferences, not from the daily, so they
        // follow the current user whichever day is shown.
        textView.setText((CharSequence)this.getUserPrefs().getDriverLicenseNumber());
        textView = this.driverLicenseStateTv;
        if(textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("driverLicenseStateTv");
        }

        textView.setText((CharSequence)this.getUserPrefs().getDriverLicenseState().name());
        textView = this.driverNameTv;
        if(textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("driverNameTv");
        }

        text = currentDaily.getDriverFullName();
        textView.setText((CharSequence)text);
        textView = this.eldIdTv;
        if(textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("eldIdTv");
        }

        textView.setText((CharSequence)eldId);
        textView = this.eldMalfunctionIndicatorsTv;
        if(textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("eldMalfunctionIndicatorsTv");
        }

        textView.setText(lastEvent.isMalfunction() ? (CharSequence)yes : (CharSequence)no);
        textView = this.eldManufacturerTv;
        if(textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("eldManufacturerTv");
        }

        textView.setText((CharSequence)eldManufacturer);
        textView = this.exemptDriverStatusTv;
        if(textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("exemptDriverStatusTv");
        }

        textView.setText(this.getUserPrefs().isEldExempt() ? (CharSequence)yes : (CharSequence)no);
        textView = this.milesTodayTv;
        if(textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("milesTodayTv");
        }

        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        Locale locale = Locale.getDefault();
        Intrinsics.checkExpressionValueIsNotNull(locale, "Locale.getDefault()");
        Object[] milesArgs = new Object[]{Long.valueOf(miles), null};
        OdometerUnits milesUnit = this.odometerUnit;
        if(milesUnit == null) {
            Intrinsics.throwUninitializedPropertyAccessException("odometerUnit");
        }

        milesArgs[1] = milesUnit.getLabel();
        // "%,d" adds the default locale's grouping separator. For example, 1234 gives "1,234"
        // followed by a space and the unit label in a comma-grouping locale.
        text = String.format(locale, "%,d %s", Arrays.copyOf(milesArgs, milesArgs.length));
        Intrinsics.checkExpressionValueIsNotNull(text, "java.lang.String.format(locale, format, *args)");
        textView.setText((CharSequence)text);
        textView = this.periodStartingTimeTv;
        if(textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("periodStartingTimeTv");
        }

        // Six digits with no separators. For example, a day starting at midnight shows "000000".
        text = currentDaily.getStartLocalTime().toString("HHmmss");
        textView.setText((CharSequence)text);
        textView = this.recordDateTv;
        if(textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("recordDateTv");
        }

        text = currentDaily.getLocalDate().toString(dateFormat);
        textView.setText((CharSequence)text);
        textView = this.shipperAndCommodityTv;
        if(textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("shipperAndCommodityTv");
        }

        text = currentDaily.getShippingDocsShipperCommodity();
        textView.setText((CharSequence)text);
        textView = this.shippingIdTv;
        if(textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("shippingIdTv");
        }

        text = currentDaily.getShippingDocsManifest();
        textView.setText((CharSequence)text);
        textView = this.startEndEngineHoursTv;
        if(textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("startEndEngineHoursTv");
        }

        textView.setText((CharSequence)driven.toString());
        textView = this.startEndOdometerTv;
        if(textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("startEndOdometerTv");
        }

        textView.setText((CharSequence)startEndOdometerText);
        textView = this.timeZoneTv;
        if(textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("timeZoneTv");
        }

        // Shows the user's zone ID, while the field below shows its numeric offset.
        textView.setText((CharSequence)zone.toString());
        textView = this.timeZoneOffsetTv;
        if(textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("timeZoneOffsetTv");
        }

        // Pattern "ZZ" prints the offset with a colon, such as "-06:00". The text is null when a
        // certified day has no certify timestamp.
        textView.setText((CharSequence)(lastSignedEventTime != null ? lastSignedEventTime.toString("ZZ") : null));
        textView = this.unidentifiedDriverRecordsTv;
        if(textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("unidentifiedDriverRecordsTv");
        }

        textView.setText(hasUnidentifiedRecords ? (CharSequence)yes : (CharSequence)no);
        textView = this.usDotTv;
        if(textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("usDotTv");
        }

        CharSequence dotId = (CharSequence)currentDaily.getCarrierDotNumber();
        textView.setText(dotId);
        historyList = this.drawHistoryList;
        if(historyList == null) {
            Intrinsics.throwUninitializedPropertyAccessException("drawHistoryList");
        }

        // Equipment is shown only when the day has an on-duty status other than off duty
        boolean hasWorkingStatus = false;
        // Stops at the first duty-status event that is not a generic off-duty type.
        for(IDriverHistory event : historyList) {
            if(event.isDutyStatusEvent() && !event.getEventType().isGenericOffDutyType()) {
                hasWorkingStatus = true;
                break;
            }
        }

        // When the day has no working status, the trailer and truck fields are cleared.
        if(hasWorkingStatus) {
            textView = this.trailerIdTv;
            if(textView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("trailerIdTv");
            }

            currentDaily = this.daily;
            if(currentDaily == null) {
                Intrinsics.throwUninitializedPropertyAccessException("daily");
            }

            // Trailers go through formatTrailerIds, so their format depends on the country: ", "
            // joined for the USA, newline joined otherwise.
            text = this.formatTrailerIds(currentDaily.getTrailersAttached());
            textView.setText((CharSequence)text);
            textView = this.truckTractorIdTv;
            if(textView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("truckTractorIdTv");
            }

            currentDaily = this.daily;
            if(currentDaily == null) {
                Intrinsics.throwUninitializedPropertyAccessException("daily");
            }

            // Truck tractor ID uses the same country-dependent asset formatter as trailers,
            // applied to the day's vehicle history.
            text = this.formatTrailerIds(currentDaily.getVehicleHistory());
            textView.setText((CharSequence)text);
            textView = this.truckTractorVinTv;
            if(textView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("truckTractorVinTv");
            }

            currentDaily = this.daily;
            if(currentDaily == null) {
                Intrinsics.throwUninitializedPropertyAccessException("daily");
            }

            // VINs of the same vehicle history, joined with ", ".
            text = this.formatTruckVins(currentDaily.getVehicleHistory());
            textView.setText((CharSequence)text);
        } else {
            textView = this.trailerIdTv;
            if(textView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("trailerIdTv");
            }

            // Clears all three fields so values from a previously shown day do not remain.
            textView.setText((CharSequence)"");
            textView = this.truckTractorIdTv;
            if(textView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("truckTractorIdTv");
            }

            textView.setText((CharSequence)"");
            textView = this.truckTractorVinTv;
            if(textView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("truckTractorVinTv");
            }

            textView.setText((CharSequence)"");
        }
    }

    private final void populateExceptions() {
        EnumSet<HosException> exceptions;
        // Country here comes from the session's user preferences. The USA maps the daily's
        // exception flags to US exceptions; any other country maps them to Canadian ones.
        if(this.getUserSession().getUserPreferences().getCountry() == Country.USA) {
            HosException.Companion companion = HosException.Companion;
            IDriverDaily currentDaily = this.daily;
            if(currentDaily == null) {
                Intrinsics.throwUninitializedPropertyAccessException("daily");
            }

            exceptions = companion.getUsExceptions(currentDaily.getExceptionFlags());
        } else {
            HosException.Companion companion = HosException.Companion;
            IDriverDaily currentDaily = this.daily;
            if(currentDaily == null) {
                Intrinsics.throwUninitializedPropertyAccessException("daily");
            }

            exceptions = companion.getCanadaExceptions(currentDaily.getExceptionFlags());
        }

        ChipGroup chipGroup = this.exceptionsChipGroup;
        if(chipGroup == null) {
            Intrinsics.throwUninitializedPropertyAccessException("exceptionsChipGroup");
        }

        // Clears old chips so repeated refreshes do not stack duplicates.
        chipGroup.removeAllViews();
        TextView noneTv = this.exceptionsTv;
        if(noneTv == null) {
            Intrinsics.throwUninitializedPropertyAccessException("exceptionsTV");
        }

        Iterable<HosException> exceptionItems = (Iterable<HosException>)exceptions;
        int visibility;
        // The "none" text and the chip group swap visibility: exactly one of them shows, depending
        // on whether any exception applies.
        if(kotlin.collections.CollectionsKt.any(exceptionItems)) {
            visibility = View.GONE;
        } else {
            visibility = View.VISIBLE;
        }

        noneTv.setVisibility(visibility);
        chipGroup = this.exceptionsChipGroup;
        if(chipGroup == null) {
            Intrinsics.throwUninitializedPropertyAccessException("exceptionsChipGroup");
        }

        if(kotlin.collections.CollectionsKt.any(exceptionItems)) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }

        chipGroup.setVisibility(visibility);

        for(HosException exception : exceptions) {
            // Chip title comes from AppUtils.getStringResource, given the exception's summary
            // resource name and its summary text.
            String chipTitle = AppUtils.Companion.getStringResource(this.getAppContext(), exception.getSummaryResourceName(), exception.getSummary());
            // ContextThemeWrapper applies the Material entry-chip style to a chip created in code.
            Chip chipView = new Chip((Context)(new ContextThemeWrapper(this.requireContext(), R.style.Widget_MaterialComponents_Chip_Entry)));
            chipView.setText((CharSequence)chipTitle);
            ChipGroup group = this.exceptionsChipGroup;
            if(group == null) {
                Intrinsics.throwUninitializedPropertyAccessException("exceptionsChipGroup");
            }

            group.addView((View)chipView);
        }

    }

    /**
     * Joins assets for the trailer and truck ID fields. For USA users it joins firmware versions
     * with ", "; for everyone else it gives one "name (plate)" per line. For example, two assets
     * give "T1 (A1)\nT2 (B2)".
     */
    private final String formatTrailerIds(List<? extends IAsset> assets) {
        String text;
        if(this.getUserPrefs().getCountry() == Country.USA) {
            text = kotlin.collections.CollectionsKt.joinToString((Iterable)assets, (CharSequence)", ", "", "", -1, "...", (kotlin.jvm.functions.Function1)AssetNotesLabel.INSTANCE);
        } else {
            text = kotlin.collections.CollectionsKt.joinToString((Iterable)assets, (CharSequence)"\n", "", "", -1, "...", (kotlin.jvm.functions.Function1)AssetNameVinLabel.INSTANCE);
        }

        return text;
    }

    /**
     * Joins the assets' VINs with ", ". The limit of -1 means no truncation.
     */
    private final String formatTruckVins(List<? extends IAsset> assets) {
        return kotlin.collections.CollectionsKt.joinToString((Iterable)assets, (CharSequence)", ", "", "", -1, "...", (kotlin.jvm.functions.Function1)AssetDisplayNameLabel.INSTANCE);
    }

    /**
     * Hands the daily to the grid, turns off VBUS display, uses one color for all violations, then
     * invalidates so the grid redraws with the new day.
     */
    private final void populateStatusGrid() {
        GridView grid = this.statusGrid;
        if(grid == null) {
            Intrinsics.throwUninitializedPropertyAccessException("statusGrid");
        }

        IDriverDaily currentDaily = this.daily;
        if(currentDaily == null) {
            Intrinsics.throwUninitializedPropertyAccessException("daily");
        }

        grid.setDaily(currentDaily).disableVbus().useSingleViolationColor().invalidate();
    }

    /**
     * Rebuilds one row per event of drawHistoryList. Each row's start and end are clamped to the
     * day window, and each column's text and visibility are chosen by regulation mode, country and
     * record state.
     */
    private final void populateHistoryRows() {
        LayoutInflater inflater = LayoutInflater.from((Context)this.getActivity());
        ViewGroup listVg = this.statusListVg;
        if(listVg == null) {
            Intrinsics.throwUninitializedPropertyAccessException("statusListVg");
        }

        // Old rows are removed first, since every refresh inflates a new set.
        listVg.removeAllViews();
        List<? extends IDriverHistory> historyList = this.drawHistoryList;
        if(historyList == null) {
            Intrinsics.throwUninitializedPropertyAccessException("drawHistoryList");
        }

        int historyRowCount = historyList.size();

        for(int index = 0; index < historyRowCount; ++index) {
            IDriverHistory event = historyList.get(index);
            // AOBRD events are listed only when active; ELD events of any status stay and get
            // marked below.
            if(event.getRegulationMode() == RegulationMode.AOBRD && event.getRecordStatus() != RecordStatus.Active) {
                continue;
            }

            DateTime begin = this.beginTime;
            if(begin == null) {
                Intrinsics.throwUninitializedPropertyAccessException("beginTime");
            }

            // Driving carried over from the previous day is skipped when an intermediate log follows it
            if(event.getEventTime().compareTo((ReadableInstant)begin) < 0 && event.getEventType() == EventType.Driving) {
                // The bounds check keeps the last event from looking past the end of the list.
                int nextEntry = index + 1;
                if(nextEntry < historyList.size()) {
                    if(historyList.get(nextEntry).getEventType() == EventType.Inter) {
                        continue;
                    }

                    if(historyList.get(nextEntry).getEventType() == EventType.InterRP) {
                        continue;
                    }
                }
            }

            ViewGroup parent = this.statusListVg;
            if(parent == null) {
                Intrinsics.throwUninitializedPropertyAccessException("statusListVg");
            }

            // Inflated against the parent for its layout params, then added by hand; the holder is
            // stored as the row tag.
            View statusListRow = inflater.inflate(R.layout.roadside_inspection_row, parent, false);
            Intrinsics.checkExpressionValueIsNotNull(statusListRow, "statusListRow");
            RoadsideInspectionFragment.StatusRowHolder holder = new RoadsideInspectionFragment.StatusRowHolder(statusListRow);
            statusListRow.setTag(holder);
            parent.addView(statusListRow);
            // Start and end are clamped to the window. For example, driving from 22:00 the
            // previous day to 02:00, with the day beginning at 00:00, shows time 00:00 and
            // duration "02h 00m".
            DateTime startTime = DateTimeExtensionsKt.maxDateTime(begin, event.getEventTime());
            DateTime end = this.endTime;
            if(end == null) {
                Intrinsics.throwUninitializedPropertyAccessException("endTime");
            }

            DateTime endTime = DateTimeExtensionsKt.minDateTime(end, event.getEndTime());
            // Reduced-precision events hide their odometer and engine hours, unless their event
            // type's code is 6.
            boolean hideReadings = event.isReducedPrecision() && event.getEventType().getType() != 6;
            RegulationMode mode = this.regulationMode;
            if(mode == null) {
                Intrinsics.throwUninitializedPropertyAccessException("regulationMode");
            }

            OdometerUnits unit;
            double odometer;
            // AOBRD outside Canada shows distance driven instead of an odometer reading. Every
            // other case shows the event's odometer converted from kilometres to the user's unit.
            odometerValue: {
                if(mode == RegulationMode.AOBRD) {
                    Country currentCountry = this.country;
                    if(currentCountry == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("country");
                    }

                    if(currentCountry != Country.Canada) {
                        if(event.getEventType() == EventType.Driving) {
                            IDriverDaily currentDaily = this.daily;
                            if(currentDaily == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("daily");
                            }

                            List<IDriverHistory> histories = this.getHosAlg().getHistories();
                            unit = this.odometerUnit;
                            if(unit == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("odometerUnit");
                            }

                            // Only driving events get a distance; the odometer calculator derives
                            // it from the event, the daily and the full history.
                            odometer = OdometerCalculator.INSTANCE.getEventDistance(event, currentDaily, histories, unit);
                        } else {
                            // Non-driving AOBRD rows show 0 in the distance column.
                            odometer = 0.0D;
                        }

                        break odometerValue;
                    }
                }

                unit = this.odometerUnit;
                if(unit == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("odometerUnit");
                }

                odometer = AppUtils.Companion.convertOdometer(event.getOdometerKm(), OdometerUnits.KILOMETERS, unit);
            }

            double engineSeconds = (double)event.getEngineHours().getStandardSeconds();
            Double.isNaN(engineSeconds);
            // Engine hours as a fraction, printed later through the truncating one-decimal format.
            // For example, 5,400 s gives 1.5.
            double engineHours = engineSeconds / 3600.0D;
            String durationEventStr;
            // Only duty-status events show a duration; other events leave the column empty.
            if(!event.isDutyStatusEvent()) {
                durationEventStr = "";
            } else {
                Duration duration = new Duration((ReadableInstant)startTime, (ReadableInstant)endTime);
                // The Duration becomes a period of hours and minutes for the formatter. Days are
                // not split out, so a 25-hour span prints "25h 00m".
                durationEventStr = this.durationFormatter.print((ReadablePeriod)duration.toPeriod());
            }

            String eventTextStr = AppUtils.Companion.getStringResource(this.getAppContext(), event.getEventType().getLabelResourceName(), event.getEventType().getLabel());
            RegulationMode eldMode = RegulationMode.ELD;
            mode = this.regulationMode;
            if(mode == null) {
                Intrinsics.throwUninitializedPropertyAccessException("regulationMode");
            }

            // Only in ELD mode is the label decorated. An ELD event that is edited or not active
            // gets a leading blue asterisk, and any inactive event gets "/" plus its record status
            // label.
            if(eldMode == mode) {
                boolean isActive = event.getRecordStatus() == RecordStatus.Active;
                // For example, an edited, active ELD driving event shows a blue "*" before
                // "Driving" with no suffix.
                eventTextStr = (event.getRegulationMode() == RegulationMode.ELD && (event.isEdited() || !isActive)
                        ? "<font color='#0000EE'>*</font>" : "") + eventTextStr
                        + (isActive ? "" : "/" + event.getRecordStatus().getLabel());
            }

            // Follows the device's 12/24-hour setting for the time column.
            boolean bIs24 = DateFormat.is24HourFormat(this.getAppContext());
            boolean hideValues;
            // Values are hidden when hideReadings is set. In ELD mode they are also hidden for an
            // event that began before the day, since its readings belong to the previous day.
            if(!hideReadings) {
                mode = this.regulationMode;
                if(mode == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("regulationMode");
                }

                if(mode == RegulationMode.ELD) {
                    DateTime rowBegin = this.beginTime;
                    if(rowBegin == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("beginTime");
                    }

                    hideValues = event.getEventTime().compareTo((ReadableInstant)rowBegin) < 0;
                } else {
                    hideValues = false;
                }
            } else {
                hideValues = true;
            }

            holder.getDurationTv().setText((CharSequence)durationEventStr);
            // Blank when hidden, otherwise truncated to one decimal, such as "1.5".
            holder.getEngineHoursTv().setText(hideValues ? (CharSequence)"" : (CharSequence)this.decimalFormat.format(engineHours));
            mode = this.regulationMode;
            if(mode == null) {
                Intrinsics.throwUninitializedPropertyAccessException("regulationMode");
            }

            // AOBRD hides the engine hours cell entirely, matching the header hidden in
            // onCreateView.
            holder.getEngineHoursTv().setVisibility(mode == RegulationMode.AOBRD ? View.GONE : View.VISIBLE);
            // Converted to a Spanned so the font tag around the asterisk renders as color instead
            // of literal text.
            holder.getEventTypeTv().setText((CharSequence)StringExtensionsKt.toSpanned(eventTextStr));
            CharSequence location;
            // Driving carried in from before the day shows no location, since it was recorded on
            // the previous day.
            if(event.getEventType() == EventType.Driving) {
                DateTime rowBegin = this.beginTime;
                if(rowBegin == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("beginTime");
                }

                if(event.getEventTime().compareTo((ReadableInstant)rowBegin) < 0) {
                    location = (CharSequence)"";
                } else {
                    location = (CharSequence)event.getLocation();
                }
            } else {
                location = (CharSequence)event.getLocation();
            }

            holder.getLocationTv().setText(location);
            holder.getNoteTv().setText((CharSequence)event.getNote());
            mode = this.regulationMode;
            if(mode == null) {
                Intrinsics.throwUninitializedPropertyAccessException("regulationMode");
            }

            int noteVisibility;
            // Notes show for AOBRD in any country and for Canada in any mode, matching the note
            // header shown in onCreateView.
            if(mode != RegulationMode.AOBRD) {
                Country currentCountry = this.country;
                if(currentCountry == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("country");
                }

                if(currentCountry != Country.Canada) {
                    noteVisibility = View.GONE;
                } else {
                    noteVisibility = View.VISIBLE;
                }
            } else {
                noteVisibility = View.VISIBLE;
            }

            holder.getNoteTv().setVisibility(noteVisibility);
            CharSequence odometerText;
            // "%.0f" rounds half up to a whole number. For example, 1234.5 shows "1235".
            if(hideValues) {
                odometerText = (CharSequence)"";
            } else {
                StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
                Locale locale = Locale.getDefault();
                Intrinsics.checkExpressionValueIsNotNull(locale, "Locale.getDefault()");
                Object[] args = new Object[]{odometer};
                String formatted = String.format(locale, "%.0f", Arrays.copyOf(args, args.length));
                Intrinsics.checkExpressionValueIsNotNull(formatted, "java.lang.String.format(locale, format, *args)");
                odometerText = (CharSequence)formatted;
            }

            holder.getOdometerTv().setText(odometerText);
            holder.getOriginTv().setText((CharSequence)event.getOrigin().name());
            mode = this.regulationMode;
            if(mode == null) {
                Intrinsics.throwUninitializedPropertyAccessException("regulationMode");
            }

            int originVisibility;
            // Origin is the reverse of the note column: it shows only for non-AOBRD outside
            // Canada.
            if(mode != RegulationMode.AOBRD) {
                Country currentCountry = this.country;
                if(currentCountry == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("country");
                }

                if(currentCountry != Country.Canada) {
                    originVisibility = View.VISIBLE;
                } else {
                    originVisibility = View.GONE;
                }
            } else {
                originVisibility = View.GONE;
            }

            holder.getOriginTv().setVisibility(originVisibility);
            // Shows the clamped start, so a carried-in event shows the day's begin time rather
            // than its own start.
            holder.getTimeTv().setText((CharSequence)DateFormatter.INSTANCE.formatTime(startTime, bIs24));
            unit = this.odometerUnit;
            if(unit == null) {
                Intrinsics.throwUninitializedPropertyAccessException("odometerUnit");
            }

            // Distance since the last GPS fix, stored in kilometres and converted to the user's
            // unit for the debug line.
            double distSinceGpsFix = AppUtils.Companion.convertOdometer(event.getDistanceSinceGpsFix(), OdometerUnits.KILOMETERS, unit);
            // The debug row is filled for every row but only visible when the device debug
            // preference is on.
            holder.getDebugRowLl().setVisibility(this.isDebugMode ? View.VISIBLE : View.GONE);
            // The formatter is told whether the event has reduced precision, so coordinates print
            // accordingly.
            holder.getLatitudeTv().setText((CharSequence)ReportFormatter.INSTANCE.formatCoordinate(event.getLatitude(), event.isReducedPrecision()));
            holder.getLongitudeTv().setText((CharSequence)ReportFormatter.INSTANCE.formatCoordinate(event.getLongitude(), event.isReducedPrecision()));
            TextView distTv = holder.getDistSinceGpsFixTv();
            StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
            Locale locale = Locale.getDefault();
            Intrinsics.checkExpressionValueIsNotNull(locale, "Locale.getDefault()");
            Object[] distArgs = new Object[]{distSinceGpsFix, null};
            OdometerUnits labelUnit = this.odometerUnit;
            if(labelUnit == null) {
                Intrinsics.throwUninitializedPropertyAccessException("odometerUnit");
            }

            distArgs[1] = labelUnit.getLabel();
            // One decimal with the unit label appended and no space. For example, 1.26 prints
            // "1.3" followed by the label.
            String distText = String.format(locale, "%.1f%s", Arrays.copyOf(distArgs, distArgs.length));
            Intrinsics.checkExpressionValueIsNotNull(distText, "java.lang.String.format(locale, format, *args)");
            distTv.setText((CharSequence)distText);
        }

    }

    /**
     * Lists, outside Canada and AOBRD, the active on-duty and driving events in the window that
     * belong to the daily's truck. It shows an empty-state text when there are none; in other
     * modes the section is left untouched.
     */
    private final void populateUnidentifiedRows() {
        RegulationMode mode = this.regulationMode;
        if(mode == null) {
            Intrinsics.throwUninitializedPropertyAccessException("regulationMode");
        }

        // The header wrapper for this section is hidden in onCreateView in exactly the cases
        // skipped here.
        if(mode != RegulationMode.AOBRD) {
            Country currentCountry = this.country;
            if(currentCountry == null) {
                Intrinsics.throwUninitializedPropertyAccessException("country");
            }

            if(currentCountry != Country.Canada) {
                // Stays empty when there is no user session, which leads to the empty-state text
                // below.
                List unidentifiedHistoryList = kotlin.collections.CollectionsKt.emptyList();
                IUserSession session = this.getAppState().getUserSession();
                if(session != null) {
                    List<IDriverHistory> sessionHistories = session.getHosAlg().getHistories();
                    HosHistoryUtils.Companion historyUtils = HosHistoryUtils.Companion;
                    DateTime begin = this.beginTime;
                    if(begin == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("beginTime");
                    }

                    DateTime end = this.endTime;
                    if(end == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("endTime");
                    }

                    // Mask 56 leaves the three flags at their default values
                    Iterable filtered = (Iterable)HosHistoryUtils.getFilteredHistory(sessionHistories, begin, end);
                    // Active OnDuty or Driving events whose asset id equals the daily's truck
                    // server id are collected here, in history order.
                    Collection destination = (Collection)(new ArrayList());

                    for(Object element : filtered) {
                        IDriverHistory it = (IDriverHistory)element;
                        boolean matches;
                        if(kotlin.collections.CollectionsKt.listOf(new EventType[]{EventType.OnDuty, EventType.Driving}).contains(it.getEventType())
                                && it.getRecordStatus() == RecordStatus.Active) {
                            long assetId = it.getAssetId();
                            IDriverDaily currentDaily = this.daily;
                            if(currentDaily == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("daily");
                            }

                            IAsset truck = currentDaily.getTruck();
                            // With no truck on the daily, no event can match and the list stays
                            // empty.
                            matches = truck != null && assetId == truck.getServerId();
                        } else {
                            matches = false;
                        }

                        if(matches) {
                            destination.add(element);
                        }
                    }

                    unidentifiedHistoryList = (List)destination;
                }

                LayoutInflater inflater = LayoutInflater.from((Context)this.getActivity());
                ViewGroup listVg = this.unidentifiedRecordListVg;
                if(listVg == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("unidentifiedRecordListVg");
                }

                // Rows are rebuilt from scratch on each refresh.
                listVg.removeAllViews();
                int historyRowCount = unidentifiedHistoryList.size();

                for(int index = 0; index < historyRowCount; ++index) {
                    IDriverHistory event = (IDriverHistory)unidentifiedHistoryList.get(index);
                    ViewGroup parent = this.unidentifiedRecordListVg;
                    if(parent == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("unidentifiedRecordListVg");
                    }

                    View statusListRow = inflater.inflate(R.layout.roadside_inspection_unid_row, parent, false);
                    Intrinsics.checkExpressionValueIsNotNull(statusListRow, "statusListRow");
                    RoadsideInspectionFragment.UnidentifiedRowHolder holder = new RoadsideInspectionFragment.UnidentifiedRowHolder(statusListRow);
                    statusListRow.setTag(holder);
                    parent.addView(statusListRow);
                    // Times are shown in the user's preferred zone.
                    DateTime timeStart = event.getEventTime().withZone(this.getUserPrefs().getTimeZone());
                    LocalDate startDate = timeStart.toLocalDate();
                    DateTime begin = this.beginTime;
                    if(begin == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("beginTime");
                    }

                    // A time on the same local date as the day's begin shows only "hh:mm a". Any
                    // other date adds the date. For example, an event starting at 23:30 on the
                    // previous day shows "MMM dd, yyyy 11:30 PM".
                    String unidentifiedStartTime = Intrinsics.areEqual(startDate, begin.toLocalDate()) ? timeStart.toString("hh:mm a")
                            : timeStart.toString("MMM dd, yyyy hh:mm a");
                    DateTime timeEnd = event.getEndTime().withZone(this.getUserPrefs().getTimeZone());
                    LocalDate endDate = timeEnd.toLocalDate();
                    begin = this.beginTime;
                    if(begin == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("beginTime");
                    }

                    String unidentifiedEndTime = Intrinsics.areEqual(endDate, begin.toLocalDate()) ? timeEnd.toString("hh:mm a")
                            : timeEnd.toString("MMM dd, yyyy hh:mm a");
                    OdometerUnits unit = this.odometerUnit;
                    if(unit == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("odometerUnit");
                    }

                    // Odometer comes from the event's kilometre reading converted to the user's
                    // unit, and is always shown, unlike the status rows.
                    double odometer = AppUtils.Companion.convertOdometer(event.getOdometerKm(), OdometerUnits.KILOMETERS, unit);
                    String eventText = AppUtils.Companion.getStringResource(this.getAppContext(), event.getEventType().getLabelResourceName(), event.getEventType().getLabel());
                    holder.getEventTypeTv().setText((CharSequence)eventText);
                    TextView textView = holder.getLocationTv();
                    String location;
                    // Same rule as the status rows: driving carried in from before the day shows
                    // no location.
                    if(event.getEventType() == EventType.Driving) {
                        DateTime rowBegin = this.beginTime;
                        if(rowBegin == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("beginTime");
                        }

                        if(event.getEventTime().compareTo((ReadableInstant)rowBegin) < 0) {
                            location = "";
                        } else {
                            location = event.getLocation();
                        }
                    } else {
                        location = event.getLocation();
                    }

                    textView.setText((CharSequence)location);
                    textView = holder.getOdometerTv();
                    StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
                    Locale locale = Locale.getDefault();
                    Intrinsics.checkExpressionValueIsNotNull(locale, "Locale.getDefault()");
                    Object[] args = new Object[]{odometer};
                    // Whole number, rounded half up, with no unit label.
                    String odometerText = String.format(locale, "%.0f", Arrays.copyOf(args, args.length));
                    Intrinsics.checkExpressionValueIsNotNull(odometerText, "java.lang.String.format(locale, format, *args)");
                    textView.setText((CharSequence)odometerText);
                    holder.getStartTimeTv().setText((CharSequence)unidentifiedStartTime);
                    holder.getEndTimeTv().setText((CharSequence)unidentifiedEndTime);
                }

                // Exactly one of the empty text and the row list is visible.
                if(unidentifiedHistoryList.isEmpty()) {
                    TextView emptyTv = this.unidEmptyTv;
                    if(emptyTv == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("unidEmpty");
                    }

                    emptyTv.setVisibility(View.VISIBLE);
                    ViewGroup group = this.unidentifiedRecordListVg;
                    if(group == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("unidentifiedRecordListVg");
                    }

                    group.setVisibility(View.GONE);
                } else {
                    TextView emptyTv = this.unidEmptyTv;
                    if(emptyTv == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("unidEmpty");
                    }

                    emptyTv.setVisibility(View.GONE);
                    ViewGroup group = this.unidentifiedRecordListVg;
                    if(group == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("unidentifiedRecordListVg");
                    }

                    group.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * Enables the right arrow only when the shown day is before today. The left arrow is enabled
     * only while the shown day is at or after the oldest day that may be reviewed.
     */
    private final void updateArrowButtons() {
        DateTime instant = DateTime.now();
        IHosAlgorithm hosAlg = this.getHosAlg();
        Intrinsics.checkExpressionValueIsNotNull(instant, "instant");
        // The daily at the current instant feeds HosExemptions, which decides the Canadian
        // look-back length.
        IDriverDaily day = hosAlg.getDailyAt(instant);
        Country currentCountry = this.country;
        if(currentCountry == null) {
            Intrinsics.throwUninitializedPropertyAccessException("country");
        }

        HosExemptions exemptions = new HosExemptions(day, currentCountry);
        ImageButton rightButton = this.rightArrowIb;
        if(rightButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException("ibRightArrowIB");
        }

        LocalDate date = this.logDate;
        if(date == null) {
            Intrinsics.throwUninitializedPropertyAccessException("logDate");
        }

        boolean isToday = date.isEqual((ReadablePartial)this.getHosAlg().toLogDate(instant));
        // Right arrow disabled on today's log day, so the user cannot step into the future with
        // it.
        rightButton.setEnabled(!isToday);
        currentCountry = this.country;
        if(currentCountry == null) {
            Intrinsics.throwUninitializedPropertyAccessException("country");
        }

        LocalDate localDate;
        // The USA allows the current day plus 6 earlier days. Elsewhere the window is 14 days, or
        // 24 with an oil well service permit; the earliest day is today minus one less than that
        // count.
        if (currentCountry == Country.USA) {
            localDate = this.getHosAlg().toLogDate(instant).minusDays(6);
        } else {
            int numDays = exemptions.hasCanOilWellServicePermit() ? 24 : 14;
            localDate = this.getHosAlg().toLogDate(instant).minusDays(numDays - 1);
        }

        ImageButton leftButton = this.leftArrowIb;
        if(leftButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException("ibLeftArrowIB");
        }

        LocalDate shownDate = this.logDate;
        if(shownDate == null) {
            Intrinsics.throwUninitializedPropertyAccessException("logDate");
        }

        // For example, in the USA with today as day D, the earliest day is D-6. Left stays enabled
        // on D-6 itself, since compareTo is then 0, so the user can step back to D-7; only from
        // D-7 back is it disabled.
        leftButton.setEnabled(!(shownDate.compareTo((ReadablePartial)localDate) < 0));
    }

    /**
     * Any pending refresh is removed first, so calling this again never leaves two timers running.
     */
    private final void scheduleRefresh() {
        this.handler.removeMessages(this.refreshMessageId);
        Handler refreshHandler = this.handler;
        int messageId = this.refreshMessageId;
        Duration delay = this.refreshDelay;
        Intrinsics.checkExpressionValueIsNotNull(delay, "REFRESH_DELAY_MS");
        refreshHandler.sendEmptyMessageDelayed(messageId, delay.getMillis());
    }

    /**
     * A null token makes removeCallbacksAndMessages drop every pending message and callback on
     * this handler, whatever its id.
     */
    private final void cancelRefresh() {
        this.handler.removeCallbacksAndMessages((Object)null);
    }

    /**
     * Each refresh message repopulates the screen and posts the next one 60 seconds later. The
     * loop continues until cancelRefresh runs in onPause.
     */
    @Override
    public boolean handleMessage(Message message) {
        Intrinsics.checkParameterIsNotNull(message, "message");
        this.populateViews();
        Handler refreshHandler = this.handler;
        int messageId = this.refreshMessageId;
        Duration delay = this.refreshDelay;
        Intrinsics.checkExpressionValueIsNotNull(delay, "REFRESH_DELAY_MS");
        refreshHandler.sendEmptyMessageDelayed(messageId, delay.getMillis());
        return false;
    }

    /**
     * HOS data changed elsewhere, so the shown day is reloaded at once. The refresh timer is not
     * touched.
     */
    @Override
    public void onHosAlgChanged(IHosAlgorithm hosAlg) {
        Intrinsics.checkParameterIsNotNull(hosAlg, "hosAlg");
        this.populateViews();
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        if(this.cachedViews != null) {
            this.cachedViews.clear();
        }

    }

    /**
     * Looks a view up once under the fragment's root and keeps it by id. It returns null while the
     * fragment has no view; a null result is stored but looked up again on the next call.
     */
    @Override
    public View _$_findCachedViewById(int viewId) {
        if(this.cachedViews == null) {
            this.cachedViews = new HashMap();
        }

        View cached = (View)this.cachedViews.get(Integer.valueOf(viewId));
        if(cached == null) {
            View root = this.getView();
            if(root == null) {
                return null;
            }

            cached = root.findViewById(viewId);
            this.cachedViews.put(Integer.valueOf(viewId), cached);
        }

        return cached;
    }

    /**
     * Clears the view cache so views of a destroyed hierarchy are not handed out after the view is
     * recreated.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this._$_clearFindViewByIdCache();
    }

    /**
     * Builds the number and duration formatters and the arrow listener at construction, before
     * onCreateView attaches the listener.
     */
    public RoadsideInspectionFragment() {
        DecimalFormat format = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
        format.setRoundingMode(RoundingMode.DOWN);
        this.decimalFormat = format;
        // Hours use the builder's default zero handling and minutes use printZeroAlways, both
        // padded to two digits.
        this.durationFormatter = (new PeriodFormatterBuilder()).minimumPrintedDigits(2).appendHours().appendSuffix("h ").printZeroAlways().minimumPrintedDigits(2).appendMinutes().appendSuffix("m").toFormatter();
        // The listener works only through the static helpers below. After any click it repopulates
        // everything, including the arrow states.
        this.clickListener = (DebouncedClickListener)(new DebouncedClickListener(0L, 1, (Object)null) {
            @Override
            protected void onSingleClick(View v) {
                Intrinsics.checkParameterIsNotNull(v, "v");
                if(v.getId() == R.id.viewLogLeftArrowIB) {
                    RoadsideInspectionFragment fragment = RoadsideInspectionFragment.this;
                    // Left steps back one day. No limit is checked here; the disabled state set by
                    // updateArrowButtons keeps it in range.
                    LocalDate logDate = RoadsideInspectionFragment.getLogDate(fragment).minusDays(1);
                    Intrinsics.checkExpressionValueIsNotNull(logDate, "logDate.minusDays(1)");
                    RoadsideInspectionFragment.setLogDate(fragment, logDate);
                } else if(v.getId() == R.id.viewLogRightArrowIB) {
                    RoadsideInspectionFragment fragment = RoadsideInspectionFragment.this;
                    LocalDate logDate = RoadsideInspectionFragment.getLogDate(fragment).plusDays(1);
                    Intrinsics.checkExpressionValueIsNotNull(logDate, "logDate.plusDays(1)");
                    RoadsideInspectionFragment.setLogDate(fragment, logDate);
                    LocalDate nextDate = RoadsideInspectionFragment.getLogDate(RoadsideInspectionFragment.this);
                    IHosAlgorithm hosAlg = RoadsideInspectionFragment.this.getHosAlg();
                    DateTime now = DateTime.now();
                    Intrinsics.checkExpressionValueIsNotNull(now, "DateTime.now()");
                    // Never move past today
                    if(nextDate.compareTo((ReadablePartial)hosAlg.toLogDate(now)) > 0) {
                        // Clamps back to today's log day, computed afresh from the current
                        // instant.
                        RoadsideInspectionFragment current = RoadsideInspectionFragment.this;
                        IHosAlgorithm currentHosAlg = current.getHosAlg();
                        DateTime currentNow = DateTime.now();
                        Intrinsics.checkExpressionValueIsNotNull(currentNow, "DateTime.now()");
                        RoadsideInspectionFragment.setLogDate(current, currentHosAlg.toLogDate(currentNow));
                    }
                }

                // Runs for every click, including a click on a view that is neither arrow.
                RoadsideInspectionFragment.refreshData(RoadsideInspectionFragment.this);
            }
        });
    }

    /**
     * Static accessors give the anonymous click listener access to logDate. The getter throws if
     * logDate was never set.
     */
    public static final LocalDate getLogDate(final RoadsideInspectionFragment fragment) {
        LocalDate logDate = fragment.logDate;
        if(logDate == null) {
            Intrinsics.throwUninitializedPropertyAccessException("logDate");
        }

        return logDate;
    }

    /**
     * Only sets the field; refreshData must follow for the screen to show the new day.
     */
    public static final void setLogDate(final RoadsideInspectionFragment fragment, final LocalDate localDate) {
        fragment.logDate = localDate;
    }

    /**
     * Full repopulation through populateViews, which also reloads the daily for the current
     * logDate.
     */
    public static final void refreshData(final RoadsideInspectionFragment fragment) {
        fragment.populateViews();
    }

    /**
     * Caches the child views of one inflated status row, so populateHistoryRows looks up each id
     * once per row.
     */
    private final class StatusRowHolder {
        private TextView durationTv;
        private TextView engineHoursTv;
        private TextView eventTypeTv;
        private TextView locationTv;
        private TextView noteTv;
        private TextView odometerTv;
        private TextView originTv;
        private TextView timeTv;
        private LinearLayout debugRowLl;
        private TextView latitudeTv;
        private TextView longitudeTv;
        private TextView distSinceGpsFixTv;

        public final TextView getDurationTv() {
            return this.durationTv;
        }

        public final TextView getEngineHoursTv() {
            return this.engineHoursTv;
        }

        public final TextView getEventTypeTv() {
            return this.eventTypeTv;
        }

        public final TextView getLocationTv() {
            return this.locationTv;
        }

        public final TextView getNoteTv() {
            return this.noteTv;
        }

        public final TextView getOdometerTv() {
            return this.odometerTv;
        }

        public final TextView getOriginTv() {
            return this.originTv;
        }

        public final TextView getTimeTv() {
            return this.timeTv;
        }

        public final LinearLayout getDebugRowLl() {
            return this.debugRowLl;
        }

        public final TextView getLatitudeTv() {
            return this.latitudeTv;
        }

        public final TextView getLongitudeTv() {
            return this.longitudeTv;
        }

        public final TextView getDistSinceGpsFixTv() {
            return this.distSinceGpsFixTv;
        }

        /**
         * Requires each id to exist in the row layout, since every lookup is checked for null and
         * cast.
         */
        public StatusRowHolder(View row) {
            Intrinsics.checkParameterIsNotNull(row, "row");
            View child = row.findViewById(R.id.lrDuration);
            Intrinsics.checkExpressionValueIsNotNull(child, "row.findViewById(R.id.lrDuration)");
            this.durationTv = (TextView)child;
            child = row.findViewById(R.id.lrLogEngineHours);
            Intrinsics.checkExpressionValueIsNotNull(child, "row.findViewById(R.id.lrLogEngineHours)");
            this.engineHoursTv = (TextView)child;
            child = row.findViewById(R.id.lrLogEventType);
            Intrinsics.checkExpressionValueIsNotNull(child, "row.findViewById(R.id.lrLogEventType)");
            this.eventTypeTv = (TextView)child;
            child = row.findViewById(R.id.lrLogLocation);
            Intrinsics.checkExpressionValueIsNotNull(child, "row.findViewById(R.id.lrLogLocation)");
            this.locationTv = (TextView)child;
            child = row.findViewById(R.id.lrLogNote);
            Intrinsics.checkExpressionValueIsNotNull(child, "row.findViewById(R.id.lrLogNote)");
            this.noteTv = (TextView)child;
            child = row.findViewById(R.id.lrLogOdometer);
            Intrinsics.checkExpressionValueIsNotNull(child, "row.findViewById(R.id.lrLogOdometer)");
            this.odometerTv = (TextView)child;
            child = row.findViewById(R.id.lrLogOrigin);
            Intrinsics.checkExpressionValueIsNotNull(child, "row.findViewById(R.id.lrLogOrigin)");
            this.originTv = (TextView)child;
            child = row.findViewById(R.id.lrLogTime);
            Intrinsics.checkExpressionValueIsNotNull(child, "row.findViewById(R.id.lrLogTime)");
            this.timeTv = (TextView)child;
            child = row.findViewById(R.id.lrDebugginRowLL);
            Intrinsics.checkExpressionValueIsNotNull(child, "row.findViewById(R.id.lrDebugginRowLL)");
            this.debugRowLl = (LinearLayout)child;
            child = row.findViewById(R.id.lrLatitude);
            Intrinsics.checkExpressionValueIsNotNull(child, "row.findViewById(R.id.lrLatitude)");
            this.latitudeTv = (TextView)child;
            child = row.findViewById(R.id.lrLongitude);
            Intrinsics.checkExpressionValueIsNotNull(child, "row.findViewById(R.id.lrLongitude)");
            this.longitudeTv = (TextView)child;
            child = row.findViewById(R.id.lrDistSinceGpsFix);
            Intrinsics.checkExpressionValueIsNotNull(child, "row.findViewById(R.id.lrDistSinceGpsFix)");
            this.distSinceGpsFixTv = (TextView)child;
        }
    }

    /**
     * Caches the five text views of one unidentified-record row. It shares the event type,
     * location and odometer ids with the status row.
     */
    private final class UnidentifiedRowHolder {
        private TextView eventTypeTv;
        private TextView locationTv;
        private TextView odometerTv;
        private TextView startTimeTv;
        private TextView endTimeTv;

        public final TextView getEventTypeTv() {
            return this.eventTypeTv;
        }

        public final TextView getLocationTv() {
            return this.locationTv;
        }

        public final TextView getOdometerTv() {
            return this.odometerTv;
        }

        public final TextView getStartTimeTv() {
            return this.startTimeTv;
        }

        public final TextView getEndTimeTv() {
            return this.endTimeTv;
        }

        public UnidentifiedRowHolder(View row) {
            Intrinsics.checkParameterIsNotNull(row, "row");
            View child = row.findViewById(R.id.lrLogEventType);
            Intrinsics.checkExpressionValueIsNotNull(child, "row.findViewById(R.id.lrLogEventType)");
            this.eventTypeTv = (TextView)child;
            child = row.findViewById(R.id.lrLogLocation);
            Intrinsics.checkExpressionValueIsNotNull(child, "row.findViewById(R.id.lrLogLocation)");
            this.locationTv = (TextView)child;
            child = row.findViewById(R.id.lrLogOdometer);
            Intrinsics.checkExpressionValueIsNotNull(child, "row.findViewById(R.id.lrLogOdometer)");
            this.odometerTv = (TextView)child;
            child = row.findViewById(R.id.lrLogStartTime);
            Intrinsics.checkExpressionValueIsNotNull(child, "row.findViewById(R.id.lrLogStartTime)");
            this.startTimeTv = (TextView)child;
            child = row.findViewById(R.id.lrLogEndTime);
            Intrinsics.checkExpressionValueIsNotNull(child, "row.findViewById(R.id.lrLogEndTime)");
            this.endTimeTv = (TextView)child;
        }
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Builds a fragment whose arguments hold the date's string form under "editDate". For
         * LocalDate that is yyyy-MM-dd; a null date is stored as "".
         */
        public final RoadsideInspectionFragment newInstance(LocalDate editDate) {
            RoadsideInspectionFragment frag = new RoadsideInspectionFragment();
            Bundle args = new Bundle();
            String date = editDate != null ? editDate.toString() : null;
            args.putSerializable("editDate", (Serializable)(date == null ? "" : date));
            frag.setArguments(args);
            return frag;
        }

        public Companion(Object constructorMarker) {
            this();
        }
    }
}

/*
 * Renders one driver daily log as a PDF by filling HTML templates and printing the result through
 * an offscreen WebView. buildTemplate loads the main template and replaces its #NAME# markers in a
 * fixed sequence, ending with CSS display values chosen by regulation mode and country.
 * renderContent adds the optional DVIR section, writes a temp HTML file and loads it on the main
 * thread. The page-finished callback prints the page and reports the outcome through a
 * PublishSubject, which printWithRetry blocks on and retries. All the fill methods share the
 * regulation mode fixed at construction and the one-decimal hours format.
 */
package com.solnonia.vtlib.form.dailylog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.solnonia.drivertraq.grid.GridView;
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
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.model.impl.Dvir;
import com.solnonia.vtlib.model.impl.Terminal;
import com.solnonia.vtlib.model.impl.User;
import com.solnonia.vtlib.model.impl.VtLanguage;
import com.solnonia.vtlib.util.AppUtils;
import com.solnonia.vtlib.util.DateFormatter;
import com.solnonia.vtlib.util.FileStorageUtils;
import com.solnonia.vtlib.util.OdometerCalculator;
import com.solnonia.vtlib.util.extensions.DateTimeExtensionsKt;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.io.IOException;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.ReadableDuration;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

public final class DailyLogForm extends PdfFormGenerator {

    private final IDriverDaily daily;
    private final List<IDriverHistory> histories;
    private final List<Dvir> dvirs;
    /**
     * This is the highest retry index that printWithRetry accepts. Because attempts are numbered
     * from 0, it allows six page loads before giving up.
     */
    private final int maxRetries = 5;
    /**
     * Folder prefix for every loadHtml call, used for both the main page template and the
     * per-event row template.
     */
    private final String templateFolder = "DriverDaily";
    private final RegulationMode regulationMode;
    private final DvirPdfGenerator dvirSection;
    /**
     * Formats engine hours with one decimal. US symbols keep the separator a dot, and values are
     * truncated rather than rounded, so 7199 s / 3600 = 1.9997 prints as 1.9, not 2.0.
     */
    private final DecimalFormat hoursFormat;

    /**
     * The given lists are stored as they are, not copied, so the histories list should stay
     * unchanged while the form renders. The unchecked cast only narrows the element type.
     */
    public DailyLogForm(Context context, IDriverDaily daily, List<Dvir> dvirs, List<? extends IDriverHistory> histories) {
        super(context);
        this.daily = daily;
        this.dvirs = dvirs;
        this.histories = (List<IDriverHistory>) histories;

        // The regulation mode comes from the asset currently selected in app state, not from the
        // daily. It falls back to ELD when no asset is selected or the asset has no mode.
        IAsset asset = VtApplication.Companion.appState(context).getSelectedAsset();
        RegulationMode mode;
        if ((asset == null || (mode = asset.getRegulationMode()) == null)) {
            mode = RegulationMode.ELD;
        }

        this.regulationMode = mode;
        this.dvirSection = new DvirPdfGenerator(context, this.daily, this.dvirs);
        DecimalFormat format = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
        format.setRoundingMode(RoundingMode.DOWN);
        this.hoursFormat = format;
    }

    /**
     * Blocks the calling thread until the PDF is printed or every attempt has failed. The page
     * load is posted to the main thread and then awaited, so calling this on the main thread would
     * block the very thread the load needs. Throws IOException when the temp folder cannot be
     * created or all print attempts fail.
     */
    @Override
    public void renderContent() throws IOException {
        String template;
        String dvirCss;
        String dvirBody;
        File htmlFile;
        File outputHtmlDir;
        File pdfFileName;
        template = buildTemplate();
        // Both DVIR markers are always replaced. They become empty strings when the account
        // setting is off or the DVIR list is empty, so no unfilled marker reaches the page.
        if (getAccountPropertyUtil().isDvirOnDailyLogEnabled() && !dvirs.isEmpty()) {
            dvirCss = dvirSection.loadCss();
            dvirBody = dvirSection.renderBody();
        } else {
            dvirCss = "";
            dvirBody = "";
        }

        // Every replacement in this class is case-sensitive (ignoreCase false) and replaces all
        // occurrences of the marker, not only the first.
        String html = StringsKt.replace(
            StringsKt.replace(template, "#DVIR_CSS#", dvirCss, false),
            "#DVIR_BODY#",
            dvirBody, false);
        outputHtmlDir = new File(getTempHtmlDir());
        // An existing folder is reused. If creating it fails, rendering stops before any HTML is
        // written.
        if (!outputHtmlDir.exists() && !outputHtmlDir.mkdirs()) {
            throw new IOException("Unknown Error");
        }

        htmlFile = writeTempHtml(outputHtmlDir, html);

        // The PDF target path is derived from the daily and from the language of the current
        // default locale.
        pdfFileName = FileStorageUtils.INSTANCE.getDailyLogFile(
            getAppContext(),
            daily,
            VtLanguage.Companion.fromLocale(Locale.getDefault()));
        // the print callback reports success or failure through this subject
        PublishSubject<Boolean> resultSubject = PublishSubject.create();
        // The same subject is handed to the print callback as an Observer so the WebView can push
        // results, while printWithRetry reads it as an Observable.
        Observer<Boolean> observer = resultSubject;

        // Wrapping the page load in a Callable lets each retry run it again. Every subscription to
        // the observable built from it creates a new WebView and loads the file afresh.
        Callable<Unit> createPage = new Callable<Unit>() {
            @Override
            public Unit call() {
                loadPage();
                return Unit.INSTANCE;
            }

            public final void loadPage() {
                // The WebView is never attached to a window; it is used only to load and print the
                // HTML.
                WebView webView = new WebView(getAppContext());

                // a WebViewClient is needed for onPageFinished to be called
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // let the WebView load the page itself
                        return false;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // Printing starts only once the page has finished loading. Each of the
                        // three outcomes pushes exactly one value into the subject.
                        DailyLogForm.this.printToPdf(view, pdfFileName, new android.print.PdfPrint.Callback() {
                            @Override
                            public void onCancelled() {
                                observer.onNext(false);
                            }

                            @Override
                            public void onFailure(String errorMsg) {
                                observer.onNext(false);
                            }

                            @Override
                            public void onSuccess() {
                                observer.onNext(true);
                            }
                        });
                    }
                });
                // The temp HTML file is loaded through a file URI.
                webView.loadUrl(Uri.fromFile(htmlFile).toString());
            }
        };

        Observable<Unit> printObservable = Observable.fromCallable(createPage);

        // Printing starts at attempt 0. The temp folder is deleted only after printWithRetry
        // returns normally, that is, after a successful print.
        printWithRetry(printObservable, resultSubject, 0);
        FilesKt.deleteRecursively(outputHtmlDir);
    }


    /**
     * Retries by recursion: each call loads the page once, waits for one print result, and on
     * anything but true calls itself with retries + 1. With maxRetries at 5, attempts run with
     * retries 0 through 5 and a failure at 5 throws. That allows at most six loads and about one
     * minute of timeouts in total.
     */
    @SuppressLint("CheckResult")
    private void printWithRetry(
        Observable<Unit> bodyObservable,
        Observable<Boolean> resultObservable,
        int retries) throws IOException {

        // load the page on the main thread, then wait up to 10 seconds for the print result
        bodyObservable.subscribeOn(AndroidSchedulers.mainThread()).blockingFirst();

        // A 10-second timeout surfaces as an error, and onErrorReturn turns it into false. A
        // WebView that never reports therefore counts as a failed attempt instead of blocking
        // forever.
        Boolean ok = (Boolean) resultObservable.subscribeOn(Schedulers.computation()).timeout(10L, TimeUnit.SECONDS).onErrorReturn(NeverRetryPredicate.INSTANCE).blockingFirst();

        boolean isSuccess;

        // This comparison is null-safe. Any value other than true, including the false sent on
        // cancel or failure, counts as a failed attempt.
        isSuccess = Intrinsics.areEqual(ok, true);

        if (!isSuccess) {
            if (retries >= maxRetries) throw new IOException("Unknown Error");

            int incremenet = retries + 1;
            printWithRetry(bodyObservable, resultObservable, incremenet);
        }
    }

    /**
     * Each step works on the string the previous step produced. The DVIR markers are left for
     * renderContent to fill. The final block turns display markers into CSS values, so one
     * template serves the ELD, AOBRD, USA and Canada layouts.
     */
    public String buildTemplate() throws IOException {
        Country country = getUserPreferenceUtil().getCountry();
        String odometerLabel;
        // Only a non-ELD mode outside Canada shows a distance column, labelled with the user's
        // odometer unit inside "Miles Driven (...)". ELD mode or a Canadian user gets "Odometer".
        if (regulationMode != RegulationMode.ELD && country != Country.Canada) {
            String odometerUnits = getUserPreferenceUtil().getOdometerUnits().getLabel();
            odometerLabel = "Miles Driven (" + odometerUnits + ")";
        } else {
            odometerLabel = "Odometer";
        }

        String result = loadHtml(templateFolder + "/driver_daily_main");
        result = StringsKt.replace(result, "#LOGO_IMAGE#", encodeResourceImage(R.drawable.ic_logo_large, 150), false);
        result = fillLabels(result);

        result = fillSummary(result);

        result = StringsKt.replace(result, "#EXCEPTIONS#", exceptionsHtml(), false);
        result = StringsKt.replace(result, "#ODOMETER_LABEL#", odometerLabel, false);
        result = StringsKt.replace(result, "#DRIVER_HISTORIES_LIST#", eventRowsHtml(), false);
        result = fillManifest(result);
        result = fillGridChart(result);

        result = fillCompanyAndSignature(result);
        // The home terminal is found through the user's server id. A missing user passes null to
        // getById, and a missing terminal leaves the country null, which hides the Canada-only
        // table.
        Country homeTerminalCountry = null;
        User user = getAppComponent().getUserDbHelper().getByServerId(getUserPreferenceUtil().getUserServerId());
        Terminal homeTerminal = (Terminal) getAppComponent().getTerminalMapper().getById(user != null ? user.getHomeTerminalId() : null);
        if (homeTerminal != null) {
            homeTerminalCountry = homeTerminal.getCountry();
        }

        // Each marker becomes a CSS display value: "none" hides the element, while inline-table,
        // table-cell or block shows it. For example, AOBRD in the USA hides both AOBRD tables and
        // shows the AOBRD-only cells. ELD in Canada shows both tables but sets
        // HIDE_CELL_ON_AOBRD_OR_CANADA to none.
        result = StringsKt.replace(result, "#HIDE_TABLE_ON_AOBRD#", regulationMode == RegulationMode.AOBRD ? "none" : "inline-table", false);
        result = StringsKt.replace(result, "#HIDE_TABLE_ON_AOBRD_USA#", regulationMode == RegulationMode.AOBRD && country == Country.USA ? "none" : "inline-table", false);
        result = StringsKt.replace(result, "#SHOW_TABLE_ON_HOME_TERMINAL_CANADA#", homeTerminalCountry == Country.Canada ? "inline-table" : "none", false);
        result = StringsKt.replace(result, "#HIDE_CELL_ON_AOBRD#", regulationMode == RegulationMode.AOBRD ? "none" : "table-cell", false);
        result = StringsKt.replace(result, "#HIDE_CELL_ON_AOBRD_OR_CANADA#", regulationMode != RegulationMode.AOBRD && country != Country.Canada ? "table-cell" : "none", false);
        result = StringsKt.replace(result, "#SHOW_CELL_ON_AOBRD#", regulationMode == RegulationMode.AOBRD ? "table-cell" : "none", false);
        // show on AOBRD or Canada
        result = StringsKt.replace(result, "#SHOW_CELL_ON_AOBRD_OR_CANADA#", regulationMode != RegulationMode.AOBRD && country != Country.Canada ? "none" : "table-cell", false);
        result = StringsKt.replace(result, "#HIDE_DIV_ON_AOBRD#", regulationMode != RegulationMode.AOBRD ? "block" : "none", false);

        return result;
    }

    /**
     * Fills the header fields of the log, and needs a non-empty histories list because the last
     * event is read by index. Some markers are replaced only in certain cases: the ELD block only
     * in ELD mode, the odometer range only in ELD mode or for Canada, and the cycle only for a
     * Canadian home terminal. In all other cases those markers stay in the HTML unchanged.
     */
    private String fillSummary(String superresult) {
        boolean eventPresent = false;
        Iterable<IDriverHistory> historyItems = (Iterable) histories;

        // eventPresent becomes true at the first processed history that is not a generic off-duty
        // type. If there is none, the trailer, tractor and VIN fields are left blank.
        if (!(historyItems instanceof Collection) || !((Collection) historyItems).isEmpty()) {
            for (Object histtm : historyItems) {
                IDriverHistory history = (IDriverHistory) histtm;
                boolean presginedOrNonOff;
                presginedOrNonOff = history.isProcessed() && !history.getEventType().isGenericOffDutyType();
                if (presginedOrNonOff) {
                    eventPresent = true;
                    break;
                }
            }
        }

        // Records whether the daily has unidentified-driving diagnostic events. This value is used
        // only for the ELD-only unidentified records field.
        boolean hasUnidentifiedDriving = getAppComponent().getDriverDailyManager().hasDiagUnidentifiedEvents(daily);

        DateTimeZone userTz = getUserPreferenceUtil().getTimeZone();
        DateTime uploadDate;
        // This date supplies the UTC offset shown on the log. A certified daily uses its certify
        // timestamp in the user's zone, or shows no offset if that timestamp is missing. An
        // uncertified daily uses the current time in the default zone.
        if (daily.isCertified()) {
            DateTime updatedTime = daily.getCertifyTimestamp();
            if (updatedTime != null) {
                uploadDate = updatedTime.toDateTime(userTz);
            } else {
                uploadDate = null;
            }
        } else {
            uploadDate = DateTime.now();
        }

        List<IAsset> trailersList;

        // The trailer history is filtered before formatting, while the tractor fields below use
        // the vehicle history unfiltered.
        Iterable<IAsset> vehicles = (Iterable) daily.getTrailerHistory();
        Collection tmplist = new ArrayList();
        for (Object filtertm : vehicles) {
            IAsset ass = (IAsset) filtertm;
            // Assets whose name is exactly "None" are left out of the trailer list.
            boolean isNone = Intrinsics.areEqual(ass.getName(), "None");
            if (!isNone) {
                tmplist.add(filtertm);
            }
        }

        trailersList = (List) tmplist;
        Country country = getUserPreferenceUtil().getCountry();
        OdometerUnits odometerUnits = getUserPreferenceUtil().getOdometerUnits();

        // The per-vehicle odometer ranges produce the start and end odometer text. They also give
        // the total distance, except for AOBRD outside Canada, which sums the daily distance from
        // the history cache instead.
        List<OdometerCalculator.VehicleOdometer> vehicleOdometers =
            OdometerCalculator.INSTANCE.buildVehicleOdometers(daily, getUserSession().getHistoryCache().getAll(), regulationMode);
        String odometer = OdometerCalculator.INSTANCE.formatRanges(vehicleOdometers, odometerUnits);
        long totalDistance;
        if (regulationMode != RegulationMode.AOBRD || country == Country.Canada) {
            totalDistance = OdometerCalculator.INSTANCE.totalDistance(vehicleOdometers, odometerUnits);
        } else {
            totalDistance = OdometerCalculator.INSTANCE.dailyDistance(daily, getUserSession().getHistoryCache().getAll(), odometerUnits);
        }

        // Each period holds two durations, the start engine hours at index 0 and the end at index
        // 1. Each pair is converted to hours and written on its own line, so 12600 s and 19800 s
        // give "3.5 - 5.5". An empty list leaves the field empty.
        List<Duration[]> periods = OdometerCalculator.INSTANCE.engineHourPeriods(getUserSession(), daily);

        StringBuilder elements = new StringBuilder();

        String startStr = null, endStr = null;

        for (Duration[] duration : periods) {
            startStr = this.hoursFormat.format((double) duration[0].getStandardSeconds() / (double) 3600);
            endStr = this.hoursFormat.format((double) duration[1].getStandardSeconds() / (double) 3600);
            if (elements.length() > 0) {
                elements.append("\n");
            }
            Locale locale = Locale.getDefault();
            Object[] stringArgs = new Object[]{startStr, endStr};
            String tmpstr = String.format(locale, "%s - %s", Arrays.copyOf(stringArgs, stringArgs.length));
            elements.append(tmpstr);
        }

        // The last history in list order supplies both ELD indicator values filled further below.
        IDriverHistory lastEvent = (IDriverHistory) this.histories.get(histories.size() - 1);

        // This repeats the home-terminal lookup from buildTemplate; here it decides whether the
        // cycle field is filled.
        Country terminalCountry = null;
        User user = getAppComponent().getUserDbHelper().getByServerId(getUserPreferenceUtil().getUserServerId());
        Terminal terminal = (Terminal) getAppComponent().getTerminalMapper().getById(user != null ? user.getHomeTerminalId() : null);
        if (terminal != null) {
            terminalCountry = terminal.getCountry();
        }

        String result = superresult;
        String dateFormat = "d-MMM-yy";

        result = StringsKt.replace(result, "#RECORD_DATE#", daily.getLogDate().toString(dateFormat), false);
        // Free-text values pass through htmlText so that characters such as < and & cannot break
        // the markup.
        result = StringsKt.replace(result, "#DRIVER_NAME#", htmlText(daily.getDriverFullName()), false);
        result = StringsKt.replace(result, "#DRIVER_ID#", htmlText(daily.getUsername()), false);
        result = StringsKt.replace(result, "#DRIVER_LICENSE_NUMBER#", htmlText(getUserPreferenceUtil().getDriverLicenseNumber()), false);
        result = StringsKt.replace(result, "#DRIVER_LICENSE_STATE#", htmlText(getUserPreferenceUtil().getDriverLicenseState().getStateCode()), false);
        String formatstr;
        Object[] formatArgs;
        if (getUserPreferenceUtil().isEldExempt()) {
            formatstr = getAppContext().getString(R.string.yes);
        } else {
            formatstr = getAppContext().getString(R.string.no);
        }

        result = StringsKt.replace(result, "#EXEMPT_DRIVER_STATUS#", formatstr, false);
        result = StringsKt.replace(result, "#TRAILER_ID#", eventPresent ? htmlText(formatAssetList(trailersList)) : "", false);
        result = StringsKt.replace(result, "#TRUCK_TRACTOR_ID#", eventPresent ? htmlText(formatAssetList(daily.getVehicleHistory())) : "", false);
        result = StringsKt.replace(result, "#TRUCK_TRACTOR_VIN#", eventPresent ? htmlText(formatAssetIds(daily.getVehicleHistory())) : "", false);
        result = StringsKt.replace(result, "#CO_DRIVER_NAME#", htmlText(CollectionsKt.joinToString(daily.getCoDriverHistory(), ", ", "", "", -1, "...", CoDriverNameSelector.INSTANCE)), false);
        result = StringsKt.replace(result, "#CO_DRIVER_ID#", htmlText(CollectionsKt.joinToString(daily.getCoDriverHistory(), ", ", "", "", -1, "...", CoDriverIdSelector.INSTANCE)), false);
        result = StringsKt.replace(result, "#CARRIER#", htmlText(daily.getCarrier()), false);
        result = StringsKt.replace(result, "#USDOT_NUMBER#", htmlText(daily.getCarrierDotNumber()), false);
        result = StringsKt.replace(result, "#TIME_ZONE#", userTz.toString(), false);
        // The start of the 24-hour period is printed as local time in HHmmss, so midnight prints
        // as 000000.
        result = StringsKt.replace(result, "#24_PERIOD_STARTING_TIME#", daily.getStartLocalTime().toString("HHmmss"), false);
        String zoneOffset = uploadDate != null ? uploadDate.toString("ZZ") : null;
        // The offset is printed with the ZZ pattern, for example -05:00, and is empty when a
        // certified daily has no timestamp.
        result = StringsKt.replace(result, "#TIME_ZONE_OFFSET_FROM_UTC#", zoneOffset != null ? zoneOffset : "", false);
        formatstr = "%,d %s";
        formatArgs = new Object[]{Long.valueOf(totalDistance), odometerUnits.getLabel()};
        // The distance gets a grouping separator from the default locale, so 12345 in an English
        // locale gives "12,345 " followed by the unit label.
        result = StringsKt.replace(result, "#MILES_TODAY#", String.format(Locale.getDefault(), formatstr, formatArgs), false);
        result = StringsKt.replace(result, "#SHIPPING_ID#", htmlText(daily.getShippingDocsManifest()), false);
        result = StringsKt.replace(result, "#MAIN_OFFICE_ADDRESS#", htmlText(daily.getMainOfficeAddress()), false);
        result = StringsKt.replace(result, "#HOME_TERMINAL_ADDRESS#", htmlText(daily.getHomeTerminalAddress()), false);

        result = StringsKt.replace(result, "#HEADER_SHIPPER_AND_COMMODITY#", htmlText(daily.getShippingDocsShipperCommodity()), false);
        // These are ELD-only fields. In other modes their markers are not replaced here.
        if (regulationMode == RegulationMode.ELD) {
            result = StringsKt.replace(result, "#ELD_MANUFACTURER#", htmlText(getAccountPropertyUtil().getEldManufacturer()), false);
            result = StringsKt.replace(result, "#ELD_ID#", htmlText(getAccountPropertyUtil().getEldId()), false);

            if (lastEvent.isDriving()) {
                formatstr = getAppContext().getString(R.string.yes);
            } else {
                formatstr = getAppContext().getString(R.string.no);
            }

            result = StringsKt.replace(result, "#ELD_MALFUNCTION_INDICATORS#", formatstr, false);
            if (lastEvent.isSigned()) {
                formatstr = getAppContext().getString(R.string.yes);
            } else {
                formatstr = getAppContext().getString(R.string.no);
            }

            result = StringsKt.replace(result, "#DATA_DIAGNOSTIC_INDICATORS#", formatstr, false);
            result = StringsKt.replace(result, "#START_END_ENGINE_HOURS#", elements.toString(), false);

            if (hasUnidentifiedDriving) {
                formatstr = getAppContext().getString(R.string.yes);
            } else {
                formatstr = getAppContext().getString(R.string.no);
            }

            result = StringsKt.replace(result, "#UNIDENTIFIED_DRIVER_RECOREDS#", formatstr, false);
        }

        // The start and end odometer text is filled only in ELD mode or for Canadian users; any
        // other combination leaves the marker unchanged.
        if (regulationMode == RegulationMode.ELD || country == Country.Canada) {
            result = StringsKt.replace(result, "#START_END_ODOMETER#", htmlText(odometer), false);
        }

        // The cycle is shown only for a Canadian home terminal. A Canadian user gets the daily's
        // main cycle and any other user its secondary cycle, printed as the enum constant name.
        if (terminalCountry == Country.Canada) {
            String cycle;
            if (country == Country.Canada) {
                cycle = daily.getCycle().name();
            } else {
                cycle = daily.getSecondaryCycle().name();
            }

            result = StringsKt.replace(result, "#CYCLE#", cycle, false);
        }

        return result;
    }

    /**
     * Replaces each caption marker with a localized string from resources, so the printed captions
     * follow the app's language. Each replacement stands alone, so their order does not matter.
     * The same shipping-doc string fills both the header caption and the shipping section caption.
     */
    private String fillLabels(String superresult) {
        String formatStr;
        String result;

        formatStr = getAppContext().getString(R.string.pdf_daily_log_record_date);
        result = StringsKt.replace(superresult, "#RECORD_DATE_LABEL#", formatStr, false);

        formatStr = getAppContext().getString(R.string.pdf_daily_log_carrier);
        result = StringsKt.replace(result, "#CARRIER_LABEL#", formatStr, false);

        formatStr = getAppContext().getString(R.string.pdf_daily_log_driver_name);
        result = StringsKt.replace(result, "#DRIVER_NAME_LABEL#", formatStr, false);

        formatStr = getAppContext().getString(R.string.pdf_daily_log_usdot_number);
        result = StringsKt.replace(result, "#USDOT_NUMBER_LABEL#", formatStr, false);

        formatStr = getAppContext().getString(R.string.pdf_daily_log_driver_id);
        result = StringsKt.replace(result, "#DRIVER_ID_LABEL#", formatStr, false);
        formatStr = getAppContext().getString(R.string.pdf_daily_log_truck_tractor_id);
        result = StringsKt.replace(result, "#TRUCK_TRACTOR_ID_LABEL#", formatStr, false);
        formatStr = getAppContext().getString(R.string.pdf_daily_log_driver_license_number);
        result = StringsKt.replace(result, "#DRIVER_LICENSE_NUMBER_LABEL#", formatStr, false);
        formatStr = getAppContext().getString(R.string.pdf_daily_log_truck_tractor_vin);
        result = StringsKt.replace(result, "#TRUCK_TRACTOR_VIN_LABEL#", formatStr, false);

        formatStr = getAppContext().getString(R.string.pdf_daily_log_driver_license_state);
        result = StringsKt.replace(result, "#DRIVER_LICENSE_STATE_LABEL#", formatStr, false);

        formatStr = getAppContext().getString(R.string.pdf_daily_log_trailer_id);
        result = StringsKt.replace(result, "#TRAILER_ID_LABEL#", formatStr, false);

        formatStr = getAppContext().getString(R.string.pdf_daily_log_exempt_driver_status);
        result = StringsKt.replace(result, "#EXEMPT_DRIVER_STATUS_LABEL#", formatStr, false);

        formatStr = getAppContext().getString(R.string.pdf_daily_log_shipping_id);
        result = StringsKt.replace(result, "#SHIPPING_ID_LABEL#", formatStr, false);
        formatStr = getAppContext().getString(R.string.pdf_daily_log_co_driver_name);
        result = StringsKt.replace(result, "#CO_DRIVER_NAME_LABEL#", formatStr, false);
        formatStr = getAppContext().getString(R.string.pdf_daily_log_shipping_doc);
        result = StringsKt.replace(result, "#HEADER_SHIPPER_AND_COMMODITY_LABEL#", formatStr, false);
        formatStr = getAppContext().getString(R.string.pdf_daily_log_co_driver_id);
        result = StringsKt.replace(result, "#CO_DRIVER_ID_LABEL#", formatStr, false);
        formatStr = getAppContext().getString(R.string.pdf_daily_log_timezone);
        result = StringsKt.replace(result, "#TIME_ZONE_LABEL#", formatStr, false);

        formatStr = getAppContext().getString(R.string.pdf_daily_log_miles_today);
        result = StringsKt.replace(result, "#MILES_TODAY_LABEL#", formatStr, false);
        formatStr = getAppContext().getString(R.string.pdf_daily_log_period_starting_time);
        result = StringsKt.replace(result, "#24_PERIOD_STARTING_TIME_LABEL#", formatStr, false);
        formatStr = getAppContext().getString(R.string.pdf_daily_log_main_office_address);
        result = StringsKt.replace(result, "#MAIN_OFFICE_ADDRESS_LABEL#", formatStr, false);
        formatStr = getAppContext().getString(R.string.pdf_daily_log_timezone_offset);
        result = StringsKt.replace(result, "#TIME_ZONE_OFFSET_FROM_UTC_LABEL#", formatStr, false);
        formatStr = getAppContext().getString(R.string.pdf_daily_log_home_terminal_address);
        result = StringsKt.replace(result, "#HOME_TERMINAL_ADDRESS_LABEL#", formatStr, false);

        formatStr = getAppContext().getString(R.string.pdf_daily_log_eld_manufacturer);
        result = StringsKt.replace(result, "#ELD_MANUFACTURER_LABEL#", formatStr, false);
        formatStr = getAppContext().getString(R.string.pdf_daily_log_eld_malfunction_indicators);
        result = StringsKt.replace(result, "#ELD_MALFUNCTION_INDICATORS_LABEL#", formatStr, false);
        formatStr = getAppContext().getString(R.string.pdf_daily_log_eld_id);
        result = StringsKt.replace(result, "#ELD_ID_LABEL#", formatStr, false);

        formatStr = getAppContext().getString(R.string.pdf_daily_log_data_diagnostic_indicators);
        result = StringsKt.replace(result, "#DATA_DIAGNOSTIC_INDICATORS_LABEL#", formatStr, false);
        formatStr = getAppContext().getString(R.string.pdf_daily_log_start_end_odometer);
        result = StringsKt.replace(result, "#START_END_ODOMETER_LABEL#", formatStr, false);
        formatStr = getAppContext().getString(R.string.pdf_daily_log_start_end_engine_hours);
        result = StringsKt.replace(result, "#START_END_ENGINE_HOURS_LABEL#", formatStr, false);
        formatStr = getAppContext().getString(R.string.pdf_daily_log_unidentified_driver_status);
        result = StringsKt.replace(result, "#UNIDENTIFIED_DRIVER_RECOREDS_LABEL#", formatStr, false);

        formatStr = getAppContext().getString(R.string.pdf_daily_log_cycle);
        result = StringsKt.replace(result, "#CYCLE_LABEL#", formatStr, false);
        formatStr = getAppContext().getString(R.string.pdf_daily_log_exception);
        result = StringsKt.replace(result, "#EXCEPTIONS_LABEL#", formatStr, false);
        formatStr = getAppContext().getString(R.string.pdf_daily_log_time);
        result = StringsKt.replace(result, "#TIME_LABEL#", formatStr, false);
        formatStr = getAppContext().getString(R.string.pdf_daily_log_location);
        result = StringsKt.replace(result, "#LOCATION_LABEL#", formatStr, false);
        formatStr = getAppContext().getString(R.string.pdf_daily_log_duration);
        result = StringsKt.replace(result, "#DURATION_LABEL#", formatStr, false);
        formatStr = getAppContext().getString(R.string.pdf_daily_log_engine_hours);
        result = StringsKt.replace(result, "#ENG_HOURS_LABEL#", formatStr, false);
        formatStr = getAppContext().getString(R.string.pdf_daily_log_event_type_status);
        result = StringsKt.replace(result, "#EVENT_TYPE_STATUS_LABEL#", formatStr, false);
        formatStr = getAppContext().getString(R.string.pdf_daily_log_origin);
        result = StringsKt.replace(result, "#ORIGIN_LABEL#", formatStr, false);
        formatStr = getAppContext().getString(R.string.pdf_daily_log_note);
        result = StringsKt.replace(result, "#NOTE_LABEL#", formatStr, false);
        formatStr = getAppContext().getString(R.string.pdf_daily_log_edited_event_legend);
        result = StringsKt.replace(result, "#EDITED_ENTRIES_LABEL#", formatStr, false);
        formatStr = getAppContext().getString(R.string.pdf_daily_log_inactive_event_legend);
        result = StringsKt.replace(result, "#EDITED_ENTRIES_DESC_LABEL#", formatStr, false);
        formatStr = getAppContext().getString(R.string.pdf_daily_log_shipping_doc_title);
        result = StringsKt.replace(result, "#SHIPPING_DOCUMENTS_LABEL#", formatStr, false);
        formatStr = getAppContext().getString(R.string.pdf_daily_log_shipping_manifest_number);
        result = StringsKt.replace(result, "#B_L_OR_MANIFEST_NO_LABEL#", formatStr, false);
        formatStr = getAppContext().getString(R.string.pdf_daily_log_shipping_doc);
        result = StringsKt.replace(result, "#SHIPPER_AND_COMMODITY_LABEL#", formatStr, false);
        formatStr = getAppContext().getString(R.string.pdf_daily_log_shipping_note);
        result = StringsKt.replace(result, "#USE_TIME_STANDARD_AT_HOME_TERMINAL#", formatStr, false);
        formatStr = getAppContext().getString(R.string.pdf_daily_log_shipping_doc_location_desc);
        result = StringsKt.replace(result, "#CAHNGE_OF_DUTY_OCCURRED#", formatStr, false);
        formatStr = getAppContext().getString(R.string.pdf_daily_log_shipping_agent_reporting);
        result = StringsKt.replace(result, "#DRIVER_NAME_SIGNATURE_LABEL#", formatStr, false);
        formatStr = getAppContext().getString(R.string.pdf_daily_log_shipping_company_name);
        result = StringsKt.replace(result, "#COMPANY_NAME_LABEL#", formatStr, false);
        formatStr = getAppContext().getString(R.string.pdf_daily_log_shipping_address);
        result = StringsKt.replace(result, "#COMPANY_ADDRESS_LABEL#", formatStr, false);
        formatStr = getAppContext().getString(R.string.pdf_daily_log_shipping_certify_message);
        result = StringsKt.replace(result, "#CERTIFICATION_LABEL#", formatStr, false);
        formatStr = getAppContext().getString(R.string.pdf_daily_log_shipping_drivers_signature);
        result = StringsKt.replace(result, "#DRIVERS_SIGNATURE_LABEL#", formatStr, false);
        return result;
    }


    /**
     * Picks the US or Canada subset of the daily's exceptions by the user's country, and any
     * country other than the USA uses the Canada set. Returns the word "none" when the subset is
     * empty, otherwise the summaries joined by ", " inside a blue span.
     */
    private String exceptionsHtml() {
        EnumSet<HosException> exceptions = getUserPreferenceUtil().getCountry() == Country.USA ? HosException.Companion.getUsExceptions(daily.getExceptions()) : HosException.Companion.getCanadaExceptions(daily.getExceptions());
        if (exceptions.isEmpty())
            return "none";
        return "<span style=\"color: blue;\">" + CollectionsKt.joinToString(exceptions, ", ", "", "", -1, "...", HosExceptionSummaryMapper.INSTANCE) + "</span>";
    }

    /**
     * Builds one table row for each history that is shown, by filling a fresh copy of the row
     * template, and joins the rows in list order. Times are clipped to the window from the daily's
     * start to one day later, so an event that began the previous evening starts its row at the
     * day start.
     */
    private String eventRowsHtml() throws IOException {
        DateTime dayStart = daily.getStartTime();
        DateTime dayEnd = dayStart.plusDays(1);
        // Prints hours and minutes with at least two digits each, so 90 minutes becomes "01h 30m".
        PeriodFormatter durFormat = (new PeriodFormatterBuilder()).minimumPrintedDigits(2).appendHours().appendSuffix("h ").printZeroAlways().minimumPrintedDigits(2).appendMinutes().appendSuffix("m").toFormatter();
        StringBuilder events = new StringBuilder();
        int historyCount = this.histories.size();

        for (int index = 0; index < historyCount; ++index) {

            IDriverHistory history = (IDriverHistory) this.histories.get(index);

            // Skip inactive AOBRD records, diagnostics, malfunctions and "Clear" events
            if (history.getRegulationMode() != RegulationMode.AOBRD || history.getRecordStatus() == RecordStatus.Active) {
                EventType evType = history.getEventType();
                String name = evType.name();
                if (!(evType.isDiagnostic()
                        || evType.isMalfunction()
                        || StringsKt.contains(name, "Clear", false))) {

                    // a driving event that began before the day is skipped when an intermediate log follows it
                    if ((history.getWindowStart().compareTo(dayStart) < 0) && history.getEventType() == EventType.Driving) {
                        // Only the next entry is checked, and only when one exists. A driving
                        // event that began before the day and is last in the list is still shown.
                        if (index + 1 < this.histories.size()) {
                            EventType nextType = ((IDriverHistory) this.histories.get(index + 1)).getEventType();
                            boolean tmpVar = nextType == EventType.Inter;
                            if (!tmpVar) {
                                nextType = ((IDriverHistory) this.histories.get(index + 1)).getEventType();
                                tmpVar = nextType == EventType.InterRP;
                            }

                            if (tmpVar) {
                                continue;
                            }
                        }
                    }

                    // The row template is loaded again for each event, so every row starts from
                    // unfilled markers.
                    String eventRowHtml = loadHtml(templateFolder + "/driver_daily_event_single_row");
                    DateTime eventStart = DateTimeExtensionsKt.maxDateTime(dayStart, history.getWindowStart());
                    DateTime eventEnd = DateTimeExtensionsKt.minDateTime(dayEnd, history.getWindowEnd());
                    // events of type 6 always keep their odometer and engine hours
                    int hideForEvent = history.isTeamDriver() && history.getEventType().getType() != 6 ? 1 : 0;
                    double odometerSegment;
                    // AOBRD outside Canada shows the distance driven during this event, and zero
                    // for any non-driving event. In all other cases the value from getHeading is
                    // treated as kilometres and converted to the user's unit.
                    if (regulationMode == RegulationMode.AOBRD && getUserPreferenceUtil().getCountry() != Country.Canada) {
                        odometerSegment = history.getEventType() == EventType.Driving ? (double) OdometerCalculator.INSTANCE.historyDistance(history, daily, getUserSession().getHistoryCache().getAll(), getUserPreferenceUtil().getOdometerUnits()) : 0.0D;
                    } else {
                        odometerSegment = AppUtils.Companion.convertDistance(history.getHeading(), OdometerUnits.KILOMETERS, getUserPreferenceUtil().getOdometerUnits());
                    }

                    // Engine hours come from the whole total duration, not the clipped window, so
                    // 5400 s prints as 1.5.
                    double engHours = (double) history.getTotalDuration().getStandardSeconds() / (double) 3600;
                    String duration = "";
                    // The duration column stays blank when calcDuration at the end time is zero.
                    // Otherwise it shows the length of the clipped window, not the full event.
                    if (!history.calcDuration(history.getEndTime()).isEqual((ReadableDuration) Duration.ZERO)) {
                        duration = durFormat.print(new Duration(eventStart, eventEnd).toPeriod());
                    }

                    // The event label is looked up by resource name, with the type's own label
                    // passed as the default.
                    String eventLabel = AppUtils.Companion.getStringByName(getAppContext(), history.getEventType().getLabelResourceName(), history.getEventType().getLabel());
                    // A driving event that started before the day gets a blank location; every
                    // other event shows its description.
                    String location = history.getEventType() == EventType.Driving && history.getWindowStart().compareTo(dayStart) < 0 ? "" : history.getDescription();

                    // Odometer and engine hours are blanked for team-driver events other than type
                    // 6. In ELD mode they are also blanked for any event that started before the
                    // day, whereas other modes still show them for those events.
                    int hideEngineHrsAndOdometer2;
                    if (hideForEvent == 0 && (regulationMode != RegulationMode.ELD || history.getWindowStart().compareTo(dayStart) >= 0)) {
                        hideEngineHrsAndOdometer2 = 0;
                    } else {
                        hideEngineHrsAndOdometer2 = 1;
                    }

                    eventRowHtml = StringsKt.replace(eventRowHtml, "#EVENT_TIME#", DateFormatter.INSTANCE.formatTime(eventStart, DateFormat.is24HourFormat(getAppContext())), false);
                    eventRowHtml = StringsKt.replace(eventRowHtml, "#EVENT_LOCATION#", htmlText(location), false);
                    eventRowHtml = StringsKt.replace(eventRowHtml, "#EVENT_DURATION#", duration, false);
                    String odometerStr;
                    if (hideEngineHrsAndOdometer2 != 0) {
                        odometerStr = "";
                    } else {
                        Locale locale = Locale.getDefault();
                        Object[] odometerArgs = new Object[]{Double.valueOf(odometerSegment)};
                        // The odometer is rounded to whole units by %.0f in the default locale, so
                        // 12.6 becomes 13.
                        odometerStr = String.format(locale, "%.0f", odometerArgs);
                    }

                    eventRowHtml = StringsKt.replace(eventRowHtml, "#EVENT_ODOMETER#", odometerStr, false);
                    String engineHoursStr;
                    if (hideEngineHrsAndOdometer2 != 0) {
                        engineHoursStr = "";
                    } else {
                        engineHoursStr = this.hoursFormat.format(engHours);
                    }

                    eventRowHtml = StringsKt.replace(eventRowHtml, "#EVENT_ENGINE_HOURS#", engineHoursStr, false);
                    eventRowHtml = StringsKt.replace(eventRowHtml, "#EVENT_TYPE#", eventLabel, false);
                    eventRowHtml = StringsKt.replace(eventRowHtml, "#EVENT_ORIGIN#", history.getRecordOrigin().getLabel(), false);
                    eventRowHtml = StringsKt.replace(eventRowHtml, "#EVENT_NOTE#", htmlText(history.getRecordLabel()), false);
                    events.append(eventRowHtml);
                }
            }
        }

        return events.toString();
    }


    /**
     * Shipping from and to are the descriptions of the first and last history in list order,
     * whatever filters the event table applies. An empty list gives blank values.
     */
    private String fillManifest(String superresult) {
        String firstLocation;
        String lastLocation;
        Pair<String, String> eventLocations;


        if (!histories.isEmpty()) {
            firstLocation = histories.get(0).getDescription();
            lastLocation = histories.get(this.histories.size() - 1).getDescription();
            eventLocations = new Pair<>(firstLocation, lastLocation);
        } else {
            eventLocations = new Pair<>("", "");
        }

        String result = StringsKt.replace(superresult, "#MANIFEST_NO#", htmlText(daily.getShippingDocsManifest()), false);
        result = StringsKt.replace(result, "#SHIPPER_AND_COMMODITY#", htmlText(daily.getShippingDocsShipperCommodity()), false);
        result = StringsKt.replace(result, "#SHIPPING_FROM#", htmlText((String) eventLocations.getFirst()), false);
        result = StringsKt.replace(result, "#SHIPPING_TO#", htmlText((String) eventLocations.getSecond()), false);

        return result;
    }

    private String fillGridChart(String superresult) {
        // The grid chart is rendered to a bitmap and inlined as a base64 data URI, so the page
        // needs no image file on disk.
        String result = StringsKt.replace(superresult, "#GRID_CHART#", "data:image/png;base64," + PdfUtil.Companion.toBase64(this.renderGridBitmap(this.daily), false), false);
        return result;
    }

    /**
     * The company name and address reuse the daily's carrier and main office address. The
     * signature marker gets the data URI prefix followed by the stored signature preference value
     * as it is, without htmlText.
     */
    private String fillCompanyAndSignature(String superresult) {
        String result = StringsKt.replace(superresult, "#COMPANY_NAME#", htmlText(daily.getCarrier()), false);
        result = StringsKt.replace(result, "#COMPANY_ADDRESS#", htmlText(daily.getMainOfficeAddress()), false);
        result = StringsKt.replace(result, "#DRIVER_SIGNATURE#", "data:image/png;base64," + getUserPreferenceUtil().getDriverSignaturePath(), false);
        return result;
    }

    /**
     * Builds an offscreen vertical layout 1000 pixels wide holding a grid chart 300 pixels high.
     * Because the layout is never attached to a window, it is measured and laid out by hand;
     * without these calls the views would have zero size and nothing would be drawn.
     */
    private Bitmap renderGridBitmap(IDriverDaily daily) {
        LinearLayout logForm = new LinearLayout(this.getAppContext());
        logForm.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams lparams = new ViewGroup.LayoutParams(1000, ViewGroup.LayoutParams.WRAP_CONTENT);
        logForm.setLayoutParams(lparams);

        GridView gridView = new GridView(getAppContext());

        ViewGroup.LayoutParams gridlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300);
        gridView.setLayoutParams(gridlp);
        // The grid is set up for print: it runs to the end of the day, ignores screen density,
        // hides counter labels and draws every violation in a single color.
        gridView.setDaily(daily).endAtDayEnd().setDensityScaled(false).disableVbus().hideCounterLabels().useSingleViolationColor().invalidate();
        logForm.addView(gridView);

        logForm.setDrawingCacheEnabled(true);
        logForm.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        logForm.layout(0, 0, logForm.getMeasuredWidth(), logForm.getMeasuredHeight());
        logForm.buildDrawingCache(true);
        Bitmap gridBitmap = PdfUtil.Companion.toBitmap(logForm);
        return gridBitmap;
    }

    /**
     * In the USA, assets are listed by name on one comma-separated line. Every other country gets
     * name with license plate, one asset per line.
     */
    private String formatAssetList(List<? extends IAsset> assets) {
        return getUserPreferenceUtil().getCountry() == Country.USA ? CollectionsKt.joinToString(assets, ", ", "", "", -1, "...", AssetNameSelector.INSTANCE) : CollectionsKt.joinToString(assets, "\n", "", "", -1, "...", AssetNameWithIdSelector.INSTANCE);
    }

    /**
     * The VIN of each tractor is joined with ", ".
     */
    private String formatAssetIds(List<? extends IAsset> assets) {
        return CollectionsKt.joinToString(assets, ", ", "", "", -1, "...", AssetSecondaryIdSelector.INSTANCE);
    }

    /**
     * Every free-text field passes through here, so HTML-special characters are escaped once
     * before they are inserted.
     */
    private static String htmlText(String value) {
        // Null becomes an empty string, so missing fields leave the placeholder blank.
        return value == null ? "" : TextUtils.htmlEncode(value);
    }
}

/*
 * Builds a DVIR report as HTML and prints it to a PDF file through a WebView. The constructor
 * turns each Dvir into a DvirPdfModel. The model holds header values, and it groups points by form
 * name, area name and point name, storing each point's value by inspector type and inspection
 * type. Points with a comment or photos are also kept for a notes section. renderHtml fills the
 * templates under the Dvir folder by replacing #NAME# placeholders with labels, escaped values and
 * images, producing one body per Dvir. renderContent writes that HTML to a temporary file, prints
 * it in a WebView and waits for the published result, retrying on failure or timeout.
 */
package com.solnonia.vtlib.form.dailylog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.impl.AssetType;
import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.OdometerUnits;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.form.model.InspectionType;
import com.solnonia.vtlib.form.model.InspectorType;
import com.solnonia.vtlib.form.view.TriStateValue;
import com.solnonia.vtlib.media.Media;
import com.solnonia.vtlib.media.MediaUtils;
import com.solnonia.vtlib.model.impl.Dvir;
import com.solnonia.vtlib.model.impl.DvirArea;
import com.solnonia.vtlib.model.impl.DvirCondition;
import com.solnonia.vtlib.model.impl.DvirForm;
import com.solnonia.vtlib.model.impl.DvirPoint;
import com.solnonia.vtlib.model.impl.User;
import com.solnonia.vtlib.model.impl.VtLanguage;
import com.solnonia.vtlib.util.AppUtils;
import com.solnonia.vtlib.util.DvirManager;
import com.solnonia.vtlib.util.FileStorageUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.joda.time.DateTime;

/**
 * rows is filled once in the constructor and never cleared, so each render call reproduces the
 * same models from the Dvir list as it stood at construction.
 */
public final class DvirPdfGenerator extends PdfFormGenerator {
    /**
     * Supplies the carrier, DOT number and driver name that are copied into every row.
     */
    private final IDriverDaily driverDaily;
    /**
     * Source list for the rows; its first element also names the output PDF in renderContent, so
     * it must not be empty when printing.
     */
    private final List<Dvir> dvirs;
    /**
     * Highest attempt index printWithRetry accepts; counting starts at 0, so up to six print
     * attempts are made before an IOException.
     */
    private final int maxAttempts = 5;
    /**
     * One model per Dvir, in list order; renderBody emits one filled body template per entry.
     */
    private final List<DvirPdfModel> rows = new ArrayList<>();
    /**
     * Prefix for every template and stylesheet path, e.g. "Dvir/dvir_body".
     */
    private final String templateFolder = "Dvir";

    /**
     * Flattened view of one Dvir for the templates. String fields start as "", so a field with no
     * source stays empty text. For example, the truck values stay "" when the asset is a trailer,
     * and the blank checks in fillDvirFields then hide those rows.
     */
    private final class DvirPdfModel {
        private DateTime endInspection;
        private DvirCondition condition;
        private Long formId;
        private Dvir dvir;
        private Long assetId;

        private String dvirNumber = "";
        private String carrierDotNo = "";
        private String carrier = "";
        private String driverName = "";
        private String vin = "";
        private String location = "";
        private String trailerNos = "";
        private String trailerLicensePlates = "";
        private String truckTractorNo = "";
        private String truckLicensePlate = "";
        /**
         * Maps each form name to its areas in first-seen order; areas and their points are merged
         * by name, so two forms with the same name share one entry.
         */
        private HashMap<String, List<InspectionArea>> formAreas = new HashMap<>();
        /**
         * Holds the original DvirPoint objects that have a non-blank comment or at least one media
         * item, in visit order and not merged by name, so one name can appear twice in the notes.
         */
        private List<DvirPoint> notesPoints = new ArrayList<>();
        private String generalComments = "";
        /**
         * Holds kilometres, taken from getOdometerKm; fillDvirFields converts the value to the
         * user's units.
         */
        private double odometer;
        private DateTime inspectionDate;
        private DateTime startInspection;

        public final String getDvirNumber() {
            return this.dvirNumber;
        }

        public final void setDvirNumber(String dvirNumber) {
            this.dvirNumber = dvirNumber;
        }

        public final String getCarrierDotNo() {
            return this.carrierDotNo;
        }

        public final void setCarrierDotNo(String carrierDotNo) {
            this.carrierDotNo = carrierDotNo;
        }

        public final String getCarrier() {
            return this.carrier;
        }

        public final void setCarrier(String carrier) {
            this.carrier = carrier;
        }

        public final String getDriverName() {
            return this.driverName;
        }

        public final void setDriverName(String driverName) {
            this.driverName = driverName;
        }

        public final void setEndInspection(DateTime endInspection) {
            this.endInspection = endInspection;
        }

        public final DateTime getEndInspection() {
            return this.endInspection;
        }

        public final void setVin(String vin) {
            this.vin = vin;
        }

        public final String getVin() {
            return this.vin;
        }

        public final void setLocation(String location) {
            this.location = location;
        }

        public final String getLocation() {
            return this.location;
        }

        public final void setTrailerNos(String trailerNos) {
            this.trailerNos = trailerNos;
        }

        public final String getTrailerNos() {
            return this.trailerNos;
        }

        public final void setTrailerLicensePlates(String trailerLicensePlates) {
            this.trailerLicensePlates = trailerLicensePlates;
        }

        public final String getTrailerLicensePlates() {
            return this.trailerLicensePlates;
        }

        public final void setTruckTractorNo(String truckTractorNo) {
            this.truckTractorNo = truckTractorNo;
        }

        public final String getTruckTractorNo() {
            return this.truckTractorNo;
        }

        public final void setTruckLicensePlate(String truckLicensePlate) {
            this.truckLicensePlate = truckLicensePlate;
        }

        public final String getTruckLicensePlate() {
            return this.truckLicensePlate;
        }

        public final HashMap<String, List<InspectionArea>> getFormAreas() {
            return this.formAreas;
        }

        public final List<DvirPoint> getNotesPoints() {
            return this.notesPoints;
        }

        public final void setGeneralComments(String generalComments) {
            this.generalComments = generalComments;
        }

        public final String getGeneralComments() {
            return this.generalComments;
        }

        public final void setCondition(DvirCondition condition) {
            this.condition = condition;
        }

        public final DvirCondition getCondition() {
            return this.condition;
        }

        public final void setFormId(Long formId) {
            this.formId = formId;
        }

        public final void setDvir(Dvir dvir) {
            this.dvir = dvir;
        }

        public final Dvir getDvir() {
            return this.dvir;
        }

        public final void setAssetId(Long assetId) {
            this.assetId = assetId;
        }

        public final void setOdometer(double odometer) {
            this.odometer = odometer;
        }

        public final double getOdometer() {
            return this.odometer;
        }

        public final void setInspectionDate(DateTime inspectionDate) {
            this.inspectionDate = inspectionDate;
        }

        public final void setStartInspection(DateTime startInspection) {
            this.startInspection = startInspection;
        }

        public final DateTime getStartInspection() {
            return this.startInspection;
        }
    }

    /**
     * Areas within one form, each holding its merged points in the order they were first seen.
     */
    private final class InspectionArea {
        private final String areaName;
        private final ArrayList<InspectionPoint> points;

        public InspectionArea(String areaName) {
            this.areaName = areaName;
            this.points = new ArrayList<>();
        }

        public final String getAreaName() {
            return this.areaName;
        }

        public final List<InspectionPoint> getPoints() {
            return this.points;
        }

        /**
         * The type check comes first, so null and other classes compare unequal; two distinct
         * areas with the same name compare equal, which lets indexOf find an existing area through
         * a throwaway instance.
         */
        @Override
        public boolean equals(Object other) {
            if (!(other instanceof InspectionArea)) {
                return false;
            } else if (other == this) {
                return true;
            } else {
                EqualsBuilder equalsBuilder = (new EqualsBuilder()).append(this.areaName, ((InspectionArea) other).areaName);
                return equalsBuilder.isEquals();
            }
        }

        /**
         * The hash uses the same single field as equals, which keeps the two consistent.
         */
        @Override
        public int hashCode() {
            return (new HashCodeBuilder(17, 31)).append(this.areaName).toHashCode();
        }
    }

    /**
     * Equality and hash use only pointName. conditions holds one InspectorConditions per inspector
     * type, so one table cell can show driver, mechanic and other checkboxes side by side.
     */
    private final class InspectionPoint {
        private final String pointName;
        private final HashMap<InspectorType, InspectorConditions> conditions;

        public InspectionPoint(String pointName) {
            this.pointName = pointName;
            this.conditions = new HashMap<>();
        }

        public final String getPointName() {
            return this.pointName;
        }

        public final HashMap<InspectorType, InspectorConditions> getConditions() {
            return this.conditions;
        }

        @Override
        public boolean equals(Object other) {
            if (!(other instanceof InspectionPoint)) {
                return false;
            } else if (other == this) {
                return true;
            } else {
                EqualsBuilder equalsBuilder = (new EqualsBuilder()).append(this.pointName, ((InspectionPoint) other).pointName);
                return equalsBuilder.isEquals();
            }
        }

        @Override
        public int hashCode() {
            return (new HashCodeBuilder(17, 31)).append(this.pointName).toHashCode();
        }
    }

    /**
     * One slot per inspection type, each starting NEUTRAL; buildRows writes only the slot that
     * matches the Dvir's inspection type, and unset slots render as the neutral checkbox.
     */
    private final class InspectorConditions {
        private TriStateValue preTrip;
        private TriStateValue postTrip;
        private TriStateValue adhoc;

        public InspectorConditions() {
            this.preTrip = TriStateValue.NEUTRAL;
            this.postTrip = TriStateValue.NEUTRAL;
            this.adhoc = TriStateValue.NEUTRAL;
        }

        public final TriStateValue getPreTrip() {
            return this.preTrip;
        }

        public final void setPreTrip(TriStateValue preTrip) {
            this.preTrip = preTrip;
        }

        public final TriStateValue getPostTrip() {
            return this.postTrip;
        }

        public final void setPostTrip(TriStateValue postTrip) {
            this.postTrip = postTrip;
        }

        public final TriStateValue getAdhoc() {
            return this.adhoc;
        }

        public final void setAdhoc(TriStateValue adhoc) {
            this.adhoc = adhoc;
        }
    }

    /**
     * All rows are built here, so the user, asset and file-name lookups run during construction
     * rather than at render time.
     */
    public DvirPdfGenerator(Context context, IDriverDaily daily, List<Dvir> dvirList) {
        super(context);
        this.driverDaily = daily;
        this.dvirs = dvirList;
        this.buildRows();
    }

    /**
     * For each Dvir, copies header data from the daily log, the Dvir and its asset, then walks
     * forms, areas and points to fill the nested grouping. Example: two points named "Brakes" in
     * the same area of one form yield one InspectionPoint, and its slot ends up holding the later
     * point's value.
     */
    private final void buildRows() {
        // The current user is looked up once for all Dvirs, and only its first name is used, as
        // input to the DVIR number.
        User user = this.getUserUtils().getUserById(this.getUserPreferenceUtil().getUserServerId());
        Iterator<Dvir> dvirIterator = this.dvirs.iterator();

        while (dvirIterator.hasNext()) {
            Dvir dvir = dvirIterator.next();
            DvirPdfModel pdfModel = new DvirPdfModel();
            // Only the first form's equipment id selects the asset; with no forms the id is null
            // and the asset lookup receives null.
            DvirForm dvirForm = CollectionsKt.firstOrNull(dvir.getDvirForms());
            Long equipmentId = dvirForm != null ? dvirForm.getEquipmentId() : null;
            pdfModel.setCarrierDotNo(this.driverDaily.getCarrierDotNumber());
            pdfModel.setCarrier(this.driverDaily.getCarrier());
            pdfModel.setDriverName(this.driverDaily.getDriverFullName());
            DvirManager dvirManager = this.getDvirUtil();
            String username;
            if (user != null) {
                username = user.getFirstName();
            } else {
                username = null;
            }

            // A missing user or a missing first name becomes "" before buildFileName is called.
            if (username == null) {
                username = "";
            }

            pdfModel.setDvirNumber(dvirManager.buildFileName(dvir, username));
            pdfModel.setCondition(dvir.getCondition());
            pdfModel.setFormId(dvir.getId());
            String generalComments = dvir.getGeneralComments();
            if (generalComments == null) {
                generalComments = "";
            }

            pdfModel.setGeneralComments(generalComments);
            pdfModel.setLocation(dvir.getLocation());
            pdfModel.setDvir(dvir);
            pdfModel.setOdometer(dvir.getOdometerKm());
            pdfModel.setStartInspection(dvir.getStartTime());
            pdfModel.setEndInspection(dvir.getEndTime());
            // When no asset is found, the truck, trailer and VIN fields keep their "" defaults.
            IAsset asset = this.getEquipmentUtil().findAssetById(equipmentId);
            if (asset != null) {
                // A trailer fills the trailer columns; any other asset type fills the truck or
                // tractor columns. The VIN is taken in both cases.
                if (asset.getAssetType() == AssetType.Trailer) {
                    pdfModel.setTrailerNos(asset.getName());
                    String licensePlate = asset.getLicensePlate();
                    if (licensePlate == null) {
                        licensePlate = "";
                    }

                    pdfModel.setTrailerLicensePlates(licensePlate);
                } else {
                    pdfModel.setTruckTractorNo(asset.getName());
                    String licensePlate = asset.getLicensePlate();
                    if (licensePlate == null) {
                        licensePlate = "";
                    }

                    pdfModel.setTruckLicensePlate(licensePlate);
                }

                pdfModel.setVin(asset.getVin());
            }

            if (dvir.getInspectionType() == InspectionType.POST_TRIP) {
                pdfModel.setAssetId(dvir.getId());
                pdfModel.setInspectionDate(dvir.getStartTime());
            }

            Iterator<DvirForm> formIterator = dvir.getDvirForms().iterator();

            while (formIterator.hasNext()) {
                DvirForm form = formIterator.next();
                Iterator<DvirArea> areaIterator = form.getAreas().iterator();

                while (areaIterator.hasNext()) {
                    DvirArea area = areaIterator.next();
                    Iterator<DvirPoint> pointIterator = area.getDvirPoints().iterator();

                    while (pointIterator.hasNext()) {
                        DvirPoint point = pointIterator.next();
                        // The area list is fetched, copied and put back once per point, so a form
                        // or area appears in formAreas only after it has at least one point.
                        List<InspectionArea> existingAreas = pdfModel.getFormAreas().get(form.getName());
                        if (existingAreas == null) {
                            existingAreas = new ArrayList<>();
                        }

                        // The copy holds the same InspectionArea objects, so an area found by
                        // indexOf in the copy is the stored one, and changes to its points
                        // persist.
                        List<InspectionArea> areaList = CollectionsKt.toMutableList(existingAreas);
                        InspectionArea inspectionArea = new InspectionArea(area.getName());
                        // indexOf relies on the name-only equals; a new area is appended, which
                        // keeps first-seen order.
                        if (areaList.indexOf(inspectionArea) != -1) {
                            inspectionArea = areaList.get(areaList.indexOf(inspectionArea));
                        } else {
                            areaList.add(inspectionArea);
                        }

                        InspectionPoint inspectionPoint = new InspectionPoint(point.getName());
                        boolean exists = false;
                        String comment = point.getComment();
                        boolean commentBlank;
                        if (comment != null && !StringsKt.isBlank(comment)) {
                            commentBlank = false;
                        } else {
                            commentBlank = true;
                        }

                        // Points with a comment or photos are listed again in the notes section
                        if (!commentBlank || !point.getMedia().isEmpty()) {
                            pdfModel.getNotesPoints().add(point);
                        }

                        List<InspectionPoint> areaPoints = inspectionArea.getPoints();
                        // A point already present in this area is reused, for example one from
                        // another form with the same name, and exists prevents adding it a second
                        // time.
                        if (areaPoints.indexOf(inspectionPoint) != -1) {
                            inspectionPoint = areaPoints.get(areaPoints.indexOf(inspectionPoint));
                            exists = true;
                        }

                        // The key is the Dvir's inspector type, which is fixed for the whole Dvir,
                        // so every point in one model is stored under a single inspector.
                        InspectorConditions conditions = inspectionPoint.getConditions().get(dvir.getInspectorType());
                        if (conditions == null) {
                            conditions = new InspectorConditions();
                        }

                        // A missing value is stored as NEUTRAL, the same as an untouched slot.
                        TriStateValue state = point.getValue();
                        if (state == null) {
                            state = TriStateValue.NEUTRAL;
                        }

                        InspectionType inspectionType = dvir.getInspectionType();
                        // Only the slot for this Dvir's inspection type changes; a PRE_TRIP Dvir,
                        // for instance, leaves post-trip and ad hoc NEUTRAL.
                        switch (inspectionType) {
                            case PRE_TRIP:
                                conditions.setPreTrip(state);
                                break;
                            case POST_TRIP:
                                conditions.setPostTrip(state);
                                break;
                            case AD_HOC:
                                conditions.setAdhoc(state);
                                break;
                            default:
                                break;
                        }

                        // Putting the object back is what stores a newly created conditions
                        // object; for an existing entry it stores the same object again.
                        inspectionPoint.getConditions().put(dvir.getInspectorType(), conditions);
                        if (!exists) {
                            inspectionArea.getPoints().add(inspectionPoint);
                        }

                        pdfModel.getFormAreas().put(form.getName(), areaList);
                    }
                }
            }

            // Rows keep the order of the Dvir list.
            this.rows.add(pdfModel);
        }
    }

    /**
     * Wraps the stylesheet and the concatenated bodies in the main template. A body is produced
     * for every row even when the row list is empty, in which case the body text is "".
     */
    public String renderHtml() throws IOException {
        String finalHtml = this.loadHtml(this.templateFolder + "/dvir_main");
        String css = this.loadCss();
        String bodyHtml = this.renderBody();
        // The false argument makes the match case-sensitive, and every occurrence of the
        // placeholder is replaced; all other replacements in this class work the same way.
        finalHtml = StringsKt.replace(finalHtml, "#DVIR_CSS#", css, false);
        finalHtml = StringsKt.replace(finalHtml, "#DVIR_BODY#", bodyHtml, false);
        return finalHtml;
    }

    /**
     * Loads the shared stylesheet at "Dvir/dvir" through the base-class loader.
     */
    public final String loadCss() throws IOException {
        return this.loadCss(this.templateFolder + "/dvir");
    }

    /**
     * Fills one copy of the body template per row and concatenates the copies. Labels are applied
     * before values; the point table, condition boxes and signature follow, and each step replaces
     * only its own placeholders in the growing string.
     */
    public final String renderBody() throws IOException {
        String html = this.loadHtml(this.templateFolder + "/dvir_body");
        // The logo is encoded once, with argument 150, and reused in every body.
        String logoImage = this.encodeResourceImage(R.drawable.ic_logo_large, 150);
        StringBuilder htmlOutputStringBuilder = new StringBuilder();
        Iterator<DvirPdfModel> rowIterator = this.rows.iterator();

        while (rowIterator.hasNext()) {
            DvirPdfModel dvirPdfModel = rowIterator.next();
            // Each row starts from the unchanged template string; Java strings are immutable, so
            // replacements never alter html itself.
            String singleFormHtml = this.applyLabels(html);
            singleFormHtml = StringsKt.replace(singleFormHtml, "#LOGO_IMAGE#", logoImage, false);
            singleFormHtml = this.fillDvirFields(singleFormHtml, dvirPdfModel);
            // The table is spliced in before applyConditionBoxes and applySignatureFooter run, so
            // their replacements also scan the inserted table text.
            singleFormHtml = StringsKt.replace(singleFormHtml, "#DVIR_LIST#", this.renderFormRows(dvirPdfModel), false);
            singleFormHtml = this.applyConditionBoxes(singleFormHtml, dvirPdfModel);
            singleFormHtml = this.applySignatureFooter(singleFormHtml, dvirPdfModel);
            // In Canada the subtitle is appended after the filled template, outside any
            // placeholder.
            if (this.getUserPreferenceUtil().getCountry() == Country.Canada) {
                String subTitle = this.getAppContext().getResources().getString(R.string.pdf_daily_log_dvir_sub_title_can);
                singleFormHtml = singleFormHtml + subTitle;
            }

            // With no commented or photographed points, the notes section is hidden and empty.
            if (dvirPdfModel.getNotesPoints().isEmpty()) {
                singleFormHtml = StringsKt.replace(singleFormHtml, "#INSPECTION_NOTES_AND_PHOTOS_DISPLAY#", "display: none;", false);
                singleFormHtml = StringsKt.replace(singleFormHtml, "#INSPECTION_NOTES_AND_PHOTOS#", "", false);
            } else {
                singleFormHtml = StringsKt.replace(singleFormHtml, "#INSPECTION_NOTES_AND_PHOTOS_DISPLAY#", "", false);
                singleFormHtml = StringsKt.replace(singleFormHtml, "#INSPECTION_NOTES_AND_PHOTOS#", this.renderNotesRows(dvirPdfModel.getNotesPoints()), false);
            }

            htmlOutputStringBuilder.append(singleFormHtml);
        }

        return htmlOutputStringBuilder.toString();
    }

    /**
     * Replaces each label placeholder with its localized string resource. #NO_DEFECT_FOUND# is
     * filled here only for Canada; elsewhere applyConditionBoxes blanks it, so both methods must
     * run on the same string.
     */
    private final String applyLabels(String html) {
        String label = this.getAppContext().getString(R.string.pdf_daily_log_dvir_number);
        html = StringsKt.replace(html, "#DVIR_NUMBER_LABEL#", label, false);
        label = this.getAppContext().getString(R.string.pdf_daily_log_carrier);
        html = StringsKt.replace(html, "#CARRIER_LABEL#", label, false);
        label = this.getAppContext().getString(R.string.pdf_daily_log_location);
        html = StringsKt.replace(html, "#LOCATION_LABEL#", label, false);
        label = this.getAppContext().getString(R.string.pdf_daily_log_dvir_carrier_dot_number);
        html = StringsKt.replace(html, "#CARRIER_DOT_NO_LABEL#", label, false);
        label = this.getAppContext().getString(R.string.pdf_daily_log_dvir_date_of_post_trip);
        html = StringsKt.replace(html, "#DATE_OF_POST_TRIP_LABEL#", label, false);
        label = this.getAppContext().getString(R.string.pdf_daily_log_dvir_odometer_reading);
        html = StringsKt.replace(html, "#ODOMETER_READING_LABEL#", label, false);
        label = this.getAppContext().getString(R.string.pdf_daily_log_driver_name);
        html = StringsKt.replace(html, "#DRIVER_NAME_LABEL#", label, false);
        label = this.getAppContext().getString(R.string.pdf_daily_log_dvir_truck_number);
        html = StringsKt.replace(html, "#TRUCK_TRACTOR_NO_LABEL#", label, false);
        label = this.getAppContext().getString(R.string.pdf_daily_log_dvir_truck_license_plate);
        html = StringsKt.replace(html, "#TRUCK_LICENSE_PLATE_LABEL#", label, false);
        label = this.getAppContext().getString(R.string.pdf_daily_log_dvir_start_inspection);
        html = StringsKt.replace(html, "#START_INSPECTION_LABEL#", label, false);
        label = this.getAppContext().getString(R.string.pdf_daily_log_dvir_trailer_number);
        html = StringsKt.replace(html, "#TRAILERS_NOS_LABEL#", label, false);
        label = this.getAppContext().getString(R.string.pdf_daily_log_dvir_trailer_license_plate);
        html = StringsKt.replace(html, "#TRAILERS_LICENSE_PLATES_LABEL#", label, false);
        label = this.getAppContext().getString(R.string.pdf_daily_log_dvir_end_inspection);
        html = StringsKt.replace(html, "#END_INSPECTION_LABEL#", label, false);
        label = this.getAppContext().getString(R.string.pdf_daily_log_dvir_vin_number);
        html = StringsKt.replace(html, "#VIN_NO_LABEL#", label, false);
        label = this.getAppContext().getString(R.string.pdf_daily_log_dvir_legend);
        html = StringsKt.replace(html, "#DVIR_LEGEND#", label, false);
        label = this.getAppContext().getString(R.string.pdf_daily_log_dvir_legend2);
        html = StringsKt.replace(html, "#DVIR_LEGEND_2#", label, false);
        label = this.getAppContext().getString(R.string.pdf_daily_log_dvir_point_comment);
        html = StringsKt.replace(html, "#GENERAL_COMMENTS_LABEL#", label, false);
        label = this.getAppContext().getString(R.string.pdf_daily_log_dvir_condition_satisfactory);
        html = StringsKt.replace(html, "#CONDITION_SATISFACTORY#", label, false);
        label = this.getAppContext().getString(R.string.pdf_daily_log_dvir_defects_corrected);
        html = StringsKt.replace(html, "#DEFECT_CORRECTED#", label, false);
        label = this.getAppContext().getString(R.string.pdf_daily_log_dvir_condition_unsatisfactory);
        html = StringsKt.replace(html, "#CONDITION_UNSATISFACTORY#", label, false);
        if (this.getUserPreferenceUtil().getCountry() == Country.Canada) {
            label = this.getAppContext().getString(R.string.pdf_daily_log_dvir_no_defects_found);
            html = StringsKt.replace(html, "#NO_DEFECT_FOUND#", label, false);
        }

        label = this.getAppContext().getString(R.string.pdf_daily_log_dvir_notes_and_photos);
        html = StringsKt.replace(html, "#INSPECTION_NOTES_AND_PHOTOS_LABEL#", label, false);
        return html;
    }

    /**
     * Fills the header values. Text that comes from records goes through escapeHtml; dates, the
     * odometer and resource strings are inserted as they are.
     */
    private final String fillDvirFields(String html, DvirPdfModel dvirPdfModel) {
        OdometerUnits units = this.getUserPreferenceUtil().getOdometerUnits();
        // Converts the stored kilometres to the preferred units, then Math.rint rounds the result
        // to the nearest whole number, with halves going to even. Example: a converted 12345.6
        // becomes 12346.0 and prints as "12346.0", then a space and the units label, because the
        // double keeps its ".0".
        double odometerReading = Math.rint(AppUtils.Companion.convertOdometer(
                dvirPdfModel.getOdometer(), OdometerUnits.KILOMETERS, units));
        // #DATE_OF_POST_TRIP# takes the start-inspection date as MM/dd/YY; with no start time it
        // gets "".
        DateTime dateTime = dvirPdfModel.getStartInspection();
        String formattedDate;
        if (dateTime != null) {
            formattedDate = dateTime.toString("MM/dd/YY");
        } else {
            formattedDate = null;
        }

        String postTripDateString = formattedDate != null ? formattedDate : "";
        html = StringsKt.replace(html, "#DVIR_NUMBER#", escapeHtml(dvirPdfModel.getDvirNumber()), false);
        html = StringsKt.replace(html, "#CARRIER#", escapeHtml(dvirPdfModel.getCarrier()), false);
        html = StringsKt.replace(html, "#LOCATION#", escapeHtml(dvirPdfModel.getLocation()), false);
        html = StringsKt.replace(html, "#CARRIER_DOT_NO#", escapeHtml(dvirPdfModel.getCarrierDotNo()), false);
        html = StringsKt.replace(html, "#DATE_OF_POST_TRIP#", postTripDateString, false);
        html = StringsKt.replace(html, "#ODOMETER_READING#", odometerReading + " " + units.getLabel(), false);
        html = StringsKt.replace(html, "#DRIVER_NAME#", escapeHtml(dvirPdfModel.getDriverName()), false);
        html = StringsKt.replace(html, "#TRUCK_TRACTOR_NO#", escapeHtml(dvirPdfModel.getTruckTractorNo()), false);
        html = StringsKt.replace(html, "#TRUCK_LICENSE_PLATE#", escapeHtml(dvirPdfModel.getTruckLicensePlate()), false);
        String display;
        // A blank truck number hides the truck rows (CSS display "none"); otherwise "block" is used.
        if (StringsKt.isBlank(dvirPdfModel.getTruckTractorNo())) {
            display = "none";
        } else {
            display = "block";
        }

        html = StringsKt.replace(html, "#TRUCK_NO_DISPLAY#", display, false);
        // Start and end times use MM/dd/YY hh:mm a, a 12-hour clock with an AM/PM marker, and a
        // missing time becomes "".
        dateTime = dvirPdfModel.getStartInspection();
        if (dateTime != null) {
            formattedDate = dateTime.toString("MM/dd/YY hh:mm a");
        } else {
            formattedDate = null;
        }

        String dateText = formattedDate != null ? formattedDate : "";
        html = StringsKt.replace(html, "#START_INSPECTION#", dateText, false);
        html = StringsKt.replace(html, "#TRAILERS_NOS#", escapeHtml(dvirPdfModel.getTrailerNos()), false);
        html = StringsKt.replace(html, "#TRAILERS_LICENSE_PLATES#", escapeHtml(dvirPdfModel.getTrailerLicensePlates()), false);
        // Trailer rows follow the same rule as truck rows: a blank trailer number sets display to
        // none.
        if (StringsKt.isBlank(dvirPdfModel.getTrailerNos())) {
            display = "none";
        } else {
            display = "block";
        }

        html = StringsKt.replace(html, "#TRAILER_NO_DISPLAY#", display, false);
        dateTime = dvirPdfModel.getEndInspection();
        if (dateTime != null) {
            formattedDate = dateTime.toString("MM/dd/YY hh:mm a");
        } else {
            formattedDate = null;
        }

        dateText = formattedDate != null ? formattedDate : "";
        html = StringsKt.replace(html, "#END_INSPECTION#", dateText, false);
        // A blank VIN is shown as the localized none string, escaped like the other values.
        String vinText = dvirPdfModel.getVin();
        if (StringsKt.isBlank(dvirPdfModel.getVin())) {
            vinText = this.getAppContext().getString(R.string.none);
        }

        return StringsKt.replace(html, "#VIN_NO#", escapeHtml(vinText), false);
    }

    /**
     * Null passes through as null; any other text goes through TextUtils.htmlEncode, which turns
     * <, >, &, quotes and apostrophes into entities so stored text shows as text rather than
     * markup.
     */
    private static String escapeHtml(String text) {
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    /**
     * Emits one form block per formAreas entry. The map is a HashMap, so forms come out in no
     * defined order, while areas keep their list order. A model with no points yields "".
     */
    private final String renderFormRows(DvirPdfModel dvirPdfModel) throws IOException {
        String formRowTemplate = this.loadHtml(this.templateFolder + "/dvir_form_row");
        StringBuilder htmlOutputStringBuilder = new StringBuilder();
        Iterator<Map.Entry<String, List<InspectionArea>>> formIterator = dvirPdfModel.getFormAreas().entrySet().iterator();

        while (formIterator.hasNext()) {
            Map.Entry<String, List<InspectionArea>> form = formIterator.next();
            // Each form starts from the unchanged row template and receives its escaped name and
            // its area tables.
            String formHtml = formRowTemplate;
            formHtml = StringsKt.replace(formHtml, "#DVIR_FORM_NAME#", escapeHtml(form.getKey()), false);
            formHtml = StringsKt.replace(formHtml, "#DVIR_AREA_TABLES#", this.renderAreaRows(form.getValue()), false);
            htmlOutputStringBuilder.append(formHtml);
        }

        return htmlOutputStringBuilder.toString();
    }

    /**
     * Loads the area template once per call and fills one copy per area: first the inspector
     * column labels, then the escaped area name and the point rows.
     */
    private final String renderAreaRows(List<InspectionArea> list) throws IOException {
        String areaRowHtml = this.loadHtml(this.templateFolder + "/dvir_area_row");
        StringBuilder htmlOutputStringBuilder = new StringBuilder();
        Iterator<InspectionArea> areaIterator = list.iterator();

        while (areaIterator.hasNext()) {
            InspectionArea area = areaIterator.next();
            String areaHtml = areaRowHtml;
            areaHtml = this.applyInspectorLabels(areaHtml);
            areaHtml = StringsKt.replace(areaHtml, "#DVIR_AREA_NAME#", escapeHtml(area.getAreaName()), false);
            areaHtml = StringsKt.replace(areaHtml, "#DVIR_POINT_ROWS#", this.renderPointRows(area.getPoints()), false);
            htmlOutputStringBuilder.append(areaHtml);
        }

        return htmlOutputStringBuilder.toString();
    }

    /**
     * Fills the six column headers of an area table from string resources; it runs once per area
     * because each area copy carries its own headers.
     */
    private final String applyInspectorLabels(String html) {
        String label = this.getAppContext().getString(R.string.pdf_dvir_d);
        html = StringsKt.replace(html, "#DVIR_INSPECTOR_D#", label, false);
        label = this.getAppContext().getString(R.string.pdf_dvir_m);
        html = StringsKt.replace(html, "#DVIR_INSPECTOR_M#", label, false);
        label = this.getAppContext().getString(R.string.pdf_dvir_o);
        html = StringsKt.replace(html, "#DVIR_INSPECTOR_O#", label, false);
        label = this.getAppContext().getString(R.string.pdf_dvir_prt);
        html = StringsKt.replace(html, "#DVIR_INSPECTOR_PRT#", label, false);
        label = this.getAppContext().getString(R.string.pdf_dvir_pot);
        html = StringsKt.replace(html, "#DVIR_INSPECTOR_POT#", label, false);
        label = this.getAppContext().getString(R.string.pdf_dvir_adh);
        html = StringsKt.replace(html, "#DVIR_INSPECTOR_ADH#", label, false);
        return html;
    }

    // Points are laid out two per row: even indices fill the LEFT column, odd ones the RIGHT;
    // a trailing single point gets an empty RIGHT cell.
    private final String renderPointRows(List<InspectionPoint> list) throws IOException {
        // Example with three points: index 0 starts a row on LEFT; index 1 fills RIGHT and the row
        // is appended; index 2 starts a second row on LEFT and, being the last point, gets a null
        // RIGHT before that row is appended. That makes two rows. An empty list yields "".
        String pointRowHtml = this.loadHtml(this.templateFolder + "/dvir_point_row");
        StringBuilder htmlOutputStringBuilder = new StringBuilder();
        String contentHtml = "";
        int index = 0;
        Iterator<InspectionPoint> pointIterator = list.iterator();

        while (pointIterator.hasNext()) {
            InspectionPoint point = pointIterator.next();
            boolean left = index % 2 == 0;
            if (left) {
                contentHtml = pointRowHtml;
            }

            contentHtml = this.renderPointRow(point, left ? "LEFT" : "RIGHT", contentHtml);
            ++index;
            // A right cell completes its row; a left cell is held for the next point unless it was
            // the last one.
            if (!left) {
                htmlOutputStringBuilder.append(contentHtml);
            } else if (index >= list.size()) {
                // The null point makes renderPointRow hide the RIGHT cell, and all of that cell's
                // placeholders are still replaced.
                contentHtml = this.renderPointRow(null, "RIGHT", contentHtml);
                htmlOutputStringBuilder.append(contentHtml);
            }
        }

        return htmlOutputStringBuilder.toString();
    }

    /**
     * Fills one side's placeholders, which carry a LEFT or RIGHT prefix, such as
     * #LEFT_DRIVER_PRE_TRIP#. A null point gets display none, an empty name and neutral images in
     * all nine inspector-and-trip cells. An inspector with no entry also gets neutral images,
     * through checkboxImage(null).
     */
    private final String renderPointRow(InspectionPoint point, String side, String content) {
        InspectorConditions driverConditions;
        if (point != null && point.getConditions() != null) {
            driverConditions = point.getConditions().get(InspectorType.DRIVER);
        } else {
            driverConditions = null;
        }

        InspectorConditions mechanicConditions;
        if (point != null && point.getConditions() != null) {
            mechanicConditions = point.getConditions().get(InspectorType.MECHANIC);
        } else {
            mechanicConditions = null;
        }

        InspectorConditions otherConditions;
        if (point != null && point.getConditions() != null) {
            otherConditions = point.getConditions().get(InspectorType.OTHER);
        } else {
            otherConditions = null;
        }

        String displayPointRow = point == null ? "none" : "block";
        String result = StringsKt.replace(content, "#" + side + "_INSPECTION_DISPLAY#", displayPointRow, false);
        String pointName = point != null ? point.getPointName() : null;
        result = StringsKt.replace(result, "#" + side + "_DVIR_POINT_NAME#", pointName == null ? "" : escapeHtml(pointName), false);
        result = StringsKt.replace(result, "#" + side + "_DRIVER_PRE_TRIP#",
                this.checkboxImage(driverConditions != null ? driverConditions.getPreTrip() : null), false);
        result = StringsKt.replace(result, "#" + side + "_DRIVER_POST_TRIP#",
                this.checkboxImage(driverConditions != null ? driverConditions.getPostTrip() : null), false);
        result = StringsKt.replace(result, "#" + side + "_DRIVER_ADHOC#",
                this.checkboxImage(driverConditions != null ? driverConditions.getAdhoc() : null), false);
        result = StringsKt.replace(result, "#" + side + "_MECHANIC_PRE_TRIP#",
                this.checkboxImage(mechanicConditions != null ? mechanicConditions.getPreTrip() : null), false);
        result = StringsKt.replace(result, "#" + side + "_MECHANIC_POST_TRIP#",
                this.checkboxImage(mechanicConditions != null ? mechanicConditions.getPostTrip() : null), false);
        result = StringsKt.replace(result, "#" + side + "_MECHANIC_ADHOC#",
                this.checkboxImage(mechanicConditions != null ? mechanicConditions.getAdhoc() : null), false);
        result = StringsKt.replace(result, "#" + side + "_OTHER_PRE_TRIP#",
                this.checkboxImage(otherConditions != null ? otherConditions.getPreTrip() : null), false);
        result = StringsKt.replace(result, "#" + side + "_OTHER_POST_TRIP#",
                this.checkboxImage(otherConditions != null ? otherConditions.getPostTrip() : null), false);
        result = StringsKt.replace(result, "#" + side + "_OTHER_ADHOC#",
                this.checkboxImage(otherConditions != null ? otherConditions.getAdhoc() : null), false);
        return result;
    }

    /**
     * Gives the checked image to the box that matches the overall Dvir condition and the neutral
     * image to the rest; a null condition leaves all four neutral. Also fills in the escaped
     * general comments.
     */
    private final String applyConditionBoxes(String html, DvirPdfModel dvirPdfModel) {
        String satisfactoryBox = this.checkboxImage(dvirPdfModel.getCondition() == DvirCondition.SATISFACTORY ? TriStateValue.PASSED : TriStateValue.NEUTRAL);
        String defectCorrectedBox = this.checkboxImage(dvirPdfModel.getCondition() == DvirCondition.DEFECTS_CORRECTED ? TriStateValue.PASSED : TriStateValue.NEUTRAL);
        String unsatisfactoryBox = this.checkboxImage(dvirPdfModel.getCondition() == DvirCondition.UNSATISFACTORY ? TriStateValue.PASSED : TriStateValue.NEUTRAL);
        String noDefectBox = this.checkboxImage(dvirPdfModel.getCondition() == DvirCondition.NO_DEFECT_FOUND ? TriStateValue.PASSED : TriStateValue.NEUTRAL);
        String result = StringsKt.replace(html, "#GENERAL_COMMENTS#", escapeHtml(dvirPdfModel.getGeneralComments()), false);
        result = StringsKt.replace(result, "#CONDITION_SATISFACTORY_BOX#", satisfactoryBox, false);
        result = StringsKt.replace(result, "#DEFECT_CORRECTED_BOX#", defectCorrectedBox, false);
        result = StringsKt.replace(result, "#CONDITION_UNSATISFACTORY_BOX#", unsatisfactoryBox, false);
        result = StringsKt.replace(result, "#NO_DEFECT_FOUND_BOX#", noDefectBox, false);
        // The no-defect box and its label (set by applyLabels) are shown only in Canada.
        if (this.getUserPreferenceUtil().getCountry() == Country.Canada) {
            result = StringsKt.replace(result, "#NO_DEFECT_FOUND_DISPLAY#", "inline-block", false);
        } else {
            result = StringsKt.replace(result, "#NO_DEFECT_FOUND#", "", false);
            result = StringsKt.replace(result, "#NO_DEFECT_FOUND_DISPLAY#", "none", false);
        }

        return result;
    }

    /**
     * Fills the signer label, the signature image, its date and the footer note. The signature is
     * decoded and scaled with argument 150; it stays null when the Dvir or its signature is
     * missing, and that null is passed to toBase64 unchanged.
     */
    private final String applySignatureFooter(String html, DvirPdfModel dvirPdfModel) {
        Dvir dvir = dvirPdfModel.getDvir();
        Media signatureMedia;
        Bitmap signatureBitmap;
        if (dvir != null && (signatureMedia = dvir.getSignature()) != null) {
            signatureBitmap = MediaUtils.scaleBitmap(MediaUtils.decodeScaledBitmap(signatureMedia), 150);
        } else {
            signatureBitmap = null;
        }

        String driverFooterNote;
        if (this.getUserPreferenceUtil().getCountry() == Country.Canada) {
            driverFooterNote = this.getAppContext().getResources().getString(R.string.pdf_daily_log_dvir_sub_title_can);
        } else {
            driverFooterNote = "";
        }

        DateTime endTime;
        String dateStr;
        // The signature date is the Dvir's end time as MM/dd/YY, or "" when there is none.
        if (dvir != null && (endTime = dvir.getEndTime()) != null) {
            dateStr = endTime.toString("MM/dd/YY");
        } else {
            dateStr = null;
        }

        if (dateStr == null) {
            dateStr = "";
        }

        InspectorType inspectorType;
        if (dvir != null) {
            inspectorType = dvir.getInspectorType();
        } else {
            inspectorType = null;
        }

        String driverSignatureLabel;
        // DRIVER and MECHANIC get their own labels; any other type, or no type at all, gets the
        // other-signature label.
        if (inspectorType != null) {
            switch (inspectorType) {
                case DRIVER:
                    driverSignatureLabel = this.getAppContext().getString(R.string.pdf_daily_log_dvir_driver_signature);
                    break;
                case MECHANIC:
                    driverSignatureLabel = this.getAppContext().getString(R.string.pdf_daily_log_dvir_mechanic_signature);
                    break;
                default:
                    driverSignatureLabel = this.getAppContext().getString(R.string.pdf_daily_log_dvir_other_signature);
                    break;
            }
        } else {
            driverSignatureLabel = this.getAppContext().getString(R.string.pdf_daily_log_dvir_other_signature);
        }

        String result = StringsKt.replace(html, "#DRIVER_SIGNATURE_LABEL#", driverSignatureLabel, false);
        result = StringsKt.replace(result, "#DVIR_SIGNATURE#", PdfUtil.Companion.toBase64(signatureBitmap, false), false);
        result = StringsKt.replace(result, "#DRIVER_DATE_SIGNATURE#", dateStr, false);
        result = StringsKt.replace(result, "#DVIR_FOOTER#", driverFooterNote, false);
        return result;
    }

    /**
     * Emits one notes row per DvirPoint. The condition cell shows the raw enum name, such as
     * "DEFECTIVE", or "" when unset, not a localized label. A point with no media shows the
     * localized no-images text in place of pictures.
     */
    private final String renderNotesRows(List<DvirPoint> list) throws IOException {
        String notesRowHtml = this.loadHtml(this.templateFolder + "/dvir_notes_and_photos_row");
        StringBuilder htmlOutputStringBuilder = new StringBuilder();
        Iterator<DvirPoint> pointIterator = list.iterator();

        while (pointIterator.hasNext()) {
            DvirPoint point = pointIterator.next();
            TriStateValue value = point.getValue();
            String conditionName = value != null ? value.name() : null;
            if (conditionName == null) {
                conditionName = "";
            }

            String noteHtml = this.applyPointLabels(notesRowHtml);
            noteHtml = StringsKt.replace(noteHtml, "#DVIR_POINT_NAME#", escapeHtml(point.getName()), false);
            noteHtml = StringsKt.replace(noteHtml, "#DVIR_POINT_CONDITION#", conditionName, false);
            String comment = point.getComment();
            if (comment == null) {
                comment = "";
            }

            noteHtml = StringsKt.replace(noteHtml, "#DVIR_POINT_COMMENT#", escapeHtml(comment), false);
            if (point.getMedia().isEmpty()) {
                String noImages = this.getAppContext().getString(R.string.pdf_dvir_no_images);
                noteHtml = StringsKt.replace(noteHtml, "#DVIR_PHOTOS#", noImages, false);
            } else {
                noteHtml = StringsKt.replace(noteHtml, "#DVIR_PHOTOS#", this.renderPhotos(point), false);
            }

            htmlOutputStringBuilder.append(noteHtml);
        }

        return htmlOutputStringBuilder.toString();
    }

    /**
     * Fills the three column labels of a notes row; the comment column uses the same string that
     * applyLabels uses for general comments.
     */
    private final String applyPointLabels(String html) {
        String label = this.getAppContext().getString(R.string.pdf_daily_log_dvir_point_name);
        html = StringsKt.replace(html, "#DVIR_POINT_NAME_LABEL#", label, false);
        label = this.getAppContext().getString(R.string.pdf_daily_log_dvir_point_condition);
        html = StringsKt.replace(html, "#DVIR_POINT_CONDITION_LABEL#", label, false);
        label = this.getAppContext().getString(R.string.pdf_daily_log_dvir_point_comment);
        html = StringsKt.replace(html, "#DVIR_POINT_COMMENT_LABEL#", label, false);
        return html;
    }

    /**
     * Embeds each media item as an inline img with a PNG data URI. Each item is decoded and scaled
     * with argument 150; when decoding returns null, null goes to toBase64 and the img tag is
     * still written.
     */
    private final String renderPhotos(DvirPoint point) {
        StringBuilder photoBuilder = new StringBuilder();
        Iterator<Media> mediaIterator = point.getMedia().iterator();

        while (mediaIterator.hasNext()) {
            Media media = mediaIterator.next();
            Bitmap mediaBitmap = MediaUtils.decodeScaledBitmap(media);
            Bitmap imageBitmap = null;
            if (mediaBitmap != null) {
                imageBitmap = MediaUtils.scaleBitmap(mediaBitmap, 150);
            }

            photoBuilder.append("<img src=\"data:image/png;base64," + PdfUtil.Companion.toBase64(imageBitmap, false) + "\"/>");
        }

        return photoBuilder.toString();
    }

    /**
     * Maps a value to a checkbox image encoded with argument 50: PASSED gives checked, DEFECTIVE
     * gives x-marked and NA gives the n/a image; NEUTRAL, any other value and null give the
     * neutral image. The resource is encoded again on every call.
     */
    private final String checkboxImage(TriStateValue condition) {
        if (condition != null) {
            switch (condition) {
                case PASSED:
                    return this.encodeResourceImage(R.drawable.insp_checked, 50);
                case DEFECTIVE:
                    return this.encodeResourceImage(R.drawable.insp_xmarked, 50);
                case NA:
                    return this.encodeResourceImage(R.drawable.insp_na, 50);
                default:
                    break;
            }
        }

        return this.encodeResourceImage(R.drawable.insp_neutral, 50);
    }

    /**
     * Renders the HTML, writes it under the temporary directory and prints it through a WebView
     * into the DVIR report file. The temporary directory is deleted recursively once
     * printWithRetry returns.
     */
    @Override
    public void renderContent() throws IOException {
        // The full HTML is built before any file work, so template or image loading errors are
        // raised before the temporary directory is touched.
        String html = this.renderHtml();
        // One subject plays two roles: the print callbacks publish through it as emitter, and
        // printWithRetry waits on it as completion.
        PublishSubject<Boolean> subject = PublishSubject.create();
        final Observer<Boolean> emitter = subject;
        Observable<Boolean> completion = subject;
        File tempDir = new File(this.getTempHtmlDir());
        // If the temporary directory is missing and cannot be created, the call ends with an
        // IOException before any file is written.
        if (!tempDir.exists()) {
            if (!tempDir.mkdirs()) {
                throw new IOException("Unknown Error");
            }
        }

        final File htmlFile = this.writeTempHtml(tempDir, html);
        VtLanguage.Companion languageCompanion = VtLanguage.Companion;
        Locale locale = Locale.getDefault();
        VtLanguage vtLanguage = languageCompanion.fromLocale(locale);
        // The output file is chosen from the first Dvir, the account name and the language of the
        // default locale, so an empty dvirs list throws IndexOutOfBoundsException here.
        final File pdfFile = FileStorageUtils.INSTANCE.getDvirReportFile(this.getAppContext(), this.dvirs.get(0),
                this.getUserSession().getAccountName(), vtLanguage);
        // fromCallable defers creating the WebView until subscription, so each retry builds a new
        // WebView and loads the file again.
        Observable<Unit> printCompleted = Observable.fromCallable(new Callable<Unit>() {
            @Override
            public Unit call() {
                this.loadPage();
                return Unit.INSTANCE;
            }

            // Loads the rendered HTML into a WebView and prints it to the PDF file once loaded
            public final void loadPage() {
                WebView webView = new WebView(DvirPdfGenerator.this.getAppContext());
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // Printing starts only after the page has finished loading; each print
                        // callback publishes one value, and only success publishes true.
                        DvirPdfGenerator.this.printToPdf(view, pdfFile, new android.print.PdfPrint.Callback() {
                            @Override
                            public void onCancelled() {
                                emitter.onNext(false);
                            }

                            @Override
                            public void onFailure(String errorMsg) {
                                emitter.onNext(false);
                            }

                            @Override
                            public void onSuccess() {
                                emitter.onNext(true);
                            }
                        });
                    }

                    // Returning false lets the WebView load any navigated URL itself.
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        return false;
                    }
                });
                webView.loadUrl(Uri.fromFile(htmlFile).toString());
            }
        });
        // The first attempt has index 0.
        this.printWithRetry(printCompleted, completion, 0);
        FilesKt.deleteRecursively(tempDir);
    }

    // Runs the print on the main thread and waits up to 10 seconds for a result, retrying until maxAttempts
    @SuppressLint({"CheckResult"})
    private final void printWithRetry(Observable<Unit> render, Observable<Boolean> completion, int attempt) throws IOException {
        // blockingFirst waits until the callable has run on the main thread; that run creates the
        // WebView and starts the page load, and the load then continues on its own.
        render.subscribeOn(AndroidSchedulers.mainThread()).blockingFirst();
        // Waits for the next published result. If none arrives within 10 seconds,
        // ThrowablePredicate turns the timeout error into false, so failure, cancellation and
        // timeout all lead to the same retry path.
        Boolean success = (Boolean) completion.subscribeOn(Schedulers.computation()).timeout(10L, TimeUnit.SECONDS).onErrorReturn(ThrowablePredicate.INSTANCE).blockingFirst();
        if (!Intrinsics.areEqual(success, true)) {
            // Example: if every attempt fails, attempts 0 through 4 each retry, and at attempt 5
            // the check 5 >= 5 throws, so six tries are made in all.
            if (attempt >= this.maxAttempts) {
                throw new IOException("Unknown Error");
            }

            // Retries by recursion with the same observables; a true result at any attempt returns
            // without further tries.
            this.printWithRetry(render, completion, attempt + 1);
        }
    }
}

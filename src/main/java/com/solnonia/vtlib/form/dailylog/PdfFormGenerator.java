/*
 * Base for generators that render forms as PDF through HTML templates. The constructor pulls
 * shared collaborators from the application component and applies the device theme. applyLocale
 * then calls the subclass's renderContent once in English, and a second time in Canadian French
 * when that is the app language. Helpers load CSS and HTML templates from assets, Base64-encode
 * drawables, write the filled HTML to a temp file and print a WebView to a US Letter PDF.
 */
package com.solnonia.vtlib.form.dailylog;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.view.LayoutInflater;
import android.webkit.WebView;

import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.di.component.AppComponent;
import com.solnonia.vtlib.media.MediaUtils;
import com.solnonia.vtlib.model.IUserPreferenceUtil;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VtLanguage;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.util.AccountPropertyReader;
import com.solnonia.vtlib.util.AppUtils;
import com.solnonia.vtlib.util.AssetManager;
import com.solnonia.vtlib.util.DvirManager;
import com.solnonia.vtlib.util.UserUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class PdfFormGenerator {
    public static final PdfFormCompanion companion = new PdfFormCompanion(null);
    /**
     * Every collaborator field is set once in the constructor and exposed to subclasses through a
     * getter.
     */
    private final AccountPropertyReader accountPropertyUtil;
    private final AppComponent appComponent;
    private final Context appContext;
    private final DvirManager dvirUtil;
    private final VtDevicePreferences devicePrefs;
    private final AssetManager equipmentUtil;
    private final LayoutInflater inflater;
    /**
     * Built once per instance from external storage, for example
     * "/storage/emulated/0/SolnoNia/Temp HTML".
     */
    private final String tempHtmlDir = (Environment.getExternalStorageDirectory() + File.separator + "SolnoNia" + File.separator + "Temp HTML");
    private final IUserSession userSession;
    private final UserUtils userUtils;

    public static final class PdfFormCompanion {
        private PdfFormCompanion() {
        }

        public /* synthetic */ PdfFormCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Label choices for generated PDFs; each constant maps to a string resource named after it,
     * for example "OPTIMIZED_label".
     */
    public enum PdfLabelMode {
        LEGACY,
        OPTIMIZED;
        public static final PdfLabelModeCompanion Companion = new PdfLabelModeCompanion(null);
        private final String labelResourceName = (name() + "_label");

        public static List<String> getLabels(Context context) {
            return Companion.getLabels(context);
        }

        public static final class PdfLabelModeCompanion {
            private PdfLabelModeCompanion() {
            }

            public /* synthetic */ PdfLabelModeCompanion(DefaultConstructorMarker marker) {
                this();
            }

            /**
             * Builds one label per constant in declaration order, so a label's list index equals
             * its constant's ordinal. Each label comes from the resource named by
             * labelResourceName, with the constant's name as the third argument.
             */
            public final List<String> getLabels(Context context) {
                ArrayList<String> labels = new ArrayList<>();
                for (PdfLabelMode pdfLabelMode : PdfLabelMode.values()) {
                    labels.add(AppUtils.Companion.getStringResource(context, pdfLabelMode.labelResourceName, pdfLabelMode.name()));
                }
                return labels;
            }
        }
    }

    /**
     * All collaborators come from the application-wide component, so VtApplication must be
     * initialised before any generator is built.
     */
    public PdfFormGenerator(Context context) {
        AppComponent appComponent = VtApplication.Companion.getInstance().getAppComponent();
        this.appComponent = appComponent;
        AccountPropertyReader accountPropertyUtil = appComponent.getAccountPropertyReader();
        this.accountPropertyUtil = accountPropertyUtil;
        Context applicationContext = context.getApplicationContext();
        this.appContext = applicationContext;
        VtDevicePreferences devicePrefs = this.appComponent.getDevicePreferences();
        this.devicePrefs = devicePrefs;
        DvirManager dvirUtil = this.appComponent.getDvirManager();
        this.dvirUtil = dvirUtil;
        AssetManager equipmentUtil = this.appComponent.getAssetManager();
        this.equipmentUtil = equipmentUtil;
        // The user session is looked up for the context passed in, not the application context.
        this.userSession = VtApplication.Companion.getSession(context).getUserSession();
        UserUtils userUtils = this.appComponent.getUserUtils();
        this.userUtils = userUtils;
        LayoutInflater inflater = LayoutInflater.from(context);
        this.inflater = inflater;
        // The theme is set on the shared application context, so it takes effect beyond this
        // generator.
        this.appContext.setTheme(this.devicePrefs.getThemeResId());
    }

    /**
     * This path is only built here and is not created on disk.
     */
    protected final String getTempHtmlDir() {
        return this.tempHtmlDir;
    }

    public final AppComponent getAppComponent() {
        return this.appComponent;
    }

    public final AccountPropertyReader getAccountPropertyUtil() {
        return this.accountPropertyUtil;
    }

    public final Context getAppContext() {
        return this.appContext;
    }

    public final DvirManager getDvirUtil() {
        return this.dvirUtil;
    }

    public final AssetManager getEquipmentUtil() {
        return this.equipmentUtil;
    }

    public final IUserSession getUserSession() {
        return this.userSession;
    }

    public final UserUtils getUserUtils() {
        return this.userUtils;
    }

    public final LayoutInflater getInflater() {
        return this.inflater;
    }

    public final IUserPreferenceUtil getUserPreferenceUtil() {
        return this.userSession.getUserPreferences();
    }

    /**
     * Switches the process default locale and the app resources to English and renders, then
     * restores the app's own language. A second render follows only for Canadian French, so
     * English is always produced first. The restore must come after the first render, or the
     * English pass would pick up the app language.
     */
    public void applyLocale() throws IOException {
        Locale.setDefault(VtLanguage.ENGLISH.getLocale());
        Configuration configuration = this.appContext.getResources().getConfiguration();
        configuration.setLocale(Locale.getDefault());
        Resources resources = this.appContext.getResources();
        Resources resources2 = this.appContext.getResources();
        resources.updateConfiguration(configuration, resources2.getDisplayMetrics());
        renderContent();
        VtLanguage appVtLanguage = this.devicePrefs.getAppVtLanguage();
        Locale.setDefault(appVtLanguage.getLocale());
        configuration = this.appContext.getResources().getConfiguration();
        configuration.setLocale(Locale.getDefault());
        Resources resources3 = this.appContext.getResources();
        Resources resources4 = this.appContext.getResources();
        resources3.updateConfiguration(configuration, resources4.getDisplayMetrics());
        if (appVtLanguage == VtLanguage.CANADA_FRENCH) {
            renderContent();
        }
    }

    /**
     * Called once per applyLocale, or twice in Canadian French, under whichever locale is active
     * at that moment.
     */
    public abstract void renderContent() throws IOException;

    /**
     * Reads the asset "PdfTemplates/<name>.css" as UTF-8; for example "dvir" opens
     * "PdfTemplates/dvir.css". A missing asset ends with an IOException.
     */
    public final String loadCss(String forCss) throws IOException {
        InputStream open = this.appContext.getAssets().open("PdfTemplates/" + forCss + ".css");
        byte[] bytes = new byte[open.available()];
        open.read(bytes);
        open.close();
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Same as loadCss but reads "PdfTemplates/<name>.html".
     */
    public final String loadHtml(String forTemplate) throws IOException {
        InputStream open = this.appContext.getAssets().open("PdfTemplates/" + forTemplate + ".html");
        byte[] bytes = new byte[open.available()];
        open.read(bytes);
        open.close();
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Uses US Letter paper at 300 by 300 dpi with no margins. The WebView's print adapter, the
     * target file and the callback are passed to PdfPrint, so the WebView should already hold the
     * rendered page.
     */
    public final void printToPdf(WebView webView, File destinationFile, android.print.PdfPrint.Callback callback) {
        PrintAttributes attributes = new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.NA_LETTER).setResolution(new PrintAttributes.Resolution("pdf", "pdf", 300, 300)).setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
        android.print.PdfPrint pdfPrint = new android.print.PdfPrint(attributes);
        PrintDocumentAdapter adapter = webView.createPrintDocumentAdapter();
        pdfPrint.print(adapter, destinationFile, callback);
    }

    /**
     * Decodes the drawable, scales it with targetSize, then Base64-encodes the bitmap for
     * embedding in the HTML.
     */
    public final String encodeResourceImage(int resId, int targetSize) {
        Bitmap bitmap = MediaUtils.scaleBitmap(BitmapFactory.decodeResource(this.appContext.getResources(), resId), targetSize);
        return PdfUtil.Companion.toBase64(bitmap, false);
    }

    /**
     * Always writes to "temp.html" in the given directory, so each call replaces the previous
     * content. The directory must already exist, and the writer uses the platform default charset.
     */
    public final File writeTempHtml(File tempFileDir, String htmlContent) throws IOException {
        File file = new File(tempFileDir, "temp.html");
        // If the file already exists, createNewFile leaves it alone and the stream below truncates
        // it.
        file.createNewFile();
        OutputStream fileOutputStream = new FileOutputStream(file);
        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
        outputStreamWriter.append(htmlContent);
        outputStreamWriter.close();
        fileOutputStream.flush();
        fileOutputStream.close();
        return file;
    }
}

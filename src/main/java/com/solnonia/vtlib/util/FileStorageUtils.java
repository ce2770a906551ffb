/*
 * Builds file locations for certified daily-log PDFs and DVIR report PDFs. Both sit under a folder
 * named after the app_name string on external storage, with one subfolder per user or account that
 * is created when first asked for. Signature folders sit under the public Pictures directory.
 * Their paths are fixed once in the static initializer and created on demand. closeQuietly and
 * getFileUri support reading and sharing those files. The overloads without a language and the
 * $default variants fall back to ENGLISH.
 */
package com.solnonia.vtlib.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.model.impl.Dvir;
import com.solnonia.vtlib.model.impl.VtLanguage;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class FileStorageUtils
{
    public static final FileStorageUtils INSTANCE = new FileStorageUtils();
    /**
     * Computed once at class initialization. Later changes to external storage are not picked up.
     */
    private static final String dvirSignaturesPath;
    private static final String workOrderSignaturesPath;

    /**
     * For account a, the start time is formatted as yyyy-MM-dd_HH-mm-ss to give a_DVIR_<time>.pdf
     * for ENGLISH. Any other language adds _ and the enum constant name before .pdf.
     */
    private static String dvirReportFileName(String str, Dvir dvir, VtLanguage vtLanguage) {
        StringBuilder obj;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(str);
        stringBuilder.append("_DVIR_");
        stringBuilder.append(dvir.getStartTime().toString("yyyy-MM-dd_HH-mm-ss"));
        String stringBuilder2 = stringBuilder.toString();
        if (vtLanguage == VtLanguage.ENGLISH) {
            stringBuilder = new StringBuilder();
            stringBuilder.append(stringBuilder2);
            stringBuilder.append(".pdf");
            stringBuilder2 = stringBuilder.toString();
        } else {
            obj = new StringBuilder();
            obj.append(stringBuilder2);
            obj.append('_');
            obj.append(vtLanguage.name());
            obj.append(".pdf");
            stringBuilder2 = obj.toString();
        }
        return stringBuilder2;
    }

    static {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        stringBuilder.append(File.separator);
        stringBuilder.append("SolnoNia");
        stringBuilder.append(File.separator);
        stringBuilder.append("DvirSignatures");
        dvirSignaturesPath = stringBuilder.toString();
        stringBuilder = new StringBuilder();
        stringBuilder.append(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        stringBuilder.append(File.separator);
        stringBuilder.append("SolnoNia");
        stringBuilder.append(File.separator);
        stringBuilder.append("WorkOrderSignatures");
        workOrderSignaturesPath = stringBuilder.toString();
    }

    private FileStorageUtils() {
    }

    public static List<File> getSignatureDirs(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        // Returns the certified-logs and DVIR-reports root directories, in that order, without
        // creating them.
        return kotlin.collections.CollectionsKt.listOf(new File[]{certifiedLogsDir(context), dvirReportsDir(context)});
    }

    public static File getDailyLogFile$default(FileStorageUtils fileStorageUtils, Context context, IDriverDaily iDriverDaily, VtLanguage vtLanguage, int i, Object obj) {
        // When bit 4 of the mask is set, the language argument is ignored and ENGLISH is used. The
        // other mask bits and obj are not read.
        if ((i & 4) != 0) {
            vtLanguage = VtLanguage.ENGLISH;
        }
        return fileStorageUtils.getDailyLogFile(context, iDriverDaily, vtLanguage);
    }

    /**
     * Passes every argument straight to getDailyLogFile$default, including the mask.
     */
    public static File getDailyLogFileWithDefaults(FileStorageUtils fileStorageUtils, Context context, IDriverDaily iDriverDaily, VtLanguage vtLanguage, int i, Object obj) {
        return getDailyLogFile$default(fileStorageUtils, context, iDriverDaily, vtLanguage, i, obj);
    }

    public static File getDailyLogFile(Context context, IDriverDaily iDriverDaily) {
        return getDailyLogFile(context, iDriverDaily, VtLanguage.ENGLISH);
    }

    public static File getDailyLogFile(Context context, IDriverDaily iDriverDaily, VtLanguage vtLanguage) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(iDriverDaily, "daily");
        Intrinsics.checkParameterIsNotNull(vtLanguage, "language");
        // The per-user directory is created as a side effect, but the PDF file itself is not.
        return new File(dailyLogDirFor(context, iDriverDaily.getUsername()), dailyLogFileName(iDriverDaily, vtLanguage));
    }

    /**
     * Appends '/' and the user name to the certified-logs root and creates the directory if it is
     * missing.
     */
    private static File dailyLogDirFor(Context context, String str) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(certifiedLogsDir(context));
        stringBuilder.append('/');
        stringBuilder.append(str);
        return ensureDir(stringBuilder.toString());
    }

    private static File certifiedLogsDir(Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(appStorageRoot(context));
        stringBuilder.append("/Certified Logs");
        return new File(stringBuilder.toString());
    }

    /**
     * User u with local date d gives u_DOT_d.pdf for ENGLISH, or u_DOT_d_<NAME>.pdf for any other
     * language, where NAME is the enum constant name.
     */
    private static String dailyLogFileName(IDriverDaily iDriverDaily, VtLanguage vtLanguage) {
        StringBuilder obj;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(iDriverDaily.getUsername());
        stringBuilder.append("_DOT_");
        stringBuilder.append(iDriverDaily.getLocalDate());
        String stringBuilder2 = stringBuilder.toString();
        if (vtLanguage == VtLanguage.ENGLISH) {
            stringBuilder = new StringBuilder();
            stringBuilder.append(stringBuilder2);
            stringBuilder.append(".pdf");
            stringBuilder2 = stringBuilder.toString();
        } else {
            obj = new StringBuilder();
            obj.append(stringBuilder2);
            obj.append('_');
            obj.append(vtLanguage.name());
            obj.append(".pdf");
            stringBuilder2 = obj.toString();
        }
        return stringBuilder2;
    }

    public static File getDvirReportFile$default(FileStorageUtils fileStorageUtils, Context context, Dvir dvir, String str, VtLanguage vtLanguage, int i, Object obj) {
        // Bit 8 of the mask stands for the language argument. When it is set, ENGLISH replaces
        // whatever was passed.
        if ((i & 8) != 0) {
            vtLanguage = VtLanguage.ENGLISH;
        }
        return fileStorageUtils.getDvirReportFile(context, dvir, str, vtLanguage);
    }

    public static File getDvirReportFile(Context context, Dvir dvir, String str) {
        return getDvirReportFile(context, dvir, str, VtLanguage.ENGLISH);
    }

    public static File getDvirReportFile(Context context, Dvir dvir, String str, VtLanguage vtLanguage)
    {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(dvir, "dvir");
        Intrinsics.checkParameterIsNotNull(str, "accountName");
        Intrinsics.checkParameterIsNotNull(vtLanguage, "language");
        File fileDvirReportDirFor = dvirReportDirFor(context, str);

        // The account folder is created first. The file name reuses the account name as its
        // prefix.
        return new File(fileDvirReportDirFor, dvirReportFileName(str, dvir, vtLanguage));
    }

    private static File dvirReportDirFor(Context context, String str) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(dvirReportsDir(context));
        stringBuilder.append('/');
        stringBuilder.append(str);
        return ensureDir(stringBuilder.toString());
    }

    private static File dvirReportsDir(Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(appStorageRoot(context));
        stringBuilder.append("/DVIR Reports");
        return new File(stringBuilder.toString());
    }

    /**
     * The root is the app_name string resource under the external storage directory, so changing
     * that resource moves every path built here.
     */
    private static File appStorageRoot(Context context) {
        return new File(Environment.getExternalStorageDirectory(), context.getResources().getString(R.string.app_name));
    }

    public static File getDvirSignatureDir() {
        return ensureDir(dvirSignaturesPath);
    }

    public static File getWorkOrderSignatureDir() {
        return ensureDir(workOrderSignaturesPath);
    }

    /**
     * The mkdirs result is not checked, and the File is returned either way.
     */
    private static File ensureDir(String str) {
        File file = new File(str);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * A null argument is ignored. An IOException is logged and swallowed, while unchecked
     * exceptions from close still propagate.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.e("VtFileUtils", "Could not close stream", e);
            }
        }
    }

    public static Uri getFileUri(Context context, File file) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(file, "file");
        Uri fromFile;
        // From API N onward, or when the boolean resource is true, a FileProvider content URI is
        // built with the authority from resources. FileProvider throws IllegalArgumentException
        // for a file outside its configured paths. Otherwise a plain file URI is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N || context.getResources().getBoolean(R.bool.is_knox_enabled_app)) {
            fromFile = FileProvider.getUriForFile(context, context.getString(R.string.file_provider_authority), file);
            Intrinsics.checkExpressionValueIsNotNull(fromFile, "FileProvider.getUriForFi…rovider_authority), file)");
            return fromFile;
        }
        fromFile = Uri.fromFile(file);
        Intrinsics.checkExpressionValueIsNotNull(fromFile, "Uri.fromFile(file)");
        return fromFile;
    }
}

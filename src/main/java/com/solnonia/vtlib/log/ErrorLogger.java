package com.solnonia.vtlib.log;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.solnonia.vtlib.R;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.util.AppSettings;
import com.solnonia.vtlib.util.FileStorageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/**
 * Log exceptions and messages to a file on external storage
 */
public final class ErrorLogger {

    public static final ErrorLogger INSTANCE = new ErrorLogger();

    private static final String LOG_TAG = ErrorLogger.class.getSimpleName();

    // Path of log files, under the external storage
    private static final String LOG_DIRECTORY = "SolnoNia" + File.separator + "Error Logs";

    private ErrorLogger() {
    }

    /**
     * Creates a log file for the current period
     * @return the log file, or null if it could not be created
     */
    public static File createLogFile() {
        File directory = new File(Environment.getExternalStorageDirectory(), LOG_DIRECTORY);
        boolean dirExists = directory.exists();

        // The folder and its missing parents are created here. If that fails, the method returns
        // null and callers report the entry as not logged.
        if (!dirExists && !directory.mkdirs()) {
            return null;
        }

        File newLogFile = new File(directory, buildFileName());

        try {
            // The result is ignored on purpose. If this week's file already exists, it is returned
            // as is and later writes append to it.
            newLogFile.createNewFile();
            return newLogFile;
        } catch (IOException e) {
            Log.e(LOG_TAG, "Unable to create file: " + newLogFile.getAbsolutePath(), e);
        }

        return null;
    }

    private static String buildHeader(Context context) {
        return context.getString(R.string.app_name) + " Version " +
                AppSettings.INSTANCE.getAppVersionName(context);
    }

    private static String buildFileName() {
        LocalDate today = LocalDate.now();
        // Every day of a week maps to that week's first day, so all entries from one week share
        // one file named after that date.
        LocalDate datePeriodStart = today.dayOfWeek().withMinimumValue();
        return "exceptions_" + datePeriodStart.toString("yyyy-MM-dd") + ".txt";
    }

    private static void writeExceptionDetails(Context context, PrintWriter out, Throwable e) {

        out.print("--------------------------\r\n");
        out.print(buildHeader(context));
        out.print('\n');
        out.print("Exception Time: ");
        out.print(DateTime.now());
        out.print('\n');
        out.print("Exception: ");
        out.print(e.toString());
        out.print("\r\n\r\n");

        out.print("--------- Stack trace ----\r\n");
        // The stack trace also lists the cause chain. The section below repeats only the direct
        // cause.
        e.printStackTrace(out);
        out.print("--------------------------\r\n");

        out.print("--------- Cause ----------\r\n");
        Throwable cause = e.getCause();

        if (cause != null) {
            out.print(cause.toString());
            out.print("\r\n\r\n");
            cause.printStackTrace(out);
        }

        out.print("\r\n\r\n");

        out.print("--------- Device ---------\r\n");
        out.print("Brand: ");
        out.print(Build.BRAND);
        out.print("\r\n");
        out.print("Device: ");
        out.print(Build.DEVICE);
        out.print("\r\n");
        out.print("Model: ");
        out.print(Build.MODEL);
        out.print("\r\n");
        out.print("Id: ");
        out.print(Build.ID);
        out.print("\r\n");
        out.print("Product: ");
        out.print(Build.PRODUCT);
        out.print("\r\n\r\n");

        out.print("--------- Firmware -------\r\n");
        out.print("SDK: ");
        out.print(Build.VERSION.SDK_INT);
        out.print("\r\n");
        out.print("Release: ");
        out.print(Build.VERSION.RELEASE);
        out.print("\r\n");
        out.print("Incremental: ");
        out.print(Build.VERSION.INCREMENTAL);
        out.print("VersionName: ");
        out.print("1.0");
        out.print("\r\n");
        out.print("VersionCode: ");
        out.print(1);
        out.print("\r\n");
        out.print("--------------------------\r\n");
        out.print("\r\n\r\n");
    }

    /**
     * Directly log an exception
     * @param e The {@link Throwable} to log
     */
    public static synchronized boolean logException(Throwable e) {
        return logExceptionToFile(VtApplication.Companion.getInstance(), e);
    }

    /**
     * Log an exception to the disk.
     *
     * @param context Application context
     * @param e The {@link Throwable} to log
     * @return True if successfully logged, false otherwise.
     */
    public static synchronized boolean logExceptionToFile(Context context, Throwable e) {
        File newLogFile = createLogFile();

        if (newLogFile == null) {
            return false;
        }

        PrintWriter out = null;
        FileOutputStream outputStream = null;
        boolean result = true;

        try {
            // Append mode keeps earlier entries in the same weekly file.
            outputStream = new FileOutputStream(newLogFile, true);
            out = new PrintWriter(outputStream);
            // PrintWriter never throws IOException, so result only tells whether the file could be
            // opened.
            writeExceptionDetails(context, out, e);
            out.flush();
        } catch (FileNotFoundException fnfe) {
            Log.e(LOG_TAG, "Unable to open file: " + newLogFile.getAbsolutePath(), fnfe);
            result = false;
        } finally {
            // The writer is closed before its stream so buffered text reaches it. The stream close
            // still runs if the writer was never built.
            FileStorageUtils.INSTANCE.closeQuietly(out);
            FileStorageUtils.INSTANCE.closeQuietly(outputStream);
        }

        return result;
    }

    /**
     * Log a message and optionally an exception to file.
     *
     * @param tag Used to identify the source of a log message. It usually identifies the
     *            class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param e   An Exception to log.
     */
    /** Default-argument bridge: bit 4 of the mask means the throwable was omitted. */
    public static boolean logMessage$default(ErrorLogger errorLogger, String tag, String msg, Throwable e, int mask, Object marker) {
        return logMessage(tag, msg, (mask & 4) != 0 ? null : e);
    }

    public static boolean logMessage(String tag, String msg) {
        return logMessage(tag, msg, null);
    }

    public static synchronized boolean logMessage(String tag, String msg, Throwable e) {
        return logMessageToFile(VtApplication.Companion.getInstance(), tag, msg, e);
    }

    /**
     * Log a message and optionally an exception to file.
     *
     * @param context Application context.
     * @param tag Used to identify the source of a log message. It usually identifies the
     *            class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param e   An Exception to log.
     */
    public static synchronized boolean logMessageToFile(Context context, String tag, String msg, Throwable e) {
        File newLogFile = createLogFile();

        if (newLogFile == null) {
            return false;
        }

        PrintWriter out = null;
        FileOutputStream outputStream = null;
        boolean result = true;

        try {
            outputStream = new FileOutputStream(newLogFile, true);
            out = new PrintWriter(outputStream);

            DateTime now = DateTime.now();

            // This header is written even when e is null, so a message alone still produces an
            // entry.
            out.print("--------------------------\r\n");
            out.print(now.toLocalDate());
            out.print("   ");
            out.print(now.toDateTime());
            out.print("   ");
            out.print(tag);
            out.print(" ");
            out.print(msg);
            out.print("\r\n");
            out.print("--------------------------\r\n");
            out.print("\r\n\r\n");

            // Print exception if passed
            if (e != null) {
                writeExceptionDetails(context, out, e);
            }

            out.flush();
        } catch (FileNotFoundException fnfe) {
            Log.e(LOG_TAG, "Unable to open file: " + newLogFile.getAbsolutePath(), fnfe);
            result = false;
        } finally {
            FileStorageUtils.INSTANCE.closeQuietly(out);
            FileStorageUtils.INSTANCE.closeQuietly(outputStream);
        }

        // The file could not be opened: try logging the exception on its own
        if (!result && e != null) {
            // Synchronized methods are reentrant, so this nested call on the same thread already
            // holds the lock and cannot deadlock.
            logException(e);
        }

        return result;
    }

    /**
     * Delete log files older than 60 days
     */
    public static void deleteOldLogs() {
        Pattern p = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");
        File dir = new File(Environment.getExternalStorageDirectory(), LOG_DIRECTORY);

        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();

            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        Matcher m = p.matcher(file.getName());
                        // A file name without a date keeps day 0, which is always before today, so
                        // that file is always deleted.
                        LocalDate fileDate = new LocalDate(0);

                        if (m.find()) {
                            // Only the first date in the name counts. For a file named after day
                            // 0, day + 60 is day 60.
                            fileDate = new LocalDate(m.group()).plusDays(60);
                        }

                        // Strictly earlier: that file is kept on day 60 and deleted from day 61.
                        if (fileDate.compareTo(LocalDate.now()) < 0) {
                            file.delete();
                        }
                    }
                }
            }
        }
    }

}

/*
 * Answers a request for the PDF of a certified daily log. The CL_DATE extra is parsed and rejected
 * when unparsable or after today, and the driver daily for that date must be certified. If the PDF
 * file already exists, its URI is broadcast at once through Companion.sendCertifiedLogPdf.
 * Otherwise CertifiedLogPdfGeneratorActivity is started with the original action and extras. Every
 * failure reply goes through sendResult and so carries the request's REQUEST_CODE.
 */
package com.solnonia.hos_integration.receivers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos_integration.driverlogs.CertifiedLogPdfGeneratorActivity;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.util.FileStorageUtils;

import java.io.File;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.joda.time.LocalDate;

public final class CertifiedLogPdfReceiver extends AbstractReceiver {

    private final String TAG;
    public static final Companion Companion = new Companion(null);

    public CertifiedLogPdfReceiver(Context context, Intent intent, IUserSession userSession) {
        super(context, intent, userSession);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(intent, "intent");
        Intrinsics.checkParameterIsNotNull(userSession, "userSession");

        TAG = CertifiedLogPdfReceiver.class.getSimpleName();
    }

    @Override
    public void execute() {
        LocalDate certifiedLogDate = parseCertifiedLogDate();

        // Nothing is broadcast here for an unidentified driver, since the constructor already sent
        // result 1; a null date means parseCertifiedLogDate already sent result 80.
        if (isAuthenticated() && certifiedLogDate != null) {
            // compareTo greater than zero means the requested date is after today's local date,
            // e.g. tomorrow; today itself passes.
            if (certifiedLogDate.compareTo(LocalDate.now()) > 0) {
                sendResult(80, "Log with date ['" + certifiedLogDate + "'] was not yet exists");
            } else {
                IDriverDaily driverDaily = getHosAlgorithm().getDriverDaily(certifiedLogDate);

                // Check if log was certified
                if (!driverDaily.isCertified()) {
                    sendResult(81, "Log was not yet certified, cannot retrieve its pdf report");
                } else {
                    File certifiedLogPdf = FileStorageUtils.getDailyLogFile(getContext(), driverDaily);

                    if (certifiedLogPdf.exists()) {
                        Companion.sendCertifiedLogPdf(getContext(), getIntent().getAction(), certifiedLogPdf, certifiedLogDate);
                    } else {
                        // Start activity to generate pdf
                        Intent generatePdfIntent = new Intent(getContext(), CertifiedLogPdfGeneratorActivity.class);
                        generatePdfIntent.setAction(getIntent().getAction());
                        generatePdfIntent.putExtras(getIntent());
                        // FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity;
                        // combined with MULTIPLE_TASK, a new task is created even if one for this
                        // activity already exists.
                        generatePdfIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                        getContext().startActivity(generatePdfIntent);
                    }
                }
            }
        }
    }


    /**
     * Parses the certified log date from the intent and reports
     * a failure when it cannot be parsed.
     *
     * @return LocalDate if successful, null otherwise
     */
    private LocalDate parseCertifiedLogDate() {
        LocalDate date;
        try {
            // Any exception while parsing the extra is caught and reported with code 80 and the
            // exception message, or an empty text when it has none.
            date = LocalDate.parse(getIntent().getStringExtra("CL_DATE"));
        } catch (Exception e) {
            sendResult(80, e.getMessage() != null ? e.getMessage() : "");
            return null;
        }

        return date;
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * The success broadcast carries RESULT_CODE -1, the date echoed back in ISO yyyy-MM-dd
         * form and the file as a URI from FileStorageUtils rather than a path; it sets no
         * REQUEST_CODE.
         */
        public final void sendCertifiedLogPdf(Context context, String action, File certifiedLogPdf, LocalDate certifiedLogDate) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(certifiedLogPdf, "certifiedLogPdf");
            Intrinsics.checkParameterIsNotNull(certifiedLogDate, "certifiedLogDate");

            Uri pdfUri = FileStorageUtils.INSTANCE.getFileUri(context, certifiedLogPdf);

            Intent broadcastIntent = new Intent(Intrinsics.stringPlus(action, "_RESULT"));
            broadcastIntent.putExtra("RESULT_CODE", -1);
            broadcastIntent.putExtra("CL_DATE", certifiedLogDate.toString());
            broadcastIntent.putExtra("HOS_EXTRA_CL_PDF_FILE", pdfUri);
            context.sendBroadcast(broadcastIntent);
        }
    }
}

/*
 * Builds a send intent with recipients, copy, subject, text and file streams, and starts it
 * through a chooser from the stored context.
 */
package com.solnonia.vtlib.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Patterns;

import java.util.ArrayList;

/**
 * Composes the e-mail intents that the log and DVIR jobs send: recipients, copy, subject, body and
 * the attached files, handed to the user's mail app through a chooser.
 */
public class EmailUtil {
    private static final String EMAIL_TYPE = "message/rfc822";

    private final Context context;

    public EmailUtil(Context context) {
        this.context = context;
    }

    // The mail type passed to sendEmail; all three names give the same type.
    public static String defaultEmailType() {
        return EMAIL_TYPE;
    }

    public static String getEmailFormat() {
        return EMAIL_TYPE;
    }

    public static String defaultRecipients() {
        return EMAIL_TYPE;
    }

    /**
     * Surrounding whitespace is trimmed before matching the platform's address pattern, so a valid
     * address with a trailing space passes; null gives false.
     */
    public boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public Intent buildEmailIntent(String[] to, String[] cc, String subject, String body, String emailType, ArrayList<Uri> attachments) {
        // ACTION_SEND_MULTIPLE is used even for one attachment, since the streams go as a list.
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType(emailType);
        if (to != null) {
            intent.putExtra(Intent.EXTRA_EMAIL, to);
        }
        if (cc != null) {
            intent.putExtra(Intent.EXTRA_CC, cc);
        }
        // The subject is always put, even when null, while null to, cc and body are left out.
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (body != null) {
            intent.putExtra(Intent.EXTRA_TEXT, body);
        }
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);
        // Grants the receiving mail app read access to the attached content URIs.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    public void sendEmail(String[] to, String[] cc, String subject, String body, String emailType, ArrayList<Uri> attachments) {
        // The subject doubles as the chooser's title; NEW_TASK lets this start from a non-activity
        // context such as the application context.
        Intent chooser = Intent.createChooser(buildEmailIntent(to, cc, subject, body, emailType, attachments), subject);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}

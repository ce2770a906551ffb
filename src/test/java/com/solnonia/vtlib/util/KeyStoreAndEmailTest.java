package com.solnonia.vtlib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.test.core.app.ApplicationProvider;

import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.security.cert.Certificate;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The sign-in key store that the signature jobs sign with, and the mail intents of the e-mail jobs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KeyStoreAndEmailTest {
    // A throw-away RSA key (PKCS#8) and its self-signed certificate, as the server sends them.
    private static final String KEY = "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgEAAoGBALMUn5M3mK2zEwwK43+J20oCt281Ze6XTPRTmc7XaEMDiZkjMDE/RkerKS+rfOki8Q7ElWIZebnCb3d7EK742SgGbiZJKUEQhEhmq08kBUVLB8Vcp5eg1bo7MOT81AM2b+7cEcPbYtPyHYHXdSlWbn5puBJYfXirX/8msQwzAN2PAgMBAAECgYEAk6YDU4vZNA2bPKiVnYf553GJ8ATkv+y7JA7xl1p+uhHmlv4uM8xpk5mJYaZQXJ/UhEqMp889T20CHk63GKxPzZCP3uENNIfrqVu32poL+33fwcBLCEFtKVeLHGl5Ch3AbVd4SjRfl8MDarSdzubKjII8LH89RxiGaYtZRbFFbiECQQDjzuvjmHlFleDh6U8IEXjqSSPtvR5E1uKaKn6jfTC4T0rN0KSgK8Zg1OG+7vQNWg679dvl9JyxaghQRvD1HlmZAkEAyT37yaLVUYLXe/VzchT+RtK9SoHcnPs4EUUSMbSmlsB1jOMM9ZlyND9cEid+QOofNX3+txdNmSbbh76wfO35ZwJBAM7BBiZSQ/57wNZIQYo5EVzRdOJYOhiQTqlM2BLZlFYy4Nla+47DLBDGJPx9MtLLYYQF58YU9AGxEkqJmDdfjEECQHsof+uKx9o2pQGr2Zc72dImLspmZ0l7RXjsOJJK6Jjh+A7c9ZVo70eibwp9OPspTShDj5slm8vayAdvYDtUuIkCQHsWbIXPS6QkzwKmumppNOJCOy0Ka9hNS5rKJpCsw7IStKlCly85KFkRVWSa1V7Lg6kXTBJaAq4tnl24UXyy1Dk=";
    private static final String CERT = "MIIB/DCCAWWgAwIBAgIUDBK1T4id1sDhTL0wmgojpnDFEXkwDQYJKoZIhvcNAQELBQAwDzENMAsGA1UEAwwEdGVzdDAgFw0yNjEyMTIxOTU4MjVaGA8yMTI2MTExODE5NTgyNVowDzENMAsGA1UEAwwEdGVzdDCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEAsxSfkzeYrbMTDArjf4nbSgK3bzVl7pdM9FOZztdoQwOJmSMwMT9GR6spL6t86SLxDsSVYhl5ucJvd3sQrvjZKAZuJkkpQRCESGarTyQFRUsHxVynl6DVujsw5PzUAzZv7twRw9ti0/Idgdd1KVZufmm4Elh9eKtf/yaxDDMA3Y8CAwEAAaNTMFEwHQYDVR0OBBYEFMR6GnlvZ9v0TlVFnsvJByWpXxyIMB8GA1UdIwQYMBaAFMR6GnlvZ9v0TlVFnsvJByWpXxyIMA8GA1UdEwEB/wQFMAMBAf8wDQYJKoZIhvcNAQELBQADgYEAheRnO6NYqepDx8PT3fKhRGYfj6K06T5WlOctKMP8t5Fwmxu0ryAUhdy36jrXCDseacv/K06Qg/jtS0WWY5iHz2w5+8lE7c7wwcwuTqfii7ua1+iNZAgU6ry1dxzC+NrNPrv5ti5iopcVNDtBEgvCdUWpcpFUfz/1v7P5zthPIZk=";

    @Test
    public void storedKeySignsWhatTheCertificateVerifies() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        KeyStoreManager.storeKeys(context, 7L, "token", KEY, CERT);
        Certificate[] chain = KeyStoreManager.loadCertificates(context, 7L, "token");

        Signature signer = Signature.getInstance("SHA512withRSA");
        signer.initSign(KeyStoreManager.getPrivateKey(context, 7L, "token"));
        byte[] data = "device123".getBytes(StandardCharsets.UTF_8);
        signer.update(data);
        Signature verifier = Signature.getInstance("SHA512withRSA");
        verifier.initVerify(chain[0].getPublicKey());
        verifier.update(data);
        assertTrue(verifier.verify(signer.sign()));

        KeyStoreManager.clearKeyStore(context);
        try {
            KeyStoreManager.loadCertificates(context, 7L, "token");
            throw new AssertionError("cleared store still loads");
        } catch (FileNotFoundException expected) {
        }
    }

    @Test
    public void emailIntentCarriesRecipientsSubjectAndAttachments() {
        EmailUtil emailUtil = new EmailUtil(ApplicationProvider.getApplicationContext());
        assertTrue(emailUtil.isValidEmail("driver@example.com"));
        assertTrue(!emailUtil.isValidEmail("driver@"));
        ArrayList<Uri> files = new ArrayList<>();
        files.add(Uri.parse("content://logs/1.pdf"));
        Intent intent = emailUtil.buildEmailIntent(new String[]{"a@b.com"}, null, "Logs", "body", EmailUtil.getEmailFormat(), files);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, intent.getAction());
        assertEquals("a@b.com", intent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Logs", intent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(files, intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }
}

/*
 * Stores an account's RSA private key and X.509 certificate in a PKCS#12 file under the app's
 * files directory, named by account id. One caller-given password protects both the file and the
 * key entry. Storing parses the PEM or base64 inputs, builds a fresh store with one entry under a
 * fixed alias and overwrites the file. Loading opens the file with the same password and reads the
 * chain or key from that alias. clearKeyStore deletes every account's file.
 */
package com.solnonia.vtlib.util;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Keeps the account's signing key and certificate (sent by the server at sign-in) in a key store
 * file of the app, one per account id, locked with the account token. The FMCSA transfer signs
 * with the key.
 */
public final class KeyStoreManager {
    private static final String KEYSTORE_DIR = "keystore";
    private static final String KEY_ALIAS = "account_key";

    private KeyStoreManager() {
    }

    /**
     * For example, account id 42 gives files/keystore/42.p12, and a null id gives null.p12.
     */
    private static File keyStoreFile(Context context, Long accountId) {
        return new File(new File(context.getFilesDir(), KEYSTORE_DIR), accountId + ".p12");
    }

    /**
     * Behaves exactly like storeCertificates under another name.
     */
    public static void storeKeys(Context context, Long accountId, String keystoreValue, String privateKey, String certificate) throws GeneralSecurityException, IOException {
        storeCertificates(context, accountId, keystoreValue, privateKey, certificate);
    }

    public static void storeCertificates(Context context, Long accountId, String keystoreValue, String privateKey, String certificate) throws GeneralSecurityException, IOException {
        // The key must be unencrypted PKCS#8 RSA and the certificate X.509; anything else throws
        // before the file is touched.
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(decodePem(privateKey)));
        Certificate cert = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(decodePem(certificate)));
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // Loading with null creates an empty store, so saving replaces the account's earlier
        // entries instead of adding to them.
        keyStore.load(null, null);
        // The same password locks the key entry and the file, and getPrivateKey relies on this
        // when it reads the key back.
        keyStore.setKeyEntry(KEY_ALIAS, key, keystoreValue.toCharArray(), new Certificate[]{cert});
        File file = keyStoreFile(context, accountId);
        // Creates the directory on first use; FileOutputStream then truncates any existing file.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            keyStore.store(out, keystoreValue.toCharArray());
        }
    }

    /** The stored certificate chain, or null when the store holds none; FileNotFoundException when nothing was stored. */
    public static Certificate[] loadCertificates(Context context, Long accountId, String keystoreValue) throws GeneralSecurityException, IOException {
        return load(context, accountId, keystoreValue).getCertificateChain(KEY_ALIAS);
    }

    public static PrivateKey getPrivateKey(Context context, Long accountId, String keystoreValue) throws GeneralSecurityException, IOException {
        // Throws FileNotFoundException when nothing was stored, and fails in load on a wrong
        // password; a missing alias gives null.
        return (PrivateKey) load(context, accountId, keystoreValue).getKey(KEY_ALIAS, keystoreValue.toCharArray());
    }

    public static void clearKeyStore(Context context) {
        // listFiles returns null when the directory does not exist, so clearing before anything
        // was stored does nothing.
        File[] files = new File(context.getFilesDir(), KEYSTORE_DIR).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private static KeyStore load(Context context, Long accountId, String keystoreValue) throws GeneralSecurityException, IOException {
        File file = keyStoreFile(context, accountId);
        // Checking first gives a FileNotFoundException naming the path, which callers can tell
        // apart from a failure on a bad password.
        if (!file.exists()) {
            throw new FileNotFoundException(file.getPath());
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keyStore.load(in, keystoreValue.toCharArray());
        }
        return keyStore;
    }

    // Accepts PEM text or bare base64.
    private static byte[] decodePem(String pem) {
        // Strips marker lines such as -----BEGIN CERTIFICATE----- and all whitespace, leaving only
        // the base64 body to decode.
        return Base64.decode(pem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", ""), Base64.DEFAULT);
    }
}

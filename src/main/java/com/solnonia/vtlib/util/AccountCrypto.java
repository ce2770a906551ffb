/*
 * Supplies the unidentified-driver account's e-mail domain and data directory name, and derives an
 * account password from an account name and GUID. All three are reached through the one INSTANCE,
 * and the static methods forward to it. Both strings are set in the static initializer before any
 * method can run. The derivation is deterministic, so the same name and GUID always give the same
 * password string and it can be recomputed rather than stored.
 */
package com.solnonia.vtlib.util;

import android.util.Base64;

import com.solnonia.vtlib.exceptions.AccountCreationException;

import java.nio.charset.Charset;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public final class AccountCrypto {
   private static String domain;
   private static String dataDirName;
   public static final AccountCrypto INSTANCE;

   static {
      domain = "unidentifieddriver.com";
      dataDirName = ".unidentifiedDriver";
      INSTANCE = new AccountCrypto();
      domain = "unidentifieddriver.com";
      dataDirName = ".unidentifiedDriver";
   }

   private AccountCrypto() {
   }

   public final String getDomain() {
      return domain;
   }

   public final String getDataDirName() {
      return dataDirName;
   }

   /**
    * Runs PBKDF2 with HMAC-SHA1 over the name as password and the GUID's UTF-8 bytes as salt, for
    * 2000 iterations, and returns the 256-bit result as Base64. A null name or GUID throws
    * NullPointerException, which is not wrapped. Only the two checked crypto exceptions become
    * AccountCreationException, both with the same message and the cause kept.
    */
   public final String deriveKey(String accountNameOrEmail, String accountGuid) throws AccountCreationException {
      try {
         SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
         char[] password = accountNameOrEmail.toCharArray();
         Charset charset = Charset.forName("UTF-8");
         byte[] salt = accountGuid.getBytes(charset);
         SecretKey secretKey = factory.generateSecret((KeySpec)new PBEKeySpec(password, salt, 2000, 256));
         // 32 key bytes encode to 44 characters, the last being one '=' pad; NO_WRAP keeps the
         // line break out of the password.
         String encoded = Base64.encodeToString(secretKey.getEncoded(), Base64.NO_WRAP);
         return encoded;
      } catch (NoSuchAlgorithmException e) {
         throw new AccountCreationException("An error has occurred while setting up the account. Contact your service provider.", e);
      } catch (InvalidKeySpecException e) {
         throw new AccountCreationException("An error has occurred while setting up the account. Contact your service provider.", e);
      }
   }

   // Static forms used by the account creator: the unidentified driver's e-mail domain, the
   // suffix of the passwords of older accounts, and the password derived from name and GUID.
   public static String emailDomain() {
      return domain;
   }

   public static String legacyPasswordSuffix() {
      return dataDirName;
   }

   /**
    * Gives the same string as deriveKey on the shared instance.
    */
   public static String derivePassword(String accountNameOrEmail, String accountGuid) throws Throwable {
      return INSTANCE.deriveKey(accountNameOrEmail, accountGuid);
   }
}

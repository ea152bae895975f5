/*
 * Converts string values between their model form and a Base64 database form, using AES in CTR
 * mode with a key derived by PBKDF2 from a fixed passphrase and salt. getDBValue and getModelValue
 * must be used as a pair, and both return their input unchanged when any step throws.
 */
package com.belsanor.db;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class SimpleCrypto {

    private static final String KEY_ALIAS = "Belsanor Alias";
    private static final String KEY_MODE = "AES/CTR/NoPadding";

    public static String getDBValue(String modelValue) {
        String result;
        try {
            IvParameterSpec iv = new IvParameterSpec(KEY_ALIAS.getBytes());
            Cipher cipher = Cipher.getInstance(KEY_MODE);
            cipher.init(Cipher.ENCRYPT_MODE, getKey(), iv);
            byte[] encodedBytes = cipher.doFinal(modelValue.getBytes());
            result = Base64.encodeToString(encodedBytes, Base64.DEFAULT);
        } catch (Exception e) {
            result = modelValue;
        }
        return result;
    }

    public static String getModelValue(String dbValue) {
        String result;
        try {
            IvParameterSpec iv = new IvParameterSpec(KEY_ALIAS.getBytes());
            Cipher cipher = Cipher.getInstance(KEY_MODE);
            cipher.init(Cipher.DECRYPT_MODE, getKey(), iv);
            // Input that is not valid Base64 throws, so the stored value is returned as it is.
            byte[] plainText = cipher.doFinal(Base64.decode(dbValue, Base64.DEFAULT));
            result = new String(plainText);
        } catch (Exception e) {
            result = dbValue;
        }
        return result;
    }

    /**
     * Derives a 128-bit key with 1000 PBKDF2-HMAC-SHA1 iterations. The same inputs always give the
     * same key, so values written earlier can be read back.
     */
    private static Key getKey() throws GeneralSecurityException {
        PBEKeySpec keySpec = new PBEKeySpec(KEY_ALIAS.toCharArray(), KEY_ALIAS.getBytes(),
                                         1000, 128);
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        byte[] keyBytes = factory.generateSecret(keySpec).getEncoded();
        return new SecretKeySpec(keyBytes, KEY_MODE);
    }

}

package com.syvilix;

import android.content.Context;
import android.os.Build;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.annotation.VisibleForTesting;

/**
 * This utility helps with encrypting and decrypting strings across multiple API versions and ensures that data is compatible between them.
 */
public final class SyviLix {
    /**
     * These one-character prefixes are persisted with every encrypted string; changing a value
     * makes previously stored data undecodable.
     */
    @VisibleForTesting
    static final String AES_KEYSTORE = "0";
    @VisibleForTesting
    static final String RSA_KEYSTORE = "1";
    @VisibleForTesting
    static final String SHARED_PREFS = "2";

    private final Api14Encryption api14Encryption;
    private final Api18Encryption api18Encryption;
    private final Api23Encryption api23Encryption;

    private SyviLix(Api14Encryption api14Encryption, Api18Encryption api18Encryption, Api23Encryption api23Encryption) {
        this.api14Encryption = api14Encryption;
        this.api18Encryption = api18Encryption;
        this.api23Encryption = api23Encryption;
    }

    /**
     * Encrypts a string.  The string will be encrypted with either {@link android.security.keystore.KeyGenParameterSpec} or {@link android.security.KeyPairGeneratorSpec}
     * based on the current build version or pre Jellybean MR2 then shared preferences is used.  The new string should then be saved somewhere securely like in shared preferences.
     *
     * @param str The string to encrypt.
     * @return The encrypted string encoded in Base64 that can be stored in shared preferences, files later.  This should never be used if passed in an empty string.
     */
    @CheckResult
    @NonNull
    public String encrypt(@NonNull String str) {
        // An empty input is returned unprefixed, which is why decrypt also passes empty strings
        // through before reading a marker.
        if (str.isEmpty()) {
            return str;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The prefix records which scheme produced the payload, so decrypt can route it even
            // after an OS upgrade changes which branch encrypt takes.
            return AES_KEYSTORE + api23Encryption.encrypt(str);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return RSA_KEYSTORE + api18Encryption.encrypt(str);
        } else {
            return SHARED_PREFS + api14Encryption.encrypt(str);
        }
    }

    /**
     * Decrypts a string.  The string will be attempted to decrypted will either {@link android.security.keystore.KeyGenParameterSpec} or {@link android.security.KeyPairGeneratorSpec}
     * based on the encryption version that was used to create it or if min API version is less on Jellybean MR2 then shared preferences will be used if the provided encrpyted string.  This will not upgrade strings created from shared preferences programmatically but instead it should be saved right away.
     *
     * @param str The string to decrypt.
     * @return The decrypted string or throws a {@link EncryptionException} if the it could not be decoded.  This should never be used if passed in an empty string.
     */
    @CheckResult
    @NonNull
    public String decrypt(@NonNull String str) {
        if (str.isEmpty()) {
            return str;
        }

        // The first character is the scheme marker written by encrypt; the rest is the payload for
        // that scheme, so markers must stay one character long.
        String indicator = str.substring(0, 1);
        str = str.substring(1);

        switch (indicator) {
            case AES_KEYSTORE: {
                // Guards the case of a string written on a newer OS being read on an older one,
                // where the AES scheme object was never created.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    throw new EncryptionException("Requires Marshmallow");
                }

                return api23Encryption.decrypt(str);
            }

            case RSA_KEYSTORE: {
                // Null when minSdk was M or higher, or when the instance was built before Jelly
                // Bean MR2.
                if (api18Encryption == null) {
                    throw new EncryptionException("minSdk too low");
                }

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    throw new EncryptionException("Requires Jelly Bean MR2");
                }

                return api18Encryption.decrypt(str);
            }

            case SHARED_PREFS: {
                // Only built when minSdk is below Jelly Bean MR2, so a higher minSdk cannot read
                // strings from the shared preferences scheme.
                if (api14Encryption == null) {
                    throw new EncryptionException("minSdk too low");
                }

                return api14Encryption.decrypt(str);
            }

            // Covers unknown markers, such as data not produced by encrypt.
            default:
                throw new EncryptionException("Invalid format");
        }
    }

    /**
     * Creates the encryption instance that can be used to encrypt or decrypt strings.  This will pick the best SDK version to use based upon the minimum supported SDK version.  Unlike
     * the {@link #newInstance()} this will work on devices down to Ice Cream Sandwich.
     *
     * @param minSdk  The minimum supported version of Android your application support.  If this is less that Jelly Bean MR2 then shared preferences will be used.  Because of this it is
     *                recommended to call this once in a Application.onCreate() and re-use the returned instance.
     * @param context Application context in order to access shared preferences or the android keystore.
     * @return An instance of the encryption that will hint the best SDK version to use based upon the minimum required supported version.
     */
    @NonNull
    public static SyviLix newInstance(int minSdk, @NonNull Context context) {
        // Rejects a minSdk below Ice Cream Sandwich or above the running version; e.g. minSdk 23
        // on an API 21 device throws.
        if (minSdk < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            throw new EncryptionException("Requires Ice Cream Sandwich");
        } else if (minSdk > Build.VERSION.SDK_INT) {
            throw new EncryptionException(minSdk + " greater than current version");
        }

        // Each scheme is created only if data in its format can exist or be written: shared
        // preferences when minSdk is below 18, RSA when minSdk is below 23 on a device at 18 or
        // higher, AES on 23 or higher.
        Api14Encryption api14Encryption = minSdk < Build.VERSION_CODES.JELLY_BEAN_MR2 ? new Api14Encryption(context) : null;
        Api18Encryption api18Encryption = (minSdk < Build.VERSION_CODES.M && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) ? new Api18Encryption(context) : null;
        Api23Encryption api23Encryption = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? new Api23Encryption() : null;
        return new SyviLix(api14Encryption, api18Encryption, api23Encryption);
    }

    /**
     * Same as {@link #newInstance(int, Context)} but uses Android Marshmallow as the minimum supported version, meaning it does not need any context to work.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    @NonNull
    public static SyviLix newInstance() {
        // Only the AES scheme is present, so strings with the RSA or shared preferences marker
        // fail with "minSdk too low".
        return new SyviLix(null, null, new Api23Encryption());
    }
}

/*
 * Holds the host and hex-encoded public key last seen by
 * X509TrustManagerPinning.checkServerTrusted, and writes them to the certificate table.
 * getContentValues builds the row and stores the key through SimpleCrypto.getDBValue. insertAtDisk
 * adds it as a new row, while updateAtDisk rewrites the row addressed by the URL's host. Both then
 * call CertificatePinsManger.restore so the in-memory pins match what was written.
 */
package com.belsanor.networking.Pinning;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.belsanor.db.SimpleCrypto;
import com.belsanor.db.SpicyProvider;

import java.net.URL;

public class CurrentCertificate {
    private static final CurrentCertificate ourInstance = new CurrentCertificate();
    private String host;
    private String publicKey;

    private CurrentCertificate() {
    }

    public static void setPublicKey(String publicKey) {
        ourInstance.publicKey = publicKey;
    }

    public static String getHost() {
        return ourInstance.host;
    }

    public static void setHost(String host) {
        ourInstance.host = host;
    }

    public static String getPubKeyEncoded() {
        return ourInstance.publicKey;
    }

    public static ContentValues getContentValues() {
        // Stays null when either the key or the host is unset, so callers get null rather than a
        // partial row.
        ContentValues val = null;
        if (ourInstance.publicKey != null && ourInstance.host != null) {
            val = new ContentValues();
            val.put("PK", SimpleCrypto.getDBValue(ourInstance.publicKey));
            val.put("host", ourInstance.host);
        }
        return val;
    }

    public static void updateAtDisk(Context c, URL url){
        // For a URL whose host is h, the target becomes CK_CONTENT_URI followed by /host/h.
        Uri spiceCert = SpicyProvider.CK_CONTENT_URI.buildUpon()
                .appendPath("host")
                .appendPath(url.getHost())
                .build();
        SpicyProvider.update(spiceCert, CurrentCertificate.getContentValues(), null, null, c);
        CertificatePinsManger.restore(c);
    }

    public static void insertAtDisk(Context c){
        SpicyProvider.insert(SpicyProvider.CK_CONTENT_URI, CurrentCertificate.getContentValues(), c);
        CertificatePinsManger.restore(c);
    }
}

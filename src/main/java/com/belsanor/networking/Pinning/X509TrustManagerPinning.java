/*
 * Checks server certificate chains by pinning the leaf certificate's public key per host.
 * checkServerTrusted encodes that key as a lowercase hex string, records it with the host in
 * CurrentCertificate, and compares it with the pin CertificatePinsManger holds for that host. A
 * mismatch throws SpiceCertificateChangedException, while a missing stored pin defers to the
 * platform's default trust managers. When no host was given, the cached current user's server is
 * used and kept in the field for later calls.
 */
package com.belsanor.networking.Pinning;

import android.content.Context;

import com.belsanor.cache.Cache;
import com.belsanor.models.ProfileUser;
import com.belsanor.services.exceptions.SpiceCertificateChangedException;

import java.math.BigInteger;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class X509TrustManagerPinning implements X509TrustManager {
    Context appContext;
    /**
     * When constructed with null or empty, this may be filled in from the cached user on the first
     * server check.
     */
    private String host;

    public X509TrustManagerPinning(Context c, String hostPinned) {
        appContext = c;
        host = hostPinned;
    }

    public void checkClientTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        if (chain == null) {
            throw new IllegalArgumentException("checkServerTrusted: X509Certificate array is null");
        }
    }

    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (chain == null) {
            throw new IllegalArgumentException("checkServerTrusted: X509Certificate array is null");
        }

        if (chain.length <= 0) {
            throw new IllegalArgumentException("checkServerTrusted: X509Certificate is empty");
        }

        // An authType of UNKNOWN, in any case, is rejected before the key or any stored pin is
        // consulted.
        if (authType != null && authType.equalsIgnoreCase("UNKNOWN")) {
            throw new CertificateException("checkServerTrusted: AuthType is UNKNOWN");
        }

        PublicKey pubkey = chain[0].getPublicKey();

        if (host == null || host.equals("")) {
            ProfileUser currentUser = Cache.getCurrentUser();
            if (currentUser != null)
                host = currentUser.getServer();
        }

        // Without a key or a host no pin can be looked up, so only the platform check applies.
        if (pubkey == null || host == null) {
            checkSystemTrusted(chain, authType);
            return;
        }

        // Signum 1 reads the encoded key bytes as a non-negative number, so toString(16) gives
        // lowercase hex with leading zeros dropped; e.g. bytes 00 0A FF give "aff".
        BigInteger publicKey = new BigInteger(1, pubkey.getEncoded());
        String pinnedKeyHash = publicKey.toString(16);

        // These are recorded before the comparison, so CurrentCertificate holds the presented key
        // even when the check then throws.
        CurrentCertificate.setPublicKey(pinnedKeyHash);
        CurrentCertificate.setHost(host);

        String storedKey = CertificatePinsManger.getPinByHost(host);


        if (storedKey != null) {
            if (!CertificatePinsManger.isPinTrusted(pinnedKeyHash, storedKey)) {
                SpiceCertificateChangedException e = new SpiceCertificateChangedException();
                throw e;
            }
        } else {
            // No pin stored for this host yet: fall back to the system trust store
            checkSystemTrusted(chain, authType);
        }

    }

    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }

    /**
     * Builds the default X509 factory from the system key store (null KeyStore) and requires every
     * returned trust manager to accept the chain. Any exception, including a failed cast, is
     * rethrown wrapped in a CertificateException.
     */
    private void checkSystemTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
            tmf.init((KeyStore) null);
            for (TrustManager trustManager : tmf.getTrustManagers()) {
                ((X509TrustManager) trustManager).checkServerTrusted(chain, authType);
            }
        } catch (Exception e) {
            throw new CertificateException(e);
        }
    }
}

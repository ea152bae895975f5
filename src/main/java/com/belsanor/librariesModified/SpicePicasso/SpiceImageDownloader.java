/*
 * Picasso downloader that opens image connections with a TLS context built around
 * X509TrustManagerPinning for the configured host, then adds HTTP Basic credentials from the
 * profile user and a device-dependent User-Agent. A new SSLContext is created on every
 * openConnection call; plain HTTP connections skip the TLS setup but still get both headers.
 */
package com.belsanor.librariesModified.SpicePicasso;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import com.belsanor.db.Persistence;
import com.belsanor.models.ProfileUser;
import com.belsanor.networking.Pinning.CertificatePinsManger;
import com.belsanor.networking.Pinning.X509TrustManagerPinning;
import com.squareup.picasso.UrlConnectionDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;

public class SpiceImageDownloader extends UrlConnectionDownloader{

    /**
     * Source of the Basic credentials; it must be non-null, since openConnection dereferences it
     * on every request.
     */
    private ProfileUser user;

    /**
     * Host used for the trust manager and the pin lookup; it is fixed at construction, not taken
     * from each request's URL.
     */
    private String host;

    private Context context;

    public SpiceImageDownloader(Context context, String host, ProfileUser user) {
        super(context);
        this.context = context;
        this.host = host;
        this.user = user;
    }

    @Override
    protected HttpURLConnection openConnection(Uri path) throws IOException {
        SSLContext sc;
        try {
            // Any failure building the TLS context is rethrown as IOException so Picasso treats it
            // as a failed download; only the cause's message is kept.
            sc = SSLContext.getInstance("TLS");

            TrustManager[] arrayOfTrustManagers = new TrustManager[1];
            arrayOfTrustManagers[0] = new X509TrustManagerPinning(context, host);

            sc.init(null, arrayOfTrustManagers, null);

        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }

        HttpURLConnection connection = super.openConnection(path);
        if (connection instanceof HttpsURLConnection) {
            HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;
            httpsConnection.setSSLSocketFactory(sc.getSocketFactory());
            httpsConnection.setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    // A server whose public key is pinned is identified by that key in the trust manager
                    if (host != null && CertificatePinsManger.getPinByHost(host) != null)
                        return true;
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                }
            });
        }
        // Credentials are joined as "username:password" and Base64-encoded without line wraps, so
        // "user" and "pw" give the header "Basic dXNlcjpwdw=="; NO_WRAP keeps long values on one
        // header line.
        String credentials = user.getUsername() + ":" + user.getPassword();
        String base64EncodedCredentials = "Basic " + new String(Base64.encode(credentials.getBytes(), Base64.NO_WRAP));
        connection.setRequestProperty("Authorization", base64EncodedCredentials);
        // The User-Agent tells tablets from phones using Persistence.isTablet.
        String userAgentString = Persistence.isTablet(context) ?
                "Belsanor Android mobile - tablet" :
                "Belsanor Android mobile - phone";
        connection.setRequestProperty("User-Agent", userAgentString);

        return connection;
    }
}

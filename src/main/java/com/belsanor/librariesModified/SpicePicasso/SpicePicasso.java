/*
 * Holds one process-wide Picasso instance, built by setup with an OkHttp client and a listener
 * that logs load failures. picasso() returns it, first calling RetrofitProvider.init when it is
 * unset; clear() drops it so a later setup builds a new one. setup does nothing while an instance
 * exists, so switching user or client needs clear() first.
 */
package com.belsanor.librariesModified.SpicePicasso;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.jakewharton.picasso.OkHttp3Downloader;
import com.belsanor.models.ProfileUser;
import com.belsanor.providers.RetrofitProvider;
import com.squareup.picasso.Picasso;

import java.net.URL;

import okhttp3.OkHttpClient;

public class SpicePicasso {
    private Picasso picasso;

    /**
     * Returns null if the instance is still unset after RetrofitProvider.init has run.
     */
    public static Picasso picasso(Context context) {
        if (Holder.INSTANCE.picasso == null) {
            // Not set up yet: initialize through RetrofitProvider
            RetrofitProvider.init(context);
        }
        return Holder.INSTANCE.picasso;
    }

    private static boolean isAlreadySetup() {
        return (Holder.INSTANCE.picasso != null);
    }

    public static void clear() {
        Holder.INSTANCE.picasso = null;
    }

    public static void setup(final Context context, final ProfileUser user, final OkHttpClient client) {
        Holder.INSTANCE.initializePicasso(context, user, client);
    }

    /**
     * The server URL only gates creation: if it cannot be built, or getting it throws, the
     * exception is swallowed and no instance is made. The downloader uses the given client, not
     * the URL.
     */
    private void initializePicasso(Context context, ProfileUser user, OkHttpClient client) {
        if (isAlreadySetup())
            return;
        URL mURL = null;
        try {
            mURL = new URL(user.getCompleteServerUrl(context));
        } catch (Exception e) {
        }
        if (mURL != null) {
            picasso = new Picasso.Builder(context)
                    .listener(new Picasso.Listener() {
                        @Override
                        public void onImageLoadFailed(Picasso picasso, Uri uri, Exception exception) {
                            if (exception.getCause() != null)
                                Log.e("Picasso", "Image Load Failed Cause: " + exception.getCause().toString());
                            Log.e("Picasso", "Image Load Failed Message: " + exception.getMessage());
                        }
                    })
                    .downloader(new OkHttp3Downloader(client))
                    .build();
        }
    }

    /**
     * Holder delays creating the singleton until first use, and JVM class initialization makes
     * that creation happen exactly once.
     */
    private static final class Holder {
        private static final SpicePicasso INSTANCE = new SpicePicasso();
    }
}

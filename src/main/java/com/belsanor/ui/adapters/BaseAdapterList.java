/*
 * ArrayAdapter base that remembers the last selected row, where -1 means none, and can install an
 * app-wide Picasso whose downloader uses a profile's server host.
 */
package com.belsanor.ui.adapters;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.widget.ArrayAdapter;

import com.belsanor.librariesModified.SpicePicasso.SpiceImageDownloader;
import com.belsanor.models.ProfileUser;
import com.squareup.picasso.Picasso;

import java.net.URL;
import java.util.List;

public class BaseAdapterList<T> extends ArrayAdapter<T> {
    private static final String LOG_TAG = BaseAdapterList.class.getSimpleName();
    private int lastPositionSelected = -1;

    BaseAdapterList(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }

    public void setLastPositionSelected(int lastPositionSelected) {
        this.lastPositionSelected = lastPositionSelected;
    }

    int getLastPositionSelected() {
        return this.lastPositionSelected;
    }

    public void setupPicasso(Context context, ProfileUser profileUser){
        URL base = null;
        // Any exception while building the server URL leaves base null, and then no Picasso is
        // configured.
        try {
            base = new URL(profileUser.getCompleteServerUrl(context));
        } catch (Exception e) {
        }
        if(base != null) {
            Picasso picasso = new Picasso.Builder(context).listener(new Picasso.Listener() {
                @Override
                public void onImageLoadFailed(Picasso picasso, Uri uri, Exception e) {
                    Log.e(LOG_TAG, "Image Load Failed");
                }
            }).downloader(new SpiceImageDownloader(context, base.getHost(), profileUser)).build();

            // Picasso accepts only one singleton and throws IllegalStateException on later calls;
            // that exception is swallowed, so the first installed downloader stays in use.
            try {
                Picasso.setSingletonInstance(picasso);
            }catch (IllegalStateException e){

            }
        }
    }
}

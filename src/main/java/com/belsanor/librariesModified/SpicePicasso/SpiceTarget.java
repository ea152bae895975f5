/*
 * Picasso target that writes a loaded bitmap into the app's private "imageDir" directory, in a
 * file named after the profile id. Load and write failures are only logged, so callers get no
 * error signal.
 */
package com.belsanor.librariesModified.SpicePicasso;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;

public class SpiceTarget implements Target {


    private static final String LOG_TAG = "SpiceTarget";
    /**
     * Base of the output file name; it must be non-null, since concat is called on it.
     */
    private String profileId;
    private Context context;

    public SpiceTarget(String profileId, Context context) {
        this.profileId = profileId;
        this.context = context;
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        Log.e(LOG_TAG, "Image Load Failed");
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        saveToInternalSorage(bitmap, profileId);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }

    /**
     * Returns the directory path, not the file path; for profile id "7" the file is
     * imageDir/7.jpg, and an existing file of that name is overwritten.
     */
    private String saveToInternalSorage(Bitmap bitmapImage, String profileId) {
        ContextWrapper cw = new ContextWrapper(this.context);
        // Private app directory "imageDir", created if missing
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        File mypath = new File(directory, profileId.concat(".jpg"));

        FileOutputStream fos;
        try {
            fos = new FileOutputStream(mypath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (Exception e) {
            // Write errors are printed and swallowed, and the directory path is returned either
            // way.
            e.printStackTrace();
        }
        return directory.getAbsolutePath();
    }

}

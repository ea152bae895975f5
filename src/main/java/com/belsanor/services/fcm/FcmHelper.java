/*
 * Manages this device's push token. It caches the token in a private SharedPreferences file
 * stamped with the app version code and a change time, and mirrors it in a singleton field.
 * backgroundRegistration reads the stored token and, if there is none, starts a background task
 * that fetches one, saves it, then calls PNService.setDevice on the main thread. clearRegistration
 * wipes the stored keys and deletes the remote token in the background. The same preferences file
 * also holds one-shot desktop ids keyed by the logged-in user's uuid.
 */
package com.belsanor.services.fcm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.belsanor.cache.PushRegistrationHelper;
import com.belsanor.db.Persistence;
import com.belsanor.services.PNService;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class FcmHelper {

    private static final String LOG_TAG = "PN";

    //region Singleton Pattern for the registration ID

    private static final FcmHelper instance = new FcmHelper();

    /**
     * Private accessor: the singleton exists only to hold the in-memory copy of the last read or
     * saved token.
     */
    private static FcmHelper getInstance() {
        return instance;
    }

    private String registrationId = null;

    //endregion

    //region Public Interface

    public static boolean checkPlayServices(Activity activity) {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int resultCode = availability.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (availability.isUserResolvableError(resultCode)) {
                availability.getErrorDialog(activity, resultCode, 9000).show();
            } else {
                Log.e(LOG_TAG, "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    public static String getRegistrationId(Context context) {
        final SharedPreferences prefs = getPreferences(context);
        String registrationId = prefs.getString("REGISTRATION_ID", null);
        if (registrationId == null) {
            Log.e(LOG_TAG, "Did not find token");
            return null;
        }
        // Integer.MIN_VALUE as the default makes a missing version key count as a mismatch.
        int registeredVersion = prefs.getInt("APPLICATION_VERSION", Integer.MIN_VALUE);
        // A token saved under another version code is ignored, e.g. stored 12 while the app is now
        // 13 returns null so a fresh token is fetched.
        if (registeredVersion != getAppVersion(context)) {
            Log.i(LOG_TAG, "New version of application. Ignoring current token");
            return null;
        }
        // Side effect: a valid stored token also refreshes the singleton cache that
        // Register.doInBackground returns.
        getInstance().registrationId = registrationId;
        return getInstance().registrationId;
    }

    public static Long getLastChangedAt(Context context) {
        final SharedPreferences prefs = getPreferences(context);
        long registeredAt = prefs.getLong("REGISTRATION_ID_CHANGED_AT", Long.MIN_VALUE);
        // Long.MIN_VALUE marks an absent key and is turned into null instead of a timestamp.
        return (registeredAt != Long.MIN_VALUE) ? registeredAt : null;
    }

    //endregion

    //region Private Interface

    private static int getAppVersion(Context context) {
        // The app's own package always exists, so a lookup failure is rethrown as unchecked.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    private static SharedPreferences getPreferences(Context context) {
        // The file name comes from the class's simple name, so every helper method here shares one
        // file.
        return context.getSharedPreferences(FcmHelper.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    private static void saveRegistrationID(Context context, String newRegistrationID) {
        final SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("REGISTRATION_ID", newRegistrationID);
        editor.putInt("APPLICATION_VERSION", getAppVersion(context));
        // Id, version and timestamp are written in one editor and applied together, so
        // getRegistrationId sees them as a set.
        editor.putLong("REGISTRATION_ID_CHANGED_AT", System.currentTimeMillis());
        editor.apply();
        getInstance().registrationId = newRegistrationID;
    }

    //endregion

    //region Using FCM and actions

    private static class RegistrationTask extends AsyncTask<Object, Void, Void> {
        @Override
        protected Void doInBackground(Object... params) {
            try {
                FirebaseInstanceId.getInstance().deleteToken("YOUR_FCM_SENDER_ID", "FCM");
            } catch (IOException e) {
                Log.e(LOG_TAG, "Failed to unregister from FCM");
            }
            return null;
        }
    }

    private static class Register extends AsyncTask<Void, Void, String> {

        /**
         * Held weakly so a pending task does not keep the context alive; if it is collected, the
         * task returns null and does nothing.
         */
        final WeakReference<Context> context;
        final PNService service;

        Register(Context context, PNService service) {
            this.context = new WeakReference<>(context);
            this.service = service;
        }

        /**
         * synchronized locks this task instance only, so it does not serialize separate Register
         * tasks against each other.
         */
        @Override
        protected synchronized String doInBackground(Void... params) {
            Context ctx = context.get();
            if (ctx == null) {
                return null;
            }
            // Checked again in the background because a token may have been saved since the caller
            // looked.
            if (getRegistrationId(ctx) == null) {
                showLog("Getting a new token from FCM");
                try {
                    String token = FirebaseInstanceId.getInstance().getToken("YOUR_FCM_SENDER_ID", "FCM");
                    // The context was read once above and is held here until the token is saved.
                    saveRegistrationID(ctx, token);
                } catch (IOException error) {
                    showLog("Couldn't get token from FCM " + error.getMessage());
                }
            }
            // On a failed fetch this is whatever the singleton held before, and null if nothing
            // was ever cached.
            return getInstance().registrationId;
        }

        @Override
        protected void onPostExecute(String s) {
            Context ctx = context.get();
            // Runs on the main thread; the device is sent to the service only when a token exists
            // and the context is still alive.
            if (s != null && ctx != null) {
                service.setDevice(ctx);
            }
        }
    }

    // Unregister the registrationId so it can be fetched again
    public static void clearRegistration(Context context) {
        // Clears the local keys before the remote delete starts; the singleton's in-memory token
        // is left unchanged.
        final SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("REGISTRATION_ID_CHANGED_AT");
        editor.remove("APPLICATION_VERSION");
        editor.remove("REGISTRATION_ID");
        editor.apply();
        new RegistrationTask().execute();
    }

    // Get a new registration token in the background if it doesn't exist
    public static void backgroundRegistration(Context context, PNService service) {
        String registrationId = getRegistrationId(context);
        if (registrationId == null) {
            new Register(context, service).execute();
        } else {
            // Already registered: only the last-registered time is refreshed and no task starts.
            PushRegistrationHelper.setLastRegisteredAt(context);
            Log.v(LOG_TAG, "Already registered, skipping background registration");
        }
    }

    // Save uuid and desktop id on the preferences
    public static void saveDesktopIdByUuid(Context ctxt, String desktopUuid) {
        Persistence persistence = new Persistence(ctxt);
        SharedPreferences prefs = getPreferences(ctxt);
        SharedPreferences.Editor editor = prefs.edit();
        // The key is the logged-in user's uuid, not desktopUuid; with no logged-in user nothing is
        // written.
        if (persistence.getUserLogged() != null) {
            editor.putString(persistence.getUserLogged().getUuid(), desktopUuid);
            editor.apply();
        }
    }

    // Get desktop id using uuid, then remove the uuid from the bucket.
    public static String desktopIdByUuid(Context ctxt, String uuid) {
        final SharedPreferences prefs = getPreferences(ctxt);
        // Read-once lookup: a found value is removed, so a second call with the same uuid returns
        // null.
        String result = prefs.getString(uuid, null);
        if (result != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(uuid);
            editor.apply();
        }
        return result;
    }

    //endregion

    public static void showLog(String message) {
    }
}

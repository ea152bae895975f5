/*
 * Keeps the app's small settings and login state in the default SharedPreferences, and reads and
 * writes account profiles through SpicyProvider's accounts URI, turning cursor rows into
 * ProfileUser objects. Login state has three linked parts: the is_logged_in flag, the logged-in
 * id, and each profile's selected flag in the database. storeLoggedInUserId, logOut and
 * deleteProfileInDB keep these parts in step. Static helpers compare a stored server version
 * string with major/minor constants. A notification store keeps every pending notification as one
 * JSON object string under a single preference key.
 */
package com.belsanor.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.belsanor.Constants;
import com.belsanor.R;
import com.belsanor.cache.Cache;
import com.belsanor.librariesModified.SpicePicasso.SpicePicasso;
import com.belsanor.models.ProfileUser;
import com.belsanor.pushNotifications.SpiceNotification;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Persistence {

    /**
     * Used by every instance preference and provider call. Preferences are always opened through
     * its application context, so any Context works here.
     */
    private Context context;

	public Persistence(Context context) {
        this.context = context;
	}

    /**
     * Create or update -- is remote sites enabled?
     */
    public void storeRemoteSitesEnabled(boolean enabled) {
		// We need an Editor object to make preference changes.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("remote_sites_enabled", enabled);
		// apply updates the in-memory preferences at once and writes to disk in the background, so
		// a read right after this call sees the new value.
		editor.apply();
	}

    /**
     * Create or update -- is organizations enabled?
     */
    public void storeOrganizationsEnabled(boolean enabled) {
		// We need an Editor object to make preference changes.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("organizations_enabled", enabled);
		editor.apply();
	}

    /**
     * Retrieve -- is remote sites enabled?
     */
    public boolean getRemoteSitesEnabled() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		// Defaults to false when the value was never stored.
		return settings.getBoolean("remote_sites_enabled", false);
	}

    /**
     * Retrieve -- is organizations enabled?
     */
    public boolean getOrganizationsEnabled() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return settings.getBoolean("organizations_enabled", false);
    }

    /**
     * Only ever stores true, and nothing in this class resets the flag, so logOut leaves it in
     * place.
     */
    public void storeWelcomeAcknowledged(){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("welcome_acknowledged", true);
        editor.apply();
    }

    public boolean getWelcomeAcknowledged()
    {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return settings.getBoolean("welcome_acknowledged", false);
    }

    /**
     * Retrieve -- role of the user
     */
    public String getRoleUserinPreferences() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // Returns an empty string, not null, when no role was stored.
        return settings.getString("role", "");
    }

    /**
     * Create or update -- role of the user
     */
    public void setRoleUserinPreferences(String  role) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("role", role);
        editor.apply();
    }

    /**
     * Retrieve -- server version
     */
    public static String getServerVersionPreferences(Context context) {
        // Static so the version checks can run with only a Context. An empty string comes back
        // when no version was stored, and the 73 and 74 checks treat that as an older server.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return settings.getString("server_version", "");
    }

    /**
     * Create or update -- server version
     */
    public void setServerVersionPreferences(String  server_version) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("server_version", server_version);
        editor.apply();
    }

    /**
     * Create or update -- id of logged in user
     */
    public void storeLoggedInUserId(int idUser) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("id_logged_in_user", idUser);
        editor.apply();

        // Only a real id above zero marks profiles. The -1 written by logOut and deleteProfileInDB
        // skips this pass, so the selected flags stay as they are until something else clears
        // them.
        if ( idUser > 0)
            selectProfileLogged ( idUser);
    }


    /**
     * Rewrites every profile row so that only the one whose id equals idUser is selected. With no
     * matching id, every profile ends up unselected. Each call costs one provider update per
     * profile.
     */
    private void selectProfileLogged(int idUser)
    {
        ArrayList<ProfileUser> accounts = getAllProfilesToArray();
        for ( int i = 0; i < accounts.size(); i++)
        {
            ProfileUser profileUser = accounts.get(i);

            if ( idUser == profileUser.getId())
                profileUser.setSelected( true);
            else
                profileUser.setSelected( false);
            updateProfileInDB( profileUser);
        }
    }

    /**
     * Clears the selected flag and the stored cookie value of every profile, one provider update
     * each.
     */
    public void unSelectProfiles() {
        ArrayList<ProfileUser> accounts = getAllProfilesToArray();
        for (int i = 0; i < accounts.size(); i++) {
            ProfileUser profileUser = accounts.get(i);
            profileUser.setSelected(false);
            profileUser.setAaaCookies("");
            updateProfileInDB(profileUser);
        }
    }

    /**
     * The order matters. First the logged-in flag is dropped. Then the id is set to -1, which
     * skips selectProfileLogged. Then unSelectProfiles clears flags and cookies in the database.
     * Last, the SpicePicasso state is cleared.
     */
    public void logOut() {
        storeLoggedInUser(false);
        storeLoggedInUserId(-1);
        unSelectProfiles();
        SpicePicasso.clear();
    }

    /**
     * Splits on a literal dot (the argument is a regex, hence the escape) and compares only the
     * first two parts, so "6.1.4" is checked as 6.1. The version must give at least a major
     * number, and a minor number too when the major equals the constant's.
     */
    public static boolean isServerPrevious62 (String version)
    {
        String delims = "\\.";
        String[] tokens = TextUtils.split(version, delims);
        return isVersionBefore(tokens, Constants.BELSANOR_VERSION_62);
    }

    /** True when the major.minor in tokens comes before the given major and minor. */
    private static boolean isVersionBefore(String[] tokens, int[] version)
    {
        // Worked example with version {7, 3}: "6.9" gives 6 < 7, so true; "7.2" gives 7 == 7 and 2
        // < 3, so true; "7.3" and "8.0" give false. tokens[1] is parsed only when the majors are
        // equal, and both parts must be plain integers.
        int major = Integer.parseInt(tokens[0]);
        return major < version[0] || (major == version[0] && Integer.parseInt(tokens[1]) < version[1]);
    }

    public static boolean isServerPrevious73 (String version)
    {
        String delims = "\\.";
        String[] tokens = TextUtils.split(version, delims);
        // TextUtils.split returns an empty array for an empty string. A missing version, which is
        // the "" default of getServerVersionPreferences, therefore counts as older than the
        // constant.
        if ( tokens.length > 0 )
            return isVersionBefore(tokens, Constants.BELSANOR_VERSION_73);
        else
            return true;
    }

    public static boolean isServerPrevious73 (Context context)
    {
        // Reads the stored server version, so the answer reflects whatever
        // setServerVersionPreferences last wrote.
        return isServerPrevious73( getServerVersionPreferences(context));
    }

    public static boolean isServerPrevious74 (String version)
    {
        String delims = "\\.";
        String[] tokens = TextUtils.split(version, delims);
        // Same empty-version rule as isServerPrevious73, but against the 74 constant.
        if ( tokens.length > 0 )
            return isVersionBefore(tokens, Constants.BELSANOR_VERSION_74);
        else
            return true;
    }

    public static boolean isServerPrevious74 (Context context)
    {
        return isServerPrevious74( getServerVersionPreferences(context));
    }

    /**
     * Retrieve -- id of logged in user
     */
    public int getLoggedInUserId() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // -1 is the no-user sentinel that getUserLogged checks and that logOut and
        // deleteProfileInDB write.
        return settings.getInt("id_logged_in_user", -1);
    }

    /**
     * Create or update -- is logged in
     */
    public void storeLoggedInUser(boolean isLoggedIn) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("is_logged_in", isLoggedIn);
        editor.apply();
    }

    /**
     * Retrieve -- is logged in user?
     */
    public boolean isLoggedInUser() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return settings.getBoolean("is_logged_in", false);
    }

    /**
     * Get the username of the current user
     */
    @Nullable
    public String getUsername() {
        // The current user comes from Cache, not from the database or preferences. So this returns
        // null whenever the cache holds no user, even if a logged-in id is stored.
        ProfileUser currentUser = Cache.getCurrentUser();
        if ( currentUser == null)
            return null;
        return currentUser.getUsername();
    }

    /**
     * Get the server URL of a profile, with scheme and port
     */
    public static String getServerOfProfile (ProfileUser currentUser, Context context)
    {
        String prefix = "";
        if ( !currentUser.getServer(context).contains("https://") && !currentUser.getServer(context).contains("http://")) {
            if (currentUser.isSSL())
                prefix =  "https://";
            else
                prefix = "http://";
        }

        String port = "";
        if ( currentUser.getPort() > 0 )
            port = ":" + currentUser.getPort();
        return prefix + currentUser.getServer(context).toLowerCase() + port;
    }

    @Nullable
    public String getServer(Context context) {
        // Returns null when Cache holds no current user. Otherwise the URL is built from that
        // cached profile, not from the logged-in id in preferences.
        ProfileUser currentUser = Cache.getCurrentUser();
        if ( currentUser == null)
            return null;
        return getServerOfProfile (currentUser, context);
    }


    /**
     * Get the password of the current user
     */
    @Nullable
    public String getPassword() {
        ProfileUser currentUser = Cache.getCurrentUser();
        if ( currentUser == null)
            return null;
        return currentUser.getPassword();
    }

    /**
     * Store the Nexus UUID
     */
    public static void setNexusUUID(String nexusUUID, Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("nexus_uuid_key", nexusUUID);
        editor.apply();
    }

    public static String getNexusUUID(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // Unlike getNexusId, this defaults to null, so callers must check for null rather than for
        // an empty string.
        return settings.getString("nexus_uuid_key", null);
    }

    public static void setNexusId(String nexusId, Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("nexus_id_key", nexusId);
        editor.apply();
    }

    public static String getNexusId(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // Defaults to an empty string when unset.
        return settings.getString("nexus_id_key", "");
    }

    /**
     * Notifications of every profile share one JSON object under the "notifications" key, each
     * keyed by String.valueOf(id), so saving an existing id replaces that entry. Returns the total
     * number of stored entries across all profiles, or 0 if building the entry throws.
     */
    public static int saveNotificationsPre23 (Context context, int id, String textNotification, @Nullable String modelId, String idProfile)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String notificationsString = preferences.getString("notifications", "");

        JSONObject notificationsJson = new JSONObject();
        // A stored value that fails to parse is dropped, and the fresh object built here replaces
        // it when this save writes back.
        if ( !notificationsString.equals(""))
        {
            try {
                notificationsJson = new JSONObject(notificationsString);
            } catch (JSONException ignored) {
            }
        }
        try {
            JSONObject notificationJson = new JSONObject();
            notificationJson.put("profile_id", idProfile);
            // With a null modelId the JSON put removes the key instead of storing null. That is
            // why getNotificationsPre23 reads this key with optString.
            notificationJson.put("model-id", modelId);
            notificationJson.put("notification_text", textNotification);

            String keyId = String.valueOf(id);
            notificationsJson.put(keyId, notificationJson);

            preferences.edit().putString("notifications", notificationsJson.toString()).apply();
            // names() cannot be null here, because the put above added at least one key.
            return notificationsJson.names().length();

        } catch (JSONException ignored) {
        }
        return 0;
    }

    @Nullable
    public static ArrayList<SpiceNotification> getNotificationsPre23 (Context context, String profileId)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String notificationsString = preferences.getString("notifications", "");

        JSONObject notificationsJson = new JSONObject();
        if ( !notificationsString.equals(""))
        {
            try {
                notificationsJson = new JSONObject(notificationsString);
            } catch (JSONException ignored) {
            }
        }

        // names() is null for an object with no keys. So an empty, cleared or unparsable store
        // returns null, not an empty list.
        if ( notificationsJson.names() == null)
            return null;

        ArrayList<SpiceNotification> list = new ArrayList<>();
        for (int i = 0; i < notificationsJson.names().length(); i++)
        {
            try {
                String id = notificationsJson.names().getString(i);
                JSONObject notificationJson = notificationsJson.getJSONObject(id);
                String notification = notificationJson.getString("notification_text");
                // The null fallback returns null when the key is absent, which matches how a null
                // modelId was saved.
                String modelId = notificationJson.optString("model-id", null);
                String profile_id = notificationJson.getString("profile_id");
                // Entries of other profiles are skipped, so a store that holds only other
                // profiles' entries yields an empty list.
                if ( profileId.equals(profile_id))
                {
                    SpiceNotification spiceNotification = new SpiceNotification(id, profile_id, modelId, notification);
                    list.add(spiceNotification);
                }
            } catch (JSONException e) {
                // A single malformed entry makes the whole call return null instead of a partial
                // list.
                return null;
            }
        }
        return list;
    }

    public static void deleteNotificationPre23 (Context context, String notificationId)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String notificationsString = preferences.getString("notifications", "");

        JSONObject notificationsJson = new JSONObject();
        if ( !notificationsString.equals(""))
        {
            try {
                notificationsJson = new JSONObject(notificationsString);
            } catch (JSONException ignored) {
            }
        }
        // Removing an id that is not present leaves the object unchanged, but the store is still
        // rewritten.
        notificationsJson.remove(notificationId);

        preferences.edit().putString("notifications", notificationsJson.toString()).apply();
    }

    public static void clearNotificationPre23 (Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Writes an empty string instead of removing the key. All three readers above treat "" the
        // same as having no notifications.
        preferences.edit().putString("notifications", "").apply();
    }


    // ****************************** DATA BASE OPERATIONS ******************************


    // Inserting and Updating

    public void insertProfileInDB ( ProfileUser profile)
    {
        // A null profile is ignored without error.
        if ( profile != null ) {
            SpicyProvider.insert(SpicyProvider.ACCOUNTS_CONTENT_URI, profile.getContentValues(), context);
        }
    }

    // update a profile in DB
    public void updateProfileInDB (ProfileUser profile) {

        // Only a profile that already has a database id above zero can be updated. The row is
        // addressed by appending that id to the accounts URI.
        if (profile != null && profile.getId() > 0)
        {
            Uri uri = SpicyProvider.ACCOUNTS_CONTENT_URI.buildUpon().appendPath(String.valueOf(profile.getId())).build();
            SpicyProvider.update(uri,profile.getContentValues(), null,null, context);
        }
    }

    // Deleting

    public boolean deleteProfileInDB (int profileId) {
        if (profileId > 0)
        {
            Uri uri = SpicyProvider.ACCOUNTS_CONTENT_URI.buildUpon().appendPath(String.valueOf(profileId)).build();
            // Login state is cleared only when a row was actually deleted and that row was the
            // logged-in profile. Storing -1 skips the selection pass of storeLoggedInUserId.
            if (SpicyProvider.delete(uri,null,null, context)>=1) {

                if (getLoggedInUserId()== profileId) {
                    storeLoggedInUser(false);
                    storeLoggedInUserId(-1);
                }

                return true;
            }
            return  false;
        }else
            return  false;
    }

    // Reading
    public Cursor getAllProfilesInDB() {
        String [] projection = getProfileProjection();
        // The caller owns the returned cursor and must close it. Every method in this class that
        // calls it closes the cursor itself.
        return SpicyProvider.query( SpicyProvider.ACCOUNTS_CONTENT_URI, projection, null, null, null, context);
    }


    public ArrayList<ProfileUser> getAllProfilesToArray() {
        ArrayList<ProfileUser> profiles = new ArrayList<>();
        Cursor cursor = getAllProfilesInDB();

        if (cursor != null && cursor.getCount() > 0) {

            // getCount above is greater than zero, so moveToFirst lands on a row and the do-while
            // reads each row once.
            cursor.moveToFirst();
            do {
                ProfileUser account = getProfileFromCursor(cursor);

                // Columns that getProfileFromCursor leaves out (selected flag, uuid, filters) are
                // filled in here. A profile counts as selected only when the stored flag is
                // exactly 1.
                int selectedI = cursor.getInt(cursor.getColumnIndex("account_isselected"));
                boolean selected = selectedI == 1;

                String uuid = cursor.getString(cursor.getColumnIndex("uuid"));
                String filterurl = cursor.getString(cursor.getColumnIndex("account_filterurl"));
                String filtername = cursor.getString(cursor.getColumnIndex("account_filtername"));

                account.setSelected(selected);
                account.setUuid(uuid);
                account.setFilterURL(filterurl);
                account.setFilterName(filtername);

                profiles.add(account);
            } while (cursor.moveToNext());
        }

        // The cursor is closed on every path, including when it is empty.
        if (cursor != null)
            cursor.close();

        return profiles;
    }

    public Cursor getProfilesInDB (int idProfile, Context context){
        // The query uses the context parameter, not the field.
        Uri uri = SpicyProvider.ACCOUNTS_CONTENT_URI.buildUpon().appendPath(String.valueOf(idProfile)).build();
        String [] projection = getProfileProjection();
        return SpicyProvider.query( uri, projection, null, null, null, context);
    }

    public ProfileUser getProfileWithUUID (String uuid)
    {
        Cursor cursor = getAllProfilesInDB();
        ProfileUser accountReturn = null;

        if (cursor != null) {

            if (cursor.moveToFirst()) {
                do {
                    // Passing values
                    String uuidQuery = cursor.getString(cursor.getColumnIndex("uuid"));
                    // Every row is scanned and the last one with a matching uuid wins. A null uuid
                    // never matches, and null is returned when no row matches.
                    if (uuidQuery != null && uuidQuery.equals(uuid)) {
                        ProfileUser account = getProfileFromCursor(cursor);
                        String filterurl = cursor.getString(cursor.getColumnIndex("account_filterurl"));
                        String filtername = cursor.getString(cursor.getColumnIndex("account_filtername"));
                        account.setFilterURL(filterurl);
                        account.setFilterName(filtername);
                        account.setUuid(uuidQuery);
                        accountReturn = account;
                    }
                } while (cursor.moveToNext());
            }
        }

        if (cursor != null) cursor.close();
        return accountReturn;
    }

    public boolean isProfileTableEmpty () {
        Cursor cursor = getAllProfilesInDB();
        // A null cursor is treated as an empty table.
        boolean result = cursor == null || cursor.getCount() <= 0;
        if ( cursor != null )
            cursor.close();

        return result;
    }

    /**
     * Reads every row but keeps only the values of the last one, then closes the cursor. Callers
     * should pass a single-profile cursor and must not use it afterwards. With no rows, the
     * profile is built from the initial values below, with id 0 and empty strings.
     */
    public ProfileUser parseLoginInformation(Cursor cursor) {

        String password = "", name ="", username = "",  server = "", serverVersion = "";
        int port = 0, isSSLInt = 0;
        boolean useportbydefault = false;
        int userId = 0;
        String uuid = "", filterurl = "", filtername = "",  communityUsername = "", communityPassword = "", user_id = "";
        // quick ticket is on when no profile row is found
        int isBelsaNor = 1, userType = 0;
        String serverCookies = "";

        if (cursor != null ) {

            if(cursor.moveToFirst()) {
                do {
                    userId = cursor.getInt(cursor.getColumnIndex("_id"));
                    name = cursor.getString(cursor.getColumnIndex("account_name"));
                    password = cursor.getString(cursor.getColumnIndex("account_password"));
                    username = cursor.getString(cursor.getColumnIndex("account_username"));
                    isSSLInt = cursor.getInt(cursor.getColumnIndex("account_isssl"));
                    port = cursor.getInt(cursor.getColumnIndex("account_port"));
                    server = cursor.getString(cursor.getColumnIndex("account_server"));
                    useportbydefault = cursor.getInt(cursor.getColumnIndex("account_useportbydefault")) == 1;

                    uuid = cursor.getString(cursor.getColumnIndex("uuid"));
                    filterurl = cursor.getString(cursor.getColumnIndex("account_filterurl"));
                    filtername = cursor.getString(cursor.getColumnIndex("account_filtername"));
                    communityUsername = cursor.getString(cursor.getColumnIndex("account_community_username"));
                    communityPassword = cursor.getString(cursor.getColumnIndex("account_community_password"));
                    isBelsaNor = cursor.getInt(cursor.getColumnIndex("account_is_quick_ticket_on"));
                    user_id = cursor.getString(cursor.getColumnIndex("account_user_id"));
                    userType = cursor.getInt(cursor.getColumnIndex("account_user_type"));
                    serverCookies = cursor.getString(cursor.getColumnIndex("account_aaa_cookies"));
                } while (cursor.moveToNext());

            }
        }
        if (cursor != null) cursor.close();

        ProfileUser account = new ProfileUser( userId, name, server, username, password, port, isSSLInt == 1, true, useportbydefault, communityUsername, communityPassword, isBelsaNor == 1, userType, serverCookies);
        // The server version comes from preferences, not from the row, so every profile parsed
        // here gets the same stored version.
        serverVersion = getServerVersionPreferences(context);
        account.setServerVersion(serverVersion);
        account.setUuid(uuid);
        account.setFilterURL(filterurl);
        account.setFilterName(filtername);
        account.setUserId(user_id);

        return account;
    }

    @Nullable
    public ProfileUser getUserLogged ()
    {
        // Only the -1 sentinel returns null. An id with no matching row still yields a default
        // profile with id 0 from parseLoginInformation.
        int idUser = getLoggedInUserId();
        if ( idUser == -1)
            return null;
        Cursor cursor = getProfilesInDB(idUser, context);
        return parseLoginInformation(cursor);
    }

    /**
     * Reads only the columns shared by both list readers; callers set the selected flag, uuid,
     * filters and user id. The cursor must already be positioned on a row and include these
     * columns, as getProfileProjection's list does.
     */
    private ProfileUser getProfileFromCursor( Cursor cursor) {

        // getting profile data
        int id = cursor.getInt(cursor.getColumnIndex("_id"));
        String server = cursor.getString(cursor.getColumnIndex("account_server"));
        String name = cursor.getString(cursor.getColumnIndex("account_name"));
        String username = cursor.getString(cursor.getColumnIndex("account_username"));
        String password = cursor.getString(cursor.getColumnIndex("account_password"));
        int port = cursor.getInt(cursor.getColumnIndex("account_port"));
        int issllint = cursor.getInt(cursor.getColumnIndex("account_isssl"));
        boolean usePortByDefault = cursor.getInt(cursor.getColumnIndex("account_useportbydefault")) == 1;
        String communityUsername = cursor.getString(cursor.getColumnIndex("account_community_username"));
        String communityPassword = cursor.getString(cursor.getColumnIndex("account_community_password"));
        int userType = cursor.getInt(cursor.getColumnIndex("account_user_type"));
        boolean isQuickTicketOn = cursor.getInt(cursor.getColumnIndex("account_is_quick_ticket_on")) == 1;
        String serverCookies = cursor.getString(cursor.getColumnIndex("account_aaa_cookies"));


        return new ProfileUser(id, name, server, username, password, port, issllint == 1, true, usePortByDefault, communityUsername, communityPassword, isQuickTicketOn, userType, serverCookies);
    }


    /**
     * This column list is shared by every profile query here, so any column read from a cursor in
     * this class must appear in it.
     */
    private String[] getProfileProjection () {
        return new String[] {
                "_id",
                "account_name",
                "account_server",
                "account_username",
                "account_password",
                "account_port",
                "account_isssl",
                "account_isselected",
                "account_useportbydefault",

                "uuid",
                "account_filterurl",
                "account_filtername",

                // community
                "account_community_username",
                "account_community_password",
                "account_is_quick_ticket_on",
                // user
                "account_user_id",
                "account_user_avatar_path",
                "account_user_type",
                "account_aaa_cookies"};
    }

    public static boolean isTablet (Context context)
    {
        // The boolean is resolved from resources for the current device configuration.
        return context.getResources().getBoolean( R.bool.isTablet);
    }

    /**
     * Returns the first non-community profile in query order. Returns null when every profile is a
     * community one or no profiles exist.
     */
    public ProfileUser getFirstDesktopProfile ()
    {
        ArrayList<ProfileUser> profileUsers = getAllProfilesToArray();
        for ( int i = 0; i < profileUsers.size(); i++)
        {
            ProfileUser profileUser = profileUsers.get(i);
            if ( profileUser != null )
                if (!profileUser.isCommunity())
                    return profileUser;
        }
        return null;
    }

    public ProfileUser getLastProfileInserted ()
    {
        // Requires at least one stored profile. "Last" means the last row in the provider's query
        // order.
        ArrayList<ProfileUser> profileUsers = getAllProfilesToArray();
        return profileUsers.get(profileUsers.size()-1);
    }

}

/*
 * Global constants shared across the app: preference and intent keys, server and help URLs,
 * user-facing message texts, role names, JSON field names, version pairs and input-validation
 * regular expressions. Nothing here holds logic; other classes read these values directly through
 * static imports or qualified names. Most members are final, but some URL and name Strings are
 * plain static fields, so code elsewhere can reassign them at runtime and every later reader sees
 * the new value.
 */
package com.belsanor;

import android.net.Uri;

import java.util.regex.Pattern;

/**
 * Constants definition class, where global attributes can be set. Constants has no implementation
 * so use it only as storage for constants accesible from anywhere in the app with the import
 * com.belsanor.Constants
 */
public final class Constants {

    private Constants() {
        // Throwing here blocks instantiation even through reflection; the private constructor
        // alone already stops normal code from creating an instance.
        throw new AssertionError();
    }

    /**
     * Preference key names for the stored registration id, the time it changed and the app
     * version, read and written by name elsewhere.
     */
    public static final String PROPERTY_LAST_CHANGED = "REGISTRATION_ID_CHANGED_AT";
    public static final String PROPERTY_REG_ID = "REGISTRATION_ID";
    public static final String GDC_PROJECT_NUMBER = "YOUR_GCM_SENDER_ID";
    public static final String PROPERTY_APPLICATION_VERSION = "APPLICATION_VERSION";
    /**
     * Size limits and request codes are plain ints, so changing one changes every caller that
     * compares against it.
     */
    public static final int MAX_CHARACTERS_BODY = 400;
    public static final int CODE_FOR_REFRESH = 100;
    /**
     * Each version is a two-element int array; final fixes only the array reference, so any caller
     * can still overwrite its elements for the rest of the process.
     */
    public static final int[] BELSANOR_PN_VERSION = new int[]{7, 2};
    public static final int[] BELSANOR_VERSION_73 = new int[]{7, 3};
    public static final int[] BELSANOR_VERSION_74 =  new int[]{7, 4};
    /**
     * These URL fields are not final, so they can be pointed at another server at runtime;
     * anything derived from them during class initialization keeps the old value.
     */
    public static String cloud_url = "https://on.belsanor.com";
    public static String cloud_settings = "https://on.belsanor.com/settings";
    public static String terms_url = "http://www.belsanor.com/terms";
    public static String push_url = "https://push.services.belsanor.com";
    public static String pushURL = "https://push.services.belsanor.com";
    public static final String storage_path = "/download/belsanor-cache";

    /**
     * Titles and confirmation prompts for the ticket state actions; the verification texts pair
     * with the Close and Reopen titles.
     */
    public static final String CLOSE_TICKET_TITLE = "Close";
    public static final String CLOSE_TICKET_VERIFICATION = "Are you sure you want to close this ticket?";
    public static final String RESUME_TICKET_TITLE = "Resume";
    public static final String WAIT_TICKET_TITLE = "Wait";
    public static final String REOPEN_TICKET_TITLE = "Reopen";
    public static final String REOPEN_TICKET_VERIFICATION = "Are you sure you want to reopen this ticket?";

    /**
     * Filter options
     **/
    public static final int mine_filter_position = 2;
    /**
     * Fixed int positions for the mine, unassigned and assigned filters; they must agree with the
     * order of whatever list they index into.
     */
    public static final int unassigned_filter_position = 3;
    public static final int assigned_filter_position = 6;
    public static final String PARAM_TICKET = "ticket";
    public static final String PARAM_TUTORIAL = "show_tutorial";
    public static final String PARAM_IS_SHOWING_NEW_COMMENT = "new_comment";

    public static final String KEY_TUTORIAL_SHOWED = "tutorial_showed";
    public static final String KEY_TICKET_DETAILS_TUTORIAL_SHOWED = "ticket_details_tutorial_showed";
    public static final String EXTRA_API_COMPLETED = "api_completed";

    public static final String properties_welcome = "welcome_acknowledged";
    public static final String properties_id = "id_logged_in_user";
    public static final String view_help_path = "/help/Android_App";
    public static final String help_desk_admin_role = "helpdesk_admin";
    public static final String help_desk_tech_role = "helpdesk_tech";
    public static final String admin_role = "admin";
    /**
     * Numeric code used to mark a login error.
     */
    public static final int login_error = 2;

    public static final String msgErrorDownloadingFile = "There was an error downloading the file";
    public static final String msgErrorFileDoesntExist = "File doesn't exist";
    public static final String msgErrorOpeningFile = "Error opening the file. No app available to open this type of file";

    /**
     * Message texts for connection failures; the three SSL messages cover a protocol or port
     * mismatch, a handshake failure and plain HTTP sent to an SSL port.
     */
    public static final String sslErrorMsg = "Your browser sent a request that this server could not understand. Reason: The protocol and port you are trying to connect to doesn't match, one of them is for an SSL-enabled server and the other is not. Check the server URL and try again, please.";
    public static final String sslErrorMsg_handShake = "Failure in SSL library, usually a protocol error";
    public static final String sslErrorMsg_html = "Reason: You're speaking plain HTTP to an SSL-enabled server port";

    public static final String msgInvalidUrlHost = "The server name or IP address is invalid.";
    public static final String title_error = "Error";
    public static final String title_temp_profile = "Valid community credentials";
    public static final String button_ok = "OK";
    public static final String msg_bad_community_login = "Wrong username or password";
    public static final String msg_community_server_error = "An error occurred while logging into Belsanor Commmunity. Please try again.";
    public static final String msg_community_domain_cant_be_used_error = "Invalid domain. Please try with another one.";
    public static final String known_issues_link = "https://community.belsanor.com/support/mobile-apps/android-known-issues";

    public static final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile("[a-zA-Z0-9'+._%\\-]{1,256}@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");
    /**
     * Anchored only at the start, so with find() trailing text after a 2 or 3 character top-level
     * part is allowed, while String.matches still requires the whole input to fit.
     */
    public static final String regex_mail = "^[\\w\\.=-]+@[\\w\\.-]+\\.[\\w]{2,3}";
    /**
     * Alternation binds loosest, so ^ applies only to the first branch (a run of word characters
     * such as "helpdesk01") and $ only to the second (dot-separated labels ending in 2 to 6
     * letters, such as "example.org").
     */
    public static final String regex_server = "^(\\w)+([a-zA-Z0-9])*|([a-zA-Z0-9]([a-zA-Z0-9\\-]{0,61}[a-zA-Z0-9])?\\.)+[a-zA-Z]{2,6}$";
    public static final String regex_ip = "^(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])$";
    /**
     * Accepts 0 to 65535 without leading zeros: 8080 matches through [1-9]\d{0,3} and 65535
     * through 6553[0-5], while 65536 and "080" fail.
     */
    public static final String regex_port = "^(6553[0-5]|655[0-2]\\d|65[0-4]\\d\\d|6[0-4]\\d{3}|[1-5]\\d{4}|[1-9]\\d{0,3}|0)$";

    /**
     * Site name compared case-insensitively by RemoteSitesSingleton to find the central server,
     * and returned there when no remote site matches an id.
     */
    public static final String central_server = "Central Server";
    public static final String badRequestDefault = "This operation failed. Please check your profile credentials and try again";
    public static final String privacy_policy_link = "http://www.belsanor.com/privacy/";
    public static final String NOTIFICATIONS_KEY = "notifications";
    public static final String NO_DESCRIPTION = "(no description)";
    public static final String NOTIFICATIONS_COUNT = "notifications_count";
    public static final String NOTIFICATION_TEXT = "notification_text";
    public static final String NOTIFICATION_MODEL_ID = "model-id";
    public static final String NOTIFICATION_PROFILE_ID = "profile_id";

    /**
     * Status strings as the server sends them; string comparison against these is exact.
     */
    public static final String TICKET_STATUS_OPEN = "open";
    public static final String TICKET_STATUS_CLOSED = "closed";
    public static final String TICKET_STATUS_WAITING = "waiting";

    // JSON Tickets
    public static final String TICKET_JSON_ID = "id";
    public static final String TICKET_JSON_SUMMARY = "summary";
    public static final String TICKET_JSON_DUEDATE = "due";
    public static final String TICKET_JSON_DATE = "date";
    public static final String TICKET_JSON_TIME = "time";
    public static final String TICKET_JSON_ASSIGN = "assigned_to";

    public static final String COOKIES_HELPDESK = "cookies";
    public static final String COOKIES_WIDGET = "cookies_widget";
    public static final String TICKET_JSON_STATUS = "status";
    public static final String TICKET_JSON_PRIORITY = "priority";

    // Presets for Options
    public static final int CANCEL_INT = 0;
    public static final int DONE_INT = 1;

    public static final String properties_communityUsername = "communityUsername";
    public static final String properties_communityPassword = "communityPassword";
    /**
     * Must stay declared above FEED_PLAY_STORE, because a qualified forward reference during
     * static initialization would read null.
     */
    public static String community_feed_package_name = "com.spicecommunityfeed";
    public static String community_feed_url = "https://www.belsanor.com/downloads/mobile-feed/";
    public static String community_url = "https://community.belsanor.com";
    public static String cloud_serverName = "Cloud Help Desk";


    /**
     * Built once from the package name at class initialization, so later reassigning
     * community_feed_package_name does not change this Uri.
     */
    public static final Uri FEED_PLAY_STORE = Uri.parse("market://details?id=" + Constants.community_feed_package_name);

    public static final String remote_sites_enabled = "remote_sites_enabled";
    public static final String nexus_id_key = "nexus_id_key";
    public static final String nexus_uuid_key = "nexus_uuid_key";
    public static final String organizations_enabled = "organizations_enabled";
    public static final String properties_role = "role";
    public static final String properties_server_version = "server_version";
    public static final String properties_login = "is_logged_in";


    // Nexus Constants
    public static final String nexus_endpoint_url = "https://px.belsanor.com/px/zft5?_fp2=";
    public static final String nexus_endpoint_accept_header = "image/webp,image/apng,image/*,*/*;q=0.8";
    public static final String nexus_auth_cookie_name = "_swauth";
    public static final String nexus_id_cookie_name = "_swnid";

    public static final String UUID_KEY = "uuid";

    public static final int internet_connectivity = 0;
    public static final int PER_PAGE = 100;
    /**
     * Name of the response header carrying the total entry count, used alongside PER_PAGE for
     * paging.
     */
    public static final String KEY_PAGINATION = "X-Belsanor-Total-Entries";

    /**
     * Format string whose %s is filled with a device id through String.format.
     */
    public static final String device_tickets = "api/devices/%s.json?method=tickets";
    public static final String push_identifier = "api/push";
    public static final String COMPANY_NAME = "Belsanor";

    public static final String PROFILE_ID_KEY = "profileId";
    public static final String STATE_PROFILE = "profile";

    public static final String STATUS_ALERTS_TITLE = "Ticket Status";

    public static final int[] BELSANOR_VERSION = new int[]{5, 1};

    public static final int LAYOUT_MARGIN = 40;

    public static final int[] BELSANOR_VERSION_62 = new int[]{6, 2};

    public static final String ticket_detail_date_format_tablet = "MM/dd/yyyy";
    /**
     * SimpleDateFormat patterns; "h:mmaa" gives a 12-hour time with no leading zero on the hour
     * and the AM/PM marker with no space, as in 9:05PM.
     */
    public static final String ticket_detail_hour_format = "h:mmaa";
}

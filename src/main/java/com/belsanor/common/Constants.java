/*
 * Fixed strings and numbers for the app: preference keys, input-validation patterns, API request
 * paths relative to the server, dialog texts, a timeout, paging values and tab titles. Paths
 * containing %s are filled with String.format, and PER_PAGE sets the page size TimeLineAPI
 * requests for device timelines.
 */
package com.belsanor.common;

public final class Constants {

	private Constants() {
		throw new AssertionError();
	}

	// DataBase Constants
	public static final String database_name = "Belsanor.db";

	// Auxiliary Properties for flags
	public static final String properties_server = "server";
	public static final String properties_username = "username";
	public static final String properties_password = "password";
	public static final String properties_role = "role";
	public static final String properties_id = "id_logged_in_user";
	public static final String properties_login = "is_logged_in";
	public static final String properties_welcome = "welcome_acknowledged";
	public static final String properties_server_version = "server_version";
	public static final String remote_sites_enabled = "remote_sites_enabled";
	public static final String sound_enabled = "sound_enabled";

	// Validation Regex
	public static final String regex_mail = "^[\\w\\.=-]+@[\\w\\.-]+\\.[\\w]{2,3}";
	public static final String regex_ip = "^(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])$";
	/**
	 * The top-level | splits this into two alternatives: a run of word characters anchored only at
	 * the start, or dot-ended labels of 1 to 63 characters that cannot start or end with a hyphen,
	 * followed by a 2 to 6 letter suffix and anchored only at the end.
	 */
	public static final String regex_server = "^(\\w)+([a-zA-Z0-9])*|([a-zA-Z0-9]([a-zA-Z0-9\\-]{0,61}[a-zA-Z0-9])?\\.)+[a-zA-Z]{2,6}$";
	/**
	 * Accepts 0 to 65535 with no leading zeros: "8080" matches through the one-to-four-digit
	 * branch, while "65536" fails every branch.
	 */
	public static final String regex_port = "^(6553[0-5]|655[0-2]\\d|65[0-4]\\d\\d|6[0-4]\\d{3}|[1-5]\\d{4}|[1-9]\\d{0,3}|0)$";

	// Services Integration
	public static final String admin_role = "admin";
	public static final String help_desk_admin_role = "helpdesk_admin";
	public static final String user_role = "api/user_role.json";
	public static final String open_tickets = "api/tickets.json?filter=open";
	public static final String recent_tickets = "api/tickets.json?";
	public static final String mine_tickets = "api/tickets.json?filter=open_and_assigned_to_current_user";
	/**
	 * The %s takes the ticket id; device_tickets below takes a device id the same way.
	 */
	public static final String ticket_with_id = "api/tickets/%s.json";
	public static final String community_news = "feed/new_topics.rss";
	public static final String device_tickets = "api/devices/%s.json?method=tickets";

	public static final String body_error_invalid_server = "Invalid Server URL";
	public static final String body_error_unauthorized = "Invalid Credentials";
	public static final String body_error_no_internet = "No internet access at this moment";

	public static final String title_error = "Error";
	public static final String button_ok = "OK";
	public static final String button_yes = "Yes";
	public static final String button_no = "No";

	public static final String crypt_token = "CRYPT_TOKEN_PLACEHOLDER";

	public static final String learn_how_link = "http://www.helpdesk-vendor.example/free-help-desk-android-app";
	public static final String view_help_link = "http://community.helpdesk-vendor.example/help/Android_App";

	/**
	 * Ten seconds.
	 */
	public static final int connection_timeout_in_miliseconds = 10000;

	public static final int BELSANOR_VERSION_INVALID = 9;
	public static final int BELSANOR_MIN_VERSION = 5;
	public static final int BELSANOR_MIN_BUILD = 1;

	public static final int OPERATION_SUCCESS = 1;
	public static final int OPERATION_FAILURE = -1;


	public static final int DONE = 1;
	public static final int CANCEL = 0;
	public static final int NO_DATA = 0;


	public static final int REMOTE_SITES_LOADED = 2;


	public static final String KEY_PAGINATION = "X-Belsanor-Total-Entries";
	/**
	 * Page size sent in TimeLineAPI's device timeline URL and used there to count pages.
	 */
	public static final int PER_PAGE = 25;
	
	public static final String table_name = "Belsanor_Accounts";
	
	public static final String tab_title_mine = "Mine";
	public static final String tab_title_recent = "Recent";
	public static final String tab_title_open = "Open";


}

/*
 * Integer codes shared across screens for edit modes, ticket views, menu items and handler message
 * results. Values repeat between groups (loaded_tickets and posts_error are both 1, posts_loaded
 * and js_finished both 0), so a code only has meaning within the group its sender uses;
 * TimeLineAPI sends loaded_tickets on success and a bare 0 when the response is not an array.
 */
package com.belsanor.common;

public final class ConfigurationConstants {

	/**
	 * Throwing keeps the class uninstantiable even through reflection.
	 */
	private ConfigurationConstants() {
		throw new AssertionError();
	}

	public static final int editing_none = 0;
	public static final int editing_server = 1;
	public static final int editing_username = 2;
	public static final int editing_password = 3;
	
	public static final int tickets_mode_recent = 0;
	public static final int tickets_mode_mine = 1;
	public static final int tickets_mode_open = 2;
	public static final int tickets_mode_device = 3;
	
	public static final int menu_discard = 0;
	public static final int menu_save = 1;
	public static final int menu_delete = 2;
	
	public static final int menu_inventory = 2;
	public static final int internet_conectivity = 0;
	public static final int authorization_error = 1;
	public static final int login_error = 2;
	public static final int login_success = 4;
	
	public static final int posts_loaded = 0;
	public static final int posts_error = 1;
	public static final int loaded_tickets = 1;
	public static final int loaded_comments = 2;
	public static final int tickets_error = 3;
	public static final int menu_people = 3;
	public static final int menu_settings = 4;
	public static final int menu_community = 5;
	public static final int menu_reload = 6;
	
	public static final int js_finished = 0;
	public static final int more_tickets_available = 5;
	public static final int MODIFIED = 100;
	public static final int CANCEL = 150;
	public static final int COMMAND = 50;
	
	public static final int menu_tickets = 0;

	public static final int undefined = -99;
}

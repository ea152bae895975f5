package com.belsanor.utilities;

import com.belsanor.Constants;

import java.util.regex.Pattern;

/**
 * String checks for the login forms (server name, port) and clean-up of the avatar URLs handed to
 * Picasso.
 */
public class StringUtilities {

    private static final Pattern SERVER_PATTERN = Pattern.compile(Constants.regex_server);
    private static final Pattern PORT_PATTERN = Pattern.compile(Constants.regex_port);

    /**
     * Returns a URL that Picasso can load: trimmed, scheme-relative "//host/..." given https, and
     * spaces encoded. Null or empty text gives null, which Picasso shows as the error image.
     */
    public static String getValidUrl(String url) {
        if (url == null || url.trim().isEmpty()) {
            return null;
        }
        String valid = url.trim();
        if (valid.startsWith("//")) {
            valid = "https:" + valid;
        }
        return valid.replace(" ", "%20");
    }

    /**
     * A host name as Constants.regex_server describes it, searched with find() so that its
     * anchors bind as that constant's comment tells.
     */
    public static boolean is_valid_server(String server) {
        return server != null && SERVER_PATTERN.matcher(server).find();
    }

    public static boolean is_valid_port(String port) {
        return port != null && PORT_PATTERN.matcher(port).matches();
    }
}

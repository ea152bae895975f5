package com.belsanor.models;

import android.support.annotation.DrawableRes;

import com.belsanor.R;

public enum Tool {

    BLACKLIST(R.drawable.ic_blacklist, "Blacklist Check and IP Reputation", "/tools/blacklist-check"),
    IP_LOOKUP(R.drawable.ic_lookup, "IP Lookup", "/tools/ip-lookup"),
    PORT_SCAN(R.drawable.ic_scanner, "Port Scanner and Tester", "/tools/port-scan"),
    SSL_CHECK(R.drawable.ic_ssl, "SSL Checker", "/tools/ssl-check"),
    SUBNET_CALC(R.drawable.ic_calculator, "Subnet Calculator", "/tools/subnet-calc"),
    WEBSITE_DOWN(R.drawable.ic_down, "Website Down Checker", "/tools/website-down-check");

    private final int drawable;
    private final String name;
    private final String path;

    Tool(@DrawableRes int drawable, String name, String path) {
        this.drawable = drawable;
        this.name = name;
        this.path = path;
    }

    @DrawableRes
    public int getDrawableResource() {
        return drawable;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Prefixes the shared community base URL, so BLACKLIST resolves to that base followed by
     * "/tools/blacklist-check".
     */
    public String getUrl() {
        return com.belsanor.Constants.community_url + path;
    }
}

/*
 * Builds the ticket filter list from one of three fixed JSON arrays: one for a cloud help desk,
 * one for servers older than 7.4 and one for 7.4 and later. retrieveFilters chooses the array,
 * parses it and passes it to setRows, which keeps each entry's name and filter_url in array order.
 * getFilterList returns null until retrieveFilters has parsed an array.
 */
package com.belsanor.cache;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.belsanor.db.Persistence;
import com.belsanor.models.TicketsFilter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cache for the list of filters for tickets. The filters are built from fixed JSON lists, chosen
 * by the kind of help desk and the server version.
 */
public class TicketsFilterCache {

    private static final String KEY_NAME = "name";
    private static final String KEY_URL = "filter_url";
    private ArrayList<TicketsFilter> filterList;

    /**
     * Single-quoted JSON, which the org.json parser accepts; only the name and filter_url of each
     * of the nine entries are used, and the ids are ignored.
     */
    private String jsonCloudHelpdesk = "[{'id': 1,'name': 'Open','filter_url': 'open'},{'id': 2,'name': 'Recently Updated','filter_url': 'recent'},{'id': 7,'name': 'Waiting','filter_url': 'waiting'},{'id': 6,'name': 'Closed','filter_url': 'closed'},{'id': 4,'name': 'Unassigned','filter_url': 'unassigned'},{'id': 3,'name': 'My Tickets','filter_url': 'my'},{'id': 8,'name': 'All','filter_url': 'all'},{'id': 3,'name': 'Active Alerts','filter_url': 'alerted'},{'id': 5,'name': 'Past Due','filter_url': 'past_due'}]";
    private Context context;
    private boolean isCloudHelpdesk;

    public TicketsFilterCache(Activity context) {
        this.filterList = null;
        this.handler = null;
        this.context = context;
        isCloudHelpdesk = false;
    }

    public TicketsFilterCache(Activity context, boolean isCloudHelpDesk) {
        this.filterList = null;
        this.handler = null;
        this.context = context;
        this.isCloudHelpdesk = isCloudHelpDesk;
    }

    private Handler handler = null;

    private String jsontemporal = "[{'id': 1,'name': 'Open Tickets','filter_url': 'open'},{'id': 2,'name': 'Recently Updated','filter_url': 'recent'},{'id': 3,'name': 'My Tickets','filter_url': 'open_and_assigned_to_current_user'},{'id': 4,'name': 'Unassigned Tickets','filter_url': 'unassigned'},{'id': 5,'name': 'Past Due Tickets','filter_url': 'past_due'},{'id': 6,'name': 'Closed Tickets','filter_url': 'closed'},{'id': 7,'name': 'Purchase Needed','filter_url': 'requiring_purchase'},{'id': 8,'name': 'All Tickets','filter_url': 'all'}]";

    private String jsontemporal74 = "[{'id': 1,'name': 'Open Tickets','filter_url': 'open'},{'id': 2,'name': 'Recently Updated','filter_url': 'recent'},{'id': 3,'name': 'My Tickets','filter_url': 'open_and_assigned_to_current_user'},{'id': 4,'name': 'Unassigned Tickets','filter_url': 'unassigned'},{'id': 5,'name': 'Past Due Tickets','filter_url': 'past_due'},{'id': 6,'name': 'Closed Tickets','filter_url': 'closed'},{'id': 7,'name': 'Purchase Needed','filter_url': 'requiring_purchase'},{'id': 8,'name': 'Waiting on User','filter_url': 'waiting'},{'id': 9,'name': 'Active Tickets','filter_url': 'active'},{'id': 10,'name': 'All Tickets','filter_url': 'all'}]";

    public ArrayList<TicketsFilter> getFilterList() {
        return filterList;
    }

    public void setRows(JSONArray arr) {
        filterList = new ArrayList<>();

        // Each call replaces filterList with a new list, and entries that are not JSON objects are
        // skipped.
        int length = arr.length();
        for (int i = 0; i < length; i++) {
            JSONObject obj = arr.optJSONObject(i);
            if (obj != null) {
                String name = obj.optString(KEY_NAME);
                // optString yields an empty string for a missing key, so an entry without a name
                // or filter_url still adds a filter with empty text.
                String url = obj.optString(KEY_URL);

                if (name != null && url != null) {
                    filterList.add(new TicketsFilter(name,url));
                }
            }
        }
    }

    public void retrieveFilters() {
        JSONArray arr = null;
        try {
            // The cloud flag is checked first, so the server version lookup through the stored
            // context runs only for non-cloud help desks: pre-7.4 servers get eight filters and
            // newer ones get ten, including Waiting on User and Active Tickets.
            if(isCloudHelpdesk) {
                arr = new JSONArray(jsonCloudHelpdesk);
            } else {
                if(Persistence.isServerPrevious74(context)) {
                    arr = new JSONArray(jsontemporal);
                } else {
                    arr = new JSONArray(jsontemporal74);
                }
            }
        } catch (JSONException e) {
            // On a parse failure arr stays null, so filterList keeps its previous value, or null
            // if no list was ever built.
            e.printStackTrace();
        }

        if (arr != null) {
            setRows(arr);
        }
    }

    public void retrieveFilters(Context context) {
        // Replaces the context given to the constructor before the version check reads it.
        this.context = context;
        retrieveFilters();
    }


}

package com.belsanor.stubserver;

import com.belsanor.stubserver.Model.Activity;
import com.belsanor.stubserver.Model.Alert;
import com.belsanor.stubserver.Model.Device;
import com.belsanor.stubserver.Model.Group;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;

/**
 * Stand-in for the help desk server: the timeline. The activities recorded as things happen (and
 * the seeded ones), for all devices, a group's devices, one device or people, and the active
 * alerts of the whole inventory.
 */
class TimelineRoutes implements HelpDeskServer.Routes {

    @Override
    public MockResponse handle(Exchange x) {
        if (x.is("GET", "/activities")) {
            if ("User".equals(x.query("context_type"))) return x.page(activities(x, null, "User"));
            String group = x.query("group");
            if (group == null || group.equals("-1")) return x.page(activities(x, null, null));
            Group found = x.desk().group(Integer.parseInt(group));
            if (found == null) throw x.notFound("Group", group);
            List<ObjectNode> entries = new ArrayList<>();
            List<Device> members = x.desk().members(found);
            for (Activity activity : x.desk().activities) {
                if (activity.deviceId != null && members.contains(x.desk().device(activity.deviceId))) {
                    entries.add(x.desk().activityJson(activity));
                }
            }
            return x.page(entries);
        }
        if (x.is("GET", "/api/alerts\\.json")) {
            List<Alert> alerts = new ArrayList<>();
            for (Device device : x.desk().devices) {
                for (Alert alert : device.alerts) {
                    if (alert.active || !"active".equals(x.query("filter"))) alerts.add(alert);
                }
            }
            return x.page(alerts);
        }
        return null;
    }

    /** Newest first; of one device when deviceId is set, of one context (User, Device, Ticket) when set. */
    static List<ObjectNode> activities(Exchange x, Integer deviceId, String context) {
        List<ObjectNode> entries = new ArrayList<>();
        for (Activity activity : x.desk().activities) {
            if (deviceId != null && !deviceId.equals(activity.deviceId)) continue;
            if (context != null && !context.equals(activity.context)) continue;
            entries.add(x.desk().activityJson(activity));
        }
        return entries;
    }
}

/*
 * Holds one help desk's lists in memory. Lookups search linearly and return the first match or
 * null. attach sets the store and cloud flag that record, comment, ticketJson attachments and
 * cloud avatar paths read. It also fills missing timestamps and sorts the timeline newest first.
 * The *Json methods turn records into Jackson trees and add derived fields such as embedded users,
 * custom column values, and open ticket and active alert counts. status and assign return early
 * when nothing changes. Otherwise they add an event comment and a timeline entry through
 * recordTicket, which also publishes through PushRoutes.
 */
package com.belsanor.stubserver;

import com.belsanor.stubserver.Model.Activity;
import com.belsanor.stubserver.Model.Comment;
import com.belsanor.stubserver.Model.CustomColumn;
import com.belsanor.stubserver.Model.Device;
import com.belsanor.stubserver.Model.FileBlob;
import com.belsanor.stubserver.Model.Group;
import com.belsanor.stubserver.Model.Organization;
import com.belsanor.stubserver.Model.Purchase;
import com.belsanor.stubserver.Model.RemoteSite;
import com.belsanor.stubserver.Model.Ticket;
import com.belsanor.stubserver.Model.User;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the help desk server: one help desk (the desktop one or a cloud account's) with its
 * people, tickets, purchases, inventory and timeline. It renders its records as the JSON the app
 * reads and records the timeline events of what happens to them.
 */
public class HelpDesk {

    /** Cloud help desks only: the sub-domain and company it was created with. */
    public String host;
    public String company;
    /** The desktop id that /api/push answers, and the push events chosen for it. */
    public String desktopId = "1";
    public Set<String> pushEvents = new LinkedHashSet<>(Arrays.asList("ticket-opened", "ticket-closed",
            "ticket-assigned", "ticket-closed-dup", "ticket-reopened", "ticket-comment"));
    public List<User> users = new ArrayList<>();
    public List<Ticket> tickets = new ArrayList<>();
    public List<Purchase> purchases = new ArrayList<>();
    public List<CustomColumn> customColumns = new ArrayList<>();
    public List<CustomColumn> deviceColumns = new ArrayList<>();
    public List<Organization> organizations = new ArrayList<>();
    public List<RemoteSite> remoteSites = new ArrayList<>();
    public List<Group> groups = new ArrayList<>();
    public List<Device> devices = new ArrayList<>();
    public List<Activity> activities = new ArrayList<>();

    @JsonIgnore public Store store;
    @JsonIgnore public boolean cloud;

    void attach(Store store, boolean cloud) {
        this.store = store;
        this.cloud = cloud;
        Date now = new Date();
        for (Ticket ticket : tickets) {
            if (ticket.createdAt == null) ticket.createdAt = now;
            if (ticket.updatedAt == null) ticket.updatedAt = ticket.createdAt;
            for (Comment comment : ticket.comments) {
                if (comment.createdAt == null) comment.createdAt = ticket.createdAt;
                if (comment.updatedAt == null) comment.updatedAt = comment.createdAt;
            }
        }
        for (Activity activity : activities) {
            if (activity.createdAt == null) activity.createdAt = now;
        }
        activities.sort((a, b) -> b.createdAt.compareTo(a.createdAt));
    }

    public User user(int id) {
        for (User user : users) {
            if (user.id == id) return user;
        }
        return null;
    }

    public User userByEmail(String email) {
        for (User user : users) {
            if (user.email.equalsIgnoreCase(email)) return user;
        }
        return null;
    }

    /** A person named by id, email, full name or first name, as tickets and #assign name them. */
    public User findUser(String text) {
        if (text == null || text.trim().isEmpty()) return null;
        String name = text.trim();
        for (User user : users) {
            if (String.valueOf(user.id).equals(name) || user.email.equalsIgnoreCase(name)
                    || user.fullName().equalsIgnoreCase(name) || user.firstName.equalsIgnoreCase(name)) return user;
        }
        return null;
    }

    public Ticket ticket(int id) {
        for (Ticket ticket : tickets) {
            if (ticket.id == id) return ticket;
        }
        return null;
    }

    public Device device(int id) {
        for (Device device : devices) {
            if (device.id == id) return device;
        }
        return null;
    }

    public Group group(int id) {
        for (Group group : groups) {
            if (group.id == id) return group;
        }
        return null;
    }

    public Purchase purchase(int id) {
        for (Purchase purchase : purchases) {
            if (purchase.id == id) return purchase;
        }
        return null;
    }

    public List<Device> members(Group group) {
        List<Device> members = new ArrayList<>();
        for (Device device : devices) {
            // A group with no device types takes every device.
            if (group.deviceTypes.isEmpty() || group.deviceTypes.contains(device.deviceType)) members.add(device);
        }
        return members;
    }

    // ---- rendering -------------------------------------------------------------------------

    public String avatarPath(User user) {
        return (cloud ? store.baseUrl() : "") + "/avatars/" + user.id + ".png";
    }

    public ObjectNode userJson(User user) {
        ObjectNode json = Store.MAPPER.valueToTree(user);
        json.put("avatar_path", avatarPath(user));
        return json;
    }

    public ObjectNode ticketJson(Ticket ticket) {
        ObjectNode json = Store.MAPPER.valueToTree(ticket);
        json.put("due_at", Store.format(ticket.dueAt));
        Set<User> people = new LinkedHashSet<>();
        User creator = user(ticket.creatorId);
        if (creator != null) {
            json.set("creator", userJson(creator));
            people.add(creator);
        }
        User assignee = ticket.assigneeId == null ? null : user(ticket.assigneeId);
        if (assignee != null) {
            json.set("assignee", userJson(assignee));
            people.add(assignee);
        }
        ArrayNode comments = json.putArray("comments");
        for (Comment comment : ticket.comments) {
            ObjectNode node = Store.MAPPER.valueToTree(comment);
            User by = user(comment.creatorId);
            if (by != null) {
                node.set("creator", userJson(by));
                people.add(by);
            }
            FileBlob file = comment.attachmentId == null ? null : store.file(comment.attachmentId);
            if (file != null) {
                node.put("attachment_id", String.valueOf(file.id));
                node.put("attachment_name", file.contentName);
                node.put("attachment_content_type", file.contentType);
                node.put("attachment_location", "/tickets/attachment/" + comment.id + "?attachment_id=" + file.id);
            }
            comments.add(node);
        }
        ArrayNode users = json.putArray("users");
        for (User user : people) {
            users.add(userJson(user));
        }
        ArrayNode custom = json.putArray("custom_columns_json");
        for (CustomColumn column : customColumns) {
            custom.add(columnJson(column, ticket.custom.get(column.name)));
        }
        Device device = ticket.deviceId == null ? null : device(ticket.deviceId);
        if (device != null) {
            json.put("ticketable_type", "Device");
            json.put("ticketable_id", device.id);
            json.put("device_name", device.name);
        }
        return json;
    }

    public ObjectNode columnJson(CustomColumn column, String value) {
        ObjectNode json = Store.MAPPER.valueToTree(column);
        json.put("value", value == null ? "" : value);
        return json;
    }

    public ObjectNode deviceJson(Device device) {
        ObjectNode json = Store.MAPPER.valueToTree(device);
        int open = 0;
        for (Ticket ticket : tickets) {
            if (device.id == (ticket.deviceId == null ? -1 : ticket.deviceId) && !ticket.status.equals("closed")) open++;
        }
        int warnings = 0;
        int errors = 0;
        for (Model.Alert alert : device.alerts) {
            if (alert.active && alert.severity.equals("error")) errors++;
            else if (alert.active) warnings++;
        }
        json.put("open_ticket_count", open);
        json.put("warning_alert_count", warnings);
        json.put("error_alert_count", errors);
        ArrayNode custom = json.putArray("custom_columns_json");
        for (CustomColumn column : deviceColumns) {
            custom.add(columnJson(column, device.custom.get(column.name)));
        }
        return json;
    }

    public ObjectNode activityJson(Activity activity) {
        ObjectNode json = Store.MAPPER.createObjectNode();
        json.put("id", activity.id);
        json.put("created_at", Store.format(activity.createdAt));
        json.put("updated_at", Store.format(activity.createdAt));
        json.put("activity_group_id", activity.id);
        json.put("action", activity.action);
        ObjectNode info = activity.info == null ? json.objectNode() : activity.info.deepCopy();
        Device device = activity.deviceId == null ? null : device(activity.deviceId);
        if (device != null) {
            info.put("device_id", String.valueOf(device.id));
            if (!info.has("device_name")) info.put("device_name", device.name);
            if (!info.has("device_type")) info.put("device_type", device.deviceType);
        }
        json.set("info", info);
        json.put("dismissed", activity.dismissed);
        return json;
    }

    // ---- events ----------------------------------------------------------------------------

    /** Adds a timeline entry, newest first. */
    public Activity record(String action, String context, Integer deviceId, ObjectNode info) {
        Activity activity = new Activity();
        activity.id = store.nextId();
        activity.action = action;
        activity.context = context;
        activity.deviceId = deviceId;
        activity.createdAt = new Date();
        activity.info = info == null ? Store.MAPPER.createObjectNode() : info;
        activities.add(0, activity);
        return activity;
    }

    public Activity recordTicket(String action, Ticket ticket, User by, String body) {
        ObjectNode info = Store.MAPPER.createObjectNode();
        info.put("ticket_id", ticket.id);
        info.put("summary", ticket.summary);
        info.put("by", by == null ? "" : by.fullName());
        info.put("body", body == null ? "" : body);
        Activity activity = record(action, "Ticket", ticket.deviceId, info);
        PushRoutes.publish(this, action, ticket, by);
        return activity;
    }

    public Comment comment(Ticket ticket, User by, String body, boolean isPublic, String type) {
        Comment comment = new Comment();
        comment.id = store.nextId();
        comment.creatorId = by == null ? ticket.creatorId : by.id;
        comment.body = body;
        comment.isPublic = isPublic;
        comment.commentType = type;
        comment.createdAt = new Date();
        comment.updatedAt = comment.createdAt;
        ticket.comments.add(comment);
        ticket.updatedAt = comment.createdAt;
        return comment;
    }

    /** Opens, closes or holds a ticket, with its event comment and timeline entry. */
    public void status(Ticket ticket, String status, User by) {
        if (ticket.status.equals(status)) return;
        String old = ticket.status;
        ticket.status = status;
        ticket.closedAt = status.equals("closed") ? new Date() : null;
        // Closed always wins, then waiting. Any other status counts as reopened when leaving
        // closed and opened otherwise. For example, closed to open gives ticket_reopened and the
        // text "Ticket reopened by <name>.".
        String action = status.equals("closed") ? "ticket_closed"
                : status.equals("waiting") ? "ticket_waiting" : old.equals("closed") ? "ticket_reopened" : "ticket_opened";
        String text = "Ticket " + action.substring("ticket_".length()) + " by " + (by == null ? "system" : by.fullName()) + ".";
        comment(ticket, by, text, true, "event");
        recordTicket(action, ticket, by, text);
    }

    public void assign(Ticket ticket, User to, User by) {
        Integer id = to == null ? null : to.id;
        if (id == null ? ticket.assigneeId == null : id.equals(ticket.assigneeId)) return;
        ticket.assigneeId = id;
        String text = to == null ? "Ticket unassigned." : "Assigned to " + to.fullName() + ".";
        comment(ticket, by, text, true, "event");
        recordTicket(to == null ? "ticket_unassigned" : "ticket_assigned", ticket, by, text);
    }
}

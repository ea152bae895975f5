package com.belsanor.stubserver;

import com.belsanor.stubserver.Model.Comment;
import com.belsanor.stubserver.Model.CustomColumn;
import com.belsanor.stubserver.Model.Device;
import com.belsanor.stubserver.Model.FileBlob;
import com.belsanor.stubserver.Model.Purchase;
import com.belsanor.stubserver.Model.Ticket;
import com.belsanor.stubserver.Model.User;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.MockResponse;

/**
 * Stand-in for the help desk server: tickets. Lists per filter, one ticket, create and update
 * (JSON, form and multipart), the bbtickets status and attribute changes, comments and notes with
 * their # commands, time spent, comment attachments, custom columns and purchases.
 */
class TicketRoutes implements HelpDeskServer.Routes {

    private static final Pattern DURATION = Pattern.compile("(\\d+(?:\\.\\d+)?)\\s*(h|hr|hrs|hours?|m|min|mins|minutes?)");
    private static final String[] DATE_FORMS = {"EEE MMM dd HH:mm:ss zzz yyyy", "yyyy-MM-dd hh:mm a", "yyyy-MM-dd", "MM/dd/yy", "yyyy/MM/dd"};

    @Override
    public MockResponse handle(Exchange x) {
        if (x.is("GET", "/api/tickets\\.json")) return x.page(list(x, x.query("filter"), null));
        if (x.is("GET", "/api/tickets/(\\d+)\\.json")) return Exchange.json(x.desk().ticketJson(ticket(x, x.intArg(1))));
        if (x.is("GET", "/api/devices/(\\d+)\\.json") && "tickets".equals(x.query("method"))) {
            return x.page(list(x, null, x.intArg(1)));
        }
        if (x.is("GET", "/api/ticket_custom_columns\\.json")) {
            List<ObjectNode> columns = new ArrayList<>();
            for (CustomColumn column : x.desk().customColumns) columns.add(x.desk().columnJson(column, column.defaultValue));
            return Exchange.json(columns);
        }
        if (x.is("POST", "/tickets/create\\.json")) return create(x);
        if (x.is("POST", "/tickets/update\\.json")) return update(x);
        if (x.is("PUT", "/api/bbtickets/(\\d+)")) return bbticket(x, ticket(x, x.intArg(1)));
        if (x.is("POST", "/tickets/toggle_status/(\\d+)\\.json")) {
            x.desk().status(ticket(x, x.intArg(1)), status(x, x.field("status")), x.user());
            return Exchange.flat("success", "true");
        }
        if (x.is("POST", "/tickets/add_comment\\.json")) return addComment(x);
        if (x.is("POST", "/tickets/add_time_spent/(\\d+)")) {
            Ticket ticket = ticket(x, x.intArg(1));
            long seconds = seconds(x.field("time"));
            if (seconds <= 0) throw x.fail(422, "Invalid time: " + x.field("time"));
            addTime(x, ticket, seconds);
            return Exchange.flat("success", "true", "time_spent", String.valueOf(ticket.timeSpent));
        }
        if (x.is("GET", "/tickets/attachment/(\\d+)")) return attachment(x, x.intArg(1));
        if (x.is("GET", "/api/purchases\\.json")) {
            List<Purchase> purchases = new ArrayList<>();
            for (Purchase purchase : x.desk().purchases) {
                if (x.query("ticket_id") == null || String.valueOf(purchase.ticketId).equals(x.query("ticket_id"))) purchases.add(purchase);
            }
            return Exchange.json(purchases);
        }
        if (x.is("GET", "/api/purchases/(\\d+)\\.json")) return editPurchase(x);
        if (x.is("POST", "/purchases/create\\.json")) return createPurchase(x);
        return null;
    }

    static Ticket ticket(Exchange x, int id) {
        Ticket ticket = x.desk().ticket(id);
        if (ticket == null) throw x.notFound("Ticket", id);
        return ticket;
    }

    /** The tickets of a filter (or of a device), newest update first with by_updated. */
    static List<ObjectNode> list(Exchange x, String filter, Integer deviceId) {
        HelpDesk desk = x.desk();
        long now = System.currentTimeMillis();
        List<Ticket> found = new ArrayList<>();
        for (Ticket t : desk.tickets) {
            boolean open = t.status.equals("open");
            boolean match;
            switch (filter == null ? "all" : filter) {
                case "all": match = true; break;
                case "open": match = open; break;
                case "closed": case "waiting": match = t.status.equals(filter); break;
                case "active": match = !t.status.equals("closed"); break;
                case "recent": match = t.updatedAt != null && now - t.updatedAt.getTime() < 7L * 86400000L; break;
                case "open_and_assigned_to_current_user": case "my":
                    match = open && t.assigneeId != null && t.assigneeId == x.user().id; break;
                case "unassigned": match = open && t.assigneeId == null; break;
                case "past_due": match = !t.status.equals("closed") && t.dueAt != null && t.dueAt.getTime() < now; break;
                case "requiring_purchase": match = !t.status.equals("closed") && awaitsPurchase(desk, t); break;
                case "alerted": match = t.deviceId != null && desk.device(t.deviceId) != null && desk.device(t.deviceId).alerts.stream().anyMatch(a -> a.active); break;
                default: throw x.fail(422, "Unknown filter: " + filter);
            }
            if (match && (deviceId == null || deviceId.equals(t.deviceId))) found.add(t);
        }
        Comparator<Ticket> order = "true".equals(x.query("by_updated"))
                ? Comparator.comparing((Ticket t) -> t.updatedAt).reversed() : Comparator.comparing((Ticket t) -> -t.id);
        found.sort(order);
        List<ObjectNode> json = new ArrayList<>();
        for (Ticket t : found) json.add(desk.ticketJson(t));
        return json;
    }

    private static boolean awaitsPurchase(HelpDesk desk, Ticket ticket) {
        for (Purchase purchase : desk.purchases) {
            if (purchase.ticketId == ticket.id && !purchase.received) return true;
        }
        return false;
    }

    /** The ticket fields of a JSON body {"ticket":{..}}, a form or a multipart body (ticket[x]). */
    private static Map<String, String> ticketFields(Exchange x) {
        Map<String, String> fields = new LinkedHashMap<>();
        String type = x.request.getHeader("Content-Type");
        if (type != null && type.startsWith("application/json")) {
            JsonNode json = x.json();
            for (Iterator<Map.Entry<String, JsonNode>> it = json.path("ticket").fields(); it.hasNext(); ) {
                Map.Entry<String, JsonNode> entry = it.next();
                fields.put(entry.getKey(), entry.getValue().isNull() ? "" : entry.getValue().asText());
            }
            if (json.has("id")) fields.put("id", json.get("id").asText());
        } else {
            for (Map.Entry<String, String> entry : x.fields.entrySet()) {
                String key = entry.getKey();
                fields.put(key.startsWith("ticket[") ? key.substring(7, key.length() - 1) : key, entry.getValue());
            }
        }
        return fields;
    }

    private MockResponse create(Exchange x) {
        HelpDesk desk = x.desk();
        Map<String, String> f = ticketFields(x);
        String summary = f.getOrDefault("summary", "").trim();
        if (summary.isEmpty()) throw x.fail(422, "Summary can't be blank");
        Ticket ticket = new Ticket();
        ticket.id = x.store.nextId();
        ticket.summary = summary;
        ticket.description = f.getOrDefault("description", "");
        ticket.priority = priority(x, f.getOrDefault("priority", "2"));
        ticket.createdAt = new Date();
        ticket.updatedAt = ticket.createdAt;
        User creator = x.user();
        String email = f.get("submitted_by_email");
        if (email != null && !email.trim().isEmpty()) {
            creator = desk.userByEmail(email.trim());
            if (creator == null) creator = endUser(x, email.trim());
        }
        ticket.creatorId = creator.id;
        String assignee = f.get("assigned_to");
        ticket.assigneeId = assignee == null || assignee.isEmpty() ? null : user(x, assignee).id;
        ticket.dueAt = date(x, f.containsKey("due_at") && !f.get("due_at").isEmpty() ? f.get("due_at") : f.get("due_date"));
        ticket.siteId = number(x, f.get("site_id"));
        ticket.organizationId = number(x, f.get("organization_id"));
        if ("Device".equals(f.get("ticketable_type"))) {
            Device device = desk.device(number(x, f.get("ticketable_id")));
            if (device == null) throw x.fail(422, "Unknown device " + f.get("ticketable_id"));
            ticket.deviceId = device.id;
        }
        for (CustomColumn column : desk.customColumns) {
            ticket.custom.put(column.name, f.getOrDefault(column.name, column.defaultValue));
        }
        desk.tickets.add(ticket);
        desk.recordTicket("ticket_created", ticket, creator, ticket.description);
        Exchange.Part file = x.parts.get("attachment");
        if (file != null && file.filename != null) attach(x, ticket, x.user(), "Attached " + file.filename, true, file);
        return Exchange.flat("success", String.valueOf(ticket.id));
    }

    private MockResponse update(Exchange x) {
        HelpDesk desk = x.desk();
        Map<String, String> f = ticketFields(x);
        Ticket ticket = ticket(x, number(x, f.get("id")));
        ObjectNode changes = Store.MAPPER.createObjectNode();
        if (f.containsKey("summary") && !f.get("summary").trim().isEmpty()) change(changes, "summary", ticket.summary, ticket.summary = f.get("summary").trim());
        if (f.containsKey("priority")) change(changes, "priority", "" + ticket.priority, "" + (ticket.priority = priority(x, f.get("priority"))));
        if (f.containsKey("description")) change(changes, "description", ticket.description, ticket.description = f.get("description"));
        if (f.containsKey("due_at") || f.containsKey("due_date")) {
            Date due = date(x, f.containsKey("due_at") && !f.get("due_at").isEmpty() ? f.get("due_at") : f.get("due_date"));
            change(changes, "due_at", Store.format(ticket.dueAt), Store.format(ticket.dueAt = due));
        }
        if (f.containsKey("site_id")) ticket.siteId = number(x, f.get("site_id"));
        if (f.containsKey("organization_id")) ticket.organizationId = number(x, f.get("organization_id"));
        for (CustomColumn column : desk.customColumns) {
            if (f.containsKey(column.name)) change(changes, column.name, ticket.custom.get(column.name), f.get(column.name));
            if (f.containsKey(column.name)) ticket.custom.put(column.name, f.get(column.name));
        }
        ticket.updatedAt = new Date();
        if (changes.size() > 0) {
            changes.put("ticket_id", ticket.id);
            changes.put("summary", ticket.summary);
            changes.put("by", x.user().fullName());
            desk.record("ticket_updated", "Ticket", ticket.deviceId, changes);
        }
        if (f.containsKey("assigned_to")) desk.assign(ticket, f.get("assigned_to").isEmpty() ? null : user(x, f.get("assigned_to")), x.user());
        return Exchange.flat("success", String.valueOf(ticket.id));
    }

    private static void change(ObjectNode changes, String key, String old, String now) {
        if (old == null ? now != null : !old.equals(now)) changes.putArray(key).add(old).add(now);
    }

    /** PUT /api/bbtickets/{id}: a status toggle, or with "summary" the full attribute update. */
    private MockResponse bbticket(Exchange x, Ticket ticket) {
        HelpDesk desk = x.desk();
        JsonNode body = x.json();
        JsonNode to = body.path("assigned_to").path("id");
        User assignee = to.isMissingNode() || to.isNull() || to.asText().isEmpty() ? null : user(x, to.asText());
        if (body.has("summary")) {
            if (body.get("summary").asText().trim().isEmpty()) throw x.fail(422, "Summary can't be blank");
            ticket.summary = body.get("summary").asText().trim();
            if (body.has("priority")) ticket.priority = priority(x, body.get("priority").asText());
            JsonNode due = body.path("due");
            ticket.dueAt = due.isObject() ? date(x, due.path("date").asText() + " " + due.path("time").asText("12:00 AM")) : null;
            ticket.updatedAt = new Date();
        }
        desk.assign(ticket, assignee, x.user());
        if (body.hasNonNull("status")) desk.status(ticket, status(x, body.get("status").asText()), x.user());
        return Exchange.json(desk.ticketJson(ticket));
    }

    /** Adds a comment or note; lines that are # commands act on the ticket and are left out of it. */
    private MockResponse addComment(Exchange x) {
        HelpDesk desk = x.desk();
        Ticket ticket = ticket(x, number(x, x.field("id")));
        User me = x.user();
        boolean isPublic = !"false".equals(x.field("comment[is_public]"));
        String status = null;
        List<Runnable> commands = new ArrayList<>();
        StringBuilder body = new StringBuilder();
        for (String line : String.valueOf(x.field("comment[body]") == null ? "" : x.field("comment[body]")).split("\n")) {
            String command = line.trim().toLowerCase(Locale.US);
            String rest = line.trim().replaceFirst("^#\\S+\\s*", "");
            if (command.equals("#close")) status = "closed";
            else if (command.matches("#dup(licate)? #?\\d+")) {
                status = "closed";
                commands.add(() -> desk.comment(ticket, me, "Closed as a duplicate of #" + rest.replace("#", "") + ".", true, "event"));
            } else if (command.equals("#open") || command.equals("#reopen")) status = "open";
            else if (command.equals("#accept") || command.equals("#assign to me")) commands.add(() -> desk.assign(ticket, me, me));
            else if (command.startsWith("#assign to ") && desk.findUser(line.trim().substring(11)) != null) {
                User to = desk.findUser(line.trim().substring(11));
                commands.add(() -> desk.assign(ticket, to, me));
            } else if (command.matches("#(pri|priority) (1|2|3|high|medium|low)")) {
                ticket.priority = priority(x, rest);
            } else if (command.matches("#(add|worked) .+") && seconds(rest) > 0) {
                long seconds = seconds(rest);
                commands.add(() -> addTime(x, ticket, seconds));
            } else if (command.equals("#private") || command.equals("#note")) isPublic = false;
            else if (command.startsWith("#category ")) ticket.category = rest;
            else if (command.startsWith("#due ")) ticket.dueAt = date(x, rest);
            else body.append(body.length() > 0 ? "\n" : "").append(line);
        }
        String text = body.toString().trim();
        Exchange.Part file = x.parts.get("comment[attachment]");
        if (!text.isEmpty() || (file != null && file.filename != null)) {
            Comment comment = attach(x, ticket, me, text, isPublic, file);
            desk.recordTicket("ticket_comment", ticket, me, comment.body);
        }
        for (Runnable command : commands) command.run();
        if (status != null) desk.status(ticket, status, me);
        ticket.updatedAt = new Date();
        return desk.cloud ? Exchange.json(desk.ticketJson(ticket)) : Exchange.flat("success", "true", "ticket_id", String.valueOf(ticket.id));
    }

    private static Comment attach(Exchange x, Ticket ticket, User by, String text, boolean isPublic, Exchange.Part file) {
        Comment comment = x.desk().comment(ticket, by, text, isPublic, "comment");
        if (file != null && file.filename != null) {
            comment.attachmentId = x.store.addFile(file.filename, file.contentType, file.data, by).id;
        }
        return comment;
    }

    private static void addTime(Exchange x, Ticket ticket, long seconds) {
        ticket.timeSpent += seconds;
        Comment labor = x.desk().comment(ticket, x.user(), "Time spent: " + seconds / 60 + " minutes.", true, "event");
        labor.isLabor = true;
    }

    private MockResponse attachment(Exchange x, int commentId) {
        for (Ticket ticket : x.desk().tickets) {
            for (Comment comment : ticket.comments) {
                if (comment.id != commentId || comment.attachmentId == null) continue;
                String wanted = x.query("attachment_id");
                FileBlob file = x.store.file(comment.attachmentId);
                if (file != null && (wanted == null || wanted.equals(String.valueOf(file.id)))) return Exchange.file(file);
            }
        }
        throw x.notFound("Attachment", commentId);
    }

    private MockResponse createPurchase(Exchange x) {
        Ticket ticket = ticket(x, number(x, x.field("ticket_id")));
        Purchase purchase = new Purchase();
        purchase.id = x.store.nextId();
        purchase.ticketId = ticket.id;
        purchase.name = x.field("purchase[name]") == null ? "" : x.field("purchase[name]").trim();
        if (purchase.name.isEmpty()) throw x.fail(422, "Name can't be blank");
        try {
            purchase.quantity = Integer.parseInt(x.field("purchase[quantity]").trim());
            purchase.price = Float.parseFloat(x.field("purchase[price]").trim().replace("$", ""));
        } catch (RuntimeException e) {
            throw x.fail(422, "Quantity and price must be numbers");
        }
        if (purchase.quantity < 1 || purchase.price < 0) throw x.fail(422, "Quantity must be at least 1 and price not negative");
        x.desk().purchases.add(purchase);
        Comment comment = x.desk().comment(ticket, x.user(), "Purchase: " + purchase.name + " x" + purchase.quantity + " at $" + purchase.price, true, "event");
        comment.isPurchase = true;
        return Exchange.flat("success", "true", "id", String.valueOf(purchase.id));
    }

    /** The flags are the purchase's new state; a flag left out stays as it is. */
    private MockResponse editPurchase(Exchange x) {
        Purchase purchase = x.desk().purchase(x.intArg(1));
        if (purchase == null) throw x.notFound("Purchase", x.intArg(1));
        if (x.query("approved_clicked") != null) purchase.approved = Boolean.parseBoolean(x.query("approved_clicked"));
        if (x.query("purchased_clicked") != null) purchase.purchased = Boolean.parseBoolean(x.query("purchased_clicked"));
        if (x.query("received_clicked") != null) purchase.received = Boolean.parseBoolean(x.query("received_clicked"));
        return Exchange.json(purchase);
    }

    // ---- values ----------------------------------------------------------------------------

    private static User endUser(Exchange x, String email) {
        if (!email.contains("@")) throw x.fail(422, "Submitted by must be an email address");
        User user = new User();
        user.id = x.store.nextId();
        user.email = email;
        user.firstName = email.substring(0, email.indexOf('@'));
        x.desk().users.add(user);
        return user;
    }

    private static User user(Exchange x, String text) {
        User user = x.desk().findUser(text);
        if (user == null) throw x.fail(422, "Unknown user " + text);
        return user;
    }

    private static String status(Exchange x, String status) {
        if (!"open".equals(status) && !"closed".equals(status) && !"waiting".equals(status)) throw x.fail(422, "Unknown status: " + status);
        return status;
    }

    private static int priority(Exchange x, String text) {
        switch (text.trim().toLowerCase(Locale.US)) {
            case "1": case "high": return 1;
            case "": case "0": case "2": case "medium": return 2;
            case "3": case "low": return 3;
            default: throw x.fail(422, "Priority must be 1, 2 or 3");
        }
    }

    private static int number(Exchange x, String text) {
        try {
            return text == null || text.trim().isEmpty() ? 0 : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            throw x.fail(422, "Not a number: " + text);
        }
    }

    /** Dates as the app sends them: Date.toString(), yyyy-MM-dd [hh:mm a], or the old MM/dd/yy. */
    static Date date(Exchange x, String text) {
        if (text == null || text.trim().isEmpty() || text.trim().equals("null")) return null;
        for (String form : DATE_FORMS) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(form, Locale.US);
                format.setLenient(false);
                return format.parse(text.trim());
            } catch (ParseException e) {
                // try the next form
            }
        }
        throw x.fail(422, "Invalid date: " + text);
    }

    /** A time entry in seconds: "15m", "1h 30m", "1.5h", "0:45" or plain minutes; 0 when unreadable. */
    static long seconds(String text) {
        if (text == null) return 0;
        String value = text.trim().toLowerCase(Locale.US);
        if (value.matches("\\d+")) return Long.parseLong(value) * 60;
        if (value.matches("\\d+:\\d{2}")) return Long.parseLong(value.split(":")[0]) * 3600 + Long.parseLong(value.split(":")[1]) * 60;
        Matcher matcher = DURATION.matcher(value);
        double total = 0;
        while (matcher.find()) {
            total += Double.parseDouble(matcher.group(1)) * (matcher.group(2).startsWith("h") ? 3600 : 60);
        }
        return (long) total;
    }
}

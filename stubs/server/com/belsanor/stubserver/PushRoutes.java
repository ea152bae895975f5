package com.belsanor.stubserver;

import com.belsanor.stubserver.Model.Account;
import com.belsanor.stubserver.Model.RemoteSite;
import com.belsanor.stubserver.Model.Ticket;
import com.belsanor.stubserver.Model.User;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.MockResponse;

/**
 * Stand-in for the help desk server's push side (/api/push, /api/push_options) and a plain
 * stand-in for the community login and pages and the push registration service, at the same address:
 * point Constants.community_url at http://localhost:PORT (a host other than the help desk's,
 * whose credentials the app sends there) and Constants.push_url at it + "/push". Requests to
 * a subscriber are checked against its HMAC-SHA512 signing key as the app signs them. The desktop
 * help desk publishes its ticket events to the subscribers that acknowledged it (see publish).
 */
class PushRoutes implements HelpDeskServer.Routes {

    /** The salt of the hashed email, the one the app's SpiceFCMListenerService.EmailIdentifier has. */
    private static final String SALT = "YOUR_SALT_HERE";
    /** Timeline action to push event code and alert text (loc-args: ticket id, by, summary). */
    private static final Map<String, String[]> EVENTS = new HashMap<>();

    static {
        EVENTS.put("ticket_created", new String[]{"ticket-opened", "New ticket #%@ by %@: %@"});
        EVENTS.put("ticket_assigned", new String[]{"ticket-assigned", "Ticket #%@ was assigned by %@: %@"});
        EVENTS.put("ticket_closed", new String[]{"ticket-closed", "Ticket #%@ was closed by %@: %@"});
        EVENTS.put("ticket_reopened", new String[]{"ticket-reopened", "Ticket #%@ was reopened by %@: %@"});
        EVENTS.put("ticket_comment", new String[]{"ticket-comment", "Ticket #%@ has a new comment by %@: %@"});
    }

    private final SecureRandom random = new SecureRandom();

    @Override
    public MockResponse handle(Exchange x) {
        if (x.is("GET", "/api/push")) return Exchange.flat("id", x.desk().desktopId);
        if (x.is("POST", "/api/push_options")) {
            JsonNode body = x.json();
            // The service identifier is the id of a push subscriber that acknowledged this desk.
            Store.Subscriber subscriber = x.store.subscribers.get(body.path("service-identifier").path("id").asText());
            if (subscriber == null || !subscriber.publishers.contains(Integer.valueOf(x.desk().desktopId))) {
                throw x.fail(422, "Unknown service identifier");
            }
            if (body.path("events").isArray()) {
                x.desk().pushEvents.clear();
                for (JsonNode event : body.get("events")) x.desk().pushEvents.add(event.asText());
            }
            ObjectNode json = Store.MAPPER.createObjectNode();
            ArrayNode events = json.putArray("events");
            for (String event : x.desk().pushEvents) events.add(event);
            return Exchange.json(json);
        }
        if (x.is("POST", "/login/login\\.json")) {
            JsonNode body = x.json();
            if (!known(x.store, body.path("email").asText(), body.path("password").asText())) throw x.fail(401, "Invalid email or password");
            return Exchange.flat("success", "true");
        }
        if (x.is("GET", "/|/tools/[a-z-]+|/help/\\w+")) {
            // The community site's home, tool and help pages that the in-app browser opens.
            return Exchange.text(200, "<html><body><h1>Belsanor Community</h1><p>" + x.path + "</p></body></html>")
                    .setHeader("Content-Type", "text/html; charset=utf-8");
        }
        if (x.is("POST", "/frontend/ticket") && (x.field("uuid") == null || x.field("uuid").isEmpty())) {
            throw x.fail(422, "uuid is missing");
        }
        if (x.is("POST", "/frontend/ticket") || x.is("GET", "/ticket")) {
            String ticket = UUID.randomUUID().toString();
            x.store.pushTickets.add(ticket);
            return Exchange.text(200, ticket);
        }
        if (x.is("GET", "/push")) {
            return Exchange.json(links(null, "new-subscriber", x.store.baseUrl() + "/push/subscribers", "POST"));
        }
        if (x.is("POST", "/push/subscribers")) {
            if (!x.store.pushTickets.remove(x.text().trim())) throw x.fail(403, "Unknown ticket");
            Store.Subscriber subscriber = new Store.Subscriber();
            subscriber.id = String.valueOf(x.store.nextId());
            subscriber.key = new byte[64];
            random.nextBytes(subscriber.key);
            x.store.subscribers.put(subscriber.id, subscriber);
            return Exchange.json(links(subscriber, "subscriber", x.store.baseUrl() + "/push/subscribers/" + subscriber.id, "GET"));
        }
        if (x.is("GET", "/push/subscribers/(\\d+)")) {
            Store.Subscriber subscriber = signed(x, "");
            String base = x.store.baseUrl() + "/push/subscribers/" + subscriber.id;
            // Its endpoints: the id, which the app sends back as the service identifier, without
            // the signing key that the subscription handed out.
            ObjectNode json = links(subscriber, "set-google-device", base + "/device", "POST");
            json.remove("signing-key");
            ArrayNode links = (ArrayNode) json.get("links");
            links.addObject().put("rel", "acknowledge-publisher").put("href", base + "/publishers").put("method", "POST");
            links.addObject().put("rel", "disacknowledge-publisher").put("href", base + "/publishers/remove").put("method", "POST");
            return Exchange.json(json);
        }
        if (x.is("POST", "/push/subscribers/(\\d+)/device")) {
            signed(x, x.text()).registrationId = x.json().path("registrationId").asText();
            return Exchange.flat("success", "true");
        }
        if (x.is("POST", "/push/subscribers/(\\d+)/publishers")) {
            signed(x, x.text()).publishers.add(x.json().path("id").asInt());
            return Exchange.flat("success", "true");
        }
        if (x.is("POST", "/push/subscribers/(\\d+)/publishers/remove")) {
            signed(x, x.text()).publishers.remove(x.json().path("id").asInt());
            return Exchange.flat("success", "true");
        }
        return null;
    }

    /**
     * A ticket event of the desktop help desk, when its push options hold it and the ticket has an
     * assignee: sent to the Firebase token of every device that acknowledged the desk, as the data
     * aps (an alert of loc-key and loc-args), model (CRC32 of the desk's uuid, "t", the ticket id,
     * in hex) and email (CRC32 of the salt and the assignee's email, in hex).
     */
    static void publish(HelpDesk desk, String action, Ticket ticket, User by) {
        String[] event = EVENTS.get(action);
        User assignee = ticket.assigneeId == null ? null : desk.user(ticket.assigneeId);
        if (desk.cloud || event == null || assignee == null || !desk.pushEvents.contains(event[0])) return;
        ObjectNode alert = Store.MAPPER.createObjectNode().put("loc-key", event[1]);
        alert.putArray("loc-args").add(String.valueOf(ticket.id)).add(by == null ? "system" : by.fullName()).add(ticket.summary);
        String uuid = "";
        for (RemoteSite site : desk.remoteSites) {
            if ("true".equals(site.isDefault)) uuid = site.uuid;
        }
        Map<String, String> data = new HashMap<>();
        data.put("aps", Store.MAPPER.createObjectNode().set("alert", alert).toString());
        data.put("model", String.format("%08xt%08x", crc(uuid), ticket.id));
        data.put("email", Long.toHexString(crc(SALT + assignee.email)));
        for (Store.Subscriber subscriber : desk.store.subscribers.values()) {
            if (subscriber.registrationId != null && subscriber.publishers.contains(Integer.valueOf(desk.desktopId))) {
                desk.store.pushes.add(new Store.Push(subscriber.registrationId, data));
            }
        }
    }

    private static long crc(String text) {
        CRC32 crc = new CRC32();
        crc.update(text.getBytes(StandardCharsets.US_ASCII));
        return crc.getValue();
    }

    /** Community credentials: a desktop person with a password or a cloud account. */
    private static boolean known(Store store, String email, String password) {
        User user = store.desktop.userByEmail(email);
        if (user != null && password.equals(user.password)) return true;
        Account account = store.account(email);
        return account != null && password.equals(account.password);
    }

    private static ObjectNode links(Store.Subscriber subscriber, String rel, String href, String method) {
        ObjectNode json = Store.MAPPER.createObjectNode();
        if (subscriber != null) {
            json.put("id", subscriber.id);
            json.put("signing-key", Base64.getEncoder().encodeToString(subscriber.key));
        }
        json.putArray("links").addObject().put("rel", rel).put("href", href).put("method", method);
        return json;
    }

    /** The subscriber of the path, when one Authorization value is base64 HMAC-SHA512(method + path + body). */
    private static Store.Subscriber signed(Exchange x, String body) {
        Store.Subscriber subscriber = x.store.subscribers.get(x.arg(1));
        if (subscriber == null) throw x.notFound("Subscriber", x.arg(1));
        String expected;
        try {
            Mac mac = Mac.getInstance("HmacSHA512");
            mac.init(new SecretKeySpec(subscriber.key, "HmacSHA512"));
            expected = Base64.getEncoder().encodeToString(mac.doFinal((x.method + x.url.encodedPath() + body).getBytes(StandardCharsets.US_ASCII)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        if (!x.request.getHeaders().values("Authorization").contains(expected)) throw x.fail(401, "Bad signature");
        return subscriber;
    }
}

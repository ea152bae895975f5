package com.belsanor.stubserver;

import com.belsanor.stubserver.Model.Comment;
import com.belsanor.stubserver.Model.Device;
import com.belsanor.stubserver.Model.Ticket;
import com.belsanor.stubserver.Model.User;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.mockwebserver.MockResponse;

/**
 * Stand-in for the help desk server: /search. Totals of the matching tickets, devices and people,
 * and one model's results in pages of 20.
 */
class SearchRoutes implements HelpDeskServer.Routes {

    static final int PAGE_SIZE = 20;

    @Override
    public MockResponse handle(Exchange x) {
        if (!x.is("GET", "/search")) return null;
        HelpDesk desk = x.desk();
        String query = x.query("query") == null ? "" : x.query("query").trim();
        String needle = query.toLowerCase(Locale.US);
        // The cloud search's filter keeps to the tickets of that list.
        List<ObjectNode> inFilter = x.query("filter") == null ? null : TicketRoutes.list(x, x.query("filter"), null);
        List<ObjectNode> tickets = new ArrayList<>();
        for (Ticket ticket : desk.tickets) {
            if (matches(ticket, needle) && (inFilter == null || inFilter.stream().anyMatch(t -> t.path("id").asInt() == ticket.id))) {
                tickets.add(desk.ticketJson(ticket));
            }
        }
        List<ObjectNode> devices = new ArrayList<>();
        for (Device device : desk.devices) {
            for (String value : new String[]{device.name, device.ipAddress, device.serialNumber, device.primaryOwnerName,
                    device.manufacturer, device.model, device.assetTag}) {
                if (!needle.isEmpty() && value.toLowerCase(Locale.US).contains(needle)) {
                    devices.add(desk.deviceJson(device));
                    break;
                }
            }
        }
        List<ObjectNode> people = new ArrayList<>();
        for (User user : desk.users) {
            if (!needle.isEmpty() && user.active && UserRoutes.matches(user, needle)) people.add(desk.userJson(user));
        }
        ObjectNode json = Store.MAPPER.createObjectNode();
        json.putObject("totals").put("Ticket", tickets.size()).put("Device", devices.size()).put("User", people.size());
        json.put("query", query);
        String model = x.query("model");
        ArrayNode models = json.putArray("searched_models");
        if (model == null) {
            models.add("Ticket").add("Device").add("User");
            return Exchange.json(json);
        }
        List<ObjectNode> results = model.equals("Ticket") ? tickets : model.equals("Device") ? devices
                : model.equals("User") ? people : null;
        if (results == null) throw x.fail(422, "Unknown model " + model);
        models.add(model);
        int from = Math.min(results.size(), (Math.max(1, x.query("page", 1)) - 1) * PAGE_SIZE);
        ArrayNode page = json.putArray("results");
        page.addAll(results.subList(from, Math.min(results.size(), from + PAGE_SIZE)));
        return Exchange.json(json);
    }

    private static boolean matches(Ticket ticket, String needle) {
        if (needle.isEmpty()) return false;
        if (needle.equals(String.valueOf(ticket.id)) || ticket.summary.toLowerCase(Locale.US).contains(needle)
                || ticket.description.toLowerCase(Locale.US).contains(needle)) return true;
        for (Comment comment : ticket.comments) {
            if (comment.body.toLowerCase(Locale.US).contains(needle)) return true;
        }
        return false;
    }
}

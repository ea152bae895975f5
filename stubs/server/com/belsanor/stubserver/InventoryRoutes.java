package com.belsanor.stubserver;

import com.belsanor.stubserver.Model.Alert;
import com.belsanor.stubserver.Model.CustomColumn;
import com.belsanor.stubserver.Model.Device;
import com.belsanor.stubserver.Model.Disk;
import com.belsanor.stubserver.Model.FileBlob;
import com.belsanor.stubserver.Model.Group;
import com.belsanor.stubserver.Model.Organization;
import com.belsanor.stubserver.Model.RemoteSite;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;

/**
 * Stand-in for the help desk server: the inventory. Groups and their members, device lookups and
 * details, disks, alerts, printer supplies, Wake-on-LAN, device edits and notes, documents, and
 * the organizations and remote sites.
 */
class InventoryRoutes implements HelpDeskServer.Routes {

    private static final List<String> EDITABLE = Arrays.asList("manufacturer", "description", "model", "name",
            "primary_owner_name", "serial_number", "asset_tag", "location");

    @Override
    public MockResponse handle(Exchange x) {
        if (x.is("GET", "/api/groups\\.json")) {
            List<Group> groups = new ArrayList<>();
            for (Group group : x.desk().groups) {
                if (!"front_page".equals(x.query("filter")) || group.frontPage) groups.add(group);
            }
            return x.page(groups);
        }
        if (x.is("GET", "/api/groups/(\\d+)\\.json")) {
            Group group = x.desk().group(x.intArg(1));
            if (group == null) throw x.notFound("Group", x.intArg(1));
            List<ObjectNode> members = new ArrayList<>();
            for (Device device : x.desk().members(group)) members.add(x.desk().deviceJson(device));
            return x.page(members);
        }
        if (x.is("GET", "/api/devices\\.json")) return Exchange.json(lookup(x));
        if (x.is("GET", "/api/devices/(\\d+)\\.json")) return device(x, device(x, x.intArg(1)));
        if (x.is("POST", "/api/devices/wol/(\\d+)\\.json")) {
            Device device = device(x, x.intArg(1));
            if (!device.wolEnabled) throw x.fail(422, "Wake on LAN is not enabled for " + device.name);
            device.wakeRequests++;
            device.up = true;
            device.onlineAt = new Date();
            x.desk().record("wake_on_lan", "Device", device.id, Store.MAPPER.createObjectNode().put("by", x.user().fullName()));
            return Exchange.flat("success", "true");
        }
        if (x.is("POST", "/asset/update/(\\d+)\\.json")) return update(x, device(x, x.intArg(1)));
        if (x.is("POST", "/asset/update_note/(\\d+)")) {
            Device device = device(x, x.intArg(1));
            String note = x.field("note[body]") != null ? x.field("note[body]") : x.field("comment[body]");
            if (note == null) throw x.fail(422, "Note body is missing");
            device.notes = note;
            x.desk().record("note_updated", "Device", device.id, Store.MAPPER.createObjectNode().put("by", x.user().fullName()).put("body", note));
            return Exchange.flat("success", "true");
        }
        if (x.is("POST", "/attachments\\.json") && "Device".equals(x.field("attachment[attachable_type]"))) return upload(x);
        if (x.is("GET", "/attachments/(\\d+)")) {
            x.desk();
            FileBlob file = x.store.file(x.intArg(1));
            if (file == null) throw x.notFound("Attachment", x.intArg(1));
            return Exchange.file(file);
        }
        if (x.is("GET", "/api/organizations\\.json")) {
            List<ObjectNode> organizations = new ArrayList<>();
            for (Organization organization : x.desk().organizations) {
                ObjectNode json = Store.MAPPER.valueToTree(organization);
                json.putArray("custom_columns");
                organizations.add(json);
            }
            return Exchange.json(organizations);
        }
        if (x.is("GET", "/api/sites\\.json")) return Exchange.json(x.desk().remoteSites);
        if (x.is("GET", "/api/remote_collectors\\.json")) {
            List<RemoteSite> collectors = new ArrayList<>();
            for (RemoteSite site : x.desk().remoteSites) {
                if (!"true".equals(site.isDefault)) collectors.add(site);
            }
            return Exchange.json(collectors);
        }
        return null;
    }

    private static Device device(Exchange x, int id) {
        Device device = x.desk().device(id);
        if (device == null) throw x.notFound("Device", id);
        return device;
    }

    /** ?ids=1,2 and/or the QR code's host name (qrhn) and serial (qrsn); all given must match. */
    private static List<ObjectNode> lookup(Exchange x) {
        String ids = x.query("ids");
        List<ObjectNode> found = new ArrayList<>();
        for (Device device : x.desk().devices) {
            if (ids != null && !Arrays.asList(ids.split(",")).contains(String.valueOf(device.id))) continue;
            if (x.query("qrhn") != null && !device.name.equalsIgnoreCase(x.query("qrhn"))) continue;
            if (x.query("qrsn") != null && !device.serialNumber.equalsIgnoreCase(x.query("qrsn"))) continue;
            found.add(x.desk().deviceJson(device));
        }
        return found;
    }

    /** The device itself, or with ?method= one of its lists. */
    private static MockResponse device(Exchange x, Device device) {
        String method = x.query("method");
        if (method == null) return Exchange.json(x.desk().deviceJson(device));
        switch (method) {
            case "disks":
                List<ObjectNode> disks = new ArrayList<>();
                for (Disk disk : device.disks) {
                    disks.add(((ObjectNode) Store.MAPPER.valueToTree(disk)).put("computer_id", String.valueOf(device.id)));
                }
                return x.page(disks);
            case "monitor_alerts":
                List<Alert> alerts = new ArrayList<>();
                for (Alert alert : device.alerts) {
                    if (alert.active) alerts.add(alert);
                }
                return x.page(alerts);
            case "printer_supplies":
                List<ObjectNode> supplies = new ArrayList<>();
                for (Model.PrinterSupply supply : device.printerSupplies) {
                    supplies.add(((ObjectNode) Store.MAPPER.valueToTree(supply)).put("network_printer_id", device.id));
                }
                return Exchange.json(supplies);
            case "attachments":
                List<FileBlob> documents = new ArrayList<>();
                for (int id : device.documentIds) {
                    if (x.store.file(id) != null) documents.add(x.store.file(id));
                }
                return x.page(documents);
            case "activities":
                return x.page(TimelineRoutes.activities(x, device.id, null));
            default:
                throw x.fail(422, "Unknown method " + method);
        }
    }

    /** {"type":T, T:{...}}: the fields of the device's form and its custom attributes. */
    private static MockResponse update(Exchange x, Device device) {
        JsonNode body = x.json();
        JsonNode values = body.path(body.path("type").asText());
        if (!values.isObject()) throw x.fail(422, "Missing device values");
        ObjectNode changes = Store.MAPPER.createObjectNode();
        ObjectNode current = Store.MAPPER.valueToTree(device);
        ObjectNode edit = Store.MAPPER.createObjectNode();
        for (String key : EDITABLE) {
            if (!values.has(key)) continue;
            String old = current.path(key).asText("");
            String now = values.get(key).asText("");
            if (!old.equals(now)) changes.putArray(key).add(old).add(now);
            edit.put(key, now);
        }
        try {
            Store.MAPPER.readerForUpdating(device).readValue(edit);
        } catch (java.io.IOException e) {
            throw x.fail(422, e.getMessage());
        }
        for (CustomColumn column : x.desk().deviceColumns) {
            if (!values.has(column.name)) continue;
            String old = device.custom.getOrDefault(column.name, "");
            if (!old.equals(values.get(column.name).asText())) changes.putArray(column.name).add(old).add(values.get(column.name).asText());
            device.custom.put(column.name, values.get(column.name).asText());
        }
        if (changes.size() > 0) {
            changes.put("by", x.user().fullName());
            x.desk().record("device_updated", "Device", device.id, changes);
        }
        return Exchange.flat("success", "true");
    }

    private static MockResponse upload(Exchange x) {
        Device device = device(x, Integer.parseInt(String.valueOf(x.field("attachment[attachable_id]")).trim()));
        Exchange.Part data = x.parts.get("attachment[uploaded_data]");
        if (data == null || data.data.length == 0) throw x.fail(422, "Uploaded data can't be blank");
        FileBlob file = x.store.addFile(data.filename, data.contentType, data.data, x.user());
        if (x.field("attachment[description]") != null) file.description = x.field("attachment[description]");
        device.documentIds.add(file.id);
        x.desk().record("attachment_added", "Device", device.id, Store.MAPPER.createObjectNode()
                .put("by", x.user().fullName()).put("filename", file.contentName).put("attached_to", device.name));
        return Exchange.flat("success", "true", "id", String.valueOf(file.id));
    }
}

package com.belsanor.stubserver;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.fasterxml.jackson.annotation.JsonProperty.Access.WRITE_ONLY;

/**
 * Stand-in for the help desk server: the records of its in-memory store. They are read from the
 * seed file by Jackson (snake_case names) and written back the same way; write-only fields are
 * the store's own links and secrets, which the routes render or keep to themselves.
 */
public final class Model {

    private Model() {
    }

    /** A cloud sign-in identity (AAA); its help desk is the cloud desk that lists its email. */
    public static class Account {
        public String email;
        @JsonProperty(access = WRITE_ONLY) public String password;
        public String firstName = "";
        public String lastName = "";
        @JsonIgnore public int failures;
        @JsonIgnore public boolean locked;
    }

    /** A person of a help desk: admins and techs sign in with email and password. */
    public static class User {
        public int id;
        public String firstName = "";
        public String lastName = "";
        public String email = "";
        public String role = "end_user";
        public String department = "";
        public String title = "";
        public String location = "";
        public String officePhone = "";
        public String cellPhone = "";
        public String activeDirectory = "";
        public String startDate = "";
        public Integer supervisorId;
        public Integer organizationId;
        public boolean active = true;
        @JsonProperty(access = WRITE_ONLY) public String password;
        @JsonProperty(access = WRITE_ONLY) public Integer avatarFileId;
        @JsonIgnore public String adPassword;

        public String fullName() {
            return (firstName + " " + lastName).trim();
        }

        public boolean helpDesk() {
            return !role.equals("end_user") && !role.equals("reporting");
        }
    }

    /** One entry of a ticket's history: comment, private note or event (status, time, purchase). */
    public static class Comment {
        public int id;
        public String body = "";
        public boolean isPublic = true;
        public boolean isPurchase;
        public boolean isLabor;
        public String commentType = "comment";
        public Date createdAt;
        public Date updatedAt;
        @JsonProperty(access = WRITE_ONLY) public int creatorId;
        @JsonProperty(access = WRITE_ONLY) public Integer attachmentId;
    }

    /** A help desk ticket; status is open, waiting or closed, priority 1 high to 3 low. */
    public static class Ticket {
        public int id;
        public String summary = "";
        public String description = "";
        public String status = "open";
        public int priority = 2;
        public String category = "";
        public long timeSpent;
        public int siteId;
        public int organizationId;
        public Date createdAt;
        public Date updatedAt;
        public Date dueAt;
        public Date closedAt;
        @JsonProperty(access = WRITE_ONLY) public int creatorId;
        @JsonProperty(access = WRITE_ONLY) public Integer assigneeId;
        @JsonProperty(access = WRITE_ONLY) public Integer deviceId;
        @JsonProperty(access = WRITE_ONLY) public List<Comment> comments = new ArrayList<>();
        @JsonProperty(access = WRITE_ONLY) public Map<String, String> custom = new LinkedHashMap<>();
    }

    /** An item to buy for a ticket, with its approval steps. */
    public static class Purchase {
        public int id;
        public int ticketId;
        public String name = "";
        public int quantity = 1;
        public float price;
        public boolean approved;
        public boolean purchased;
        public boolean received;
    }

    /** A custom ticket or device attribute: col_type string, enum, date, text, int or float. */
    public static class CustomColumn {
        public String name;
        public String label;
        public String colType = "string";
        @JsonProperty("default") public String defaultValue = "";
        public List<String> options = new ArrayList<>();
    }

    public static class Organization {
        public int id;
        public String uuid = "";
        public String name = "";
    }

    public static class RemoteSite {
        public int id;
        public int siteId;
        public String name = "";
        public String uuid = "";
        public boolean enabled = true;
        public String isDefault = "false";
    }

    /** A device group; its members are the devices of its types (all devices when none). */
    public static class Group {
        public int id;
        public String name = "";
        public String icon = "";
        public String imageForIcon;
        public String groupUrl = "";
        public String tagName = "";
        public String friendlyName = "";
        public boolean builtIn = true;
        public boolean liveUpdate;
        public boolean frontPage = true;
        @JsonProperty(access = WRITE_ONLY) public List<String> deviceTypes = new ArrayList<>();
    }

    /** An inventoried device with its disks, alerts, printer supplies and documents. */
    public static class Device {
        public int id;
        public String name = "";
        public String deviceType = "";
        @JsonProperty("class") public String clazz = "Computer";
        public String manufacturer = "";
        public String model = "";
        public String description = "";
        public String processorType = "";
        public long memory;
        public String operatingSystem = "";
        public String serialNumber = "";
        public String ipAddress = "";
        public String primaryOwnerName = "";
        public String assetTag = "";
        public String location = "";
        public String icon = "";
        public String siteName = "Central Server";
        public String notes = "";
        public boolean manuallyAdded;
        public boolean up = true;
        public boolean wolEnabled;
        public Date onlineAt;
        public Date offlineAt;
        @JsonProperty(access = WRITE_ONLY) public Map<String, String> custom = new LinkedHashMap<>();
        @JsonProperty(access = WRITE_ONLY) public List<Disk> disks = new ArrayList<>();
        @JsonProperty(access = WRITE_ONLY) public List<Alert> alerts = new ArrayList<>();
        @JsonProperty(access = WRITE_ONLY) public List<PrinterSupply> printerSupplies = new ArrayList<>();
        @JsonProperty(access = WRITE_ONLY) public List<Integer> documentIds = new ArrayList<>();
        @JsonIgnore public int wakeRequests;
    }

    public static class Disk {
        public int id;
        public String name = "";
        public String description = "";
        public String fileSystem = "";
        public long size;
        public long freeSpace;
        public String spiceVersion = "";
        public String updatedOn = "";
    }

    /** A monitor alert of a device; severity is warning or error. */
    public static class Alert {
        public int id;
        public String title = "";
        public String message = "";
        public String monitorableType = "Device";
        public String severity = "warning";
        public boolean active = true;
        public Date createdAt;
        public Date updatedAt;
    }

    public static class PrinterSupply {
        public int id;
        public String name = "";
        public String color;
        public long level;
        public int typeId;
    }

    /** A stored file: comment attachment, device document or avatar (seed: text or base64 data). */
    public static class FileBlob {
        public int id;
        public String contentName = "";
        public String contentType = "application/octet-stream";
        public String description = "";
        public int userId;
        public String userName = "";
        public Date updatedAt;
        @JsonProperty(access = WRITE_ONLY) public String text;
        @JsonProperty(access = WRITE_ONLY) public byte[] data;

        public byte[] bytes() {
            return data != null ? data : (text == null ? "" : text).getBytes(StandardCharsets.UTF_8);
        }
    }

    /** A timeline entry; context is Ticket, Device or User. */
    public static class Activity {
        public int id;
        public String action = "";
        public Date createdAt;
        public boolean dismissed;
        public ObjectNode info;
        @JsonProperty(access = WRITE_ONLY) public String context = "Ticket";
        @JsonProperty(access = WRITE_ONLY) public Integer deviceId;
    }
}

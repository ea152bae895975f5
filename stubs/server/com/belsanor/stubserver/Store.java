package com.belsanor.stubserver;

import com.belsanor.stubserver.Model.Account;
import com.belsanor.stubserver.Model.FileBlob;
import com.belsanor.stubserver.Model.User;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in for the help desk server: its in-memory store, seeded from helpdesk-seed.json. It holds
 * the desktop help desk, the cloud help desks with their sign-in accounts and sessions, the stored
 * files and the push registration state. Tests read it to see what the app sent.
 */
public class Store {

    /** Date form of servers from 7.0 on, always in UTC: 2024-05-01T13:45:00+0000. */
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
    public static final ObjectMapper MAPPER = mapper();
    private static final Pattern RELATIVE = Pattern.compile("([+-]\\d+)([dhm])");

    public String version = "7.5.300";
    public HelpDesk desktop;
    public List<HelpDesk> cloud = new ArrayList<>();
    public List<Account> accounts = new ArrayList<>();
    public List<FileBlob> files = new ArrayList<>();

    /** Sign-in sessions: aaa_identity token to account. */
    @JsonIgnore public final Map<String, Account> sessions = new HashMap<>();
    /** Push service: tickets handed out and not yet used, and the subscribers by id. */
    @JsonIgnore public final Set<String> pushTickets = new HashSet<>();
    @JsonIgnore public final Map<String, Subscriber> subscribers = new HashMap<>();
    /** Push messages sent to Firebase, oldest first, for Firebase to hand to the devices. */
    @JsonIgnore public final List<Push> pushes = new ArrayList<>();

    @JsonIgnore private final AtomicInteger ids = new AtomicInteger(1000);
    @JsonIgnore private String baseUrl = "";

    /** A device registered with the push service. */
    public static class Subscriber {
        public String id;
        public byte[] key;
        public String registrationId;
        public final Set<Integer> publishers = new HashSet<>();
    }

    /** A push message sent to one device's Firebase registration token: its data payload. */
    public static class Push {
        public final String to;
        public final Map<String, String> data;

        Push(String to, Map<String, String> data) {
            this.to = to;
            this.data = data;
        }
    }

    /** Reads the seed resource helpdesk-seed.json, or stubs/data/helpdesk-seed.json from here. */
    public static Store seed() {
        try (InputStream in = open()) {
            return read(in);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the help desk seed", e);
        }
    }

    private static InputStream open() throws IOException {
        InputStream in = Store.class.getResourceAsStream("/helpdesk-seed.json");
        return in != null ? in : new FileInputStream(new File("stubs/data/helpdesk-seed.json"));
    }

    public static Store read(InputStream in) throws IOException {
        Store store = MAPPER.readValue(in, Store.class);
        store.desktop.attach(store, false);
        for (HelpDesk desk : store.cloud) {
            desk.attach(store, true);
        }
        return store;
    }

    public int nextId() {
        return ids.getAndIncrement();
    }

    /** The address the server answers at, e.g. http://127.0.0.1:PORT (no trailing slash). */
    public String baseUrl() {
        return baseUrl;
    }

    void baseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public Account account(String email) {
        for (Account account : accounts) {
            if (account.email.equalsIgnoreCase(email)) return account;
        }
        return null;
    }

    /** The cloud help desk whose people include this email, or null when it has none yet. */
    public HelpDesk deskOf(String email) {
        for (HelpDesk desk : cloud) {
            if (desk.userByEmail(email) != null) return desk;
        }
        return null;
    }

    public HelpDesk deskByHost(String host) {
        for (HelpDesk desk : cloud) {
            if (desk.host != null && desk.host.equalsIgnoreCase(host)) return desk;
        }
        return null;
    }

    /** The person with this id on any help desk (avatars are served without sign-in). */
    public User anyUser(int id) {
        User user = desktop.user(id);
        for (int i = 0; user == null && i < cloud.size(); i++) {
            user = cloud.get(i).user(id);
        }
        return user;
    }

    public FileBlob file(int id) {
        for (FileBlob file : files) {
            if (file.id == id) return file;
        }
        return null;
    }

    public FileBlob addFile(String name, String type, byte[] data, User by) {
        FileBlob file = new FileBlob();
        file.id = nextId();
        file.contentName = name == null || name.isEmpty() ? "file-" + file.id : name;
        file.contentType = type == null ? "application/octet-stream" : type;
        file.data = data;
        file.updatedAt = new Date();
        if (by != null) {
            file.userId = by.id;
            file.userName = by.fullName();
        }
        files.add(file);
        return file;
    }

    public static String format(Date date) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return date == null ? "" : format.format(date);
    }

    /** A 16x16 PNG of one colour, the avatar of a person who has uploaded none. */
    public static byte[] png(int rgb) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < 16; y++) {
            raw.write(0);
            for (int x = 0; x < 16; x++) {
                raw.write(rgb >> 16 & 0xff);
                raw.write(rgb >> 8 & 0xff);
                raw.write(rgb & 0xff);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        byte[] buffer = new byte[4096];
        int length = deflater.deflate(buffer);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(16).putInt(16).put((byte) 8).put((byte) 2).array());
        chunk(png, "IDAT", java.util.Arrays.copyOf(buffer, length));
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes());
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array(), 0, 4);
        out.write(type.getBytes(), 0, 4);
        out.write(data, 0, data.length);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
    }

    private static ObjectMapper mapper() {
        ObjectMapper mapper = new ObjectMapper();
        mapper.setPropertyNamingStrategy(PropertyNamingStrategy.SNAKE_CASE);
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        mapper.setDateFormat(format);
        SimpleModule module = new SimpleModule();
        module.addDeserializer(Date.class, new JsonDeserializer<Date>() {
            @Override
            public Date deserialize(JsonParser parser, DeserializationContext context) throws IOException {
                return seedDate(parser.getValueAsString());
            }
        });
        mapper.registerModule(module);
        return mapper;
    }

    /** Seed dates: "now", relative to now like "-2d", "+3h", "-30m", or yyyy-MM-dd'T'HH:mm:ssZ. */
    static Date seedDate(String text) throws IOException {
        if (text == null || text.isEmpty()) return null;
        long time = System.currentTimeMillis();
        if (text.equals("now")) return new Date(time);
        Matcher matcher = RELATIVE.matcher(text);
        if (matcher.matches()) {
            long unit = matcher.group(2).equals("d") ? 86400000L : matcher.group(2).equals("h") ? 3600000L : 60000L;
            return new Date(time + Long.parseLong(matcher.group(1)) * unit);
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
            return format.parse(text);
        } catch (ParseException e) {
            throw new IOException("bad seed date " + text, e);
        }
    }
}

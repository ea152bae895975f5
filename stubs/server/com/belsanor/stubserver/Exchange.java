/*
 * Wraps one recorded request. The constructor copies the body bytes, rebuilds the path from its
 * decoded segments and, by Content-Type, fills fields from a urlencoded form, or fields and parts
 * from a multipart body. Routes call is() to match the method and a whole-path regex, which keeps
 * the matcher for arg() and intArg(). desk() and user() authenticate lazily on first use: Basic
 * credentials of an active desktop user win. Otherwise the aaa_identity cookie's session selects
 * the cloud desk. Failures are thrown as a Fail carrying its response: 404 for an unknown session,
 * 401 with no credentials, 403 when the account has no desk. Static helpers build the JSON, text
 * and file answers.
 */
package com.belsanor.stubserver;

import com.belsanor.stubserver.Model.Account;
import com.belsanor.stubserver.Model.FileBlob;
import com.belsanor.stubserver.Model.User;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the help desk server: one request as the routes see it (path with %2F decoded,
 * query, form, multipart or JSON body, the signed-in person) and the helpers that build the
 * answers, with header names in the exact case the app compares.
 */
public class Exchange {

    public static final String TOTAL_HEADER = "X-Belsanor-Total-Entries";

    public final Store store;
    public final RecordedRequest request;
    public final String method;
    public final String path;
    public final HttpUrl url;
    public final byte[] body;
    /** Form fields and multipart parts by name (text parts are also fields). */
    public final Map<String, String> fields = new LinkedHashMap<>();
    public final Map<String, Part> parts = new LinkedHashMap<>();
    private Matcher match;
    private HelpDesk desk;
    private User user;

    /** One multipart part; filename is null for parts sent without one. */
    public static class Part {
        public String name;
        public String filename;
        public String contentType = "text/plain";
        public byte[] data;
    }

    /** Thrown by a route to answer at once, e.g. with 404 or 422. */
    public static class Fail extends RuntimeException {
        public final MockResponse response;

        Fail(MockResponse response) {
            super("" + response.getStatus());
            this.response = response;
        }
    }

    Exchange(Store store, RecordedRequest request) {
        this.store = store;
        this.request = request;
        this.method = request.getMethod();
        this.url = request.getRequestUrl();
        this.path = "/" + String.join("/", url.pathSegments());
        this.body = request.getBody().clone().readByteArray();
        String type = request.getHeader("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) parseForm();
        if (type != null && type.startsWith("multipart/")) parseMultipart(type.substring(type.indexOf("boundary=") + 9));
    }

    // ---- matching and reading --------------------------------------------------------------

    /** True when the method and the whole path match; groups are then read with arg(n). */
    public boolean is(String method, String pathPattern) {
        if (!this.method.equals(method)) return false;
        Matcher matcher = Pattern.compile(pathPattern).matcher(path);
        if (!matcher.matches()) return false;
        match = matcher;
        return true;
    }

    public String arg(int group) {
        return match.group(group);
    }

    public int intArg(int group) {
        return Integer.parseInt(match.group(group));
    }

    public String query(String name) {
        return url.queryParameter(name);
    }

    public int query(String name, int otherwise) {
        String value = query(name);
        try {
            return value == null || value.isEmpty() ? otherwise : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw fail(422, "Invalid " + name + ": " + value);
        }
    }

    public String field(String name) {
        return fields.get(name);
    }

    public JsonNode json() {
        try {
            return body.length == 0 ? Store.MAPPER.createObjectNode() : Store.MAPPER.readTree(body);
        } catch (IOException e) {
            throw fail(400, "Malformed JSON: " + e.getMessage());
        }
    }

    public String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    // ---- who is asking ---------------------------------------------------------------------

    /** The signed-in person's help desk: Basic auth for the desktop, the aaa_identity cookie for the cloud. */
    public HelpDesk desk() {
        if (desk == null) authenticate();
        return desk;
    }

    public User user() {
        if (desk == null) authenticate();
        return user;
    }

    public boolean cloud() {
        return desk().cloud;
    }

    private void authenticate() {
        List<String> authorizations = request.getHeaders().values("Authorization");
        for (String header : authorizations) {
            if (!header.startsWith("Basic ")) continue;
            String pair;
            try {
                pair = new String(Base64.getMimeDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                continue;
            }
            int colon = pair.indexOf(':');
            User found = colon < 0 ? null : store.desktop.userByEmail(pair.substring(0, colon));
            if (found != null && found.active && found.password != null && found.password.equals(pair.substring(colon + 1))) {
                desk = store.desktop;
                user = found;
                return;
            }
        }
        String token = cookie("aaa_identity");
        Account account = token == null ? null : store.sessions.get(token);
        if (account == null && token != null) {
            // A cloud session it doesn't know, such as an expired one: the app signs in again.
            throw new Fail(json(404, error("Session not found")));
        }
        if (account == null) {
            throw new Fail(json(401, error("Invalid username or password")).setHeader("WWW-Authenticate", "Basic realm=\"Help Desk\""));
        }
        HelpDesk found = store.deskOf(account.email);
        if (found == null) {
            ObjectNode error = error("Community user has not set up an account yet");
            error.putObject("user").put("first_name", account.firstName).put("last_name", account.lastName).put("email", account.email);
            throw new Fail(json(403, error));
        }
        desk = found;
        user = found.userByEmail(account.email);
    }

    public String cookie(String name) {
        for (String header : request.getHeaders().values("Cookie")) {
            for (String pair : header.split(";")) {
                if (pair.trim().startsWith(name + "=")) return pair.trim().substring(name.length() + 1);
            }
        }
        return null;
    }

    // ---- answers ---------------------------------------------------------------------------

    public static MockResponse json(int code, Object value) {
        try {
            return new MockResponse().setResponseCode(code)
                    .setHeader("Content-Type", "application/json; charset=utf-8")
                    .setHeader("Cache-Control", "no-cache")
                    .setBody(Store.MAPPER.writeValueAsString(value));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static MockResponse json(Object value) {
        return json(200, value);
    }

    /** One page of a list, with the total in X-Belsanor-Total-Entries; no per_page means all. */
    public MockResponse page(List<?> all) {
        // Without per_page the page size is the whole list, so page 1 holds everything. For
        // example, 7 items with per_page=3 and page=3 give from = 6 and a one-item page, with the
        // total header 7. An empty list uses size 1 and yields an empty page.
        int perPage = query("per_page", all.size() == 0 ? 1 : all.size());
        int page = Math.max(1, query("page", 1));
        int from = Math.min(all.size(), (page - 1) * Math.max(perPage, 1));
        List<?> items = all.subList(from, Math.min(all.size(), from + Math.max(perPage, 1)));
        return json(items).setHeader(TOTAL_HEADER, String.valueOf(all.size()));
    }

    /** A flat object of strings, as the app's Map<String,String> answers need. */
    public static MockResponse flat(String... pairs) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return json(map);
    }

    public static MockResponse text(int code, String text) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "text/plain; charset=utf-8")
                .setHeader("Cache-Control", "no-cache").setBody(text);
    }

    public static MockResponse file(FileBlob file) {
        return new MockResponse().setHeader("Content-Type", file.contentType)
                .setHeader("Content-Disposition", "attachment; filename=\"" + file.contentName + "\"")
                .setHeader("Cache-Control", "no-cache")
                .setBody(new okio.Buffer().write(file.bytes()));
    }

    public static ObjectNode error(String message) {
        return Store.MAPPER.createObjectNode().put("error", message);
    }

    public Fail fail(int code, String message) {
        return new Fail(json(code, error(message)));
    }

    /** "Couldn't find ..." as 404, shown verbatim by the app; 422 for the cloud, where 404 means sign in again. */
    public Fail notFound(String model, Object id) {
        String message = "Couldn't find " + model + " with id=" + id;
        // Checks the desk field directly rather than calling desk(), so a route that has not
        // authenticated yet gets the desktop-style 404 text.
        return new Fail(desk != null && desk.cloud ? json(422, error(message)) : text(404, message));
    }

    // ---- body parsing ----------------------------------------------------------------------

    private void parseForm() {
        for (String pair : text().split("&")) {
            if (pair.isEmpty()) continue;
            int equals = pair.indexOf('=');
            fields.put(decode(equals < 0 ? pair : pair.substring(0, equals)), equals < 0 ? "" : decode(pair.substring(equals + 1)));
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private void parseMultipart(String boundary) {
        byte[] delimiter = ("--" + boundary.replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0) break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            Part part = new Part();
            for (String line : new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-type:")) part.contentType = line.substring(13).trim();
                if (lower.startsWith("content-disposition:")) {
                    part.name = parameter(line, "name");
                    part.filename = parameter(line, "filename");
                }
            }
            part.data = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            if (part.name != null) {
                parts.put(part.name, part);
                fields.put(part.name, new String(part.data, StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    private static String parameter(String header, String name) {
        Matcher matcher = Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(header);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (data[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}

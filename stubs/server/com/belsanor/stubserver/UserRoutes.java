package com.belsanor.stubserver;

import com.belsanor.stubserver.Model.FileBlob;
import com.belsanor.stubserver.Model.User;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.mockwebserver.MockResponse;

/**
 * Stand-in for the help desk server: people. User lists and their filters, one user, departments
 * with their totals, the Active Directory password reset, and avatars (served and uploaded).
 */
class UserRoutes implements HelpDeskServer.Routes {

    private static final String[] WORDS = {"Amber", "Birch", "Cedar", "Delta", "Ember", "Frost", "Grove", "Harbor"};
    private final SecureRandom random = new SecureRandom();

    @Override
    public MockResponse handle(Exchange x) {
        // Only a request for a page gets one, with the total header; the others get every match.
        if (x.is("GET", "/api/users\\.json")) return x.query("page") != null ? x.page(users(x)) : Exchange.json(users(x));
        if (x.is("GET", "/api/users/(\\d+)\\.json")) return Exchange.json(x.desk().userJson(user(x, x.intArg(1))));
        if (x.is("GET", "/users/departments\\.json")) return departments(x);
        if (x.is("POST", "/api/users/ad_command/(\\d+)\\.json")) return resetPassword(x, user(x, x.intArg(1)));
        // Avatars are served without sign-in; the cloud's absolute avatar URL may arrive with its
        // first character cut off, so the id is taken wherever it stands in the path.
        if (x.is("GET", ".*avatars/(\\d+)\\.png")) {
            User user = x.store.anyUser(x.intArg(1));
            if (user == null) return Exchange.text(404, "Couldn't find User with id=" + x.arg(1));
            FileBlob file = user.avatarFileId == null ? null : x.store.file(user.avatarFileId);
            if (file != null) return Exchange.file(file);
            return new MockResponse().setHeader("Content-Type", "image/png").setHeader("Cache-Control", "no-cache")
                    .setBody(new okio.Buffer().write(Store.png(0x336699 + user.id * 0x1f3d5b & 0xffffff)));
        }
        if (x.is("POST", "/attachments.json") && "User".equals(x.field("attachment[attachable_type]"))) return uploadAvatar(x);
        return null;
    }

    private static User user(Exchange x, int id) {
        User user = x.desk().user(id);
        if (user == null) throw x.notFound("User", id);
        return user;
    }

    private static List<ObjectNode> users(Exchange x) {
        String search = x.query("user_name_or_email");
        String department = x.query("department");
        String organization = x.query("organization_id");
        List<ObjectNode> found = new ArrayList<>();
        for (User user : x.desk().users) {
            if ("true".equals(x.query("active")) && !user.active) continue;
            if ("true".equals(x.query("helpdesk_users")) && !user.helpDesk()) continue;
            if (department != null && !user.department.equalsIgnoreCase(department)) continue;
            if (organization != null && !organization.equals(String.valueOf(user.organizationId))) continue;
            if (search != null && !matches(user, search)) continue;
            found.add(x.desk().userJson(user));
        }
        return found;
    }

    static boolean matches(User user, String text) {
        String query = text.toLowerCase(Locale.US);
        for (String value : new String[]{user.email, user.fullName(), user.department, user.title}) {
            if (value.toLowerCase(Locale.US).contains(query)) return true;
        }
        return false;
    }

    /** Departments of the active people, with how many each has. */
    private static MockResponse departments(Exchange x) {
        Map<String, Integer> totals = new TreeMap<>();
        for (User user : x.desk().users) {
            if (user.active && !user.department.isEmpty()) totals.merge(user.department, 1, Integer::sum);
        }
        List<ObjectNode> departments = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : totals.entrySet()) {
            departments.add(Store.MAPPER.createObjectNode().put("name", entry.getKey())
                    .put("avatar_path", "/images/icons/person-avatar.png").put("total", entry.getValue()));
        }
        return x.page(departments);
    }

    private MockResponse resetPassword(Exchange x, User user) {
        if (!"reset_password".equals(x.json().path("command").asText())) throw x.fail(422, "Unknown command");
        if (user.activeDirectory.isEmpty()) throw x.fail(422, user.fullName() + " is not managed by Active Directory");
        user.adPassword = WORDS[random.nextInt(WORDS.length)] + "-" + (1000 + random.nextInt(9000)) + "-" + WORDS[random.nextInt(WORDS.length)];
        ObjectNode info = Store.MAPPER.createObjectNode().put("by", x.user().fullName()).put("user_email", user.email);
        x.desk().record("ad_password_reset", "User", null, info);
        ObjectNode json = x.desk().userJson(user);
        json.put("new_password", user.adPassword);
        return Exchange.json(json);
    }

    private static MockResponse uploadAvatar(Exchange x) {
        User user = user(x, Integer.parseInt(String.valueOf(x.field("attachment[attachable_id]")).trim()));
        Exchange.Part data = x.parts.get("attachment[uploaded_data]");
        if (data == null || data.data.length == 0) throw x.fail(422, "Uploaded data can't be blank");
        FileBlob file = x.store.addFile("avatar-" + user.id, data.contentType, data.data, x.user());
        user.avatarFileId = file.id;
        x.desk().record("avatar_updated", "User", null, Store.MAPPER.createObjectNode()
                .put("by", x.user().fullName()).put("user_email", user.email));
        return Exchange.flat("success", "true", "id", String.valueOf(file.id), "avatar_path", x.desk().avatarPath(user));
    }
}

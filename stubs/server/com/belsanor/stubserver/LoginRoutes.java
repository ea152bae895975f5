package com.belsanor.stubserver;

import com.belsanor.stubserver.Model.Account;
import com.belsanor.stubserver.Model.User;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;

/**
 * Stand-in for the help desk server: sign-in. The role check (/api/user_role.json), the cloud
 * sign-up (company_info and accounts, which create the account and its help desk) and the cloud
 * sign-in service of LoginRemote (/aaa/login, /aaa/validate, /aaa/logout).
 */
class LoginRoutes implements HelpDeskServer.Routes {

    /** Failed sign-ins allowed before the account locks; the last one before is warned (403). */
    static final int LOCK_AFTER = 5;
    private static final List<String> RESERVED_HOSTS = Arrays.asList("www", "api", "admin", "on", "community");

    @Override
    public MockResponse handle(Exchange x) {
        if (x.is("GET", "/api/user_role\\.json")) {
            ObjectNode role = Store.MAPPER.createObjectNode();
            role.put("role", x.user().role);
            role.put("version", x.store.version);
            return Exchange.json(role);
        }
        if (x.is("POST", "/aaa/login")) return login(x);
        if (x.is("POST", "/aaa/validate")) {
            String token = x.cookie("aaa_identity");
            if (token == null || !x.store.sessions.containsKey(token)) throw x.fail(401, "Session expired");
            return Exchange.flat("status", "active");
        }
        if (x.is("POST", "/aaa/logout")) {
            String token = x.cookie("aaa_identity");
            if (token != null) x.store.sessions.remove(token);
            return Exchange.flat("status", "signed out");
        }
        if (x.is("POST", "/api/mobile/v1/accounts/company_info")) {
            ObjectNode errors = Store.MAPPER.createObjectNode();
            checkCompany(x, errors);
            if (errors.size() > 0) return invalid(errors);
            return Exchange.flat("host", x.field("host"), "company", x.field("company"));
        }
        if (x.is("POST", "/api/mobile/v1/accounts")) return createAccount(x);
        return null;
    }

    private MockResponse login(Exchange x) {
        Account account = x.store.account(String.valueOf(x.field("email")));
        if (account == null) throw x.fail(401, "Invalid email or password");
        if (account.locked) throw x.fail(423, "Account locked");
        if (!account.password.equals(x.field("password"))) {
            account.failures++;
            if (account.failures >= LOCK_AFTER) {
                account.locked = true;
                throw x.fail(423, "Account locked");
            }
            throw x.fail(account.failures == LOCK_AFTER - 1 ? 403 : 401, "Invalid email or password");
        }
        account.failures = 0;
        String token = UUID.randomUUID().toString().replace("-", "");
        x.store.sessions.put(token, account);
        return Exchange.flat("email", account.email)
                .addHeader("Set-Cookie", "aaa_identity=" + token + "; Path=/; HttpOnly");
    }

    private void checkCompany(Exchange x, ObjectNode errors) {
        String host = x.field("host") == null ? "" : x.field("host").trim();
        String company = x.field("company") == null ? "" : x.field("company").trim();
        if (company.isEmpty()) errors.putArray("company").add("can't be blank");
        if (host.isEmpty()) errors.putArray("host").add("can't be blank");
        else if (!host.matches("[a-z0-9][a-z0-9-]{1,61}[a-z0-9]")) errors.putArray("host").add("is invalid");
        else if (x.store.deskByHost(host) != null || RESERVED_HOSTS.contains(host)) errors.putArray("host").add("has already been taken");
    }

    /** Creates the owner's sign-in (or joins an existing one with its password) and the help desk. */
    private MockResponse createAccount(Exchange x) {
        ObjectNode errors = Store.MAPPER.createObjectNode();
        checkCompany(x, errors);
        String email = x.field("email") == null ? "" : x.field("email").trim();
        String password = x.field("password") == null ? "" : x.field("password");
        Account account = x.store.account(email);
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            errors.putArray("email").add("is invalid");
        } else if (account != null && (x.store.deskOf(email) != null || !account.password.equals(password))) {
            ArrayNode owner = errors.putArray("owner");
            owner.addObject().putArray("email").add("has already been taken");
        }
        if (password.length() < 8) errors.putArray("password").add("is too short (minimum is 8 characters)");
        if (errors.size() > 0) return invalid(errors);
        if (!"true".equals(x.field("accepted_policies"))) throw x.fail(422, "The terms of service must be accepted");
        if (account == null) {
            account = new Account();
            account.email = email;
            account.password = password;
            account.firstName = x.field("first_name") == null ? "" : x.field("first_name");
            account.lastName = x.field("last_name") == null ? "" : x.field("last_name");
            x.store.accounts.add(account);
        }
        HelpDesk desk = new HelpDesk();
        desk.host = x.field("host").trim();
        desk.company = x.field("company").trim();
        desk.desktopId = String.valueOf(x.store.nextId());
        desk.attach(x.store, true);
        User owner = new User();
        owner.id = x.store.nextId();
        owner.email = email;
        owner.firstName = account.firstName;
        owner.lastName = account.lastName;
        owner.role = "admin";
        desk.users.add(owner);
        x.store.cloud.add(desk);
        ObjectNode created = Store.MAPPER.createObjectNode();
        created.put("host", desk.host);
        created.put("company", desk.company);
        created.put("url", x.store.baseUrl());
        created.set("owner", desk.userJson(owner));
        return Exchange.json(201, created);
    }

    private static MockResponse invalid(ObjectNode errors) {
        ObjectNode body = Exchange.error("Validation failed");
        body.set("errors", errors);
        return Exchange.json(422, body);
    }
}

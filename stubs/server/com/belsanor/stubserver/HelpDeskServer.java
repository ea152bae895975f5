package com.belsanor.stubserver;

import com.belsanor.stubserver.Model.User;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * Stand-in for the help desk server, which can't be had: an HTTP server on a free loopback port
 * (plain or TLS with a self-signed certificate made at start) over an in-memory store seeded from
 * helpdesk-seed.json. It also plays the cloud sign-in service (/aaa), the community login and the
 * push registration service, so one address serves every call the app makes.
 */
public final class HelpDeskServer {

    /** Kept so that MockWebServer's per-request log stays at warnings. */
    private static final Logger LOG = Logger.getLogger(MockWebServer.class.getName());

    private final MockWebServer web = new MockWebServer();
    private final Store store;
    private final boolean tls;
    private HeldCertificate certificate;
    private final List<Routes> routes = Arrays.asList(new LoginRoutes(), new TicketRoutes(), new UserRoutes(),
            new InventoryRoutes(), new TimelineRoutes(), new SearchRoutes(), new PushRoutes());

    /** One area of the server's paths; answers null for a request that is not its own. */
    interface Routes {
        MockResponse handle(Exchange exchange) throws IOException;
    }

    private HelpDeskServer(Store store, boolean tls) {
        this.store = store;
        this.tls = tls;
    }

    /** Starts over plain HTTP on 127.0.0.1 and a free port, with the seed data. */
    public static HelpDeskServer start() {
        return start(Store.seed(), false, 0);
    }

    /** Starts over TLS with a new self-signed certificate for 127.0.0.1 and localhost. */
    public static HelpDeskServer startTls() {
        return start(Store.seed(), true, 0);
    }

    public static HelpDeskServer start(Store store, boolean tls, int port) {
        LOG.setLevel(Level.WARNING);
        HelpDeskServer server = new HelpDeskServer(store, tls);
        try {
            if (tls) server.changeCertificate();
            server.web.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    return server.answer(request);
                }
            });
            server.web.start(InetAddress.getByName("127.0.0.1"), port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the help desk server", e);
        }
        store.baseUrl(server.url());
        return server;
    }

    /** "http://127.0.0.1:PORT" (https with TLS), what the user types as the server. */
    public String url() {
        return (tls ? "https" : "http") + "://127.0.0.1:" + web.getPort();
    }

    public int port() {
        return web.getPort();
    }

    public Store store() {
        return store;
    }

    /** The certificate presented now (TLS only), e.g. to trust or pin it. */
    public HeldCertificate certificate() {
        return certificate;
    }

    /** Presents a new self-signed RSA certificate to the connections that open from now on. */
    public HeldCertificate changeCertificate() {
        return changeCertificate(false);
    }

    /** As {@link #changeCertificate()}, with an EC (P-256) key instead when ec. */
    public HeldCertificate changeCertificate(boolean ec) {
        HeldCertificate.Builder builder = new HeldCertificate.Builder().commonName("127.0.0.1");
        certificate = (ec ? builder.ecdsa256() : builder.rsa2048())
                .addSubjectAlternativeName("127.0.0.1")
                .addSubjectAlternativeName("localhost")
                .build();
        web.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false);
        return certificate;
    }

    public void shutdown() {
        try {
            web.shutdown();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private MockResponse answer(RecordedRequest request) {
        synchronized (store) {
            Exchange exchange = new Exchange(store, request);
            try {
                for (Routes area : routes) {
                    MockResponse response = area.handle(exchange);
                    if (response != null) return response;
                }
                return Exchange.text(404, "No route for " + exchange.method + " " + exchange.path);
            } catch (Exchange.Fail fail) {
                return fail.response;
            } catch (Exception e) {
                e.printStackTrace();
                return Exchange.text(500, "Server error: " + e);
            }
        }
    }

    /** Runs the server until stopped: [port] [--tls]. Prints its address and the seeded sign-ins. */
    public static void main(String[] args) throws InterruptedException {
        int port = 0;
        boolean tls = false;
        for (String arg : args) {
            if (arg.equals("--tls")) tls = true;
            else port = Integer.parseInt(arg);
        }
        HelpDeskServer server = start(Store.seed(), tls, port);
        System.out.println("Help desk server (stand-in) at " + server.url());
        for (User user : server.store.desktop.users) {
            if (user.password != null) System.out.println("  desktop  " + user.email + " / " + user.password + " (" + user.role + ")");
        }
        for (Model.Account account : server.store.accounts) {
            System.out.println("  cloud    " + account.email + " / " + account.password);
        }
        Thread.currentThread().join();
    }
}

package com.belsanor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.belsanor.cache.Cache;
import com.belsanor.db.Persistence;
import com.belsanor.models.ProfileUser;
import com.belsanor.models.Server;
import com.belsanor.stubserver.HelpDeskServer;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * Shared test steps: a desktop profile stored for the replacement server and made current as a
 * login does, and a bounded wait on the paused main looper.
 */
public final class TestSupport {

    public static final String ADMIN = "admin@belsanor.test";
    public static final String ADMIN_PASSWORD = "Secret123";

    private TestSupport() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Stores a desktop profile (type 1, plain http) for the server and logs it in; the community
     * and push addresses (developer mode's settings) point at the server too.
     */
    public static ProfileUser loginDesktop(HelpDeskServer server) {
        Constants.community_url = "http://localhost:" + server.port();
        Constants.push_url = Constants.community_url + "/push";
        ProfileUser profile = new ProfileUser();
        profile.setType(1);
        profile.setProfileName("Test desk");
        profile.setServer("127.0.0.1");
        profile.setPort(server.port());
        profile.setPortSetByUser(true);
        profile.setSSL(false);
        profile.setUsername(ADMIN);
        profile.setPassword(ADMIN_PASSWORD);
        Persistence persistence = new Persistence(context());
        persistence.insertProfileInDB(profile);
        ArrayList<ProfileUser> all = persistence.getAllProfilesToArray();
        ProfileUser stored = all.get(all.size() - 1);
        persistence.storeLoggedInUser(true);
        persistence.storeLoggedInUserId(stored.getId());
        persistence.setRoleUserinPreferences("admin");
        persistence.setServerVersionPreferences("7.5.300");
        Server.getInstance().setServerVersion("7.5.300");
        Cache.setCurrentUser(stored);
        return stored;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static boolean idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return condition.getAsBoolean();
    }
}

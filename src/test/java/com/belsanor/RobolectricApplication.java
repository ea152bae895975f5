package com.belsanor;

import com.belsanor.ga.AnalyticsApplication;
import com.belsanor.stubkeystore.AndroidKeyStore;

import java.security.Security;

import retrofit2.Retrofit;

/**
 * The app's application class as Robolectric runs it (robolectric.properties). Retrofit hands its
 * answers to the main thread only when it sees the Dalvik VM, as on a device; here it is told so
 * while it picks its platform, so that answers arrive on the main looper. The device's key store,
 * which Robolectric lacks, is the in-memory stand-in of stubs/.
 */
public class RobolectricApplication extends AnalyticsApplication {

    static {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        new Retrofit.Builder();
        System.setProperty("java.vm.name", vm);
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new AndroidKeyStore());
    }
}

/*
 * Checks the start-up country lookup and banner fetch against a local IpLookupServer and
 * BannerServer, started once for the class and reached through system properties. One IP server
 * answers both the primary and the fallback URL until a test closes one of them. Each test first
 * waits for the banner json in the AppGameConfig preferences, the sign that start-up work has
 * finished. It then clears the preferences and calls CountryHelper.loadCountry directly, whose
 * callback receives whether a country was found.
 */
package com.welrovan.smart.android.beta.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.welrovan.smart.android.beta.weather.util.CountryHelper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubs.server.BannerServer;
import stubs.server.IpLookupServer;

/**
 * At start-up the app asks the IP-lookup server for the country, then loads the banner config.
 */
@RunWith(RobolectricTestRunner.class)
public class CountryLookupJobTest {
    /**
     * The address every test treats as unreachable; properties are reset to it so no later class
     * reaches a stopped server.
     */
    private static final String CLOSED = "http://127.0.0.1:9";
    private static IpLookupServer ipServer;
    private static BannerServer bannerServer;

    @BeforeClass
    public static void servers() throws Exception {
        ipServer = new IpLookupServer();
        String ip = ipServer.start();
        System.setProperty("smart.ip.url", ip);
        // Both URLs go to one server; the fallback test then closes only the primary.
        System.setProperty("smart.ip.fallback.url", ip);
        bannerServer = new BannerServer();
        System.setProperty("smart.banner.url", bannerServer.start());
    }

    @AfterClass
    public static void stopServers() {
        ipServer.stop();
        bannerServer.stop();
        System.setProperty("smart.ip.url", CLOSED);
        System.setProperty("smart.ip.fallback.url", CLOSED);
        System.setProperty("smart.banner.url", CLOSED);
    }

    /**
     * All results land in this preferences file, read afresh on each call.
     */
    private static SharedPreferences config() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("AppGameConfig", Context.MODE_PRIVATE);
    }

    /**
     * Unlike ThemeStoreJobTest.await, this one never fails on time-out; the assertions after it
     * report a missing result.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void startUpStoresCountryAndBannerConfig() throws Exception {
        // Start-up work runs when the application is created; the stored json marks that the
        // banner config, the last step, has been saved.
        await(() -> !config().getString("json", "").isEmpty());
        assertEquals("IN", config().getString("countryCode", ""));
        assertTrue(config().getBoolean("isIndia", false));
        assertTrue(config().getString("ip_data", "").contains("Bengaluru"));
        assertTrue(config().getString("json", "").contains("\"gamezop\""));
        assertTrue(config().getString("banners", "").contains("large_en_in.png"));
    }

    @Test
    public void fallbackServerAnswersWhenThePrimaryFails() throws Exception {
        await(() -> !config().getString("json", "").isEmpty());
        // Cleared so later assertions see only what this call writes; commit writes synchronously.
        config().edit().clear().commit();
        String primary = System.getProperty("smart.ip.url");
        System.setProperty("smart.ip.url", CLOSED);
        try {
            AtomicReference<Boolean> result = new AtomicReference<>();
            CountryHelper.INSTANCE.loadCountry(RuntimeEnvironment.getApplication(), result::set);
            await(() -> result.get() != null);
            assertTrue(result.get());
            assertEquals("IN", config().getString("countryCode", ""));
            // The fallback answer carries no city, so ip_data must not be written.
            assertFalse("the fallback gives no city", config().contains("ip_data"));
        } finally {
            System.setProperty("smart.ip.url", primary);
        }
    }

    @Test
    public void noServerLeavesTheCountryUnset() throws Exception {
        await(() -> !config().getString("json", "").isEmpty());
        config().edit().clear().commit();
        System.setProperty("smart.ip.url", CLOSED);
        System.setProperty("smart.ip.fallback.url", CLOSED);
        try {
            AtomicReference<Boolean> result = new AtomicReference<>();
            CountryHelper.INSTANCE.loadCountry(RuntimeEnvironment.getApplication(), result::set);
            await(() -> result.get() != null);
            assertFalse(result.get());
            assertFalse(config().contains("countryCode"));
        } finally {
            // Both URLs were closed here, so servers() starts servers again and restores all three
            // properties.
            servers();
        }
    }
}

/*
 * Runs the weather screen and the home clock widget against a local WeatherServer. The class hooks
 * start the server once and point the smart.weather.url system property at it. Each test starts
 * from the home test's reset, with a stored IP lookup placing the device in Bengaluru. Results
 * arrive asynchronously and are waited for with ThemeStoreJobTest.await, which polls a view's text
 * or child count. The last steps build a new activity with no active network and check that it
 * still shows the previous result.
 */
package com.welrovan.smart.android.beta.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;

import com.welrovan.smart.android.beta.HomeScreenJobTest;
import com.welrovan.smart.android.beta.ThemeStoreJobTest;
import com.welrovan.smart.android.beta.weather.util.WeatherIconMap;
import com.welrovan.smart.android.beta.weather.widget.dynamicweather.BaseDrawer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.WeatherServer;

/**
 * Against the weather-server stand-in, the weather screen shows the weather where the IP
 * lookup put the device, switches units, and loads a city found by search; offline it shows the
 * last result.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class WeatherJobTest {

    /**
     * Shared by every test in the class; created in startServer and stopped in stopServer.
     */
    private static WeatherServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new WeatherServer();
        // start returns the server's base address, which the app reads from this property.
        System.setProperty("smart.weather.url", server.start());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // After the stop, the property points at local port 9 rather than at the stopped server's
        // address, for anything that runs later in the same JVM.
        System.setProperty("smart.weather.url", "http://127.0.0.1:9");
    }

    @Before
    public void newProcess() {
        // The reset runs first; the ip_data JSON is then written with commit, which is
        // synchronous, so it is stored before any activity starts.
        new HomeScreenJobTest().newProcess();
        // The IP lookup found the device in Bengaluru.
        RuntimeEnvironment.getApplication().getSharedPreferences("AppGameConfig", 0).edit().putString("ip_data",
                "{\"city\":\"Bengaluru\",\"country\":{\"iso_code\":\"IN\"},\"location\":{\"latitude\":12.97,\"longitude\":77.59}}")
                .commit();
    }

    @Test
    public void weatherScreenShowsTheWeatherSwitchesUnitsAndLoadsACityFromSearch() throws Exception {
        Activity weather = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        // The condition is filled in only once the server's answer arrives, so the test polls
        // until it is non-empty.
        ThemeStoreJobTest.await(() -> !text(weather, R.id.tv_now_condition).isEmpty());
        assertEquals("Clear", text(weather, R.id.tv_now_condition));
        // A thunderstorm (2xx) shows the rain animation.
        assertEquals(BaseDrawer.Type.RAIN_D, WeatherIconMap.convertWeatherType(211, false));
        assertEquals("Bengaluru, IN", text(weather, R.id.tv_city_name));
        assertTrue(text(weather, R.id.tv_now_humidity).contains("48"));
        // 82 °F, shown in °C first.
        assertTrue(text(weather, R.id.tv_now_temp), text(weather, R.id.tv_now_temp).startsWith("27"));
        // (82 − 32) × 5 / 9 is about 27.8, and the Celsius text begins with 27; after the chkState
        // click, the Fahrenheit text begins with 82.
        weather.findViewById(R.id.chkState).performClick();
        assertTrue(text(weather, R.id.tv_now_temp), text(weather, R.id.tv_now_temp).startsWith("82"));

        weather.findViewById(R.id.ib_search).performClick();
        SearchView search = weather.findViewById(R.id.search_view);
        // A partial query is enough: the list fills asynchronously, and London must be the first
        // result.
        search.setQuery("Lon", false);
        ThemeStoreJobTest.await(() -> cities(weather).getChildCount() > 0);
        assertEquals("London", ((TextView) cities(weather).getChildAt(0).findViewById(R.id.city_name)).getText().toString());
        // Clearing the query empties the result list, and the shown city stays Bengaluru.
        search.setQuery("", false);
        ThemeStoreJobTest.await(() -> cities(weather).getChildCount() == 0);
        assertEquals("Bengaluru, IN", text(weather, R.id.tv_city_name));
        search.setQuery("Lon", false);
        ThemeStoreJobTest.await(() -> cities(weather).getChildCount() > 0);
        // Clicking the first result loads London, whose condition the server gives as Rain and
        // whose name shows with the GB code.
        cities(weather).getChildAt(0).performClick();
        ThemeStoreJobTest.await(() -> text(weather, R.id.tv_now_condition).equals("Rain"));
        assertEquals("London, GB", text(weather, R.id.tv_city_name));

        // Offline, the screen shows the last result.
        shadowOf(weather.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // A new activity is built so that the check cannot pass on views left in the first
        // activity.
        Activity offline = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        ThemeStoreJobTest.await(() -> text(offline, R.id.tv_now_condition).equals("Rain"));
    }

    @Test
    public void homeClockWidgetShowsTheTimeAndTheTemperatureWhereTheDeviceIs() throws Exception {
        // The host's part: the device is in London, and the app may read its location.
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The location is stamped with the current time so it counts as a recent fix at 51.5,
        // -0.12.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.Location london = new android.location.Location(android.location.LocationManager.NETWORK_PROVIDER);
        london.setLatitude(51.5);
        london.setLongitude(-0.12);
        london.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(android.location.LocationManager.class))
                .simulateLocation(london);
        HomeScreenJobTest.installApp("Clock", new android.content.ComponentName("com.android.deskclock", "com.android.deskclock.DeskClock"));
        com.welrovan.smart.android.beta.Launcher home = HomeScreenJobTest.startHome();
        TextView weather = home.findViewById(R.id.weatherView);
        ThemeStoreJobTest.await(() -> weather.getText().length() > 0);
        // The widget text must contain 10, the temperature expected from the server for these
        // coordinates.
        assertTrue(weather.getText().toString(), weather.getText().toString().contains("10"));
        assertTrue(((TextView) home.findViewById(R.id.digitalClockView)).getText().length() > 0);
        // Clicking the weather text opens WeatherActivity, and clicking the clock opens the clock
        // package installed above.
        weather.performClick();
        assertEquals(WeatherActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.digitalClockView).performClick();
        assertEquals("com.android.deskclock", shadowOf(home).getNextStartedActivity().getComponent().getPackageName());
    }

    private static ViewGroup cities(Activity activity) {
        return activity.findViewById(R.id.search_recycler_view);
    }

    /**
     * Fails if the id is missing, with a NullPointerException, or if the view is not a TextView,
     * with a ClassCastException.
     */
    private static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        return ((TextView) view).getText().toString();
    }
}

/*
 * Runs a weather screen that shows current conditions for a place chosen either from the device
 * location or from a city search, and keeps that place in the "config" preferences under
 * "latitude", "longitude", "city" and "country_code". Startup runs onCreate, then initSearch, then
 * loadLastFoundCity and loadFromCache, which either draws a cached result, calls reload with
 * stored coordinates, or enters the location flow. That flow goes through the settings check and
 * permission request, then detectLocation, one of the provider requests, mLocationListener,
 * onLocationFound and finally reload with the new coordinates. Every fetch ends in
 * updateCurrentWeather, which saves the place again through updateCity. Delayed and async
 * callbacks check isDestroyed first.
 */
package com.welrovan.smart.android.beta.weather;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.welrovan.smart.android.beta.theme.api.AppExecutors;
import com.welrovan.smart.android.beta.weather.common.CalendarUtils;
import com.welrovan.smart.android.beta.weather.common.Constants;
import com.welrovan.smart.android.beta.weather.common.WeatherPreference;
import com.welrovan.smart.android.beta.weather.models.Main;
import com.welrovan.smart.android.beta.weather.models.OneCallResults;
import com.welrovan.smart.android.beta.weather.models.Weather;
import com.welrovan.smart.android.beta.weather.util.DatabaseUtils;
import com.welrovan.smart.android.beta.weather.util.Units;
import com.welrovan.smart.android.beta.weather.util.UnitsUtils;
import com.welrovan.smart.android.beta.weather.util.WeatherApi;
import com.welrovan.smart.android.beta.weather.util.WeatherIconMap;
import com.welrovan.smart.android.beta.weather.widget.PullRefreshLayout;
import com.welrovan.smart.android.beta.weather.widget.SunWindView;
import com.welrovan.smart.android.beta.weather.widget.dynamicweather.BaseDrawer;
import com.welrovan.smart.android.beta.weather.widget.dynamicweather.WeatherView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WeatherActivity extends Activity implements Constants {

  /**
   * Request code for the permission dialog, matched in onRequestPermissionsResult.
   */
  private static final int REQUEST_LOCATION = 1;
  /**
   * Request code for the system location settings screen, matched in onActivityResult after
   * openGpsEnableSetting.
   */
  private static final int REQUEST_ENABLE_GPS = 516;
  /**
   * Request code for the Play services resolution dialog started from requestLocationSettings.
   */
  private static final int REQUEST_CHECK_SETTINGS = 214;
  /**
   * Both coarse and fine location are requested together, but most checks below test only fine
   * location.
   */
  private static final String[] PERMISSIONS_LOCATION = { Manifest.permission.ACCESS_COARSE_LOCATION,
      Manifest.permission.ACCESS_FINE_LOCATION };
  /** Delay in milliseconds before falling back when no location fix has arrived */
  private static final long LOCATION_TIMEOUT_IN_MS = 30000;
  /**
   * Cached once per process by getTypeface and shared by every instance of this screen.
   */
  public static Typeface typeface;
  /**
   * Set to true when the unit toggle changes or a response arrives that is not cached.
   */
  public static boolean isWeatherChanged = false;
  /**
   * Set in onDestroy; handlers, async callbacks and the location listener return early when it is
   * true, so they never touch views after the screen is gone.
   */
  private boolean isDestroyed = false;
  private SunWindView todayView;
  private SearchCityAdapter mSearchCityAdapter;
  /**
   * The same list instance is handed to SearchCityAdapter, so clearing or filling it here changes
   * the rows the adapter shows.
   */
  private List<DatabaseUtils.City> mCites;
  private LocationManager mLocationManager;
  private AlertDialog mProgressDialog;
  /**
   * True from the moment gpsRequestLocation asks for a single fix until mLocationListener receives
   * any fix; the GPS timeout uses it to tell whether a fix already came.
   */
  private boolean loading = false;
  private WeatherView mDynamicWeather;
  private PullRefreshLayout mRefreshLayout;
  private SharedPreferences sharedPreferences;
  /**
   * The last loaded result, rendered by updateCurrentWeather; it is replaced by a network response
   * or by the cache.
   */
  public OneCallResults mWeather;

  /**
   * Loads the weather icon font from assets on the first call and returns the same instance after
   * that.
   */
  public static Typeface getTypeface(Context context) {
    if (typeface == null) {
      typeface = Typeface.createFromAsset(context.getAssets(), "font/weathericons-regular-webfont.ttf");
    }
    return typeface;
  }

  /**
   * Opens the "config" preferences lazily. Several methods call this once and then read the
   * sharedPreferences field directly, so that call must come first.
   */
  private SharedPreferences getSharedPreferences() {
    if (sharedPreferences == null) {
      sharedPreferences = getSharedPreferences("config", MODE_PRIVATE);
    }
    return sharedPreferences;
  }

  /**
   * Rounds dp times density to whole pixels; for example, 180 dp at density 2.75 gives 495 px.
   */
  private int dpToPx(int dp) {
    float density = getResources().getDisplayMetrics().density;
    return Math.round(dp * density);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getTypeface(this);

    setContentView(R.layout.activity_weather);

    mRefreshLayout = findViewById(R.id.swipe_refresh);
    NestedScrollView scrollView = findViewById(R.id.w_WeatherScrollView);
    final View header = findViewById(R.id.header);
    final int changeDistance = dpToPx(180);
    final int elevation = dpToPx(4);
    // Pull-to-refresh is enabled only while the view cannot scroll further up. The header darkens
    // from alpha 0 to 150 over the first 180 dp of scrolling; with changeDistance 495 and scrollY
    // 247, diff is about 0.5, which gives alpha 74 and half of the 4 dp elevation.
    scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
      boolean enabled = !v.canScrollVertically(-1);

      mRefreshLayout.setEnabled(enabled);
      // Math.min clamps the scroll so diff stays between 0 and 1 and the header stops darkening
      // after changeDistance.
      float diff = (float) Math.min(scrollY, changeDistance) / (1.0f * changeDistance);
      header.setBackgroundColor(Color.argb((int) (150 * diff), 0, 0, 0));
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        header.setElevation(diff * elevation);
      }
    });

    sharedPreferences = getSharedPreferences("config", MODE_PRIVATE);

    todayView = findViewById(R.id.astro_view);
    mDynamicWeather = findViewById(R.id.dynamic_view);
    ToggleButton simpleToggleButton = findViewById(R.id.chkState);
    // A checked toggle means metric units, matching the preference that is saved when it changes.
    Units units = UnitsUtils.INSTANCE.getPreferredUnits(getApplicationContext());
    simpleToggleButton.setChecked(units == Units.METRIC);
    // After saving the new unit, the cached result is drawn again so the temperatures switch units
    // without a network request; with no cache, only the flag changes.
    simpleToggleButton.setOnCheckedChangeListener((compoundButton, b) -> {
      WeatherPreference.saveTemperatureUnit(getApplicationContext(), b);
      OneCallResults result = WeatherApi.getCachedResult(WeatherActivity.this, false);
      if (result != null) {
        mWeather = result;
        updateCurrentWeather();
      }
      isWeatherChanged = true;
    });
    findViewById(R.id.ib_refresh).setOnClickListener(view -> reload());
    // The animated background starts with the unknown type until updateCurrentWeather sets one
    // from real data.
    mDynamicWeather.setDrawerType(BaseDrawer.Type.UNKNOWN_D);
    mRefreshLayout.setOnRefreshListener(this::reload);
    mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
    // initSearch ends by calling loadLastFoundCity, which starts the first weather load.
    initSearch();
  }

  @Override protected void onResume() {
    super.onResume();
    mDynamicWeather.onResume();
  }

  @Override protected void onPause() {
    mDynamicWeather.onPause();
    super.onPause();
  }

  @Override protected void onStop() {
    // The progress dialog is dismissed and location updates are stopped, so the listener cannot
    // fire while the screen is not visible, and the refresh spinner is cleared.
    if (mProgressDialog != null && mProgressDialog.isShowing()) {
      mProgressDialog.dismiss();
    }
    if (mLocationManager != null) {
      mLocationManager.removeUpdates(mLocationListener);
    }
    if (mRefreshLayout != null) {
      mRefreshLayout.setRefreshing(false);
    }
    super.onStop();
  }

  @Override protected void onDestroy() {
    // The flag is set before the view is torn down, so callbacks that arrive later see it.
    isDestroyed = true;
    mDynamicWeather.onDestroy();
    super.onDestroy();
  }

  /**
   * Returns early when there is no result or its weather list is empty. Otherwise it uses the
   * first Weather entry, and the night flag computed from sunrise and sunset drives the background
   * drawer, the sun view and the icon.
   */
  private void updateCurrentWeather() {
    if (mWeather == null || mWeather.getWeather().size() <= 0) return;

    Weather weather = mWeather.getWeather().get(0);
    boolean isNight = WeatherIconMap.isNight(mWeather.getSys().getSunrise(), mWeather.getSys().getSunset());
    BaseDrawer.Type weatherType = WeatherIconMap.convertWeatherType(weather.getId(), isNight);
    mDynamicWeather.setDrawerType(weatherType);
    todayView.setData(mWeather, isNight);
    Main main = mWeather.getMain();
    // The local-time label appears only when the result's timezone differs from the device's;
    // otherwise it is blanked.
    if (CalendarUtils.INSTANCE.isSameTimeZone(mWeather.getTimezone())) {
      setText(R.id.tv_now_time, "");
    } else {
      setText(R.id.tv_now_time,
          getResources().getString(R.string.local) + ":" + CalendarUtils.INSTANCE.getFullTime(mWeather.getTimezone()));
    }
    setText(R.id.tv_now_condition, weather.getMain());
    setText(R.id.tv_now_condition_desc, weather.getDescription());
    // The temperature is shown as an integer in the preferred unit, followed by that unit's degree
    // suffix.
    setText(R.id.tv_now_temp, UnitsUtils.INSTANCE.getTemperatureInt(main.getTemp(), this)
        + UnitsUtils.INSTANCE.getDegreesUnits(this));
    setText(R.id.tv_now_real_feel, "\uF055 " + UnitsUtils.INSTANCE.getTemperatureInt(main.getFeelsLike(), this)
        + UnitsUtils.INSTANCE.getDegreesUnits(this));
    setText(R.id.tv_now_rain,
        getString(R.string.icon_cloudiness) + " " + mWeather.getClouds().getAll() + getString(R.string.percent_sign));
    setText(R.id.tv_now_icon, WeatherIconMap.getIconOpen(weather.getId(), isNight));

    setText(R.id.tv_now_visibility,
        "\uf075 " + UnitsUtils.INSTANCE.visibilityToUnit(mWeather.getVisibility(), this));
    // The humidity is cut to an int by the cast, so 67.9 shows as 67.
    setText(R.id.tv_now_humidity,
        getString(R.string.icon_humidity) + " " + (int) main.getHumidity().doubleValue()
            + getString(R.string.percent_sign));
    // Saves the result's coordinates and name as the current place; the city label is refreshed
    // from preferences, possibly after an async step.
    updateCity(mWeather.getCoord().getLat(), mWeather.getCoord().getLon(), mWeather.getName());

    // The relative time is taken when the result is drawn, not when the data was fetched, so a
    // cached result also reads as just updated.
    setText(R.id.tv_update_time, DateUtils.getRelativeTimeSpanString(System.currentTimeMillis()).toString());
  }

  /**
   * Builds the label "Name, CC" only when both parts are stored; otherwise it joins whichever part
   * exists, so "Paris" with no code shows "Paris" and an empty store shows "". It also stops the
   * refresh spinner.
   */
  private void setCity() {
    String cityName = getSharedPreferences().getString("city", "");
    String countryCode = sharedPreferences.getString("country_code", "");
    String city = "";
    if (!cityName.isEmpty() && !countryCode.isEmpty()) {
      city = cityName + ", " + countryCode;
    } else {
      city = cityName + countryCode;
    }
    setText(R.id.tv_city_name, city);
    mRefreshLayout.setRefreshing(false);
  }

  /**
   * Outside location mode, it stores the coordinates and name synchronously and leaves the old
   * country code in place. In location mode, it reverse-geocodes on the IO executor to get a
   * country code, then refreshes the label on the main thread.
   */
  private void updateCity(final double lat, final double lon, final String name) {

    if (!WeatherPreference.isUseLocationEnabled(getApplicationContext())) {
      SharedPreferences.Editor editor = getSharedPreferences().edit();
      editor.putFloat("latitude", (float) lat);
      editor.putFloat("longitude", (float) lon);
      editor.putString("city", name);
      editor.apply();
      setCity();
    } else {
      AppExecutors.getInstance().executeOnIoThread(() -> {
        try {
          SharedPreferences.Editor editor = getSharedPreferences().edit();
          // Geocoding can throw, for example when no network is available. In that case nothing is
          // written, because apply is never reached, but setCity still runs.
          List<Address> addresses = new Geocoder(WeatherActivity.this, Locale.getDefault()).getFromLocation(lat, lon, 1);
          // The name and country code are written only when the geocoder returns an address; the
          // coordinates are written either way.
          if (addresses.size() > 0) {
            String code = addresses.get(0).getCountryCode();
            editor.putString("city", name);
            editor.putString("country_code", code);
          }
          editor.putFloat("latitude", (float) lat);
          editor.putFloat("longitude", (float) lon);
          editor.apply();
        } catch (Exception e) {
          e.printStackTrace();
        }
        // setCity touches views, so it is posted back to the main thread, and it runs whether or
        // not geocoding succeeded.
        AppExecutors.getInstance().executeOnMainThread(() -> setCity());
      });
    }
  }

  /**
   * Any id whose view is missing or is not a TextView is silently skipped.
   */
  private void setText(int textViewId, String text) {
    View view = findViewById(textViewId);
    if (view instanceof TextView) {
      TextView textView = (TextView) view;
      textView.setText(text);
    }
  }

  /**
   * The cast requires the view's parent to be a FrameLayout; the top margin pushes the content
   * below the status bar.
   */
  private void updateStatusMargin(View frames) {
    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frames.getLayoutParams();
    params.topMargin = getStatusBarHeight();
    frames.setLayoutParams(params);
  }

  /**
   * The adapter shares mCites with this activity. The header and search panel are padded by the
   * status bar height. If the layout has no search view, the method returns before wiring
   * listeners and before the first loadLastFoundCity.
   */
  private void initSearch() {
    RecyclerView recyclerView = findViewById(R.id.search_recycler_view);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    mCites = new ArrayList<>();
    mSearchCityAdapter = new SearchCityAdapter(this, mCites);
    recyclerView.setAdapter(mSearchCityAdapter);
    updateStatusMargin(findViewById(R.id.swipe_refresh));
    findViewById(R.id.header).setPadding(0, getStatusBarHeight(), 0, 0);
    findViewById(R.id.search_root).setPadding(0, getStatusBarHeight(), 0, 0);
    final SearchView searchView = findViewById(R.id.search_view);
    if (searchView == null) {
      return;
    }
    // Opening search clears the list first, so loadLastFoundCity sees it empty and re-adds the
    // saved city as the only row.
    findViewById(R.id.ib_search).setOnClickListener(view -> {
      findViewById(R.id.search_root).setVisibility(View.VISIBLE);
      searchView.setQuery("", false);
      mCites.clear();
      searchView.setIconified(false);
      loadLastFoundCity();
    });
    searchView.setQueryHint(getString(R.string.hint_activity_search));
    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override public boolean onQueryTextSubmit(String query) {
        // A query shorter than two characters clears the rows instead of searching; both submit
        // and typing follow the same rule.
        if (query.length() > 1) {
          mSearchCityAdapter.getFilter().filter(query);
        } else {
          mCites.clear();
          mSearchCityAdapter.notifyDataSetChanged();
        }
        return true;
      }

      @Override public boolean onQueryTextChange(String newText) {
        if (newText.length() > 1) {
          mSearchCityAdapter.getFilter().filter(newText);
        } else {
          mCites.clear();
          mSearchCityAdapter.notifyDataSetChanged();
        }
        return true;
      }
    });
    // Returning false lets the SearchView run its normal close behaviour after the panel is
    // hidden.
    searchView.setOnCloseListener(() -> {
      findViewById(R.id.search_root).setVisibility(View.GONE);
      return false;
    });
    loadLastFoundCity();
  }

  /**
   * Works only with fine permission. It asks for one GPS fix on the calling thread's looper, then
   * after LOCATION_TIMEOUT_IN_MS, if no fix has come, uses the last best known location or falls
   * back to continuous GPS updates.
   */
  public void gpsRequestLocation() {
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
        == PackageManager.PERMISSION_GRANTED) {
      Looper myLooper = Looper.myLooper();
      // Removing earlier registrations first keeps the shared listener from being registered
      // twice.
      mLocationManager.removeUpdates(mLocationListener);
      mLocationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, mLocationListener, myLooper);
      loading = true;
      Handler handler = new Handler(myLooper);
      handler.postDelayed(() -> {
        if (isDestroyed) {
          return;
        }
        // Updates are removed before the check; if a fix already arrived, loading is false and
        // nothing more happens.
        mLocationManager.removeUpdates(mLocationListener);
        if (!loading) {
          return;
        }
        Location location = WeatherApi.getLastBestLocation(WeatherActivity.this);
        if (location != null) {
          mRefreshLayout.setRefreshing(false);
          mLocationListener.onLocationChanged(location);
        } else {
          // Zero interval and zero distance deliver the next fix right away, and the listener
          // unregisters itself when that fix comes.
          mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0F, mLocationListener);
        }
      }, LOCATION_TIMEOUT_IN_MS);
    }
  }

  /**
   * Decides whether a new fix needs a fetch. If not, it shows the cache. If so, it turns on
   * location mode and reloads with the fix when online, or shows a no-internet toast when offline.
   * Any exception is swallowed, which leaves the spinner state as it was.
   */
  private void onLocationFound(Location location) {
    try {
      boolean connected = WeatherApi.isNetworkAvailable(this);
      float lat = getSharedPreferences().getFloat("latitude", 0);
      float lon = sharedPreferences.getFloat("longitude", 0);
      // The freshness test is oldTime + 3,600,000 ms > now; an update 50 minutes ago passes and
      // one 70 minutes ago does not.
      long oldTime = sharedPreferences.getLong("last_update", 0);
      double dis = Math.abs(WeatherApi.distance(lat, lon, location.getLatitude(), location.getLongitude()));
      // A fix within 30 of the stored point, with the last update less than an hour old, skips the
      // request: the spinner shows for 2 seconds and then the cache is shown.
      if (dis < 30 && oldTime + (60 * 60 * 1000) > System.currentTimeMillis()) {
        if (mProgressDialog != null) {
          mProgressDialog.dismiss();
        }
        mRefreshLayout.setRefreshing(true);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
          if (isDestroyed) {
            return;
          }
          mRefreshLayout.setRefreshing(false);
          loadFromCache();
        }, 2000);
        return;
      }
      // Location mode is switched on before the reload, so updateCity takes the geocoding branch
      // when the result is drawn.
      WeatherPreference.setUseLocationEnabled(getApplicationContext(), true);
      if (connected) {
        mRefreshLayout.setRefreshing(true);
        DatabaseUtils.Coord coord = new DatabaseUtils.Coord();
        coord.setLat(location.getLatitude());
        coord.setLon(location.getLongitude());
        // The reload runs on the UI thread because it creates dialogs and touches views.
        runOnUiThread(() -> reload(coord));
      } else {
        runOnUiThread(() -> {
          if (isDestroyed) {
            return;
          }
          if (mProgressDialog != null) {
            mProgressDialog.dismiss();
          }
          mRefreshLayout.setRefreshing(false);
          Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
        });
      }
    } catch (Exception ignored) {
    }
  }

  /**
   * Requests nothing at first. After LOCATION_TIMEOUT_IN_MS it reads the last known network and
   * GPS fixes and uses one only when exactly one exists. When both or neither exist, it registers
   * for continuous network updates.
   */
  public void networkRequestLocation() {
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
        == PackageManager.PERMISSION_GRANTED) {
      Looper myLooper = Looper.myLooper();
      Handler handler = new Handler(myLooper);
      handler.postDelayed(() -> {
        if (isDestroyed) {
          return;
        }
        mLocationManager.removeUpdates(mLocationListener);
        Location netLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        Location locationGPS = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (locationGPS == null && netLocation != null) {
          mLocationListener.onLocationChanged(netLocation);
        } else if (locationGPS != null && netLocation == null) {
          mLocationListener.onLocationChanged(locationGPS);
        } else {
          mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0F, mLocationListener);
        }
      }, LOCATION_TIMEOUT_IN_MS);
    }
  }

  /**
   * One listener is shared by every request in this class. On a fix it clears loading, dismisses
   * the dialog, unregisters itself (removeUpdates needs the fine permission check) and passes the
   * fix to onLocationFound. Exceptions are swallowed.
   */
  private final LocationListener mLocationListener = new LocationListener() {
    @Override public void onLocationChanged(Location location) {
      if (isDestroyed) {
        return;
      }
      try {
        loading = false;
        if (mProgressDialog != null) {
          mProgressDialog.dismiss();
        }
        if (ContextCompat.checkSelfPermission(WeatherActivity.this,
            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
          mLocationManager.removeUpdates(this);
        }
        onLocationFound(location);
      } catch (Exception ignored) {
      }
    }

    // Empty status and provider callbacks: provider changes do not restart any request.
    @Override public void onStatusChanged(String s, int i, Bundle extras) {
    }

    @Override public void onProviderEnabled(String s) {
    }

    @Override public void onProviderDisabled(String s) {
    }
  };

  /**
   * Runs after the settings check succeeds. It asks for permission when fine location is missing;
   * otherwise it starts detection.
   */
  private void requestLocation() {
    if (ContextCompat.checkSelfPermission(this,
        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
      requestLocationPermission();
    } else {
      detectLocation();
    }
  }

  /**
   * With permission and GPS on, it uses the last best known location directly. With no such
   * location or with GPS off, it goes through the settings check, which leads back to
   * detectLocation.
   */
  private void loadCurrentLocation() {
    if (ContextCompat.checkSelfPermission(this,
        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
      requestLocationPermission();
    } else {
      boolean gps_enabled = mLocationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER) &&
          mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
      if (gps_enabled) {
        Location location = WeatherApi.getLastBestLocation(this);
        if (location == null) {
          requestLocationSettings();
        } else {
          onLocationFound(location);
        }
      } else {
        requestLocationSettings();
      }
    }
  }

  /**
   * Prefers GPS, then network, and falls back to the settings check when both are off. Each call
   * replaces mProgressDialog with a dialog that cannot be cancelled by tapping outside it; its
   * Cancel button only stops location updates.
   */
  private void detectLocation() {
    boolean gps_enabled = mLocationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER) &&
        mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    boolean network_enabled = mLocationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER) &&
        mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    mProgressDialog = new ProgressDialog(this).setMessage(getString(R.string.progressDialog_gps_locate)).create();
    mProgressDialog.setCancelable(false);
    mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel),
        (dialogInterface, i) -> {
          try {
            mLocationManager.removeUpdates(mLocationListener);
          } catch (SecurityException ignored) {
          }
        });
    if (gps_enabled) {
      mRefreshLayout.setRefreshing(true);
      gpsRequestLocation();
      if (!isFinishing()) {
        // The dialog is shown only while the activity is not finishing, which avoids showing a
        // window for a closing activity.
        runOnUiThread(() -> mProgressDialog.show());
      }
    } else if (network_enabled) {
      mRefreshLayout.setRefreshing(true);
      networkRequestLocation();
      if (!isFinishing()) {
        runOnUiThread(() -> mProgressDialog.show());
      }
    } else {
      requestLocationSettings();
    }
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The resolution dialog from requestLocationSettings returns here: OK restarts detection,
    // Cancel offers the system settings screen, and other result codes are ignored.
    if (requestCode == REQUEST_CHECK_SETTINGS) {
      switch (resultCode) {
        case Activity.RESULT_OK:
          detectLocation();
          break;
        case Activity.RESULT_CANCELED:
          showSettingsAlert();
          break;
      }
    } else if (requestCode == REQUEST_ENABLE_GPS) {
      LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
      if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
        loadCurrentLocation();
      }
    }
  }

  /**
   * Starts the spinner, then refreshes by location in location mode, or reloads the stored
   * coordinates otherwise.
   */
  private void reload() {
    mRefreshLayout.setRefreshing(true);
    if (WeatherPreference.isUseLocationEnabled(this)) {
      refresh();
    } else {
      reload(null);
    }
  }

  /**
   * With permission and GPS on, it compares the last best fix with the stored point. If the fix is
   * close and the last update is under an hour old, the cache is shown after 4 seconds. Otherwise
   * it reloads the stored coordinates.
   */
  private void refresh() {
    if (WeatherPreference.isUseLocationEnabled(this)) {
      if (ContextCompat.checkSelfPermission(this,
          Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
        requestLocationPermission();
      } else {
        boolean gps_enabled = mLocationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER) &&
            mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (gps_enabled) {
          Location location = WeatherApi.getLastBestLocation(this);
          if (location == null) {
            requestLocationSettings();
            mRefreshLayout.setRefreshing(false);
          } else {
            float lat = getSharedPreferences().getFloat("latitude", 0);
            float lon = sharedPreferences.getFloat("longitude", 0);
            long oldTime = sharedPreferences.getLong("last_update", 0);
            double dis = Math.abs(WeatherApi.distance(lat, lon, location.getLatitude(), location.getLongitude()));
            // For a fix 40 units from the stored point with the last update 20 minutes ago, both
            // tests pass and no request is sent; at 150 units, a reload runs.
            if (dis < 100 && oldTime + (60 * 60 * 1000) > System.currentTimeMillis()) {
              Handler handler = new Handler(Looper.getMainLooper());
              handler.postDelayed(() -> {
                if (isDestroyed) {
                  return;
                }
                if (mProgressDialog != null) {
                  mProgressDialog.dismiss();
                }
                mRefreshLayout.setRefreshing(false);
                loadFromCache();
              }, 4000);
              return;
            }
            reload(null);
          }
        } else {
          requestLocationSettings();
          mRefreshLayout.setRefreshing(false);
        }
      }
    } else {
      requestLocationSettings();
    }
  }

  /**
   * Asks Play services whether the device settings allow high-accuracy location. Success leads to
   * requestLocation. RESOLUTION_REQUIRED opens the system dialog, whose result comes back as
   * REQUEST_CHECK_SETTINGS. SETTINGS_CHANGE_UNAVAILABLE and cancellation are only logged.
   */
  private void requestLocationSettings() {
    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
    builder.addLocationRequest(new LocationRequest().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY));
    builder.setAlwaysShow(true);
    LocationSettingsRequest locationSettingsRequest = builder.build();
    SettingsClient settingsClient = LocationServices.getSettingsClient(this);
    settingsClient.checkLocationSettings(locationSettingsRequest)
        .addOnSuccessListener(locationSettingsResponse -> requestLocation())
        .addOnFailureListener(e -> {
          // The cast expects every failure from this task to be an ApiException.
          int statusCode = ((ApiException) e).getStatusCode();
          switch (statusCode) {
            case CommonStatusCodes.RESOLUTION_REQUIRED:
              try {
                ResolvableApiException rae = (ResolvableApiException) e;
                rae.startResolutionForResult(WeatherActivity.this, REQUEST_CHECK_SETTINGS);
              } catch (IntentSender.SendIntentException sie) {
                Log.e("GPS", "Unable to execute request.");
              }
              break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
              Log.e("GPS", "Location settings are inadequate, and cannot be "
                  + "fixed here. Fix in Settings.");
              break;
          }
        })
        .addOnCanceledListener(() -> Log.e("GPS", "checkLocationSettings -> onCanceled"));
  }

  /**
   * The result arrives in onActivityResult as REQUEST_ENABLE_GPS. Exceptions, such as having no
   * activity to handle the intent, are swallowed.
   */
  private void openGpsEnableSetting() {
    try {
      Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
      startActivityForResult(intent, REQUEST_ENABLE_GPS);
    } catch (Exception ignored) {
    }
  }

  /**
   * The alert cannot be dismissed without a choice, and both buttons stop the refresh spinner.
   */
  private void showSettingsAlert() {
    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
    alertDialog.setTitle(R.string.alert_gps_title);
    alertDialog.setMessage(R.string.alert_gps_msg);
    alertDialog.setPositiveButton(R.string.btn_settings, (dialog, which) -> {
      openGpsEnableSetting();
      mRefreshLayout.setRefreshing(false);
    });
    alertDialog.setNegativeButton(R.string.btn_cancel, (dialog, which) -> {
      dialog.cancel();
      mRefreshLayout.setRefreshing(false);
    });
    alertDialog.setCancelable(false);
    alertDialog.show();
  }

  /**
   * Asks for coarse and fine location together; the answer arrives in onRequestPermissionsResult
   * under REQUEST_LOCATION.
   */
  private void requestLocationPermission() {
    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
      ActivityCompat.requestPermissions(this, PERMISSIONS_LOCATION, REQUEST_LOCATION);
    } else {
      ActivityCompat.requestPermissions(this, PERMISSIONS_LOCATION, REQUEST_LOCATION);
    }
  }

  /**
   * When every requested permission is granted, the load restarts through loadFromCache. On denial
   * nothing more happens.
   */
  @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    if (requestCode == REQUEST_LOCATION) {
      if (verifyPermissions(grantResults)) {
        loadFromCache();
      }
    } else {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  /**
   * True only when a stored coordinate is zero, fine permission is granted, there is no last best
   * fix, and both providers are off. Without permission it requests permission as a side effect
   * and returns false.
   */
  private boolean isNoLocation() {
    float lat = getSharedPreferences().getFloat("latitude", 0);
    float lon = sharedPreferences.getFloat("longitude", 0);

    if (lat == 0 || lon == 0) {
      if (ContextCompat.checkSelfPermission(this,
          Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
        requestLocationPermission();
      } else {
        Location location = WeatherApi.getLastBestLocation(this);
        if (location == null) {
          boolean gps_enabled = mLocationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER) &&
              mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
          boolean network_enabled =
              mLocationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER) &&
                  mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
          return !gps_enabled && !network_enabled;
        }
        return false;
      }
    }
    return false;
  }

  /**
   * Returns false only when no coordinate is given and the stored latitude and longitude are both
   * zero; otherwise it starts a fetch and returns true, which is also the return value after
   * destruction. The distance from the stored point sets how long the last update counts as fresh.
   */
  private boolean reload(DatabaseUtils.Coord newLocation) {
    if (isDestroyed) {
      return true;
    }
    double lat, lon;
    SharedPreferences preferences = getSharedPreferences();
    long oldTime = preferences.getLong("last_update", 0);
    // The default of 1 means no known movement, so reloads of stored coordinates fall into the
    // three-hour band.
    double dis = 1;
    if (newLocation == null) {
      lat = preferences.getFloat("latitude", 0);
      lon = preferences.getFloat("longitude", 0);
      if (lat == 0 && lon == 0) {
        return false;
      }
    } else {
      lat = newLocation.getLat();
      lon = newLocation.getLon();
      double oldLat = preferences.getFloat("latitude", 0);
      double oldLon = preferences.getFloat("longitude", 0);
      if (oldLat != 0 && oldLon != 0) {
        dis = WeatherApi.distance(oldLat, oldLon, lat, lon);
      }
    }
    mRefreshLayout.setRefreshing(true);
    // A dialog that is already showing is reused, so only one loading dialog is visible at a time.
    if (mProgressDialog == null || !mProgressDialog.isShowing()) {
      mProgressDialog = new ProgressDialog(this)
          .setMessage(getString(R.string.loading_please_wait)).create();
      mProgressDialog.setCancelable(false);
      mProgressDialog.show();
    }

    // The farther the location moved, the shorter the cached result stays valid
    long time;
    // For a move of 12,000 units the window is 30 minutes, so an update 20 minutes old is served
    // from cache; any move over 30,000 sets a zero window and forces a fetch when online.
    if (dis > 30000) {
      time = 0;
    } else if (dis > 10000) {
      time = 30 * 60 * 1000;
    } else if (dis > 5000) {
      time = 60 * 60 * 1000;
    } else if (dis > 1000) {
      time = 2 * 60 * 60 * 1000;
    } else {
      time = 3 * 60 * 60 * 1000;
    }
    // With no network, the cache is always requested, whatever its age.
    boolean cached =
        (!WeatherApi.isNetworkAvailable(getApplicationContext())) || (System.currentTimeMillis() - oldTime) < time;
    WeatherApi.loadOpenCurrentWeather(getApplicationContext(), cached, lat, lon,
        new WeatherApi.OneApiWeatherListener() {
          // mWeather is set before the destroyed check. Cached responses are drawn after a
          // 4-second delay so the spinner and dialog stay visible; fresh ones are drawn at once
          // and set isWeatherChanged.
          @Override public void onResponse(final OneCallResults weather, boolean cached) {
            mWeather = weather;
            if (isDestroyed) {
              return;
            }
            if (cached) {
              Handler handler = new Handler(Looper.getMainLooper());
              handler.postDelayed(() -> {
                if (isDestroyed) {
                  return;
                }
                updateCurrentWeather();
                mProgressDialog.dismiss();
                mRefreshLayout.setRefreshing(false);
              }, 4000);
            } else {
              isWeatherChanged = true;
              updateCurrentWeather();
              mProgressDialog.dismiss();
              mRefreshLayout.setRefreshing(false);
            }
          }

          // Errors stop the spinner, close the dialog and show the error text in a toast.
          @Override public void onError(String error) {
            if (isDestroyed) {
              return;
            }
            mRefreshLayout.setRefreshing(false);
            mProgressDialog.dismiss();
            Toast.makeText(WeatherActivity.this, error, Toast.LENGTH_SHORT).show();
            Log.e("Error", "error:" + error);
          }
        });
    return true;
  }

  /**
   * Draws a cached result if one exists. Online with no cache, it either starts the location flow
   * or reloads the stored coordinates, falling back to location when none are stored. Offline with
   * no cache, an alert closes the screen when OK is pressed.
   */
  private void loadFromCache() {
    OneCallResults weather = WeatherApi.getCachedResult(this, false);
    if (weather != null) {
      mWeather = weather;
      updateCurrentWeather();
    } else if (WeatherApi.isNetworkAvailable(this)) {
      if (isNoLocation()) {
        loadCurrentLocation();
      } else {
        if (!reload(null)) {
          loadCurrentLocation();
        }
      }
    } else {
      AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage(R.string.no_internet)
          .setPositiveButton(android.R.string.ok, (dialog, which) -> finish())
          .create();
      alertDialog.show();
    }
  }

  /**
   * An empty array, as returned when the request is interrupted, counts as a denial, and every
   * entry must be granted; for example, [GRANTED, DENIED] gives false.
   */
  public static boolean verifyPermissions(int[] grantResults) {
    // At least one result must be checked.
    if (grantResults.length < 1) {
      return false;
    }
    for (int result : grantResults) {
      if (result != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }
    return true;
  }

  /**
   * reload reads the old coordinates from preferences synchronously, before setCity overwrites
   * them, so the cache window depends on the distance from the previous place. Offline, the city
   * is still saved but nothing is fetched.
   */
  private void select(DatabaseUtils.City city) {
    findViewById(R.id.search_root).setVisibility(View.GONE);
    if (WeatherApi.isNetworkAvailable(this)) {
      reload(city.getCoord());
    }
    setCity(city);
  }

  /**
   * Saves the chosen city and turns off location mode, so later reloads use these coordinates and
   * updateCity skips geocoding.
   */
  private void setCity(DatabaseUtils.City city) {
    SharedPreferences.Editor editor = getSharedPreferences().edit();
    editor.putString("city", city.getName());
    editor.putString("country_code", city.getCountry());
    // The coordinates are stored as floats, so some double precision is lost.
    editor.putFloat("latitude", (float) city.getCoord().getLat().doubleValue());
    editor.putFloat("longitude", (float) city.getCoord().getLon().doubleValue());
    editor.apply();
    WeatherPreference.setUseLocationEnabled(getApplicationContext(), false);
  }

  /**
   * Acts only when the search list is empty. If no city is saved, it tries WeatherApi.initUserData
   * once and reads again; if there is still no city, it starts the location flow. Otherwise the
   * saved city becomes the single placeholder row, with id -1, before loading the cache.
   */
  private void loadLastFoundCity() {
    if (mCites.isEmpty()) {
      String city_text = getSharedPreferences().getString("city", "");
      if (city_text.isEmpty()) {
        if (WeatherApi.initUserData(getApplicationContext())) {
          city_text = getSharedPreferences().getString("city", "");
          if (city_text.isEmpty()) {
            loadCurrentLocation();
            return;
          }
        } else {
          loadCurrentLocation();
          return;
        }
      }
      DatabaseUtils.City city = new DatabaseUtils.City();
      // These fallback values apply only when the keys are missing while a city name exists.
      String country_code = sharedPreferences.getString("country_code", "UK");
      float lat = sharedPreferences.getFloat("latitude", 51.51f);
      float lon = sharedPreferences.getFloat("longitude", -0.13f);
      city.setId(-1);
      city.setName(city_text);
      city.setCountry(country_code);
      city.setCoord(new DatabaseUtils.Coord(Double.valueOf(lat), Double.valueOf(lon)));
      mCites.add(city);
      loadFromCache();
    }
  }

  /**
   * @return Get StatusBar Height
   */
  public int getStatusBarHeight() {
    // Looks up the platform's status bar dimension by name; when the resource is absent, the
    // height is 0 and no padding is added.
    int result = 0;
    int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
    if (resourceId > 0) {
      result = getResources().getDimensionPixelSize(resourceId);
    }
    return result;
  }

  /**
   * Shows city search results from the activity's shared list. Filtering runs the database search
   * off the UI thread, and publishResults replaces the list contents on the UI thread.
   */
  private static class SearchCityAdapter extends RecyclerView.Adapter<SearchCityAdapter.SearchCityHolder> implements Filterable {
    private final WeatherActivity mActivity;
    private final List<DatabaseUtils.City> mCites;
    private final LayoutInflater mInflater;

    SearchCityAdapter(WeatherActivity activity, List<DatabaseUtils.City> cites) {
      mCites = cites;
      mActivity = activity;
      mInflater = activity.getLayoutInflater();
    }

    @Override public int getItemCount() {
      // A null list counts as empty.
      return mCites != null ? mCites.size() : 0;
    }

    @Override public void onBindViewHolder(SearchCityHolder holder, int position) {
      holder.bindCity(mCites.get(position));
    }

    @NonNull @Override public SearchCityHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      View view = mInflater.inflate(R.layout.city_item, parent, false);
      return new SearchCityHolder(mActivity, view);
    }

    /**
     * Each call returns a new Filter; the activity calls this for every query change of at least
     * two characters.
     */
    @Override public Filter getFilter() {
      return new Filter() {
        @Override protected FilterResults performFiltering(CharSequence constraint) {
          FilterResults filterResults = new FilterResults();
          // Offline, the search returns an empty result instead of querying.
          if (WeatherApi.isNetworkAvailable(mActivity)) {
            List<DatabaseUtils.City> cities = DatabaseUtils.instance.searchCity(mActivity, constraint.toString());
            filterResults.values = cities;
            filterResults.count = cities.size();
          } else {
            filterResults.values = new ArrayList<>();
            filterResults.count = 0;
          }
          return filterResults;
        }

        @SuppressWarnings("unchecked") @Override protected void publishResults(CharSequence constraint, FilterResults results) {
          // Clearing the shared list also removes the saved-city placeholder added by
          // loadLastFoundCity.
          mCites.clear();
          if (results.values != null) {
            mCites.addAll((ArrayList<DatabaseUtils.City>) results.values);
          }
          notifyDataSetChanged();
        }
      };
    }

    /**
     * Each row keeps the city it was last bound to, so a click always selects the city currently
     * shown in that row.
     */
    public static class SearchCityHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
      private final WeatherActivity mActivity;
      private final TextView mCityName;
      private final TextView mCountryName;
      private DatabaseUtils.City mCity;

      SearchCityHolder(WeatherActivity activity, View itemView) {
        super(itemView);
        this.mActivity = activity;
        mCityName = itemView.findViewById(R.id.city_name);
        mCountryName = itemView.findViewById(R.id.country_code);
        itemView.setOnClickListener(this);
      }

      void bindCity(DatabaseUtils.City city) {
        mCity = city;
        mCityName.setText(city.getName());
        mCountryName.setText(city.getCountry());
      }

      @Override public void onClick(View v) {
        // The row is tinted grey, then select hides the search panel and loads the chosen city.
        v.setBackgroundColor(Color.rgb(227, 227, 227));
        mActivity.select(mCity);
      }
    }
  }
}

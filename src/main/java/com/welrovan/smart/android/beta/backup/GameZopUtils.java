/*
 * Fetches a remote banner configuration at most once an hour, caches it in the "AppGameConfig"
 * preferences, and shows random icon and large banner images with Glide. loadJSON picks between
 * the cached JSON and a network fetch: Retrofit on API 22 and up, or a plain HttpURLConnection
 * thread below that. When the feed is enabled, the "banners" array goes to parseBanner, which
 * refills the shared static bannerList. loadBanners reads that list through loadBannersOfLang, and
 * both methods are synchronized on the class, so a pick never overlaps a refill. Until loadJSON
 * has filled the list, loadBanners shows only the bundled drawables. The class also prefixes phone
 * numbers with a stored country calling code.
 */
package com.welrovan.smart.android.beta.backup;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.welrovan.smart.android.beta.utils.Tool;
import com.welrovan.smart.android.beta.widget.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class GameZopUtils {

    /**
     * Shared between every caller and replaced wholesale by parseBanner. It is read and shuffled
     * only inside class-synchronized methods.
     */
    private static final List<Banner> bannerList;
    /**
     * Used as the name of a separate preferences file, which receives the "apis" string from each
     * fetched config.
     */
    public static final String PREF_WEATHER_NAME = "_weather";
    /**
     * Becomes true only when a network fetch starts. Every exit of that fetch, success, failure or
     * exception, sets it back to false.
     */
    public static boolean isRunning = false;

    static {
        bannerList = new ArrayList<>();
    }

    /**
     * A number already starting with "+" loses every "+" character and gets no country prefix.
     * Otherwise the stored calling code is prepended without its "+". For example, "98765" with
     * country_calling_code "+91" becomes "9198765".
     */
    public static String optimiseWhatsappNumber(@NonNull Context context, @NonNull String phoneNo) {
        if (phoneNo.startsWith("+")) {
            phoneNo = phoneNo.replace("+", "");
        } else {
            try {
                // Missing preferences yield "{}", so optString returns "" and the number is
                // returned unchanged. Malformed JSON is caught below with the same result.
                String jsonData = context.getSharedPreferences("AppGameConfig", Context.MODE_PRIVATE).getString("userData", "{}");
                JSONObject startValues = new JSONObject(jsonData);
                String cc = startValues.optString("country_calling_code", "");
                // A calling code stored without a leading "+" is ignored rather than prepended.
                if (!cc.isEmpty() && cc.startsWith("+")) {
                    phoneNo = cc.replace("+", "") + phoneNo;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return phoneNo;
    }

    /**
     * Only EN_IN or EN can come from here, depending on the stored "isIndia" flag.
     */
    private static LANG getLanguage(@NonNull Context context) {
        return isIndian(context) ? LANG.EN_IN : LANG.EN;
    }

    @UiThread
    public static void loadBanners(@Nullable ImageView fab, @NonNull ImageView bannerImg) {
        // Glide is still started from the view's own context inside loadImage. The application
        // context is used only to read preferences.
        final Context context = bannerImg.getContext().getApplicationContext();
        if (context == null) {
            return;
        }
        final LANG lang = getLanguage(context);
        int fallback_icon = R.drawable.fab_gamezop;
        int fallback_banner = R.drawable.banner_large;
        final int total = loadBannersOfLang(fab, bannerImg, lang);
        // Icon and large banner were both loaded remotely, nothing to fall back to
        if (total == 3) {
            return;
        }
        // With no remote banner chosen, both bundled drawables are shown. Below, 1 means only the
        // icon slot was filled and 2 means only the banner slot was filled.
        if (total == 0) {
            if (fab != null) {
                fab.setImageResource(fallback_icon);
            }
            bannerImg.setImageResource(fallback_banner);
        } else if (total == 1) {
            bannerImg.setImageResource(fallback_banner);
        } else {
            if (fab != null) {
                fab.setImageResource(fallback_icon);
            }
        }
    }

    /**
     * Returns a bit set: the first icon loaded sets 1 and the first large banner sets 2, so 3 means
     * both slots were filled, 1 only the icon and 2 only the large banner. Stops scanning as soon
     * as both are set.
     */
    private static synchronized int loadBannersOfLang(@Nullable ImageView fab, @NonNull ImageView bannerImg, LANG lang) {
        // Hindi callers get English-India banners on about half of the calls, decided by a coin
        // flip per call.
        int fallback_icon = R.drawable.fab_gamezop;
        int fallback_banner = R.drawable.banner_large;
        if (lang == LANG.HI && new Random().nextBoolean()) {
            lang = LANG.EN_IN;
        }
        int total = 0;
        if (bannerList.size() > 0) {
            // Shuffling the shared list in place is what makes each call pick a random banner of
            // each size. The method lock keeps this from racing with parseBanner's clear and add.
            Collections.shuffle(bannerList);
            for (Banner banner : bannerList) {
                // Matching is exact, so EN_IN banners never serve an EN request. SMALL banners are
                // never chosen here.
                if (banner.lang == lang) {
                    if (banner.size == SIZE.ICON && !banner.url.isEmpty() && (total & 1) == 0) {
                        // The bit is set before loadImage runs, so a slot counts as filled even if
                        // loadImage skips the view.
                        total |= 1;
                        loadImage(fab, banner.type, banner.url, fallback_icon);
                        if (total == 3)
                            break;
                    } else if (banner.size == SIZE.LARGE && !banner.url.isEmpty() && (total & 2) == 0) {
                        total |= 2;
                        loadImage(bannerImg, banner.type, banner.url, fallback_banner);
                        if (total == 3)
                            break;
                    }
                }
            }
        }
        return total;
    }

    /**
     * Does nothing for a null view or a view whose context is not an Activity. It also skips a
     * finishing or destroyed Activity, so Glide is never bound to a dead lifecycle. Any exception
     * is swallowed.
     */
    private static void loadImage(@Nullable ImageView img, TYPE type, String url, int fallback) {
        try {
            if (img != null && img.getContext() != null && img.getContext() instanceof Activity) {
                if (!((Activity) img.getContext()).isFinishing() && !((Activity) img.getContext()).isDestroyed()) {
                    if (type == TYPE.GIF) {
                        Glide.with((Activity) img.getContext()).asGif().load(url).apply(new RequestOptions().fallback(fallback)).into(img);
                    } else {
                        Glide.with((Activity) img.getContext()).load(url).apply(new RequestOptions().fallback(fallback)).into(img);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Defaults to false when the flag was never stored.
     */
    private static boolean isIndian(@NonNull Context context) {
        return context.getSharedPreferences("AppGameConfig", Context.MODE_PRIVATE).getBoolean("isIndia", false);
    }

    static void loadJSON(final Context context) {
        try {

            final SharedPreferences prefs = context.getSharedPreferences(
                    "AppGameConfig", Context.MODE_PRIVATE);
            final long lastCheckTime = prefs.getLong("bannerLastCheckTime", 0);
            long timeSpent = System.currentTimeMillis() - lastCheckTime;
            // Checked within the last hour or offline: use the cached config
            if (timeSpent < 60 * 60 * 1000 || !Tool.isNetworkAvailable(context)) {
                // With no cached "json" this throws on the missing "gamezop" key. The outer catch
                // then clears isRunning, and bannerList stays as it was.
                loadLocalJSON(context);
                isRunning = false;
                return;
            }

            isRunning = true;
            // Below API 22 the fetch runs on a raw thread instead of OkHttp.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                loadBannerLegacy(context);
                return;
            }

            OkHttpClient client = new OkHttpClient.Builder().build();

            // The base URL can be overridden with the smart.banner.url system property. The
            // response is handled asynchronously, so isRunning is cleared in the callbacks rather
            // than here.
            new Retrofit.Builder().baseUrl(System.getProperty("smart.banner.url", "https://www.banner-host.example")).client(client).build().create(Crash.API.class).loadBanner().enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(final @NonNull Call<ResponseBody> call, final @NonNull Response<ResponseBody> response) {
                    try {

                        // For a non-2xx response nothing is stored and the timestamp stays old, so
                        // the next call fetches again.
                        if (response.isSuccessful()) {
                            String data = response.body().string();
                            try {
                                JSONObject jsonObject = new JSONObject(data);
                                final boolean enableGame = jsonObject.optBoolean("enable_game", true);
                                if (enableGame) {
                                    final boolean isIndia = prefs.getBoolean("isIndia", false);
                                    JSONObject json = jsonObject.getJSONObject("gamezop");
                                    boolean enable = json.getBoolean("enable");
                                    String url = json.optString("url", "");
                                    JSONArray array = json.getJSONArray("banners");
                                    // Stamping bannerList time here starts the one-hour throttle.
                                    // The whole JSON is stored so loadLocalJSON can rebuild the
                                    // list later without the network.
                                    prefs.edit().putBoolean("enable", enable)
                                            .putLong("bannerLastCheckTime", System.currentTimeMillis())
                                            .putString("banners", array.toString())
                                            .putString("json", jsonObject.toString())
                                            .putString("url", url).apply();
                                    // Banners are parsed here whatever the "enable" value is.
                                    // loadLocalJSON parses them only when it is true.
                                    parseBanner(array);
                                } else {
                                    // The check time is still stamped, so a disabled feed is not
                                    // fetched again within the hour.
                                    prefs.edit().putBoolean("enable", false)
                                            .putLong("bannerLastCheckTime", System.currentTimeMillis())
                                            .putString("banners", "[]").apply();
                                }

                                // This runs whether or not the game section was enabled. A missing
                                // "apis" key stores an empty string.
                                final SharedPreferences weatherPrefs = context.getSharedPreferences(GameZopUtils.PREF_WEATHER_NAME, Context.MODE_PRIVATE);
                                String apis = jsonObject.optString("apis", "");
                                weatherPrefs.edit().putString("APIS_VALUE", apis).apply();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    isRunning = false;
                }

                @Override
                public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                    isRunning = false;
                }
            });

        } catch (Exception e) {
            isRunning = false;
        }
    }

    /**
     * Throws JSONException when the cached JSON lacks "gamezop", "enable" or "banners". The
     * caller's catch absorbs it.
     */
    private static void loadLocalJSON(final Context context) throws Exception {
        SharedPreferences prefs = context.getSharedPreferences("AppGameConfig", Context.MODE_PRIVATE);
        JSONObject jsonObject = new JSONObject(prefs.getString("json", "{}"));
        boolean enableGame = jsonObject.optBoolean("enable_game", true);
        if (enableGame) {
            JSONObject data = jsonObject.getJSONObject("gamezop");
            boolean enable = data.getBoolean("enable");
            String url = data.optString("url", "");
            prefs.edit().putString("url", url).apply();
            JSONArray array = data.getJSONArray("banners");
            // When disabled, the list is not cleared, so banners parsed earlier in this process
            // stay in use.
            if (enable) {
                parseBanner(array);
            }
        }
    }

    /**
     * Mirrors the Retrofit path in loadJSON: the same keys are stored and the same parseBanner
     * call is made, but on a dedicated thread.
     */
    private static void loadBannerLegacy(final Context applicationContext) {
        new Thread(() -> {
            InputStream is = null;
            try {
                URL url = new URL(System.getProperty("smart.banner.url", "https://www.banner-host.example") + "/banners/banner_v4.json");
                HttpURLConnection conn = (HttpURLConnection) url
                        .openConnection();
                conn.setRequestMethod("GET");
                conn.connect();
                is = conn.getInputStream();
                BufferedReader streamReader = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
                StringBuilder responseStrBuilder = new StringBuilder();
                String inputStr;
                // readLine drops line endings, so each line gets "\n" back before being joined.
                while ((inputStr = streamReader.readLine()) != null)
                    responseStrBuilder.append(inputStr).append("\n");
                String response = responseStrBuilder.toString();
                applicationContext.getSharedPreferences("AppGameConfig", Context.MODE_PRIVATE);
                JSONObject jsonObject = new JSONObject(response);
                final boolean enableGame = jsonObject.optBoolean("enable_game", true);
                if (enableGame) {
                    JSONObject json = jsonObject.getJSONObject("gamezop");
                    boolean enable = json.getBoolean("enable");
                    String gameUrl = json.optString("url", "");
                    JSONArray array = json.getJSONArray("banners");
                    applicationContext.getSharedPreferences("AppGameConfig", Context.MODE_PRIVATE).edit().putBoolean("enable", enable).putString("url", gameUrl)
                            .putLong("bannerLastCheckTime", System.currentTimeMillis())
                            .putString("banners", array.toString())
                            .putString("json", jsonObject.toString())
                            .apply();
                    parseBanner(array);
                } else {
                    applicationContext.getSharedPreferences("AppGameConfig", Context.MODE_PRIVATE).edit().putBoolean("enable", false)
                            .putLong("bannerLastCheckTime", System.currentTimeMillis())
                            .putString("banners", "[]").apply();
                }

                final SharedPreferences prefs = applicationContext.getSharedPreferences(GameZopUtils.PREF_WEATHER_NAME, Context.MODE_PRIVATE);
                String apis = jsonObject.optString("apis", "");
                prefs.edit().putString("APIS_VALUE", apis).apply();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs in finally, so a failed connection or bad JSON still clears the running
                // flag.
                isRunning = false;
            }
        }).start();
    }

    public static boolean hasChrome(Context context) {
        // Always reports false, whatever the context.
        return false;
    }

    public enum LANG {
        EN,
        EN_IN,
        HI
    }

    /**
     * A single entry of the "banners" array. Any required key that is missing makes the
     * constructor throw.
     */
    private static class Banner {
        String url;
        LANG lang;
        TYPE type;
        SIZE size;
        private Banner(JSONObject json) throws JSONException {
            this.url = json.getString("url");
            String lang = json.getString("lang");
            String type = json.getString("type");
            // Only "en" and "hi" are recognized, ignoring case. Any other value, such as "fr",
            // maps to EN_IN.
            this.lang = lang.equalsIgnoreCase("en") ? LANG.EN : lang.equalsIgnoreCase("hi") ? LANG.HI : LANG.EN_IN;
            this.type = type.equalsIgnoreCase("gif") ? TYPE.GIF : TYPE.STATIC;
            // Unlike lang and type, the size test is case-sensitive. For example, "Icon" or
            // "SMALL" becomes LARGE.
            this.size =  json.getString("size").equals("small") ? SIZE.SMALL :
                    json.getString("size").equals("icon") ?  SIZE.ICON : SIZE.LARGE;
        }

        @Override
        public String toString() {
            // The url is left out of this summary.
            return "{" +
                    "size:" + size.name() +
                    " type:" + type.name() +
                    " lang:" + lang.name() +
                    '}';
        }
    }

    /**
     * The list is cleared first, so an array with no valid entries leaves it empty. Entries that
     * fail to parse are skipped one at a time without stopping the rest.
     */
    private static synchronized void parseBanner(JSONArray list) {
        try {
            bannerList.clear();
            int len = list.length();
            for (int i = 0; i < len; i++) {
                try {
                    Banner banner = new Banner(list.getJSONObject(i));
                    bannerList.add(banner);
                } catch (JSONException e) {
                }
            }

        } catch (Exception e) {
        }
    }

    public enum SIZE {
        /**
         * LARGE is also the default for any unrecognized size string.
         */
        LARGE,
        SMALL,
        ICON
    }

    public enum TYPE {
        STATIC,
        GIF
    }
}

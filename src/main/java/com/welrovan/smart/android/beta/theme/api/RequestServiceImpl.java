/*
 * Keeps a local theme catalogue in step with a remote theme server and answers queries against it.
 * A sync starts in loadThemes. It downloads an index, stores a trimmed copy through ThemeUtils,
 * and sorts the listed sources newest first. loopNext then walks those sources one at a time:
 * loadThemesNext downloads each one, and insertOrUpdateThemes or deleteFromSource applies it to
 * the database. Once the last source is done, onResultThemes rebuilds categories and the launcher
 * model from the stored copy. Work alternates between the IO and main executors of AppExecutors,
 * and API levels below LOLLIPOP_MR1 use a plain HttpURLConnection path instead of OkHttp and
 * Retrofit. Query methods read the database, and when it is empty they start a sync and then query
 * again.
 */
package com.welrovan.smart.android.beta.theme.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.welrovan.smart.android.beta.theme.api.db.Source;
import com.welrovan.smart.android.beta.theme.api.db.ThemeEntity;
import com.welrovan.smart.android.beta.theme.api.db.ThemesDao;
import com.welrovan.smart.android.beta.theme.api.db.ThemesDatabase;
import com.welrovan.smart.android.beta.theme.utils.AppModel;
import com.welrovan.smart.android.beta.theme.utils.CatItem;
import com.welrovan.smart.android.beta.theme.utils.LocalThemeManager;
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * One instance, reached through get(), holds the in-memory theme cache; the last-download
 * timestamp is static and shared by every caller.
 */
public class RequestServiceImpl implements RequestService {
    /**
     * Created eagerly when the class loads, so get() never returns null.
     */
    private static final RequestService _instance = new RequestServiceImpl();
    public static long time = 0;

    /**
     * The theme server; the JVM property smart.theme.url points it elsewhere.
     */
    private static String themesUrl() {
        return System.getProperty("smart.theme.url", "https://themes.example");
    }
    /**
     * Wall-clock millis of the last successful index download; it stays 0 until then, so the first
     * loadThemes call always counts as stale and goes to the network.
     */
    public static long _lastTimeLoaded = 0;
    /**
     * In-memory copy of every theme row, filled by getAllThemes and handed out by reference.
     */
    public List<ThemeEntity> _allThemes = new ArrayList<>();
    /**
     * Millis of the last database read in getAllThemes; onResultThemes sets it back to 0 to force
     * the next read.
     */
    private long lastLoad = 0;

    public static RequestService get() {
        return _instance;
    }

    /**
     * Picks a list by mode: 0 gives all themes from the cache, 1 promo rows, 2 new rows, and any
     * other value the installed themes. The query runs through executeOnIoThread and the result is
     * handed back through executeOnMainThread.
     */
    @Override
    public void loadTheme(Context context, int mode, IThemesLoadListener iThemesLoadListener) {
        ThemesDao dao = ThemesDatabase.getInstance(context).themesDao();

        if (dao != null) {
            AppExecutors.getInstance().executeOnIoThread(() -> {
                List<ThemeEntity> list;
                switch (mode) {
                    case 0:
                        list = getAllThemes(context);
                        // getAllThemes returns the cached _allThemes object itself, so this sort
                        // also reorders that shared cache.
                        Collections.sort(list, getNewComparator());
                        break;
                    case 1:
                        list = dao.getPromoThemes();
                        Collections.sort(list, getNewComparator());
                        break;
                    case 2:
                        list = dao.getNewThemes();
                        Collections.sort(list, getNewComparator());
                        break;
                    default:
                        // Installed themes are returned in whatever order LocalThemeManager gives,
                        // without sorting.
                        list = LocalThemeManager.getInstalled(context);
                        break;
                }
                AppExecutors.getInstance().executeOnMainThread(() -> iThemesLoadListener.onResult(list));
            });
        } else {
            // With no DAO the listener gets an empty list at once, on the caller's thread.
            iThemesLoadListener.onResult(new ArrayList<>());
        }
    }

    /**
     * Reports whether any usable network exists, using the connectivity API that fits the running
     * API level; an exception anywhere gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                // On M and later only the active network counts, and only if it uses a cellular,
                // Wi-Fi or ethernet transport.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Network nw = connectivityManager.getActiveNetwork();
                    NetworkCapabilities actNw = connectivityManager.getNetworkCapabilities(nw);
                    // If the active network has no capabilities, control falls through to the
                    // final return false, because the older branches are in else-if arms.
                    if (actNw != null) {
                        return actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                                || actNw.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // On Lollipop up to Lollipop MR1, any network that reports connected is
                    // enough.
                    Network[] networks = connectivityManager.getAllNetworks();
                    for (Network net : networks) {
                        if (net != null && connectivityManager.getNetworkInfo(net).isConnected()) {
                            return true;
                        }
                    }
                } else {
                    // Below Lollipop, any NetworkInfo in the CONNECTED state returns true first;
                    // only after that is the active network info checked.
                    NetworkInfo[] networks = connectivityManager.getAllNetworkInfo();
                    for (NetworkInfo network : networks) {
                        if (network.getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                    NetworkInfo network = connectivityManager.getActiveNetworkInfo();
                    if (network != null && network.isConnected()) {
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
        }
        // Reached with no manager, no connected network, or after a swallowed exception.
        return false;
    }


    /**
     * Reads the bundled asset testresult.json into a UTF-8 string, or returns null if the asset
     * cannot be opened or read.
     */
    public String loadJSONFromAsset(Context context) {
        String json = null;
        try {
            InputStream is = context.getAssets().open("testresult.json");

            // The buffer is sized from available() and filled with a single read call.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");

        } catch (IOException ex) {
            ex.printStackTrace();
            return null;

        }
        return json;

    }

    /**
     * Builds the final sync result only from the response stored by ThemeUtils, with no network
     * access. Its outcome is always delivered through executeOnMainThread, as either setResult or
     * onError. If the DAO is null, nothing is scheduled.
     */
    private void onResultThemes(Context context, IThemeSyncListener listener) {
        if (ThemesDatabase.getInstance(context).themesDao() != null) {

            AppExecutors.getInstance().executeOnIoThread(() -> {
                ThemeUtils instance = ThemeUtils.get();
                JSONObject json = instance.readResponse(context);
                // With nothing stored, the caller gets onError with the installed themes as a
                // fallback list.
                if (json == null) {
                    List<ThemeEntity> list = LocalThemeManager.getInstalled(context);
                    AppExecutors.getInstance().executeOnMainThread(() -> listener.onError("Error", list));
                    return;
                }
                ArrayList<CatItem> catItems = new ArrayList<>();
                JSONArray cat = json.optJSONArray("categories");
                if (cat != null) {
                    int count = cat.length();
                    for (int i = 0; i < count; i++) {
                        try {
                            // A category that fails to parse is skipped, so the list keeps only
                            // well-formed entries.
                            CatItem item = new CatItem(cat.getJSONObject(i));

                            catItems.add(item);
                        } catch (JSONException ex) {
                        }
                    }
                    // The categories come out in a new random order on every call.
                    Collections.shuffle(catItems);
                }
                // The default AppModel stays in place when "launcher" is missing or its
                // constructor throws.
                AppModel appModel = new AppModel();
                try {
                    JSONObject app = json.optJSONObject("launcher");
                    if (app != null) {
                        appModel = new AppModel(app);
                    }
                } catch (Exception ignored) {
                    appModel = new AppModel();
                }
                // Setting lastLoad to 0 makes the next getAllThemes call see an age over 15
                // minutes and re-read the database, so themes written during the sync become
                // visible.
                lastLoad = 0;

                // The lambda needs an effectively final copy because appModel may be reassigned
                // above.
                AppModel finalAppModel = appModel;
                AppExecutors.getInstance().executeOnMainThread(() -> listener.setResult(finalAppModel, catItems, false));

            });

        }
    }

    /**
     * Orders sources newest first by getTime(). Equal times fall back to the trimmed URL compared
     * with the default-locale Collator, and after that to hashCode.
     */
    public static Comparator<Source> getSourceComparator() {
        Collator collator = Collator.getInstance();
        return (o1, o2) -> {
            int dateComparator;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Operands are swapped for descending order: times 200 and 100 give
                // Long.compare(100, 200) = -1, so the source with time 200 sorts first.
                dateComparator = Long.compare(o2.getTime(), o1.getTime());
            } else {
                // Below KitKat the same -1/0/1 result is computed by hand instead of with
                // Long.compare.
                if (o1.getTime() > o2.getTime()) {
                    dateComparator = -1;
                } else if (o1.getTime() < o2.getTime()) {
                    dateComparator = 1;
                } else {
                    dateComparator = 0;
                }
            }

            if (dateComparator != 0) {
                return dateComparator;
            }

            int nameComparator = collator.compare(o1.getUrl().trim(), o2.getUrl().trim());
            // The hashCode difference only breaks ties between sources whose time and URL are both
            // equal.
            return nameComparator != 0 ? nameComparator : o1.hashCode() - o2.hashCode();
        };
    }

    /**
     * Orders themes newest first, then by fewer downloads, then by trimmed name using the
     * default-locale Collator, then by hashCode.
     */
    public static final Comparator<ThemeEntity> getNewComparator() {
        Collator collator = Collator.getInstance();
        return (o1, o2) -> {
            int dateComparator;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                dateComparator = Long.compare(o2.getTime(), o1.getTime());
            } else {
                if (o1.getTime() > o2.getTime()) {
                    dateComparator = -1;
                } else if (o1.getTime() < o2.getTime()) {
                    dateComparator = 1;
                } else {
                    dateComparator = 0;
                }
            }

            if (dateComparator != 0) {
                return dateComparator;
            }
            int downloadComparator;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Downloads are ascending: with 5 and 10 downloads, Long.compare(5, 10) = -1, so
                // the less-downloaded theme comes first among themes of the same time.
                downloadComparator = Long.compare(o1.getDownloads(), o2.getDownloads());
            } else {
                if (o1.getDownloads() > o2.getDownloads()) {
                    downloadComparator = 1;
                } else if (o1.getDownloads() < o2.getDownloads()) {
                    downloadComparator = -1;
                } else {
                    downloadComparator = 0;
                }
            }
            if (downloadComparator != 0) {
                return downloadComparator;
            }
            // Name comparison trims both names, so leading or trailing spaces do not change the
            // order.
            int nameComparator = collator.compare(o1.getName().trim(), o2.getName().trim());
            return nameComparator != 0 ? nameComparator : o1.hashCode() - o2.hashCode();
        };
    }

    /**
     * Themes are ranked by how many of theme's tags they carry. For example, with theme's tags [A,
     * B, C], one with A and B scores 2 and goes before one with only C, which scores 1. A tag
     * repeated in theme is counted each time it appears. Ties fall back to the same order as
     * getNewComparator.
     */
    public static Comparator<ThemeEntity> getRelatedComparator(final ThemeEntity theme) {
        // A single Collator for the default locale is made per returned comparator and reused for
        // every comparison.
        Collator collator = Collator.getInstance();
        return (o1, o2) -> {
            // themes sharing more tags with theme come first
            int tagsValue1 = 0;
            int tagsValue2 = 0;
            for (String tag : theme.getTags()) {
                if (o1.getTags().contains(tag)) {
                    tagsValue1++;
                }
                if (o2.getTags().contains(tag)) {
                    tagsValue2++;
                }
            }
            // Subtracting in this order ranks higher scores first: scores 2 and 1 give 1 - 2 = -1,
            // so o1 with score 2 sorts first.
            int tagsComparator = tagsValue2 - tagsValue1;
            if (tagsComparator != 0) {
                return tagsComparator;
            }
            int dateComparator;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                dateComparator = Long.compare(o2.getTime(), o1.getTime());
            } else {
                if (o1.getTime() > o2.getTime()) {
                    dateComparator = -1;
                } else if (o1.getTime() < o2.getTime()) {
                    dateComparator = 1;
                } else {
                    dateComparator = 0;
                }
            }
            if (dateComparator != 0) {
                return dateComparator;
            }
            int downloadComparator;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                downloadComparator = Long.compare(o1.getDownloads(), o2.getDownloads());
            } else {
                if (o1.getDownloads() > o2.getDownloads()) {
                    downloadComparator = 1;
                } else if (o1.getDownloads() < o2.getDownloads()) {
                    downloadComparator = -1;
                } else {
                    downloadComparator = 0;
                }
            }
            if (downloadComparator != 0) {
                return downloadComparator;
            }
            int nameComparator = collator.compare(o1.getName().trim(), o2.getName().trim());
            return nameComparator != 0 ? nameComparator : o1.hashCode() - o2.hashCode();
        };
    }

    /**
     * Takes the raw index text and continues the sync. Null text means no download was made, and
     * only the stored copy is used. Otherwise the trimmed copy is stored, the source list is
     * parsed and sorted, and loopNext is started.
     */
    private void handleResponse(Context context, String result, OkHttpClient okHttpClient, IThemeSyncListener listener) {
        try {
            // Null comes from loadThemes when the network is unavailable or the hour has not
            // passed.
            if (result != null) {
                JSONObject json = new JSONObject(result);
                // Only the launcher, categories and sources sections are copied into the stored
                // object; any other top-level keys in the download are dropped.
                JSONObject object = new JSONObject();
                try {
                    // org.json's put with a null value removes the key, so a section missing from
                    // the download is also missing from the stored copy.
                    object.put("launcher", json.optJSONObject("launcher"));
                    object.put("categories", json.optJSONArray("categories"));
                    object.put("sources", json.optJSONArray("sources"));
                    // The copy is written as JSON indented by 2 spaces; onResultThemes later reads
                    // it back through readResponse.
                    ThemeUtils.get().writeResponse(context, object.toString(2));
                } catch (Exception ex) {
                    ex.printStackTrace();
                    AppExecutors.getInstance().executeOnMainThread(() -> listener.onError("Error in parsing data",
                            LocalThemeManager.getInstalled(context)));
                    // If storing fails, the sources are not processed and the sync ends here with
                    // onError.
                    return;
                }
                List<Source> list = new ArrayList<>();
                // When there is no "sources" key, or it is not an array, the list stays empty and
                // loopNext finishes straight away.
                if (json.has("sources")) {
                    try {
                        JSONArray array = json.optJSONArray("sources");
                        if (array != null) {
                            for (int i = 0, count = array.length(); i < count; i++) {
                                try {
                                    // A source entry that fails to parse is logged and skipped;
                                    // the remaining entries are still loaded.
                                    list.add(Source.fromJson(array.getJSONObject(i)));
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Newest sources first, so the sync processes the most recently changed
                    // sources before older ones.
                    Collections.sort(list, getSourceComparator());
                }

                // loopNext is posted through executeOnMainThread, the same executor used for the
                // per-source callbacks.
                AppExecutors.getInstance().executeOnMainThread(() -> loopNext(context, okHttpClient, list, 0, listener));
            } else {
                onResultThemes(context, listener);
            }
        } catch (JSONException e) {
            // Reached when the downloaded text is not a JSON object; the sync ends with the
            // installed themes as the fallback.
            e.printStackTrace();
            AppExecutors.getInstance().executeOnMainThread(() -> listener.onError("Error in parsing data",
                    LocalThemeManager.getInstalled(context)));
        }
    }

    /**
     * Removes the themes of a source marked deleted, then reports true whatever the outcome.
     */
    private void deleteFromSource(Context context, String sourceUrl, IOnResponseListener listener) {
        AppExecutors.getInstance().executeOnIoThread(() -> {
            // The source row is removed only when at least one theme row was deleted; a source
            // with no stored themes keeps its row.
            if (ThemesDatabase.getInstance(context).themesDao().deleteOfSource(sourceUrl) > 0) {
                ThemesDatabase.getInstance(context).sourceDao().deleteOfUrl(sourceUrl);
            }
            AppExecutors.getInstance().executeOnMainThread(() -> listener.onLoadingFinish(true));
        });
    }

    /**
     * Parses a downloaded source payload and writes its themes to the database through
     * executeOnIoThread, tagging each theme with sourceUrl.
     */
    private void insertOrUpdateThemes(Context context, JSONObject json, String sourceUrl, IOnResponseListener listener) {
        ThemesDatabase instance = ThemesDatabase.getInstance(context);
        AppExecutors.getInstance().executeOnIoThread(() -> {
            JSONArray array = json.optJSONArray("themes");
            if (array != null) {
                List<ThemeEntity> list = new ArrayList<>();
                for (int i = 0, count = array.length(); i < count; i++) {
                    try {
                        list.add(ThemeEntity.fromJson(array.getJSONObject(i), sourceUrl));
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
                Log.e("Inserting:", list.size() + " of:" + sourceUrl);
                Source source = new Source();
                source.setUrl(sourceUrl);
                // The stored source time is in seconds: 5,250 ms becomes 5. loadThemesNext
                // compares this value with the server's source time.
                source.setTime(System.currentTimeMillis() / 1000);
                source.setDeleted(false);
                // The source row is written before its themes. Entries that fail to parse are left
                // out of the list.
                instance.sourceDao().insertSource(source);
                instance.themesDao().insertOrUpdateThemes(list);
                AppExecutors.getInstance().executeOnMainThread(() -> listener.onLoadingFinish(true));
            } else {
                // A payload without a "themes" array still ends this source, so the loop goes on.
                AppExecutors.getInstance().executeOnMainThread(() -> listener.onLoadingFinish(false));
            }
        });

    }

    /**
     * Does the same work as insertOrUpdateThemes, but on the calling thread, which on the compat
     * path is the network thread of legacyHttpGet; only the listener call is posted through
     * executeOnMainThread.
     */
    private void insertOrUpdateThemesSync(Context context, JSONObject json, String sourceUrl, IOnResponseListener listener) {
        ThemesDatabase instance = ThemesDatabase.getInstance(context);
        JSONArray array = json.optJSONArray("themes");
        if (array != null) {
            List<ThemeEntity> list = new ArrayList<>();
            for (int i = 0, count = array.length(); i < count; i++) {
                try {
                    list.add(ThemeEntity.fromJson(array.getJSONObject(i), sourceUrl));
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
            Source source = new Source();
            source.setUrl(sourceUrl);
            source.setTime(System.currentTimeMillis() / 1000);
            source.setDeleted(false);
            // The source row is written before its themes, as in the asynchronous version.
            instance.sourceDao().insertSource(source);
            instance.themesDao().insertOrUpdateThemes(list);
            Log.e("Inserting Sync:", list.size() + " of:" + sourceUrl);
            AppExecutors.getInstance().executeOnMainThread(() -> listener.onLoadingFinish(true));
        } else {
            AppExecutors.getInstance().executeOnMainThread(() -> listener.onLoadingFinish(false));
        }
    }

    /**
     * Walks the sorted sources one at a time. Each step starts only after the previous source's
     * listener has fired, so at most one source download is in progress. For 3 sources the calls
     * go loopNext(0), then 1, then 2, and loopNext(3) ends in onResultThemes; an empty list goes
     * to onResultThemes at once.
     */
    private void loopNext(Context context, OkHttpClient okHttpClient, List<Source> list, int pos, IThemeSyncListener listener) {
        if (pos >= list.size()) {
            onResultThemes(context, listener);
        } else {
            // The loaded flag is ignored, so a failed or skipped source does not stop the walk.
            loadThemesNext(context, okHttpClient, list, pos, (loaded) -> {
                loopNext(context, okHttpClient, list, pos + 1, listener);
            });
        }
    }

    /**
     * Brings the local copy of one source up to date. A source marked deleted is removed.
     * Otherwise the source is downloaded only when the server's time is newer than the stored one.
     * Every branch ends in exactly one listener call, which keeps loopNext moving.
     */
    private void loadThemesNext(Context context, OkHttpClient okHttpClient, List<Source> list, int pos, IOnResponseListener listener) {
        Source s = list.get(pos);
        String url = s.getUrl();
        if (s.isDeleted()) {
            deleteFromSource(context, url, listener);
            return;
        }
        AppExecutors.getInstance().executeOnIoThread(() -> {
            long sourceTimeMain = s.getTime();
            // The stored time is read through executeOnIoThread; the decision and the download
            // start are then posted through executeOnMainThread.
            long sourceTimeLocal = ThemesDatabase.getInstance(context).sourceDao().getSourceTime(url);
            // The source is skipped when the local time is at least the server time: local 100 and
            // server 100 skip, while local 90 and server 100 download.
            boolean canSkip = sourceTimeLocal >= sourceTimeMain;
            AppExecutors.getInstance().executeOnMainThread(() -> {
                if (canSkip) {
                    listener.onLoadingFinish(false);
                } else {
                    // Below LOLLIPOP_MR1 the client is never touched. That matters because
                    // loadThemesCompat starts this chain with a null okHttpClient.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                        loadThemesNextCompat(context, url, pos, listener);
                        return;
                    }
                    // A new Retrofit is built for each source from its scheme and authority, and
                    // the full source URL is passed to loadUrl.
                    String baseUrl = getBaseUrl(url);
                    Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl).client(okHttpClient)
                            .build();
                    IRequestService service = retrofit.create(IRequestService.class);
                    Call<ResponseBody> call = service.loadUrl(url);
                    call.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            try {
                                if (response.isSuccessful()) {
                                    // The body is read completely into one string before parsing;
                                    // a malformed body ends in the catch below.
                                    JSONObject json = new JSONObject(response.body().string());
                                    insertOrUpdateThemes(context, json, url, listener);
                                } else {
                                    // A non-2xx status ends the source without changing the
                                    // database.
                                    listener.onLoadingFinish(false);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                listener.onLoadingFinish(false);
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // Network failures are logged with the source's position in the list
                            // and reported as not loaded.
                            Log.e("URL " + pos, "Throwable:" + t.getMessage());
                            listener.onLoadingFinish(false);
                        }
                    });
                }

            });

        });
    }

    private static String getBaseUrl(String urlString) {
        try {
            URL url = new URL(urlString);
            return url.getProtocol() + "://" + url.getAuthority() + "/";
        } catch (MalformedURLException e) {
            // When URL rejects the string, the same result is built by hand: the text before "://"
            // is the protocol, and the text up to the next '/' (or the end) is the authority.
            int doubleSlashIndex = urlString.indexOf("://");
            String protocol = urlString.substring(0, doubleSlashIndex);
            String withoutProtocol = urlString.substring(doubleSlashIndex + 3);
            int slashIndex = withoutProtocol.indexOf('/');
            String authority = (slashIndex == -1) ? withoutProtocol : withoutProtocol.substring(0, slashIndex);
            return protocol + "://" + authority + "/";
        }
    }

    /**
     * Fetches the index without OkHttp for API levels below LOLLIPOP_MR1, then hands off to
     * handleResponse with a null client.
     */
    private void loadThemesCompat(final Context context, IThemeSyncListener listener) {
        // Within 30 minutes (1,800,000 ms) of the last download, the stored response is used without any
        // network access.
        if (System.currentTimeMillis() - _lastTimeLoaded < (30 * 60 * 1000)) {
            onResultThemes(context, listener);
            return;
        }
        String url = themesUrl() + "/result_v2.json";

        legacyHttpGet(context, url, new ApiCallback() {
            @Override
            public void onSuccess(String result) {
                // The timestamp is set as soon as the download succeeds, before the text is
                // parsed.
                _lastTimeLoaded = System.currentTimeMillis();
                // handleResponse runs on the network thread that legacyHttpGet used.
                handleResponse(context, result, null, listener);
            }

            @Override
            public void onError() {
                try {
                    ThemeUtils instance = ThemeUtils.get();
                    // After a failed download, the stored copy from an earlier sync is used if one
                    // exists; otherwise the installed themes are reported with onError.
                    JSONObject json = instance.readResponse(context);
                    if (json != null) {
                        AppExecutors.getInstance().executeOnMainThread(() -> onResultThemes(context, listener));

                        return;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                AppExecutors.getInstance().executeOnMainThread(() -> listener.onError("Error in parsing data", LocalThemeManager.getInstalled(context)));
            }
        });
    }

    /**
     * Compat counterpart of the Retrofit download in loadThemesNext. Every outcome ends in one
     * onLoadingFinish call, so loopNext keeps going.
     */
    private void loadThemesNextCompat(final Context context, String url, int pos, IOnResponseListener listener) {
        ApiCallback callback = new ApiCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // Parsing and database writes happen on legacyHttpGet's network thread through
                    // the synchronous insert.
                    insertOrUpdateThemesSync(context, json, url, listener);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    AppExecutors.getInstance().executeOnMainThread(() -> listener.onLoadingFinish(false));
                }
            }

            @Override
            public void onError() {
                AppExecutors.getInstance().executeOnMainThread(() -> listener.onLoadingFinish(false));
            }
        };
        legacyHttpGet(context, url, callback);
    }

    /**
     * Performs a blocking GET on the networkIO executor and passes the body text to the callback
     * on that same thread. Any exception during connect or read goes to onError.
     */
    private static void legacyHttpGet(Context context, final String link, final ApiCallback callback) {
        AppExecutors.getInstance().networkIO().execute(() -> {

            try {
                URL url = new URL(link);

                HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
                httpConnection.setRequestMethod("GET");
                httpConnection.connect();

                // getInputStream throws for an error status, so a non-2xx response also ends in
                // onError.
                InputStream inputStream = httpConnection.getInputStream();
                try {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("UTF-8")));

                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        // readLine strips line endings, so every line, including the last, is
                        // followed by a single "\n".
                        sb.append(line).append("\n");
                    }
                    callback.onSuccess(sb.toString());
                } finally {
                    // The stream is closed even when the callback throws.
                    inputStream.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                callback.onError();
            }
        });
    }

    /**
     * Starts a full sync. A download is made only when a network is present and at least an hour
     * has passed since the last one; otherwise the stored copy is used. For example, a download 10
     * minutes ago gives 600,000 < 3,600,000 ms, so the call goes straight to handleResponse with
     * null.
     */
    @Override
    public void loadThemes(final Context context, IThemeSyncListener listener) {
        boolean skip = !isNetworkAvailable(context);
        if (!skip) {
            long now = System.currentTimeMillis();
            skip = now - _lastTimeLoaded < (60 * 60 * 1000);
        }
        if (skip) {
            handleResponse(context, null, null, listener);
            return;
        }

        // Lower API levels go through the HttpURLConnection path; from here on OkHttp and Retrofit
        // are used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            loadThemesCompat(context, listener);
            return;
        }
        // The response cache lives in the app's cache directory and is limited to 10 × 1024 × 1024
        // = 10,485,760 bytes.
        int cacheSize = 10 * 1024 * 1024;
        Cache cache = new Cache(context.getCacheDir(), cacheSize);
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .cache(cache)
                .addInterceptor(chain -> {
                    // The interceptor rewrites Cache-Control on every request made with this
                    // client, including the per-source downloads in loadThemesNext.
                    Request request = chain.request();
                    if (RequestServiceImpl.isNetworkAvailable(context)) {
                        // While online, requests allow a cached response up to 10 × 60 = 600
                        // seconds old.
                        request = request.newBuilder().header("Cache-Control", "public, max-age=" + 10 * 60).build();
                    } else {
                        // While offline, requests may only be served from the cache, accepting
                        // entries up to 60 × 60 × 24 × 7 = 604,800 seconds (seven days) stale;
                        // with no cached entry, OkHttp fails the call.
                        request = request.newBuilder().header("Cache-Control", "public, only-if-cached, max-stale=" + 60 * 60 * 24 * 7).build();
                    }

                    return chain.proceed(request);
                }).build();

        String url = themesUrl() + "/result_v2.json";
        String baseUrl = themesUrl() + "/";
        Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl).client(okHttpClient)
                .build();
        IRequestService service = retrofit.create(IRequestService.class);
        Call<ResponseBody> call = service.loadUrl(url);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        String result = response.body().string();
                        // The timestamp is set before parsing, so even a malformed index stops
                        // another download for the next hour.
                        _lastTimeLoaded = System.currentTimeMillis();
                        // Parsing and storing run through executeOnIoThread; the same client is
                        // passed on so source downloads share the cache and interceptor.
                        AppExecutors.getInstance().executeOnIoThread(() -> handleResponse(context, result, okHttpClient, listener));
                        return;
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                // A non-2xx status or an unreadable body falls back to the stored copy, or to
                // onError with the installed themes when nothing is stored.
                try {
                    ThemeUtils instance = ThemeUtils.get();
                    JSONObject json = instance.readResponse(context);
                    if (json != null) {
                        onResultThemes(context, listener);
                    } else {
                        AppExecutors.getInstance().executeOnMainThread(() -> listener.onError("Error Occurred", LocalThemeManager.getInstalled(context)));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    AppExecutors.getInstance().executeOnMainThread(() -> listener.onError("Error in parsing data", LocalThemeManager.getInstalled(context)));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On a network failure, the stored copy from an earlier sync is used when one
                // exists.
                try {
                    ThemeUtils instance = ThemeUtils.get();
                    JSONObject json = instance.readResponse(context);
                    if (json != null) {
                        onResultThemes(context, listener);
                    } else {
                        listener.onError("Error Occurred", LocalThemeManager.getInstalled(context));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    listener.onError("Error in parsing data", LocalThemeManager.getInstalled(context));
                }

            }
        });
    }

    /**
     * Turns a JSON array string into a list of strings; getString also accepts non-string
     * elements. Malformed text throws JSONException to the caller.
     */
    private List<String> json2List(String arr) throws JSONException {
        JSONArray array = new JSONArray(arr);
        int count = array.length();
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            tags.add(array.getString(i));
        }
        return tags;
    }

    /**
     * Reports true at once when any theme is cached or stored. Only when there are none does it
     * start a full sync, and then it reports true on setResult and false on onError.
     */
    @Override
    public void loadThemes(Context context, IOnResponseListener listener) {
        AppExecutors.getInstance().executeOnIoThread(() -> {
            List<ThemeEntity> themes = getAllThemes(context);
            AppExecutors.getInstance().executeOnMainThread(() -> {
                if (themes != null && !themes.isEmpty()) {
                    listener.onLoadingFinish(true);
                } else {
                    // This call matches the IThemeSyncListener overload, so it starts the network
                    // sync rather than calling this method again.
                    loadThemes(context, new IThemeSyncListener() {

                        @Override
                        public void onError(String error, List<ThemeEntity> fallback) {
                            listener.onLoadingFinish(false);
                        }

                        @Override
                        public void setResult(AppModel model, ArrayList<CatItem> cat, boolean onlyTopLauncherUpdated) {
                            listener.onLoadingFinish(true);
                        }
                    });
                }
            });
        });
    }

    /**
     * Returns the cached theme list and re-reads the database when the cache is empty or older
     * than 15 minutes (900,000 ms). For example, a read 20 minutes ago gives 1,200,000 > 900,000,
     * so the cache is refreshed.
     */
    private List<ThemeEntity> getAllThemes(Context context) {
        if (_allThemes.size() == 0 || ((System.currentTimeMillis() - lastLoad) > (15 * 60 * 1000))) {
            List<ThemeEntity> themes;

            // The query and the lastLoad update happen together under the instance lock; the cache
            // field itself is assigned after the lock is released.
            synchronized (RequestServiceImpl.this) {
                themes = ThemesDatabase.getInstance(context).themesDao().getAllThemes();
                lastLoad = System.currentTimeMillis();
            }
            // Copying into a new ArrayList gives the cache its own list, which callers may then
            // sort.
            _allThemes = new ArrayList<>(themes);
        }
        // The caller gets the cache object itself, not a copy.
        return _allThemes;

    }

    /**
     * Finds themes whose stored tags contain the given tag and returns an empty list when there
     * are none; unlike the other queries, it never starts a sync.
     */
    @Override
    public void loadThemesOfTag(Context context, String tag, IThemesLoadListener listener) {
        AppExecutors.getInstance().executeOnIoThread(() -> {
            // The tag is upper-cased and wrapped in double quotes and asterisks, so the tag sea
            // becomes *"SEA"*; the quotes match a whole quoted entry in the stored JSON tag text.
            List<ThemeEntity> themes = ThemesDatabase.getInstance(context).themesDao().getTagThemes("*\"" + tag.toUpperCase() + "\"*");
            AppExecutors.getInstance().executeOnMainThread(() -> {
                if (themes != null && !themes.isEmpty()) {
                    Log.e("find Tag", themes.size() + " for " + tag);
                    listener.onResult(themes);
                } else {
                    listener.onResult(new ArrayList<>());
                    Log.e("not found Tag", "" + tag);

                }
            });
        });
    }

    /**
     * Builds a tag cloud from every theme's tag text, together with all theme names. When nothing
     * is stored yet, it syncs first and then builds the cloud again.
     */
    @Override
    public void loadTags(Context context, ITagsLoadListener listener) {
        AppExecutors.getInstance().executeOnIoThread(() -> {
            // Each row is the tag list of one theme, stored as JSON array text and parsed with
            // json2List.
            List<String> tags = ThemesDatabase.getInstance(context).themesDao().getTags();
            List<String> names = ThemesDatabase.getInstance(context).themesDao().getThemeNames();
            AppExecutors.getInstance().executeOnMainThread(() -> {
                if (tags != null && !tags.isEmpty() && names != null && !names.isEmpty()) {
                    List<String> tagsList = new ArrayList<>();
                    for (String t : tags) {
                        try {
                            // A row whose tags cannot be parsed contributes nothing; the other
                            // rows still count.
                            tagsList.addAll(json2List(t));
                        } catch (JSONException ex) {
                        }
                    }
                    // The set holds each distinct tag once, and the three marker tags are removed
                    // from the candidates.
                    Set<String> tagsSet = new HashSet<>(tagsList);
                    tagsSet.remove("NEW");
                    tagsSet.remove("PROMO");
                    tagsSet.remove("RECOM");
                    // keep only tags used more than twice
                    Map<String, Integer> cloudMap = new HashMap<String, Integer>();
                    for (String tt : tagsSet) {
                        int cnt = Collections.frequency(tagsList, tt);
                        // A tag found in 3 themes is kept with count 3, while one found in 2
                        // themes is dropped.
                        if (cnt > 2) {
                            cloudMap.put(tt, cnt);
                        }
                    }
                    // Tags come from a HashMap key set, so their order is unspecified; the counts
                    // are not passed on.
                    listener.onResult(new ArrayList<>(cloudMap.keySet()), names);
                } else {
                    loadThemes(context, new IThemeSyncListener() {

                        @Override
                        public void onError(String error, List<ThemeEntity> fallback) {
                            listener.onResult(new ArrayList<>(), new ArrayList<>());
                        }

                        @Override
                        public void setResult(AppModel model, ArrayList<CatItem> cat, boolean onlyTopLauncherUpdated) {
                            // After the sync, the database is queried again through
                            // executeOnIoThread; here only the tag list has to be non-empty.
                            AppExecutors.getInstance().executeOnIoThread(() -> {
                                List<String> tags2 = ThemesDatabase.getInstance(context).themesDao().getTags();
                                List<String> names2 = ThemesDatabase.getInstance(context).themesDao().getThemeNames();
                                if (tags2 != null && !tags2.isEmpty()) {
                                    List<String> tagsList2 = new ArrayList<>();
                                    for (String t : tags2) {
                                        try {
                                            tagsList2.addAll(json2List(t));
                                        } catch (JSONException ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                    Set<String> tagsSet2 = new HashSet<>(tagsList2);
                                    tagsSet2.remove("NEW");
                                    tagsSet2.remove("PROMO");
                                    tagsSet2.remove("RECOM");
                                    Map<String, Integer> cloudMap2 = new HashMap<String, Integer>();
                                    for (String tt : tagsSet2) {
                                        int cnt = Collections.frequency(tagsList2, tt);
                                        if (cnt > 2) {
                                            cloudMap2.put(tt, cnt);
                                        }
                                    }
                                    AppExecutors.getInstance().executeOnMainThread(() -> listener.onResult(new ArrayList<>(cloudMap2.keySet()), names2));

                                } else {
                                    AppExecutors.getInstance().executeOnMainThread(() -> listener.onResult(new ArrayList<>(), new ArrayList<>()));
                                }
                            });
                        }
                    });
                }
            });
        });
    }


    /**
     * Searches by name with q passed unchanged to the DAO. When nothing is found, it syncs and
     * searches once more, returning an empty list if the second search also finds nothing.
     */
    @Override
    public void searchThemeByName(Context context, String q, IThemesLoadListener listener) {
        AppExecutors.getInstance().executeOnIoThread(() -> {
            List<ThemeEntity> themes = ThemesDatabase.getInstance(context).themesDao().searchThemeByName(q);
            AppExecutors.getInstance().executeOnMainThread(() -> {
                if (themes != null && !themes.isEmpty()) {
                    listener.onResult(themes);
                } else {
                    loadThemes(context, new IThemeSyncListener() {

                        @Override
                        public void onError(String error, List<ThemeEntity> fallback) {
                            listener.onResult(new ArrayList<>());
                        }

                        @Override
                        public void setResult(AppModel model, ArrayList<CatItem> cat, boolean onlyTopLauncherUpdated) {
                            // The repeat search runs on whichever thread delivers setResult, which
                            // onResultThemes posts through executeOnMainThread.
                            List<ThemeEntity> themes2 = ThemesDatabase.getInstance(context).themesDao().searchThemeByName(q);
                            if (themes2 != null && !themes2.isEmpty()) {
                                listener.onResult(themes2);
                            } else {
                                listener.onResult(new ArrayList<>());
                            }
                        }
                    });
                }
            });

        });
    }

    /**
     * Searches with two patterns built from q without changing its case: for q sky the DAO
     * receives *"sky"* and %sky%. An empty result triggers a sync and one repeat search.
     */
    @Override
    public void searchTheme(Context context, String q, IThemesLoadListener listener) {
        AppExecutors.getInstance().executeOnIoThread(() -> {
            List<ThemeEntity> themes = ThemesDatabase.getInstance(context).themesDao().searchTheme("*\"" + q + "\"*", "%" + q + "%");
            AppExecutors.getInstance().executeOnMainThread(() -> {
                if (themes != null && !themes.isEmpty()) {
                    listener.onResult(themes);
                } else {
                    loadThemes(context, new IThemeSyncListener() {

                        @Override
                        public void onError(String error, List<ThemeEntity> fallback) {
                            listener.onResult(new ArrayList<>());
                        }

                        @Override
                        public void setResult(AppModel model, ArrayList<CatItem> cat, boolean onlyTopLauncherUpdated) {
                            List<ThemeEntity> themes2 = ThemesDatabase.getInstance(context).themesDao().searchTheme("*\"" + q + "\"*", "%" + q + "%");
                            if (themes2 != null && !themes2.isEmpty()) {
                                listener.onResult(themes2);
                            } else {
                                listener.onResult(new ArrayList<>());
                            }
                        }
                    });
                }
            });

        });
    }

    /**
     * Outcome callback for legacyHttpGet: the full body text on success, and no detail on any
     * failure.
     */
    private interface ApiCallback {
        void onSuccess(String result);

        void onError();
    }


}

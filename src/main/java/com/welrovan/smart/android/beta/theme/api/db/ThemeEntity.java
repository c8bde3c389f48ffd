/*
 * Holds one theme both as a row of the themes table and as JSON. The two-argument fromJson reads
 * the server format. The three-argument one adds a ResourceType for installed themes. toJSonString
 * and fromString carry every field, including source and type, through one string. The list fields
 * reach the database through Converters. type is @Ignore, so it is never stored and is null on
 * every row read back. isInstalled and isApplied compare packageName with state that is kept
 * outside this class.
 */
package com.welrovan.smart.android.beta.theme.api.db;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.welrovan.smart.android.beta.theme.utils.ThemeUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One theme of the catalogue, keyed by its package name. Rows come from the theme server's source
 * lists; entries built from an installed theme package or from this app's own theme.json are not
 * stored and carry a {@link ResourceType} telling where their images live.
 * <p>
 * JSON keys: packageName, version, name, thumb, downloads, rating, ratio, time, urlDownload, icon,
 * promo, tags, screens, target, colors (the last four are arrays of strings).
 */
@Entity(tableName = "themes")
public class ThemeEntity {

    /**
     * Height to width ratio of the standard preview screens, used when the JSON gives none.
     */
    public static final double DEFAULT_RATIO = 1.6388;

    /**
     * Where the images of an installed theme are read from.
     */
    public enum ResourceType {
        /**
         * Assets of the theme's own package.
         */
        TYPE_RESOURCE,
        /**
         * Assets of this app (its default theme).
         */
        TYPE_LOCAL
    }

    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "package_name")
    private String packageName = "";

    /**
     * Copied from the JSON as it is, and 0 when the key is missing.
     */
    @ColumnInfo(name = "version")
    private long version;

    @ColumnInfo(name = "name")
    private String name;

    @ColumnInfo(name = "thumb")
    private String thumb;

    /**
     * This is the secondary sort key of every ThemesDao list, in ascending order.
     */
    @ColumnInfo(name = "downloads")
    private long downloads;

    /**
     * The value is 0 when the JSON key is missing or holds a value that cannot be read as a
     * number.
     */
    @ColumnInfo(name = "rating")
    private double rating;

    /**
     * Stays at DEFAULT_RATIO when the JSON omits the ratio or gives a value that is not a number.
     * An explicit 0 in the JSON is kept as 0.
     */
    @ColumnInfo(name = "ratio")
    private double ratio = DEFAULT_RATIO;

    /**
     * This is the primary sort key of every ThemesDao list, with the largest value first.
     */
    @ColumnInfo(name = "time")
    private long time;

    /**
     * Download page of the theme.
     */
    @ColumnInfo(name = "url")
    private String url;

    @ColumnInfo(name = "icon")
    private String icon;

    /**
     * Promotion image.
     */
    @ColumnInfo(name = "promo")
    private String promo;

    /**
     * Address of the source list the theme came from.
     */
    @ColumnInfo(name = "source")
    private String source;

    /**
     * Stored as JSON text with each item quoted, and the tag queries of ThemesDao match against
     * that text. The list starts empty, so a freshly constructed theme has no null list.
     */
    @ColumnInfo(name = "tags")
    private List<String> tags = new ArrayList<>();

    @ColumnInfo(name = "screens")
    private List<String> screens = new ArrayList<>();

    @ColumnInfo(name = "target")
    private List<String> target = new ArrayList<>();

    @ColumnInfo(name = "colors")
    private List<String> colors = new ArrayList<>();

    /**
     * Set only for themes read from an installed package or from this app; null for catalogue
     * entries.
     */
    @Ignore
    private ResourceType type;

    /**
     * Room uses this constructor and then fills every column through the setters.
     */
    public ThemeEntity() {
    }

    /**
     * Builds a catalogue entry from the server's JSON. Throws when packageName is missing.
     */
    public static ThemeEntity fromJson(JSONObject json, String sourceUrl) throws JSONException {
        ThemeEntity entity = new ThemeEntity();
        // getString throws JSONException when packageName is absent, so a bad entry fails the
        // whole call instead of producing a row with a blank key.
        entity.packageName = json.getString("packageName");
        entity.version = json.optLong("version");
        // optString gives "" for a missing key, so name, thumb, url, icon and promo are never null
        // right after fromJson.
        entity.name = json.optString("name");
        entity.thumb = json.optString("thumb");
        entity.downloads = json.optLong("downloads");
        entity.rating = json.optDouble("rating", 0);
        entity.ratio = json.optDouble("ratio", DEFAULT_RATIO);
        entity.time = json.optLong("time");
        // The JSON key urlDownload maps to the field url and to the column url.
        entity.url = json.optString("urlDownload");
        entity.icon = json.optString("icon");
        entity.promo = json.optString("promo");
        entity.source = sourceUrl;
        // optJSONArray returns null for a missing key or for a value that is not an array, and
        // toList turns that null into an empty list.
        entity.tags = toList(json.optJSONArray("tags"));
        entity.screens = toList(json.optJSONArray("screens"));
        entity.target = toList(json.optJSONArray("target"));
        entity.colors = toList(json.optJSONArray("colors"));
        return entity;
    }

    /**
     * Builds an installed theme from a theme.json. Id 0 marks this app's own theme, whose images
     * are in this app; any other id a theme package whose images are in that package. source names
     * where the theme was read from.
     */
    public static ThemeEntity fromJson(JSONObject json, long id, String source) throws JSONException {
        // Parses every field through the catalogue parser and only adds type on top. For example,
        // id 0 gives TYPE_LOCAL and id 7 gives TYPE_RESOURCE.
        ThemeEntity entity = fromJson(json, source);
        entity.type = id == 0 ? ResourceType.TYPE_LOCAL : ResourceType.TYPE_RESOURCE;
        return entity;
    }

    /**
     * Inverse of {@link #toJSonString()}.
     */
    public static ThemeEntity fromString(String text) throws JSONException {
        JSONObject json = new JSONObject(text);
        // Reuses the server parser, so toJSonString must write the same keys it reads. source
        // falls back to null when the key is absent.
        ThemeEntity entity = fromJson(json, json.has("source") ? json.getString("source") : null);
        if (json.has("type")) {
            // valueOf throws IllegalArgumentException for any text other than TYPE_RESOURCE or
            // TYPE_LOCAL.
            entity.type = ResourceType.valueOf(json.getString("type"));
        }
        return entity;
    }

    /**
     * All fields as JSON, for passing a theme in an Intent extra.
     */
    public String toJSonString() {
        // JSONObject.put throws only for a NaN or infinite double. In that case the puts that
        // follow are skipped, and the partial object is still returned.
        JSONObject json = new JSONObject();
        try {
            json.put("packageName", packageName);
            json.put("version", version);
            // put with a null value leaves the key out. For example, a null name is omitted here,
            // and fromString then reads it back as "" through optString.
            json.put("name", name);
            json.put("thumb", thumb);
            json.put("downloads", downloads);
            json.put("rating", rating);
            json.put("ratio", ratio);
            json.put("time", time);
            json.put("urlDownload", url);
            json.put("icon", icon);
            json.put("promo", promo);
            // A null source is omitted as well, and fromString then restores it as null.
            json.put("source", source);
            json.put("tags", new JSONArray(tags));
            json.put("screens", new JSONArray(screens));
            json.put("target", new JSONArray(target));
            json.put("colors", new JSONArray(colors));
            // type is written only for installed themes, so a catalogue entry comes back with a
            // null type.
            if (type != null) {
                json.put("type", type.name());
            }
        } catch (JSONException ignored) {
        }
        return json.toString();
    }

    /**
     * An item that cannot be read as a string throws JSONException, and that exception propagates
     * out of fromJson.
     */
    private static List<String> toList(JSONArray array) throws JSONException {
        List<String> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        }
        return list;
    }

    /**
     * Themes read from a package or from this app are installed; a catalogue entry is installed
     * when ThemeUtils last found its package (after ThemeUtils.update).
     */
    public boolean isInstalled() {
        // When type is set, the check stops there, so themes read from a package or from this app
        // never consult ThemeUtils.
        return type != null || ThemeUtils.get().isInstalled(packageName);
    }

    public boolean isApplied(String appliedPackage) {
        // packageName is never null, so a null appliedPackage gives false instead of throwing.
        return packageName.equals(appliedPackage);
    }

    public ResourceType getType() {
        return type;
    }

    @NonNull
    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(@NonNull String packageName) {
        this.packageName = packageName;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public long getDownloads() {
        return downloads;
    }

    public void setDownloads(long downloads) {
        this.downloads = downloads;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public double getRatio() {
        return ratio;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPromo() {
        return promo;
    }

    public void setPromo(String promo) {
        this.promo = promo;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Returns the stored list itself, so changes made through it change this entity.
     */
    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public List<String> getScreens() {
        return screens;
    }

    public void setScreens(List<String> screens) {
        this.screens = screens;
    }

    public List<String> getTarget() {
        return target;
    }

    public void setTarget(List<String> target) {
        this.target = target;
    }

    public List<String> getColors() {
        return colors;
    }

    public void setColors(List<String> colors) {
        this.colors = colors;
    }
}

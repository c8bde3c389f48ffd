/*
 * Room entity and JSON mapping for one row of the sources table. An instance is built either by
 * fromJson from a server object or by Room through the no-argument constructor and the setters.
 * SourceDao.insertSource writes it keyed on url.
 */
package com.welrovan.smart.android.beta.theme.api.db;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One source list of the theme server: its address, the time in seconds it last changed (as
 * listed by the server, or as stored locally when it was last downloaded) and whether the server
 * has withdrawn it.
 * <p>
 * JSON keys: url, time, deleted.
 */
@Entity(tableName = "sources")
public class Source {

    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "url")
    private String url = "";

    @ColumnInfo(name = "time")
    private long time;

    @ColumnInfo(name = "deleted")
    private boolean deleted;

    /**
     * Room uses this no-argument constructor, then fills the fields through the setters when it
     * reads a row back.
     */
    public Source() {
    }

    /**
     * Throws when url is missing.
     */
    public static Source fromJson(JSONObject json) throws JSONException {
        Source source = new Source();
        source.url = json.getString("url");
        // A missing time reads as 0, which is the same value getSourceTime gives for a url that is
        // not stored.
        source.time = json.optLong("time");
        // A missing deleted flag reads as false.
        source.deleted = json.optBoolean("deleted");
        return source;
    }

    @NonNull
    public String getUrl() {
        return url;
    }

    public void setUrl(@NonNull String url) {
        this.url = url;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}

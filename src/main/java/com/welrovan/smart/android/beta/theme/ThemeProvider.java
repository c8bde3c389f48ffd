/*
 * Answers every query with a one-row, one-column cursor holding the icon pack from AppSettings,
 * and ignores the URI, projection, selection and sort order. Writes do nothing: insert returns
 * null, and delete and update report 0 rows.
 */
package com.welrovan.smart.android.beta.theme;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.welrovan.smart.android.beta.settings.AppSettings;

/**
 * The applied theme, read by ThemeUtils.getThemePackage: one row whose first column is the
 * package of the theme pack in use. Nothing is written through it.
 */
public class ThemeProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // Nothing to set up; returning true marks the provider as loaded.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final MatrixCursor cursor = new MatrixCursor(new String[]{"package"});
        // Read from AppSettings on each query, so a change of pack shows on the next query.
        cursor.addRow(new Object[]{AppSettings.get(getContext()).getIconPack()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

/*
 * Builds a map from app category to package names out of a JSON list packed in the apps.zip asset.
 * getAllApps asks getJSON for text; getJSON opens the zip, getFileFromZip positions the stream on
 * its first entry, and readFromFile(InputStream) reads that entry as lines. Each element of the
 * "apps" array adds its packagename under its type key.
 */
package com.welrovan.smart.android.beta.autofolder;

import android.content.Context;

import com.welrovan.smart.android.beta.utils.Tool;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FolderDb {

    private static String getJSON(Context context) {
        try {
            // An IOException here yields "{}", which lacks "apps", so getAllApps returns an empty
            // map.
            return readFromFile(getFileFromZip(context.getAssets().open("apps.zip")));
        } catch (IOException e) {
            e.printStackTrace();
            return "{}";
        }
    }

    public static ZipInputStream getFileFromZip(InputStream zipFileStream) throws IOException {
        ZipInputStream zis = new ZipInputStream(zipFileStream);
        ZipEntry zipEntry = zis.getNextEntry();
        // Only the first entry is read. A zip with no entries gives null, which makes readFromFile
        // throw a NullPointerException that getJSON does not catch, and getAllApps then returns an
        // empty map.
        if (zipEntry != null) {
            return zis;
        }
        return null;
    }

    public static HashMap<String, List<String>> getAllApps(Context context) {
        HashMap<String, List<String>> appsHash = new HashMap<>();

        // A failure partway through keeps the categories already added, since the map is filled in
        // place.
        try {
            JSONObject obj = new JSONObject(getJSON(context));
            JSONArray entries = obj.getJSONArray("apps");
            int len = entries.length();

            for (int i = 0; i < len; i++) {
                JSONObject entry = entries.getJSONObject(i);

                String pkgname = entry.getString("packagename");
                String category = entry.getString("type");
                List<String> apps = new ArrayList<>();
                // Copies the current list, appends and replaces it, so order and duplicates are
                // kept; for example, (a, games), (b, tools), (c, games) gives games=[a, c],
                // tools=[b].
                if (appsHash.containsKey(category)) {
                    apps.addAll(appsHash.get(category));
                }
                apps.add(pkgname);
                appsHash.put(category, apps);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appsHash;
    }

    public static String readFromFile(final Context context) throws IOException {
        // A null context returns "{}" without reading; otherwise the uncompressed apps asset is
        // read.
        if (context == null) {
            return "{}";
        }
        final StringBuilder stringBuilder = new StringBuilder();
        String line;

        final InputStream inputStream = context.getAssets().open("apps");
        final InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        final BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        while ((line = bufferedReader.readLine()) != null) {
            // Line ends become a single '\n', and non-empty text always ends with one.
            stringBuilder.append(line);
            stringBuilder.append('\n');
        }
        Tool.closeSilently(bufferedReader);
        Tool.closeSilently(inputStreamReader);
        Tool.closeSilently(inputStream);
        return stringBuilder.toString();
    }

    public static String readFromFile(final InputStream inputStream) throws IOException {
        final StringBuilder stringBuilder = new StringBuilder();
        String line;

        final InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        final BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        while ((line = bufferedReader.readLine()) != null) {
            stringBuilder.append(line);
            stringBuilder.append('\n');
        }
        // Closing the reader also closes the stream passed in, here the zip stream and the asset
        // beneath it.
        bufferedReader.close();
        inputStreamReader.close();
        return stringBuilder.toString();
    }

}

/*
 * Holds a package name and a display name, taken either from fixed defaults or from a JSON object.
 */
package com.welrovan.smart.android.beta.theme.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher app that themes need, as named by the theme server's "launcher" entry. Without
 * that entry it is this launcher.
 * <p>
 * JSON keys: packageName, name.
 */
public class AppModel {

    private static final String LAUNCHER_NAME = "CMM Launcher";

    private final String packageName;
    private final String name;

    /**
     * The default model is used when the server names no launcher, and it points at this
     * launcher's own package.
     */
    public AppModel() {
        packageName = ThemeUtils.LAUNCHER_PACKAGE;
        name = LAUNCHER_NAME;
    }

    public AppModel(JSONObject json) throws JSONException {
        // A missing key makes getString throw JSONException, so no model is built with only one of
        // its two fields.
        packageName = json.getString("packageName");
        name = json.getString("name");
    }

    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return name;
    }
}

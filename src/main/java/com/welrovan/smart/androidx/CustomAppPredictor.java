/*
 * Every launch with an explicit component is written to the preferences as a ComponentKey string
 * at the front of a list capped at 50. Both query methods read that list again and rank it,
 * getPredictions by count and getRecentApps by order, then rebuild at most 12 keys. Apart from the
 * context nothing is kept in memory, so each call sees the latest stored launches.
 */
package com.welrovan.smart.androidx;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.UserHandle;
import android.text.TextUtils;
import android.view.View;

import com.android.launcher3.AppInfo;
import com.android.launcher3.Utilities;
import com.android.launcher3.logging.UserEventDispatcher;
import com.android.launcher3.util.ComponentKey;
import com.android.launcher3.util.ComponentKeyMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Learns from the app launches which apps to offer: the predicted apps are the ones launched most
 * often lately, the recent apps the ones launched last. The last launches are kept in the launcher
 * preferences, so what was learned survives a restart.
 */
public class CustomAppPredictor extends UserEventDispatcher {

    /**
     * Launcher preference holding the last launches, newest first: ComponentKey strings joined by
     * ";".
     */
    public static final String KEY_LAUNCHES = "pref_app_launches";

    /**
     * How many launches are remembered; older ones are forgotten.
     */
    private static final int MAX_LAUNCHES = 50;

    /**
     * How many apps each list offers at most.
     */
    private static final int MAX_APPS = 12;

    private final Context mContext;

    public CustomAppPredictor(Context context) {
        // The application context is kept, so the predictor holds no activity.
        mContext = context.getApplicationContext();
    }

    @Override
    public void logAppLaunch(View v, Intent intent, UserHandle user) {
        final ComponentName component = intent.getComponent();
        // Launches made by action alone carry no component and are not learned.
        if (component == null) {
            return;
        }
        final List<String> launches = getLaunches();
        launches.add(0, new ComponentKey(component, user).toString());
        // Entries are dropped from the end, so the oldest launches go first; the cap also keeps
        // the counts small enough that the comparator's subtraction cannot overflow.
        while (launches.size() > MAX_LAUNCHES) {
            launches.remove(launches.size() - 1);
        }
        Utilities.getPrefs(mContext).edit().putString(KEY_LAUNCHES, TextUtils.join(";", launches)).apply();
    }

    /**
     * The apps launched most often among the last launches; of two launched as often, the one
     * launched last comes first.
     */
    public List<ComponentKeyMapper<AppInfo>> getPredictions() {
        // Counted in order of the last launch of each app, so the stable sort keeps that order
        // between equal counts.
        final Map<String, Integer> counts = new LinkedHashMap<>();
        for (String key : getLaunches()) {
            final Integer count = counts.get(key);
            // Example, newest first: launches A, B, A, C, B, A give A=3, B=2, C=1 and the order A,
            // B, C; launches B, A, A, B give B=2 and A=2, and B stays first because it was met
            // first.
            counts.put(key, count == null ? 1 : count + 1);
        }
        final List<Map.Entry<String, Integer>> ranked = new ArrayList<>(counts.entrySet());
        // Subtracting gives descending counts, and since Collections.sort is stable, ties keep the
        // map's insertion order.
        Collections.sort(ranked, (a, b) -> b.getValue() - a.getValue());
        final List<String> keys = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : ranked) {
            keys.add(entry.getKey());
        }
        return toMappers(keys);
    }

    /**
     * The apps launched last, each once, newest first.
     */
    public List<ComponentKeyMapper<AppInfo>> getRecentApps() {
        final List<String> keys = new ArrayList<>();
        for (String key : getLaunches()) {
            // contains is a linear search, but there are at most 50 launches.
            if (!keys.contains(key)) {
                keys.add(key);
            }
        }
        return toMappers(keys);
    }

    private List<ComponentKeyMapper<AppInfo>> toMappers(List<String> keys) {
        final List<ComponentKeyMapper<AppInfo>> mappers = new ArrayList<>();
        // Cut to MAX_APPS after ranking, so only the top entries are rebuilt as keys.
        for (int i = 0; i < keys.size() && i < MAX_APPS; i++) {
            mappers.add(new ComponentKeyMapper<>(new ComponentKey(mContext, keys.get(i))));
        }
        return mappers;
    }

    private List<String> getLaunches() {
        final String stored = Utilities.getPrefs(mContext).getString(KEY_LAUNCHES, "");
        if (stored.isEmpty()) {
            return new ArrayList<>();
        }
        // Copied into an ArrayList because Arrays.asList is fixed-size and logAppLaunch adds to
        // and removes from the result.
        return new ArrayList<>(Arrays.asList(stored.split(";")));
    }
}

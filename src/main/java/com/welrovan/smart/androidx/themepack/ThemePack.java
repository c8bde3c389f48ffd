/*
 * Holds the parsed state of one icon pack and serves it to the launcher: themed components, tagged
 * colors and booleans, drawables, bitmaps, typefaces, snake game colors and a lock pack.
 * reloadIconPack resets per-pack fields and lets CustomIconUtils.parsePack fill the
 * package-visible maps and font names. It then derives game colors and typefaces from that data.
 * Most lookups resolve a tag through a map to a resource name, then load that name from the pack's
 * Resources, returning null or a caller default when something is missing.
 */
package com.welrovan.smart.androidx.themepack;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.Log;

import com.android.launcher3.FastBitmapDrawable;
import com.android.launcher3.ItemInfo;
import com.android.launcher3.Utilities;
import com.android.launcher3.util.ComponentKey;
import com.welrovan.smart.android.beta.snakegame.GameView;
import com.welrovan.smart.android.beta.theme.ThemeInterface;
import com.welrovan.smart.android.beta.utils.TypefaceHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThemePack implements ThemeInterface {

    private final Context mContext;

    /**
     * Typefaces start at defaults so getters return usable values before any pack loads; the date
     * typeface stays null and is resolved lazily.
     */
    public ThemePack(Context base) {
        mContext = base;
        typefaceLable = Typeface.DEFAULT;
        typefaceWidget = Typeface.DEFAULT;
        typefaceWidgetDate = null;

    }

    public Context getContext() {
        return mContext;
    }

    public static String ACTION_THEME_CHANGED = "com.welrovan.smart.android.beta.action.THEME_UPDATED";

    Integer wallpaperId = 0;
    /**
     * Components the pack provides icons for; newIcon themes only items whose target component is
     * a key here.
     */
    final Map<ComponentName, Integer> packComponents = new HashMap<>();

    final Map<ComponentName, String> packCalendars = new HashMap<>();

    /**
     * Maps a tag to a resource name inside the pack, which getBitmap then resolves.
     */
    final Map<String, String> mBitmapMap = new HashMap<>();
    /**
     * Maps a tag to a drawable resource name inside the pack, which getDrawable then resolves.
     */
    final Map<String, String> mDrawablesMap = new HashMap<>();
    final Map<String, Integer> mColors = new HashMap<>();
    final Map<String, Boolean> mBooleanMaps = new HashMap<>();
    private GameView.GameColor gameColor = new GameView.GameColor();

    final List<Integer> baseIds = new ArrayList<>();
    Drawable mask = null;
    Drawable shade = null;
    Float scale = 1.0f;
    Float offsetX = 0.0f;
    Float offsetY = 0.0f;
    public boolean isLight = true;
    String iconPack;

    private Typeface typefaceLable;
    private Typeface typefaceWidget;
    private Typeface typefaceWidgetDate;

    String font;
    String fontW;
    String fontWDate;

    private LockPack lockPack;

    /**
     * Order matters: defaults are restored before parsing, game colors are read after parsePack
     * has filled mColors and mBitmapMap, and fonts load last because parsePack sets their asset
     * names.
     */
    void reloadIconPack(String iconPack) {
        Log.e("reloadIconPack", iconPack + "");
        this.iconPack = iconPack;
        resetValues();
        CustomIconUtils.parsePack(this, mContext.getPackageManager(), iconPack);
        lockPack = LockPack.reload(mContext, iconPack);
        loadGameColors();
        // If any font asset fails, all three typefaces revert to defaults, even those that had
        // already loaded.
        try {
            AssetManager am = getResource().getAssets();
            if (font != null)
                typefaceLable = Typeface.createFromAsset(am, font);

            if (fontW != null)
                typefaceWidget = Typeface.createFromAsset(am, fontW);

            if (fontWDate != null)
                typefaceWidgetDate = Typeface.createFromAsset(am, fontWDate);
        } catch (Exception e) {
            typefaceLable = Typeface.DEFAULT;
            typefaceWidget = Typeface.DEFAULT;
            typefaceWidgetDate = null;
        }
    }


    private void resetValues() {

        // A fresh GameColor lets loadGameColors start from its built-in defaults rather than the
        // previous pack's colors.
        gameColor = new GameView.GameColor();
        wallpaperId = 0;
        packComponents.clear();
        packCalendars.clear();
        scale = 1.0f;
        shade = null;
        mask = null;
        baseIds.clear();
        font = null;
        fontW = null;
        fontWDate = null;
        typefaceLable = Typeface.DEFAULT;
        typefaceWidget = Typeface.DEFAULT;
        typefaceWidgetDate = null;
        offsetX = offsetY = 0.0f;
    }

    public FastBitmapDrawable newIcon(Bitmap icon, ItemInfo info) {
        ComponentName componentName = info.getTargetComponent();
        // The user from ItemInfo is added to form a ComponentKey, so the per-app enable check is
        // made per profile; the drawable simply wraps the bitmap passed in.
        if (packComponents.containsKey(info.getTargetComponent())) {
            ComponentKey key = new ComponentKey(componentName, info.user);
            if (CustomIconProvider.isEnabledForApp(mContext, key))
                return new FastBitmapDrawable(icon);
        }
        return null;
    }

    /**
     * When the pack package is not installed, this falls back to the launcher's own resources, so
     * lookups still search with the pack name.
     */
    Resources getResource() {
        try {
            return mContext.getPackageManager().getResourcesForApplication(iconPack);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return mContext.getResources();
    }

    private Drawable getDrawable(String name) {
        try {
            PackageManager pm = mContext.getPackageManager();
            int id = CustomIconUtils.getDrawableId(getResource(), iconPack, name);
            return pm.getDrawable(iconPack, id, null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private Bitmap getBitmap(String name) {
        InputStream in = null;
        try {
            Resources res = getResource();
            int id = CustomIconUtils.getDrawableId(res, iconPack, name);
            // An id of 0 means the name was not found, so null is returned without opening a
            // stream; the finally block closes the stream even when decoding fails.
            if (id != 0) {
                in = res.openRawResource(id);
                return BitmapFactory.decodeStream(in);
            }
            return null;
        } catch (Exception e) {
            return null;
        } finally {
            Utilities.closeSilently(in);
        }
    }

    @Override
    public int getColor(String tag, int defaultColor) {
        if (mColors.containsKey(tag))
            return mColors.get(tag);
        return defaultColor;
    }

    @Override
    public boolean getBoolean(String tag, boolean defBool) {
        if (mBooleanMaps.containsKey(tag))
            return mBooleanMaps.get(tag);
        return defBool;
    }

    @Override
    public Drawable getFolderBg() {
        Drawable drawable = loadDrawable("user_folder_bg");
        if (drawable instanceof GradientDrawable) {
            return drawable;
        } else if (drawable instanceof LayerDrawable) {
            Drawable firstLayer = ((LayerDrawable) drawable).getDrawable(0);
            if (firstLayer instanceof GradientDrawable) {
                return firstLayer;
            }
        }
        return drawable;
    }

    public Drawable loadBoosterBg(int pro) {
        return loadDrawable("booster_bg");
    }

    @Override
    public Drawable loadDrawable(String tag) {
        // A tag with no mapping returns null without touching resources.
        if (mDrawablesMap.containsKey(tag))
            return getDrawable(mDrawablesMap.get(tag));

        return null;
    }

    @Override
    public GameView.GameColor getGameColor() {
        return gameColor;
    }

    @Override
    public Bitmap loadWeather(String name) {
        // The name is used directly as a resource name, not looked up in mBitmapMap.
        return getBitmap(name);
    }

    @Override
    public LockPack getLock() {
        return lockPack;
    }

    @Override
    public Bitmap loadBitmap(String name) {
        try {
            // Any exception is swallowed and yields null, the same result as an unmapped tag.
            if (mBitmapMap.containsKey(name)) {
                return getBitmap(mBitmapMap.get(name));
            }
        } catch (Exception e) {
        }
        return null;
    }
    /**
     * The default is returned when the tag is unmapped, the resource is missing or decoding fails.
     */
    public Bitmap loadBitmap(String tag, Bitmap defatul) {
        if (mBitmapMap.containsKey(tag)) {
            try {
                Bitmap bitmap = getBitmap(mBitmapMap.get(tag));
                if (bitmap != null)
                    return bitmap;
            } catch (Exception e) {
            }
        }
        return defatul;
    }

    public Drawable getAllAppsIcon() {
        return loadDrawable("all_apps");
    }

    @Override
    public Typeface getTypeface() {
        return typefaceLable;
    }

    private void loadGameColors() {
        // Each color keeps its GameColor default unless the pack defined the tag; for example,
        // without "game_colorApple" in mColors, colorApple stays as constructed.
        gameColor.colorbgGame = getColor("game_colorbgGame", gameColor.colorbgGame);
        gameColor.colorApple = getColor("game_colorApple", gameColor.colorApple);

        gameColor.colorBorder1 = getColor("game_colorBorder1", gameColor.colorBorder1);
        gameColor.colorBorder2 = getColor("game_colorBorder2", gameColor.colorBorder2);

        gameColor.colorBooster = getColor("game_colorBooster", gameColor.colorBooster);
        gameColor.colorSnakeShield1 = getColor("game_colorSnakeShield1", gameColor.colorSnakeShield1);
        gameColor.colorSnakeShield2 = getColor("game_colorSnakeShield2", gameColor.colorSnakeShield2);

        gameColor.colorSnake1 = getColor("game_colorSnake1", gameColor.colorSnake1);
        gameColor.colorSnake2 = getColor("game_colorSnake2", gameColor.colorSnake2);

        gameColor.colorController = getColor("game_colorController", gameColor.colorController);
        gameColor.colorStatusBar = getColor("game_colorStatusBar", gameColor.colorStatusBar);
        // These face bitmaps stay null when the pack maps no such tag.
        gameColor.snakeFace = loadBitmap("game_snakeFace");
        gameColor.snakeFaceShild = loadBitmap("game_snakeFaceShild");
    }

    @Override
    public Typeface getWidgetTypeface() {
        return typefaceWidget;
    }

    @Override
    public Typeface getWidgetDateTypeface() {
        // A bundled font is loaded on the first call when the pack gave no date font, and it is
        // cached until the next reload resets it to null.
        if (typefaceWidgetDate == null)
            typefaceWidgetDate = TypefaceHelper.get(mContext, "font/helveticanue.ttf");
        return typefaceWidgetDate;
    }

}

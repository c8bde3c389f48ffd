/*
 * Resolves the launcher's theme colours, shadow flags and typeface by asking the current theme
 * pack, a ThemeInterface, for named values, passing each one a fallback. A few values can be
 * overridden by the user in the "_pref_theme_settings" store. For those, the pack's answer is only
 * the default of the preference read, so a stored user value wins. init swaps in a new instance
 * bound to a pack, and clear resets the stored overrides and the cached folder check but keeps the
 * pack.
 */
package com.welrovan.smart.android.beta.settings;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;

import com.welrovan.smart.android.beta.theme.LockInterface;
import com.welrovan.smart.android.beta.theme.ThemeInterface;

public class ThemeSettings extends AppSettingsBase {
    private static ThemeSettings _instance;
    /**
     * Cache for hasCustomFolder, where null means not yet worked out.
     */
    private Boolean isFolderBg = null;

    public static ThemeSettings get() {
        return _instance;
    }

    /**
     * Every call replaces the instance, so a new pack takes effect and the folder cache starts out
     * empty.
     */
    public static void init(Context c, ThemeInterface theme) {
        _instance = new ThemeSettings(c, theme);
    }

    /**
     * Does nothing before init; clearing isFolderBg makes the next hasCustomFolder ask the pack
     * again.
     */
    public static void clear() {
        if (_instance != null) {
            _instance.resetSettings();
            _instance.isFolderBg = null;
        }
    }

    // Drawer App
    public int getDrawerAppTextColor() {
        return getPack().getColor("drawer_label_text", Color.WHITE);
    }

    //workspace
    public int getWorkspaceAppTextColor() {
        return getPack().getColor("workspace_label_text", Color.WHITE);
    }

    public int getPagerAppTextColor() {
        return getPack().getColor("pager_label_text", Color.WHITE);

    }

    /**
     * The caller picks the fallback shadow colour here, while the other getters use fixed
     * fallbacks.
     */
    public int getWorkspaceTextShadow(int defaultShadowColor) {
        return getPack().getColor("workspace_label_shadow", defaultShadowColor);
    }

    //widget
    public int getWidgetAppTextColor() {
        return getPack().getColor("widget_label_text", Color.WHITE);
    }

    public int getWidgetAppSecondaryTextColor() {
        return getPack().getColor("widget_label_text_secondary", Color.BLACK);
    }

    //bg
    public int getDrawerAppBgColor() {
        return getPack().getColor("drawer_bg", Color.TRANSPARENT);
    }

    public int getDrawerScrollBgOverlayColor() {
        // Fallback ARGB 0xBFE2E2E2 has alpha 0xBF, which is 191 of 255 or about 75% opaque, over
        // light grey.
        return getPack().getColor("scroller_bg_overlay", 0xBFE2E2E2);
    }

    public int getPagerAppBgColor() {
        return getPack().getColor("pager_bg", Color.TRANSPARENT);
    }

    public int getWidgetAppBgColor() {
        return getPack().getColor("widget_bg", Color.TRANSPARENT);
    }

    public int getDrawerSearchTint() {
        return getPack().getColor("drawer_search_tint", Color.WHITE);
    }

    public int getPagerSearchTint() {
        return getPack().getColor("pager_search_tint", Color.WHITE);
    }

    public int getFolderTextColor() {
        return getPack().getColor("folder_text_label", Color.WHITE);
    }

    public int getFolderGlowColor() {
        return getPack().getColor("folder_glow_color", Color.TRANSPARENT);
    }

    public int getBadgeIconColor() {
        return getPack().getColor("badge_icon_color", Color.RED);
    }

    public int getBadgeTextColor() {
        // A colour the user set wins over the pack's.
        return getInt("pref_badge_textcolor", getPack().getColor("badge_text_color", Color.WHITE));
    }

    /**
     * Once stored, this value takes precedence over the pack's "badge_text_color" in
     * getBadgeTextColor.
     */
    public void setBadgeTextColor(int v) {
        setInt("pref_badge_textcolor", v);
    }

    public int getOutlineColor() {
        return getPack().getColor("app_outline", Color.WHITE);
    }

    public int getScrollerTextColor() {

        return getPack().getColor("scoller_text", Color.WHITE);
    }

    public int getScrollerDisabledTextColor() {
        return getPack().getColor("scoller_text_disable", Color.GRAY);
    }

    public int getScrollerBgColor() {
        // Fallback 0x80FFFFFF is white at alpha 0x80, which is 128 of 255 or about half
        // transparent.
        return getPack().getColor("scroller_bg", 0x80FFFFFF);
    }

    public int getScrollerSliderTextColor() {
        return getPack().getColor("scroller_slider_text", Color.GRAY);
    }

    public boolean isBlurBackgraund() {
        return getPack().getBoolean("blur_wallpaper", true);
    }

    public boolean isShadowAppDrawer() {
        return (getBool("pref_isShadowPagerDrawer", getPack().getBoolean("pager_lable_is_shadow", false)));
    }

    /**
     * A stored "pref_isShadowPagerDrawer" value wins; otherwise the pack's "pager_lable_is_shadow"
     * is used, with false as its fallback.
     */
    public boolean isShadowPagerDrawer() {
        return (getBool("pref_isShadowPagerDrawer", getPack().getBoolean("pager_lable_is_shadow", false)));
    }

    public void setShadowPagerDrawer(boolean v) {
        setBool("pref_isShadowPagerDrawer", v);
    }

    /**
     * Same override order as the pager flag, but the pack fallback here is true.
     */
    public boolean isShadowWorkspaceDrawer() {
        return (getBool("pref_isShadowWorkspaceDrawer",
                getPack().getBoolean("workspace_lable_is_shadow", true)));
    }

    public void setShadowWorkspaceDrawer(boolean v) {
        setBool("pref_isShadowWorkspaceDrawer", v);
    }

    public boolean isShadowScrollerSlider() {
        return (getBool("pref_isShadowScrollerSlider", getPack().getBoolean("scroller_is_shadow", true)));
    }

    /**
     * This setter overloads the getter's name and writes the key that the getter above reads
     * first.
     */
    public void isShadowScrollerSlider(boolean v) {
        setBool("pref_isShadowScrollerSlider", v);
    }

    public int getIndicatorNormal() {
        return getPack().getColor("indicator_normal", Color.WHITE);
    }

    public int getIndicatorSelected() {
        return getPack().getColor("indicator_selected", Color.WHITE);
    }

    public int effectSelectColor() {
        return getPack().getColor("effect_select", Color.BLUE);
    }

    public int getBoosterCenterTextColor() {
        return getPack().getColor("booster_text", Color.WHITE);
    }

    public int getBoosterColorFill() {
        return getPack().getColor("booster_progress_fill", Color.BLUE);
    }

    public int getBoosterColorUnFill() {
        return getPack().getColor("booster_progress_unfill", Color.WHITE);
    }

    public int getClockTimeColor() {
        return getPack().getColor("clock_time", Color.WHITE);
    }

    public int getClockTimeAmColor() {
        return getPack().getColor("clock_time_am", Color.WHITE);
    }

    public int getClockTimeShadowColor() {
        // Fallback 0x1F000000 is black at alpha 31 of 255, about 12% opaque, which gives a faint
        // shadow.
        return getPack().getColor("clock_time_shadow", 0x1F000000);
    }

    public int getClockDateColor() {
        return getPack().getColor("clock_date", 0xfffafafa);
    }

    public Typeface getTypeface() {
        return themePack.getTypeface();
    }

    /**
     * Fixed for the life of the instance, so a different pack needs a new init.
     */
    private final ThemeInterface themePack;

    private ThemeSettings(Context c, ThemeInterface theme) {
        super(c, "_pref_theme_settings");
        themePack = theme;
    }

    public ThemeInterface getPack() {
        return themePack;
    }

    /**
     * The lock-screen theme comes from the same pack as every other value here.
     */
    public LockInterface getLockPack() {
        return themePack.getLock();
    }

    /**
     * A pack counts as having a custom folder only when its folder background is a
     * GradientDrawable; any other drawable, or null, makes instanceof false. The first answer is
     * cached until clear or a new init.
     */
    public boolean hasCustomFolder() {
        if (isFolderBg != null)
            return isFolderBg;
        isFolderBg = getPack().getFolderBg() instanceof GradientDrawable;
        return isFolderBg;
    }
}

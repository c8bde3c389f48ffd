/*
 * Concrete detail screen. The theme comes from the "theme_package" extra through ThemeUtils, else
 * from a "THEME" string parsed by ThemeEntity.fromString, else from LocalThemeManager's current
 * theme; any exception reports null, which closes the screen, and a reported deletion also
 * finishes it.
 */
package com.welrovan.smart.android.beta.theme;

import com.welrovan.smart.android.beta.theme.api.db.ThemeEntity;
import com.welrovan.smart.android.beta.theme.utils.AppModel;
import com.welrovan.smart.android.beta.theme.utils.LocalThemeManager;
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils;

public class FallbackThemeDetailActivity extends BaseThemeDetailActivity {

    @Override
    protected void getThemeModel(ThemeUtils.ThemeReader reader) {
        try {
            if (getIntent().hasExtra("theme_package")) {
                ThemeUtils.get().getThemeByPackage(getApplicationContext(), getIntent().getStringExtra("theme_package"), reader);
            } else {
                reader.onTheme(getIntent().hasExtra("THEME") ? ThemeEntity.fromString(getIntent().getStringExtra("THEME")) : LocalThemeManager.getMyTheme(getApplicationContext()));
            }
        } catch (Exception e) {
            reader.onTheme(null);
        }
    }

    @Override
    protected void onLoaded(AppModel model) {

    }

    boolean set = false;

    @Override
    protected void finishOnDelete() {
        finish();
    }
}

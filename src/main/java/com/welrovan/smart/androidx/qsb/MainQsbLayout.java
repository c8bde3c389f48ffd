/*
 * Search panel layout that holds a FallbackMainSearchView input together with cancel, clear,
 * loading and settings-menu controls. onFinishInflate finds these children, tints them and wires
 * their listeners, so every other method relies on it having run. initialize then adapts the
 * results list and passes it to the input view. The rest of the panel's state is driven from
 * outside: updateLoading toggles the spinner, setQuery shows the clear button, onHiddenKeyboard
 * hides cancel, and reset and clearInput forward to the input.
 */
package com.welrovan.smart.androidx.qsb;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.graphics.ColorUtils;

import com.android.launcher3.Launcher;
import com.android.launcher3.R;
import com.android.launcher3.search.SearchRecyclerView;
import com.welrovan.smart.android.beta.settings.SearchSettings;
import com.welrovan.smart.android.beta.settings.ThemeSettings;

public class MainQsbLayout extends FrameLayout {

    private boolean isLoading = true;
    private final Launcher mActivity;

    private FallbackMainSearchView mFallback;
    private View btnCancel;
    private View ivLoading;
    private View ivClear;

    public MainQsbLayout(Context context) {
        this(context, null);
    }

    public MainQsbLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainQsbLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mActivity = Launcher.getLauncher(context);
        setTranslationY(0);
    }

    /**
     * With an input view present, the keyboard and cancel button appear only if the search setting
     * asks for that; without one, the layout simulates a tap on itself instead.
     */
    public void onShown() {
        if (mFallback != null) {
            if (SearchSettings.get().displayKeyboardOnStart()) {
                mFallback.showKeyboard();
                btnCancel.setVisibility(VISIBLE);
            }
        } else performClick();
    }

    /**
     * Relies on onFinishInflate having assigned btnCancel.
     */
    public void onHiddenKeyboard() {
        btnCancel.setVisibility(GONE);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mFallback = findViewById(R.id.edit_search_input);
        mFallback.setHint(R.string.label_search);

        btnCancel = findViewById(R.id.search_or_cancel_button);
        // Cancel clears the input first, then routes through the activity's back handling.
        btnCancel.setOnClickListener(v -> {
            mFallback.reset();
            mActivity.onBackPressed();
        });

        ivLoading = findViewById(R.id.loaderBar);
        // Spinner stays hidden until updateLoading(true) is called.
        ivLoading.setVisibility(INVISIBLE);

        ivClear = findViewById(R.id.search_webview_clear_btn);
        ivClear.setOnClickListener(v -> clearInput());

        int tintColor = ThemeSettings.get().getDrawerSearchTint();

        ImageView menuBtn = findViewById(R.id.menu_btn_search_bar);
        menuBtn.setOnClickListener(v -> mActivity.openSearchSettings());
        menuBtn.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);

        // Hint uses the tint at alpha 80 of 255, about 31% opacity, so it reads fainter than typed
        // text, which uses the full tint.
        mFallback.setHintTextColor(ColorUtils.setAlphaComponent(tintColor, 80));
        mFallback.setTextColor(tintColor);
        // Cancel is shown on gaining focus but not hidden on losing it; onHiddenKeyboard does
        // that.
        mFallback.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                btnCancel.setVisibility(VISIBLE);
            }
        });
    }

    public void initialize(SearchRecyclerView recyclerView) {
        // Only the top padding changes, to the extra search padding dimension; the left, right and
        // bottom values are kept.
        recyclerView.setPadding(recyclerView.getPaddingLeft(),
                getResources().getDimensionPixelSize(R.dimen.all_apps_extra_search_padding),
                recyclerView.getPaddingRight(),
                recyclerView.getPaddingBottom());
        recyclerView.setVerticalFadingEdgeEnabled(true);

        mFallback.initialize(this, recyclerView);
    }

    public void updateLoading(boolean loading) {
        isLoading = loading;
        ivLoading.setVisibility(loading ? VISIBLE : INVISIBLE);
    }

    public void setQuery(String query) {

        if (ivClear != null) {
            // INVISIBLE rather than GONE keeps the button's space; for example null or "" hides it
            // and "ab" shows it.
            ivClear.setVisibility(TextUtils.isEmpty(query) ? INVISIBLE : VISIBLE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void refreshSearchResult() {
        if (mFallback != null) {
            mFallback.refreshSearchResult();
        }
    }

    public void clearInput() {
        if (mFallback != null) {
            // Hides the clear button directly as well as emptying the text.
            mFallback.setText("");
            setQuery("");
        }
    }

    public void reset() {
        if (mFallback != null) {
            // Results are cleared before the input is reset.
            mFallback.clearSearchResult();
            mFallback.reset();
        }
    }
}

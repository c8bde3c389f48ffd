/*
 * Controller that ties a search text field to a results adapter and to MainQsbLayout. It filters
 * the adapter with the trimmed query on each text change and switches the keyboard type as the
 * text changes. It launches a market search on the IME search action and resets the field when
 * back is pressed with empty text. initialize must run first because every callback uses the
 * fields it sets. mQuery holds the last query sent to the adapter so that repeated identical text
 * is not filtered again.
 */
package com.welrovan.smart.androidx.search;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.android.launcher3.ExtendedEditText;
import com.android.launcher3.Launcher;
import com.android.launcher3.Utilities;
import com.android.launcher3.search.SearchRecyclerAdapter;
import com.android.launcher3.util.PackageManagerHelper;
import com.welrovan.smart.android.beta.settings.SearchSettings;
import com.welrovan.smart.androidx.qsb.MainQsbLayout;

import java.util.regex.Pattern;

/**
 * Controller implementing methods to be used by the default search bar.
 */
public class MainSearchBarController implements TextWatcher,
        TextView.OnEditorActionListener, ExtendedEditText.OnBackKeyListener {

    /* input types used for regular search input and for the keyboard workaround */
    private static final int INPUT_TYPE_STANDARD = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE | InputType.TYPE_CLASS_TEXT;
    /**
     * Workaround type uses the visible-password variation with autocorrect, unlike the standard
     * type's no-suggestions and autocomplete flags.
     */
    private static final int INPUT_TYPE_WORKAROUND = InputType.TYPE_TEXT_FLAG_AUTO_CORRECT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT;

    /* the search results adapter */
    private SearchRecyclerAdapter mAdapter;

    /* the input */
    private ExtendedEditText mInput;

    /* for ime manager */
    private InputMethodManager mInputMethodManager;

    /* flag to indicate whether to use the search edit text workaround or not */
    private boolean searchEditTextWorkaround;

    private MainQsbLayout qsbLayout;

    protected Launcher mLauncher;

    /**
     * Starts empty and is set to null by reset, so the next text change always filters, even with
     * empty text.
     */
    private String mQuery = "";

    public void setVisibility(int visibility) {
        this.mInput.setVisibility(visibility);
    }

    /**
     * Wires the controller to the search layout, results adapter and input field.
     */
    public final void initialize(MainQsbLayout qsbLayout,
                                 SearchRecyclerAdapter adapter,
                                 ExtendedEditText input,
                                 Launcher launcher) {
        this.mLauncher = launcher;
        this.qsbLayout = qsbLayout;
        this.mInput = input;

        this.mInput.addTextChangedListener(this);
        this.mInput.setOnEditorActionListener(this);
        this.mInput.setOnBackKeyListener(this);
        this.mInputMethodManager = (InputMethodManager) mInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        this.mAdapter = adapter;

        // No query yet, so the field starts with the standard or workaround type.
        adjustInputType(null);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Gets the raw untrimmed text, so " +12" does not match the phone pattern.
        adjustInputType(s.toString());
    }

    private void adjustInputType(String query) {
        int currentInputType = mInput.getInputType();
        int appropriateInputType;

        /* a "+" followed by digits switches to the phone keyboard */
        if (query != null && Pattern.matches("[+]\\d+", query)) {
            appropriateInputType = InputType.TYPE_CLASS_PHONE;
        } else if (searchEditTextWorkaround) {
            appropriateInputType = INPUT_TYPE_WORKAROUND;
        } else {
            appropriateInputType = INPUT_TYPE_STANDARD;
        }

        // Set only on a real change, so typing does not reapply the same input type on each
        // keystroke.
        if (currentInputType != appropriateInputType) {
            mInput.setInputType(appropriateInputType);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(final Editable s) {
        // Trimmed before comparing, so "cat" and "cat " count as the same query and the adapter is
        // not filtered again.
        String query = s.toString().trim();
        if (mQuery != null && mQuery.equals(query)) {
            return;
        }
        mQuery = query;

        qsbLayout.setQuery(mQuery);
        mAdapter.filter(mQuery);
    }

    public void refreshSearchResult() {
        if (TextUtils.isEmpty(mQuery)) {
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action is handled, and the text is used untrimmed; other actions and
        // empty text return false so default handling proceeds.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            final String query = v.getText().toString();
            if (query.isEmpty()) return false;
            final Intent intent = PackageManagerHelper.getMarketSearchIntent(mLauncher, query);
            // Whether the activity started decides if the action counts as consumed.
            return mLauncher.startActivitySafely(v, intent, null);
        }
        return false;
    }

    @Override
    public boolean onBackKey() {
        // Back is consumed only when the field is empty or whitespace; otherwise false leaves it
        // to default handling.
        if (Utilities.trim(mInput.getEditableText().toString()).isEmpty()) {
            reset();
            return true;
        }
        return false;
    }

    public void reset() {
        unfocusSearchField();
        // Flag is refreshed before setText so the onTextChanged call triggered by clearing the
        // text applies the current workaround setting.
        searchEditTextWorkaround = SearchSettings.get().isEnabledKeyboardWorkaround();
        mInput.setText("");
        mQuery = null;
        qsbLayout.onHiddenKeyboard();
        hideKeyboard();
    }

    /**
     * forcefully hide the keyboard off
     */
    void hideKeyboard() {
        mInputMethodManager.hideSoftInputFromWindow(mInput.getWindowToken(), 0);
    }

    /**
     * clear off the focus from the field
     */
    void unfocusSearchField() {
        // Focus moves to the next view below instead of being cleared; if no such view exists,
        // focus stays on the field.
        View nextFocusView = mInput.focusSearch(View.FOCUS_DOWN);
        if (nextFocusView != null) {
            nextFocusView.requestFocus();
        }
    }

    /**
     * prepares the keyboard and focuses into the editor
     */
    public void focusSearchField() {
        mInput.showKeyboard();
    }

    public boolean isSearchFieldFocused() {
        return mInput.isFocused();
    }
}

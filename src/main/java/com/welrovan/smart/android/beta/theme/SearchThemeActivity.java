/*
 * Lets the user find themes by tag or by name, starting either empty or already set to a tag
 * passed in the "TAG" extra. onCreate fetches all tags and theme names once and then, in that
 * callback, builds the colour swatches, the shuffled tag chips and the autocomplete list, and
 * attaches the input listeners. Every way of choosing something ends in updateTag (themes of a
 * tag) or updateTagApp (themes by name), and both fill the shared two-column results grid. The
 * emptyState view serves as the filter panel: it is shown while suggestions are browsed and hidden
 * once results are loaded.
 */
package com.welrovan.smart.android.beta.theme;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrovan.smart.android.beta.theme.adapter.BaseThemeAdapter;
import com.welrovan.smart.android.beta.theme.adapter.SearchListAdapter;
import com.welrovan.smart.android.beta.theme.adapter.ThemesAdapter;
import com.welrovan.smart.android.beta.theme.api.RequestServiceImpl;
import com.welrovan.smart.android.beta.theme.utils.SearchItem;
import com.welrovan.smart.android.beta.theme.widget.FlowLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Screen that drives theme search and shows its results in mRecyclerView.
 */
public class SearchThemeActivity extends FragmentActivity {

    protected RecyclerView mRecyclerView;
    private AutoCompleteTextView etTheme;
    private View emptyState;
    /**
     * mFlowLayout holds the text tag chips and colorLayout holds the round colour swatches, both
     * filled by addColors.
     */
    private FlowLayout mFlowLayout, colorLayout;
    private ImageButton clear;

    private BaseThemeAdapter recyclerAdapter;

    /**
     * True once the title view is hidden and the search prompt has moved into the field's hint, so
     * the text watcher does that swap at most once.
     */
    private boolean hidePlaceholder = true;

    /**
     * The tag whose themes are shown, or null when the screen was opened without a "TAG" extra and
     * no tag has been picked yet.
     */
    private String tag;

    @Override
    public void onBackPressed() {
        // The keyboard is hidden first because hideKeyboard gets its window token from the focused
        // view, which clearFocus may move elsewhere.
        hideKeyboard();
        etTheme.clearFocus();
        super.onBackPressed();
    }

    /**
     * Takes a View so it can act as a click handler, and it closes the filter panel only when
     * results are already showing.
     */
    public void hideFilter(View v) {
        if (mRecyclerView.getVisibility() == View.VISIBLE)
            toggleFilter(false);
    }

    private void startVoiceSearch() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        try {
            // Request code 1 is the value onActivityResult checks to recognise the speech result.
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            Toast.makeText(this, "Oops! Your device doesn't support Speech to Text", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful reply to the voice request that carries a result list is handled.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null && data.hasExtra(RecognizerIntent.EXTRA_RESULTS)) {
            try {
                // The first entry is taken as the recognised text, and the catch covers a null or
                // empty list.
                String voiceText = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS).get(0);
                etTheme.setText(voiceText);
                // Puts the cursor after the inserted text instead of at the start.
                etTheme.setSelection(voiceText.length());
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(ThemesCollectionActivity.isDark ? R.style.ThemeListThemeFixedLightStatus : R.style.ThemeListThemeFixedLightStatus_Light);

        setContentView(R.layout.activity_search_theme);

        mRecyclerView = findViewById(R.id.recyclerView);
        emptyState = findViewById(R.id.empty_state);
        mFlowLayout = findViewById(R.id.flow_tag_layout);
        colorLayout = findViewById(R.id.colorLayout);
        clear = findViewById(R.id.ib_clear);

        emptyState.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);

        etTheme = findViewById(R.id.et_search_theme);
        findViewById(R.id.ib_back).setOnClickListener(v -> onBackPressed());

        setupRecyclerView();

        // Opened with a tag: the keyboard stays closed, the title is hidden and the prompt is put
        // into the hint straight away.
        if (getIntent().hasExtra("TAG")) {
            tag = getIntent().getStringExtra("TAG");
            hideKeyboard();
            etTheme.clearFocus();
            findViewById(R.id.tv_search_theme).setVisibility(View.INVISIBLE);
            etTheme.setHint(getString(R.string.setting_title_search) + " " + getString(R.string.setting_title_theme));
            hidePlaceholder = true;
        } else {
            TextView tvTitle = findViewById(R.id.tv_search_theme);
            tvTitle.setText(getString(R.string.setting_title_search) + " " + getString(R.string.setting_title_theme));
            // The transition names give the bar, icon and title names for a shared-element
            // transition, which needs API 21 or later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                findViewById(R.id.search_bar).setTransitionName("search_bar");
                findViewById(R.id.im_search).setTransitionName("search_icon");
                findViewById(R.id.tv_search_theme).setTransitionName("text");
            }
            tag = null;
            hidePlaceholder = false;
        }
        clear.setVisibility(View.VISIBLE);
        // Everything that depends on the tag and name lists is set up inside this callback, so the
        // listeners below do not exist until the lists have arrived.
        RequestServiceImpl.get().loadTags(SearchThemeActivity.this, (tagList, nameList) -> {
            Collections.sort(tagList);

            // With no tags there are no swatches or chips, and the filter panel is not opened.
            if (tagList.size() > 0) {
                addColors(tagList);
            }

            if (tag == null) {
                if (tagList.size() > 0)
                    toggleFilter(true);
                etTheme.setFocusableInTouchMode(true);
                etTheme.requestFocus();
                showKeyboard();
                etTheme.performClick();
                clear.setImageResource(R.drawable.ic_mic_search);
            } else {
                // Passing false fills the field without filtering, so no suggestion dropdown opens
                // for the preset tag.
                etTheme.setText(tag, false);
                updateTag(tag);
                toggleFilter(false);
                clear.setImageResource(R.drawable.ic_close_dialog);
                clear.setVisibility(View.VISIBLE);
            }

            // Tags come first, then theme names. The HashSet drops duplicate theme names, but it
            // also loses their order.
            List<SearchItem> list = new ArrayList<>();
            for (String s : tagList)
                list.add(new SearchItem(s, true));
            for (String s : new HashSet<>(nameList))
                list.add(new SearchItem(s));

            final SearchListAdapter adapter = new SearchListAdapter(this, list);
            etTheme.setAdapter(adapter);
            // Choosing a suggestion from the list or by click goes the same way: tags load their
            // themes and names search by name.
            etTheme.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    SearchItem item = adapter.getItem(position);
                    if (item.isTag)
                        updateTag(item.name);
                    else
                        updateTagApp(item.name);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }
            });
            etTheme.setOnItemClickListener((parent, view, position, id) -> {
                SearchItem item = adapter.getItem(position);
                if (item.isTag)
                    updateTag(item.name);
                else
                    updateTagApp(item.name);
            });

            clear.setOnClickListener(view -> {
                // An empty or whitespace-only field turns the button into voice input, and
                // otherwise it clears the text.
                if (etTheme.getText().toString().trim().isEmpty()) {
                    startVoiceSearch();
                } else
                    etTheme.setText("");
            });
            etTheme.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    int length = charSequence.length();
                    // The first non-empty text hides the large title and moves the prompt into the
                    // hint, for example when the screen was opened without a tag.
                    if (!hidePlaceholder) {
                        if (length > 0) {
                            hidePlaceholder = true;
                            findViewById(R.id.tv_search_theme).setVisibility(View.INVISIBLE);
                            etTheme.setHint(getString(R.string.setting_title_search) + " " + getString(R.string.setting_title_theme));
                        }
                    }
                    // The icon follows the raw length, so the mic shows only when the field is
                    // completely empty.
                    clear.setImageResource(length > 0 ? R.drawable.ic_close_dialog : R.drawable.ic_mic_search);
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });

            // Acts as a toggle: the panel opens if it is hidden and closes if it is visible.
            findViewById(R.id.ib_filter).setOnClickListener(view -> toggleFilter(emptyState.getVisibility() != View.VISIBLE));

            etTheme.setOnEditorActionListener((v, actionId, event) -> {
                // On the keyboard's search key, text that exactly matches a tag loads that tag and
                // consumes the action, and any other text just hides the keyboard.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String name = v.getText().toString();
                    if (tagList.contains(name)) {
                        for (String temp : tagList) {
                            if (temp.equalsIgnoreCase(name)) {
                                updateTag(name);
                                return true;
                            }
                        }
                    }
                    hideKeyboard();
                }
                return false;
            });
        });
    }

    private void addColors(List<String> tags) {

        // Maps colour tag names to ARGB values, and a swatch is made only for names that appear
        // exactly, with the same case, in the fetched tag list.
        Map<String, Integer> colors = new HashMap<String, Integer>() {
            {
                put("WHITE", Color.WHITE);
                put("BLUE", Color.BLUE);
                put("RED", Color.RED);
                put("BROWN", 0xFF654321);
                put("BLACK", Color.BLACK);
                put("PINK", 0xFFFFC0CB);
                put("YELLOW", Color.YELLOW);
                put("GOLDEN", 0xFFFFD700);
                put("CYAN", Color.CYAN);
                put("PURPLE", 0xFF9400D3);
                put("GRAY", 0xFF787878);
                put("ORANGE", Color.rgb(255, 165, 0));
                put("METAL", 0xFFC0C0C0);
                put("AQUA", Color.GREEN);
            }
        };

        // Old swatches are removed so that a second call does not add duplicates.
        colorLayout.removeAllViews();
        final int margin = dip2px(this, 8);
        final int size = dip2px(this, 30);

        // HashMap gives no fixed order, so swatches do not follow the order of the put calls.
        for (Map.Entry<String, Integer> entry : colors.entrySet()) {
            final String tag = entry.getKey();
            if (!tags.contains(tag))
                continue;
            ImageView iv = new ImageView(this);
            Integer colorVal = entry.getValue();
            iv.setImageResource(R.drawable.color_oval);
            iv.setBackgroundResource(R.drawable.color_oval);
            // SRC_ATOP tints only the opaque pixels of the oval drawable with the tag's colour.
            iv.setColorFilter(colorVal, PorterDuff.Mode.SRC_ATOP);
            ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(size, size);
            layoutParams.setMargins(margin, margin, margin, margin);
            // A third of the margin, for example 8dp at density 2 gives a margin of 16px and a
            // padding of 5px.
            final int pad = margin / 3;
            iv.setPadding(pad, pad, pad, pad);
            colorLayout.addView(iv, layoutParams);
            iv.setOnClickListener(view -> {
                etTheme.setText(tag, false);
                updateTag(tag);
                etTheme.clearFocus();
            });
        }
        colorLayout.specifyLines(2);
        colorLayout.relayoutToCompressAndAlign();


        // A shuffled copy is used so the sorted tag list used by the search key stays in order
        // while the chip order changes on each load.
        List<String> list = new ArrayList<>(tags);
        Collections.shuffle(list);

        for (String temp : list) {
            addTag(temp);
        }
        mFlowLayout.specifyLines(4);
        mFlowLayout.relayoutToCompressAndAlign();
    }

    private void toggleFilter(boolean visible) {
        emptyState.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void showKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Exceptions are swallowed, so a failure to show the keyboard does not stop the
            // screen.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        } catch (Exception ignored) {
        }
    }

    public void hideKeyboard() {
        try {
            View view = getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Stores the tag at once and hides the keyboard without waiting; the themes are added to the
     * grid when the request calls back.
     */
    public void updateTag(String tag) {
        this.tag = tag;
        RequestServiceImpl.get().loadThemesOfTag(this, tag, themeList -> {
            toggleFilter(false);
            mRecyclerView.setVisibility(View.VISIBLE);
            recyclerAdapter.addItems(themeList);
            recyclerAdapter.notifyDataSetChanged();
            etTheme.clearFocus();
        });
        hideKeyboard();
    }

    /**
     * Exactly one match opens its detail screen (request code 36) with the theme as JSON. Zero or
     * several matches fill the grid instead.
     */
    public void updateTagApp(String tag) {
        RequestServiceImpl.get().searchThemeByName(this, tag, themeList -> {
            if (themeList.size() == 1)
                startActivityForResult(BaseThemeDetailActivity.getLaunchIntent(this).putExtra("THEME", themeList.get(0).toJSonString()), 36);
            else {
                mRecyclerView.setVisibility(View.VISIBLE);
                recyclerAdapter.addItems(themeList);
                recyclerAdapter.notifyDataSetChanged();
                toggleFilter(false);
                etTheme.clearFocus();
            }
        });
        hideKeyboard();
    }

    private void setupRecyclerView() {
        // A two-column grid in which the span lookup below decides the width of each row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        mRecyclerView.setLayoutManager(layoutManager);

        recyclerAdapter = new ThemesAdapter(this);

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // view type 0 is a single theme item, everything else spans the full row
                return recyclerAdapter.getItemViewType(position) == BaseThemeAdapter.TYPE_ITEM ? 1 : 2;
            }
        });
        mRecyclerView.setAdapter(recyclerAdapter);
    }

    private void addTag(final String tag) {
        // Each chip is 30dp high with 10dp side margins and 15dp side padding, and its background
        // follows the dark setting.
        int height = dip2px(this, 30);
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
        int margin = dip2px(this, 10);
        int padding = dip2px(this, 15);
        layoutParams.setMargins(margin, 0, margin, 0);
        TextView tv = new TextView(this);
        tv.setPadding(padding, 0, padding, 0);
        tv.setTextColor(Color.parseColor("#FF3030"));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setText(tag);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setLines(1);


        tv.setBackgroundResource(ThemesCollectionActivity.isDark ? R.drawable.bg_tag_dark : R.drawable.bg_tag);
        mFlowLayout.addView(tv, layoutParams);

        tv.setOnClickListener(v -> {
            etTheme.setText(tag, false);
            updateTag(tag);
            etTheme.clearFocus();
            // Focus moves to the grid so the search field is left without focus.
            mRecyclerView.requestFocus();
        });
    }


    /**
     * Converts dp to pixels, rounding to the nearest pixel: 30dp at density 1.5 gives 45.5, which
     * becomes 45.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}

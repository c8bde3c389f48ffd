/*
 * Search settings screen: binds checkbox rows to flags kept in SearchSettings, AppSettings and
 * SharedValues, and shows multi-choice dialogs for search engines and providers stored as booleans
 * in the default preferences. onViewCreated sets row visibility and listeners and seeds each
 * checkbox through setCheck, which mutes the change listener meanwhile. A row tap toggles its
 * checkbox, and onCheckedChanged then persists the value and sets the search reload flag. Opening
 * the excluded-apps list can first require PasscodeActivity or PatternActivity, and only an OK
 * result delivered to onActivityResult opens HideAppsFragment.
 */
package com.welrovan.smart.android.beta.settings.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.welrovan.smart.android.beta.SharedValues;
import com.welrovan.smart.android.beta.lock.PasscodeActivity;
import com.welrovan.smart.android.beta.lock.PatternActivity;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.settings.LockSetting;
import com.welrovan.smart.android.beta.settings.SearchSettings;
import com.welrovan.smart.android.beta.widget.R;
import com.welrovan.smart.androidx.CMMAppFilter;
import com.welrovan.smart.androidx.search.utils.SearchFactory;

import java.util.Arrays;
import java.util.List;

public class SearchFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{

    /**
     * One request code for both verification activities, so onActivityResult handles either the
     * same way.
     */
    private static final int REQUEST_VERIFY_LOCK = 18;
    private View excludeView;
    private View clearView;

    /**
     * The engine dialog stores the item at position which under names.get(which), so this order is
     * what pairs each label from R.array.search_engines with its preference key.
     */
    public static List<String> searchEngines = Arrays.asList("Bing", "DuckDuckGo", "Google", "Qwant", "StartPage", "Wikipedia", "Yahoo", "Play Store");
    /**
     * Engines reported as checked when no preference is stored yet for them.
     */
    public static List<String> _defaultsEnabled = Arrays.asList("Google", "Play Store");

    public SearchFragment(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(getActivity() != null) {
            getActivity().setTitle(R.string.setting_title_search);
        }
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        v.findViewById(R.id.lin_search_search_name).setOnClickListener(this);

        v.findViewById(R.id.lin_search_show_whatsapp).setVisibility(View.VISIBLE);
        v.findViewById(R.id.div_search_whatsapp).setVisibility(View.VISIBLE);
        // The personalized row and its divider only show when the news feed is enabled on the
        // left.
        if(!SharedValues.ENABLE_NEWS_FEED_ON_LEFT()){
            v.findViewById(R.id.lin_search_personlized).setVisibility(View.GONE);
            v.findViewById(R.id.divider_personal).setVisibility(View.GONE);
        }

        v.findViewById(R.id.lin_search_merger_hide).setVisibility(View.VISIBLE);
        v.findViewById(R.id.div_search_merger_hide).setVisibility(View.VISIBLE);
        v.findViewById(R.id.lin_search_merger_hide).setOnClickListener(this);

        v.findViewById(R.id.lin_search_search_provider).setOnClickListener(this);
        v.findViewById(R.id.lin_search_personlized).setOnClickListener(this);
        excludeView = v.findViewById(R.id.lin_search_showhistory_excludeapps);
        excludeView.setOnClickListener(this);
        clearView = v.findViewById(R.id.lin_search_showhistory_excludeapps_reset);
        clearView.setOnClickListener(this);
        v.findViewById(R.id.lin_search_show_whatsapp).setOnClickListener(this);

        v.findViewById(R.id.lin_search_showhistory_keyboard).setOnClickListener(this);
        v.findViewById(R.id.lin_search_showhistory_keyboardfix).setOnClickListener(this);

        // While hidden apps are kept out of search, the exclude list and its reset are disabled;
        // onCheckedChanged keeps this in step when the box flips.
        boolean isLimit = AppSettings.get().hideHiddenAppInSearch();
        excludeView.setEnabled(!isLimit);
        clearView.setEnabled(!isLimit);

        // Seeded through setCheck so setting the initial state does not write back to settings.
        setCheck(R.id.cb_search_whatsapp, SearchSettings.get().showWhatsApp());
        setCheck(R.id.cb_search_merger_hide, isLimit);
        setCheck(R.id.cb_search_personlized, SharedValues.isPersonalized());
        setCheck(R.id.cb_search_keyboard, SearchSettings.get().displayKeyboardOnStart());
        setCheck(R.id.cb_search_keyboardfix, SearchSettings.get().isEnabledKeyboardWorkaround());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        final int id = buttonView.getId();

        if (id == R.id.cb_search_keyboard){
            SearchSettings.get().setDisplayKeyboardOnStart(isChecked);
        } else if (id == R.id.cb_search_keyboardfix){
            SearchSettings.get().setIsEnabledKeyboardWorkaround(isChecked);
        } else if (id == R.id.cb_search_whatsapp){
            SearchSettings.get().setShowWhatsApp(isChecked);
        } else if (id == R.id.cb_search_merger_hide){
            AppSettings.get().setHiddenAppInSearch(isChecked);
            excludeView.setEnabled(!isChecked);
            clearView.setEnabled(!isChecked);
        } else if (id == R.id.cb_search_personlized){
            // Only calls managePersonalized on a real change, and returns early so this box never
            // sets the reload flag.
            if(SharedValues.isPersonalized() != isChecked){
                SharedValues.managePersonalized(getActivity(), isChecked);
            }
            return;
        } else {
            return;
        }

        // Reached only by the keyboard, keyboard-fix, WhatsApp and hidden-apps boxes.
        SharedValues.mShouldReloadSearch = true;
    }

    public void showFragment(){
        if(getActivity() != null) {
            // Added on top of the current screen with a back-stack entry, so Back returns to this
            // screen.
            getActivity().getSupportFragmentManager().beginTransaction().add(R.id.content_settings, HideAppsFragment.getInstance(true), "tag_hideapps").addToBackStack("tag_search").commit();
        }
    }

    @Override
    public void onClick(View v){

        if (v.getId() == R.id.lin_search_showhistory_excludeapps){
            // Lock mode 1 with a recovery passcode asks for the passcode, and mode 2 with a
            // recovery pattern asks for the pattern. Otherwise the list opens directly.
            int protection = LockSetting.get().getLockMode();
            if (protection == 1 && !AppSettings.get().getRecoveryPasscode().isEmpty()) {
                startActivityForResult(new Intent(getActivity(), PasscodeActivity.class), REQUEST_VERIFY_LOCK);
            } else if (protection == 2 && !AppSettings.get().getRecoveryPattern().isEmpty()) {
                startActivityForResult(new Intent(getActivity(), PatternActivity.class), REQUEST_VERIFY_LOCK);
            } else {
                showFragment();
            }

        }  else if (v.getId() == R.id.lin_search_showhistory_excludeapps_reset){

            // Only the positive button resets the search app filter; cancel just closes the
            // dialog.
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.reset_excluded_apps_name)
                    .setMessage(R.string.reset_excluded_apps_warn)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CMMAppFilter.resetAppFilterSearch(getActivity());
                        }})
                    .setNegativeButton(android.R.string.cancel, null).create().show();

        } else if (v.getId() == R.id.lin_search_search_name) {
            // Engines use the "search" prefix, giving keys such as "searchenable-Bing".
            showActionDialog(R.array.search_engines, "search", searchEngines, getItems(searchEngines, false, "search"));
        } else if (v.getId() == R.id.lin_search_search_provider) {
            // Providers use an empty prefix, keys like "enable-<name>", and default to checked
            // when unset.
            showActionDialog(R.array.search_providers, "", SearchFactory.Companion.getPROVIDER_NAMES_EDITABLE(), getItems(SearchFactory.Companion.getPROVIDER_NAMES_EDITABLE(), true, ""));
        } else if(v instanceof LinearLayout){
            LinearLayout ln = (LinearLayout) v;
            if(ln.getChildCount() == 2){
                View child = ln.getChildAt(1);
                if(child instanceof CheckBox){
                    ((CheckBox) child).toggle();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_VERIFY_LOCK) {
            // A cancelled or failed check leaves the list closed.
            if (Activity.RESULT_OK == resultCode) {
                showFragment();
            }
        }
    }

    /**
     * Reads one stored flag per name, keyed pre + "enable-" + name; the default is the defaults
     * argument only when pre is empty, otherwise membership in _defaultsEnabled. Example: pre
     * "search" with "Google" unset gives true, "Bing" unset gives false.
     */
    public boolean[] getItems(List<String> item, boolean defaults, String pre){
        boolean[] checkedItems = new boolean[item.size()];
        int index = 0;
        SharedPreferences pref = SearchSettings.get().getDefaultPreferences();
        for(String r : item){
            checkedItems[index] = pref.getBoolean(pre + "enable-"+r, pre.isEmpty() ? defaults : _defaultsEnabled.contains(r));
            index += 1;
        }
        return checkedItems;
    }

    public void setCheck(int id, boolean selected){
        // Needs the view to exist, so it is only safe once onCreateView has returned, as in
        // onViewCreated.
        CheckBox cb = getView().findViewById(id);
        // Detaching the listener keeps this programmatic change from running onCheckedChanged and
        // saving the same value back.
        cb.setOnCheckedChangeListener(null);
        cb.setChecked(selected);
        cb.setOnCheckedChangeListener(this);
    }

    private void showActionDialog(int ar, final String pre, final List<String> names, final boolean[] selected){
        // One editor serves every toggle in the dialog, and each toggle is committed at once
        // rather than on closing.
        final SharedPreferences.Editor prefs = SearchSettings.get().getDefaultPreferencesEditor();
        new AlertDialog.Builder(getActivity()).setTitle(R.string.title_gesture_action)
                .setMultiChoiceItems(ar, selected, (dialog, which, isChecked) -> {
                    // Uses the same key scheme getItems reads, so reopening the dialog shows the
                    // saved choices.
                    prefs.putBoolean(pre+"enable-" + names.get(which), isChecked).commit();
                    SharedValues.mShouldReloadSearch = true;
                })
                .setNegativeButton(android.R.string.ok, null).create().show();
    }
}

package com.welrovan.smart.android.beta.settings.ui;

import androidx.fragment.app.Fragment;

/**
 * A page of the launcher settings, shown in the settings screen's R.id.content_settings.
 */
public class BaseSettingFragment extends Fragment {
}

/*
 * Shows six disabled sample icons and two seek bars, one for icon size and one for label text
 * size, each running from 70 to 125 percent. The bars start at the saved modifiers times 100.
 * Every progress change stores progress divided by 100 in AppSettings, redraws all six previews
 * and sets SharedValues.mShouldRestart.
 */
package com.welrovan.smart.android.beta.settings.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrovan.smart.android.beta.SharedValues;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.view.PagedViewIcon;
import com.welrovan.smart.android.beta.widget.R;
import com.xw.repo.BubbleSeekBar;

public class IconSizeFragment extends BaseSettingFragment {

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume rather than once in onCreateView, and skipped when the fragment has
        // no activity.
        if (getActivity() != null)
            getActivity().setTitle(R.string.setting_title_iconsize);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_iconsize, container, false);
        PagedViewIcon icon1 = root.findViewById(R.id.icon1);
        PagedViewIcon icon2 = root.findViewById(R.id.icon2);
        PagedViewIcon icon3 = root.findViewById(R.id.icon3);
        PagedViewIcon icon4 = root.findViewById(R.id.icon4);
        PagedViewIcon icon5 = root.findViewById(R.id.icon5);
        PagedViewIcon icon6 = root.findViewById(R.id.icon6);

        BubbleSeekBar seekBar = root.findViewById(R.id.seek_icon_size);
        // Both bars use the same 70 to 125 range with a section label at every step.
        seekBar.getConfigBuilder()
                .min(70).max(125)
                .sectionTextInterval(1)
                .build();

        BubbleSeekBar seekTxtBar = root.findViewById(R.id.seek_icontext_size);
        seekTxtBar.getConfigBuilder()
                .min(70).max(125)
                .sectionTextInterval(1)
                .build();

        // The modifiers are stored as fractions, so a saved 0.9 puts the bar at 90.
        float iconPercent = AppSettings.get().getIconSizeModifier() * 100;
        float textPercent = AppSettings.get().getIconTextSizeModifier() * 100;

        seekBar.setProgress(iconPercent);
        seekTxtBar.setProgress(textPercent);

        // Disabled so the sample icons do not react to clicks and serve only as previews.
        icon1.setEnabled(false);
        icon2.setEnabled(false);
        icon3.setEnabled(false);
        icon4.setEnabled(false);
        icon5.setEnabled(false);
        icon6.setEnabled(false);
        // Each preview gets a fixed label and a bundled drawable, so the preview does not depend
        // on which apps are installed.
        icon1.applyDirect(-1, getString(R.string.title_themes), R.drawable.app_launcher_theme);
        icon2.applyDirect(-1, getString(R.string.title_cmm_setting), R.drawable.app_launcher_setting);
        icon3.applyDirect(-1, getString(R.string.title_settings), R.drawable.app_system_settings);
        icon4.applyDirect(-1, "Facebook", R.drawable.app_facebook);
        icon5.applyDirect(-1, "File Manager", R.drawable.app_filemanager);
        icon6.applyDirect(-1, "WhatsApp", R.drawable.app_whatsapp);

        seekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListenerAdapter() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                super.onProgressChanged(bubbleSeekBar, progress, progressFloat, fromUser);

                // A progress of 85 is stored as 0.85 and passed as 85 to every preview. The
                // restart flag is set on every change, even when the bar is moved back to its
                // starting value.
                AppSettings.get().setIconSizeModifier(progress / 100f);
                icon1.onUpdatePreview(progress);
                icon2.onUpdatePreview(progress);
                icon3.onUpdatePreview(progress);
                icon4.onUpdatePreview(progress);
                icon5.onUpdatePreview(progress);
                icon6.onUpdatePreview(progress);
                SharedValues.mShouldRestart = true;
            }
        });

        seekTxtBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListenerAdapter() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                super.onProgressChanged(bubbleSeekBar, progress, progressFloat, fromUser);

                // The same percent-to-fraction conversion as the icon bar, with the previews
                // updated through their text-size path.
                AppSettings.get().setIconTextSizeModifier(progress / 100f);
                icon1.onUpdatePreviewText(progress);
                icon2.onUpdatePreviewText(progress);
                icon3.onUpdatePreviewText(progress);
                icon4.onUpdatePreviewText(progress);
                icon5.onUpdatePreviewText(progress);
                icon6.onUpdatePreviewText(progress);
                SharedValues.mShouldRestart = true;
            }
        });
        return root;
    }
}

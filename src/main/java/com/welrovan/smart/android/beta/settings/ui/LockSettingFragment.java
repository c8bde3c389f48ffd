/*
 * Shows the lock screen's notification row and keeps it in step with two secure settings: the
 * badging switch and the list of enabled notification listeners. onInit builds an observer over
 * the row's views and registers it for both keys. On each reported change the observer checks
 * whether badging is on and whether NLService appears in the listener list, then updates the
 * summary text, warning icon, row click handler and LockSetting's notification flag. Tapping the
 * row opens the system listener settings, or a confirmation dialog whose positive button does the
 * same, and onDestroy unregisters the observer.
 */
package com.welrovan.smart.android.beta.settings.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.android.launcher3.R;
import com.android.launcher3.Utilities;
import com.android.launcher3.util.SettingsObserver;
import com.welrovan.smart.android.beta.blur.ProfileCropActivity;
import com.welrovan.smart.android.beta.screenlock.NLService;
import com.welrovan.smart.android.beta.settings.LockSetting;

public class LockSettingFragment extends BaseLockSettingFragment{

    public static final String NOTIFICATION_BADGING = "notification_badging";
    /**
     * Secure-setting key whose value is a string of enabled listener component names;
     * onSettingChanged searches it by substring.
     */
    private static final String NOTIFICATION_ENABLED_LISTENERS = "enabled_notification_listeners";

    /**
     * Shown when listener access is missing; the negative button only dismisses, the positive one
     * runs onClick below.
     */
    public static class NotificationAccessConfirmation extends DialogFragment implements
            DialogInterface.OnClickListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Context context = getActivity();
            CharSequence msg = context.getString(R.string.dialog_message_notification_enable,
                    context.getString(R.string.application_name));
            return new AlertDialog.Builder(context)
                    .setTitle(R.string.title_missing_notification_access)
                    .setMessage(msg)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(R.string.title_change_settings, this)
                    .create();
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // Open the notification setting panel:
            if (getActivity() == null) {
                // Once detached there is no activity to build the component or start the settings
                // screen from.
                return;
            }

            ComponentName thisComponent = new ComponentName(getActivity(), NLService.class);
            // Passes NLService's flattened component name under the settings fragment-args extra
            // key, the same intent the pre-Oreo row tap builds.
            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(":settings:fragment_args_key", thisComponent.flattenToString());
            getActivity().startActivity(intent);
        }
    }

    private static class IconBadgingObserver extends SettingsObserver.Secure implements
            View.OnClickListener {

        private final LinearLayout mBadgingPref;
        private final ContentResolver mResolver;

        private final TextView tvSummery;
        private final ImageView img;

        private final FragmentManager mFragmentManager;
        /**
         * Starts true and is only recomputed while badging is enabled, so turning badging off
         * keeps the last result: access missing, then badging off, leaves it false and the warning
         * icon visible.
         */
        private boolean serviceEnabled = true;

        public IconBadgingObserver(LinearLayout badgingPref,
                                   ImageView img, TextView tvSummery,
                                   ContentResolver resolver, FragmentManager fragmentManager) {
            super(resolver);
            mBadgingPref = badgingPref;
            mResolver = resolver;

            this.img = img;
            // The icon is set once here; onSettingChanged only toggles its visibility.
            this.img.setImageResource(R.drawable.ic_warning);

            this.tvSummery = tvSummery;
            mFragmentManager = fragmentManager;
        }

        @Override
        public void onSettingChanged(boolean enabled) {
            int summaryId = enabled ? R.string.icon_badging_desc_on : R.string.icon_badging_desc_off;
            if (enabled) {
                String listeners = Settings.Secure.getString(mResolver, NOTIFICATION_ENABLED_LISTENERS);
                ComponentName myListener = new ComponentName(mBadgingPref.getContext(), NLService.class);
                // Both the long and short flattened forms are accepted because either may appear
                // in the list; a null list (no listeners stored) counts as no access.
                serviceEnabled = listeners != null &&
                        (listeners.contains(myListener.flattenToString()) ||
                                listeners.contains(myListener.flattenToShortString()));

                if (!serviceEnabled) {
                    summaryId = R.string.title_missing_notification_access;
                }
            }
            // The lock screen lists notifications while the row reads on.
            LockSetting.get().setNotificationEnabled(summaryId == R.string.icon_badging_desc_on);
            img.setVisibility(serviceEnabled ? View.INVISIBLE : View.VISIBLE);
            // On Oreo and later with access granted the row takes no taps; in every other case
            // this observer handles them.
            mBadgingPref.setOnClickListener(serviceEnabled && Utilities.ATLEAST_OREO ? null : this);
            tvSummery.setText(summaryId);
        }

        @Override
        public void onClick(View view) {
            // Three routes: pre-Oreo from Lollipop MR1 with access opens listener settings with
            // NLService as argument; other versions with access open plain listener settings,
            // ignoring any failure to start; without access the confirmation dialog is shown.
            if (!Utilities.ATLEAST_OREO && Utilities.ATLEAST_LOLLIPOP_MR1 && serviceEnabled) {
                ComponentName thisComponent = new ComponentName(view.getContext(), NLService.class);
                Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra(":settings:fragment_args_key", thisComponent.flattenToString());
                view.getContext().startActivity(intent);
            } else if (serviceEnabled) {
                // if service is enabled, go to the system notification listener settings
                try {
                    Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                    view.getContext().startActivity(intent);
                } catch (Exception e) {
                }
            } else {
                // Hosted in the fragment's child manager, which onInit passed in.
                new NotificationAccessConfirmation().show(mFragmentManager, "notification_access");
            }
        }
    }

    private IconBadgingObserver mIconBadgingObserver;

    @Override
    protected Class<? extends Activity> getProfileClass() {
        return ProfileCropActivity.class;
    }

    @Override
    protected void onInit(@NonNull View v) {

        // The checkbox is hidden because the observer, not a toggle, drives this row.
        v.findViewById(R.id.cb__lock_notification).setVisibility(View.GONE);
        mIconBadgingObserver = new IconBadgingObserver(
                v.findViewById(R.id.lin_lock_notification),
                v.findViewById(R.id.im_lock_notification),
                v.findViewById(R.id.tv_lock_notification_summery),
                requireActivity().getContentResolver(),
                getChildFragmentManager());
        // Watching both keys means granting listener access in system settings also refreshes the
        // row, not only the badging switch.
        mIconBadgingObserver.register(NOTIFICATION_BADGING, NOTIFICATION_ENABLED_LISTENERS);
    }

    @Override
    public void onDestroy() {
        // Null when onInit never ran; clearing it afterwards makes a repeated call skip the
        // unregister.
        if (mIconBadgingObserver != null) {
            mIconBadgingObserver.unregister();
            mIconBadgingObserver = null;
        }
        super.onDestroy();
    }
}

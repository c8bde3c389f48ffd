/*
 * Shows the general launcher settings: four checkboxes bound to AppSettings values, plus a
 * notification-dots row driven by a secure-settings observer. Each checkbox is loaded from
 * AppSettings before its listener is attached. Tapping a row toggles its checkbox, so the write
 * goes through that listener. IconBadgingObserver watches two secure settings and rewrites the
 * dots row's summary, indicator image and click handler on each change; on click it either opens
 * the system notification listener settings or shows NotificationAccessConfirmation. The fragment
 * owns the observer, replacing it on each new view and unregistering it in onDestroy.
 */
package com.welrovan.smart.android.beta.settings.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.android.launcher3.R;
import com.android.launcher3.Utilities;
import com.android.launcher3.util.SettingsObserver;
import com.welrovan.smart.android.beta.SharedValues;
import com.welrovan.smart.android.beta.screenlock.NLService;
import com.welrovan.smart.android.beta.settings.AppSettings;

public class GeneralSettingFragment extends BaseSettingFragment implements View.OnClickListener {

    /**
     * Secure setting key passed to the observer as the first watched name; it is public so other
     * code can refer to it.
     */
    public static final String NOTIFICATION_BADGING = "notification_badging";
    /**
     * Secure setting that holds the enabled notification listeners as one string; onSettingChanged
     * reads it directly to look for NLService.
     */
    private static final String NOTIFICATION_ENABLED_LISTENERS = "enabled_notification_listeners";
    private CheckBox mCbTwoLineLabel, mCbPhysicalAnim, mCbAddIcon, mCbTransNavBar;
    private IconBadgingObserver mIconBadgingObserver;
    private ImageView imNotification;

    /**
     * Returns a fresh fragment on every call; it takes no arguments.
     */
    public static GeneralSettingFragment getInstance() {
        return new GeneralSettingFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_general, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCbTwoLineLabel = view.findViewById(R.id.cb_general_two_line);
        mCbPhysicalAnim = view.findViewById(R.id.cb_general_physical_animation);
        mCbAddIcon = view.findViewById(R.id.cb_general_auto_add_shortcuts);
        mCbTransNavBar = view.findViewById(R.id.cb_general_transparent_navigation_bar);
        imNotification = view.findViewById(R.id.im_general_notification);

        view.findViewById(R.id.lin_general_two_line).setOnClickListener(this);
        view.findViewById(R.id.lin_general_physical_animation).setOnClickListener(this);
        view.findViewById(R.id.lin_general_transparent_navigation_bar).setOnClickListener(this);
        view.findViewById(R.id.lin_general_auto_add_shortcuts).setOnClickListener(this);

        // States are loaded before the listeners below are attached, so these setChecked calls
        // neither write back to AppSettings nor raise the restart flag.
        mCbTwoLineLabel.setChecked(AppSettings.get().useTwoLineLabels());
        mCbPhysicalAnim.setChecked(AppSettings.get().usePhysicsArrowAnimation());
        mCbAddIcon.setChecked(AppSettings.get().addIconToHomeScreen());
        mCbTransNavBar.setChecked(AppSettings.get().isTransparentNavigationOnAddDrawer());

        // Two-line labels and the transparent navigation bar also set the shared static restart
        // flag; the other two options only store the new value.
        mCbTwoLineLabel.setOnCheckedChangeListener((compoundButton, b) -> {
            AppSettings.get().setTwoLineLabels(b);
            SharedValues.mShouldRestart = true;
        });
        mCbPhysicalAnim.setOnCheckedChangeListener((compoundButton, b) -> AppSettings.get().setUsePhysicsArrowAnimation(b));
        mCbAddIcon.setOnCheckedChangeListener((compoundButton, b) -> AppSettings.get().setAddIconToHomeScreen(b));
        mCbTransNavBar.setOnCheckedChangeListener((compoundButton, b) -> {
            AppSettings.get().setTransparentNavigationOnAddDrawer(b);
            SharedValues.mShouldRestart = true;
        });

        final ContentResolver resolver = getActivity().getContentResolver();
        // A view made again (back from the back stack) drops the observer of the old one.
        if (mIconBadgingObserver != null) mIconBadgingObserver.unregister();
        // The observer gets this view's row, indicator image and summary text, plus the child
        // fragment manager it uses to show the access dialog.
        mIconBadgingObserver = new IconBadgingObserver(view.findViewById(R.id.lin_general_notification), imNotification,
                view.findViewById(R.id.tv_general_notification_summery), resolver, getChildFragmentManager());
        // Both keys are watched, so a change to the dots setting or to the enabled listeners list
        // updates the row.
        mIconBadgingObserver.register(NOTIFICATION_BADGING, NOTIFICATION_ENABLED_LISTENERS);
    }

    @Override
    public void onDestroy() {
        // The null check covers a fragment destroyed before any view was made; clearing the field
        // keeps a later unregister from running twice.
        if (mIconBadgingObserver != null) {
            mIconBadgingObserver.unregister();
            mIconBadgingObserver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, so the title is restored when returning to this screen from
        // another.
        getActivity().setTitle(R.string.setting_title_other);
    }

    /**
     * Rows act as larger tap targets: toggling the checkbox fires its listener, which saves the
     * value. An unknown id does nothing.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.lin_general_auto_add_shortcuts) {
            mCbAddIcon.toggle();
        } else if (view.getId() == R.id.lin_general_physical_animation) {
            mCbPhysicalAnim.toggle();
        } else if (view.getId() == R.id.lin_general_transparent_navigation_bar) {
            mCbTransNavBar.toggle();
        } else if (view.getId() == R.id.lin_general_two_line) {
            mCbTwoLineLabel.toggle();
        }
    }

    /**
     * Explains that notification access is missing. The message is formatted with the application
     * name, and Cancel just closes the dialog.
     */
    public static class NotificationAccessConfirmation
            extends DialogFragment implements DialogInterface.OnClickListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Context context = getActivity();
            String msg = context.getString(R.string.msg_missing_notification_access,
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
            // Positive button: opens the notification listener settings in a new task, passing the
            // flattened NLService component under the settings fragment key extra.
            ComponentName cn = new ComponentName(getActivity(), NLService.class);
            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(":settings:fragment_args_key", cn.flattenToString());
            getActivity().startActivity(intent);
        }
    }

    /**
     * Keeps the dots row in step with secure settings. serviceEnabled starts true and is
     * recomputed only while dots are on, so with dots off the image and click handler follow the
     * last check.
     */
    private static class IconBadgingObserver
            extends SettingsObserver.Secure implements View.OnClickListener {

        private final LinearLayout mBadgingPref;
        private final ContentResolver mResolver;
        private final FragmentManager mFragmentManager;
        private ImageView img;
        private TextView tvSummery;
        private boolean serviceEnabled = true;

        public IconBadgingObserver(LinearLayout badgingPref, ImageView img, TextView tvSummery,
                                   ContentResolver resolver, FragmentManager fragmentManager) {
            super(resolver);
            mBadgingPref = badgingPref;
            mResolver = resolver;
            this.img = img;
            this.tvSummery = tvSummery;
            mFragmentManager = fragmentManager;
        }

        @Override
        public void onSettingChanged(boolean isNotificationDotsEnabled) {
            // The summary starts from the dots flag and is replaced by the missing-access title
            // when dots are on but NLService is not listed.
            int summary = isNotificationDotsEnabled ? R.string.icon_badging_desc_on
                    : R.string.icon_badging_desc_off;

            if (isNotificationDotsEnabled) {
                String enabledListeners = Settings.Secure.getString(mResolver, NOTIFICATION_ENABLED_LISTENERS);
                ComponentName myListener = new ComponentName(mBadgingPref.getContext(), NLService.class);
                // Substring test against the whole listeners string, matching either the full or
                // the short flattened name of NLService; a null setting counts as not enabled.
                serviceEnabled = enabledListeners != null &&
                        (enabledListeners.contains(myListener.flattenToString()) ||
                                enabledListeners.contains(myListener.flattenToShortString()));
                if (!serviceEnabled) {
                    summary = R.string.title_missing_notification_access;
                }
            }

            // The indicator image is shown only when access is missing.
            img.setVisibility(serviceEnabled ? View.INVISIBLE : View.VISIBLE);
            // The row is clickable when access is missing or below Oreo. On Oreo and later with
            // access granted, the listener is removed, so taps do nothing.
            mBadgingPref.setOnClickListener(!serviceEnabled || !Utilities.ATLEAST_OREO ? this : null);
            tvSummery.setText(summary);
        }

        @Override
        public void onClick(View row) {
            // There are three outcomes. If access is missing, the dialog is shown. On Oreo or
            // later, or below Lollipop MR1, with access, the plain listener settings open and any
            // launch failure is ignored. From Lollipop MR1 up to but not including Oreo with
            // access, for example API 24, the else branch runs and passes the component extra. On
            // Oreo and later the row listener is set only when access is missing, so a tap there
            // always reaches the dialog.
            if (Utilities.ATLEAST_OREO || !Utilities.ATLEAST_LOLLIPOP_MR1 || !serviceEnabled) {
                if (serviceEnabled) {
                    try {
                        Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                        row.getContext().startActivity(intent);
                    } catch (Exception e) {
                    }
                } else {
                    new NotificationAccessConfirmation()
                            .show(mFragmentManager, "notification_access");
                }
            } else {
                // Open the listener settings with our service highlighted
                ComponentName cn = new ComponentName(row.getContext(), NLService.class);
                Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra(":settings:fragment_args_key", cn.flattenToString());
                row.getContext().startActivity(intent);
            }

        }
    }
}

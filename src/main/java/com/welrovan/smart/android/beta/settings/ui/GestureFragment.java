/*
 * Lets the user bind each gesture row to a launcher action, stored per gesture in AppSettings as
 * an index into the shortcuts label array. A row click opens a single-choice dialog preselected
 * with the stored action; the choice is saved with setAction and shown with setSummary. Choosing
 * the lock action without device admin instead calls showDMAlert, which remembers the row in
 * mPendingLayout and launches the system add-admin screen; onActivityResult then applies the lock
 * to that row if admin is now active. Turning the admin switch off deactivates admin and resets
 * every lock row to no action. A separate haptic feedback switch also hides an overlay.
 */
package com.welrovan.smart.android.beta.settings.ui;

import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welrovan.smart.android.beta.lock.DeviceAdminReceiver;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.settings.LauncherAction;
import com.welrovan.smart.android.beta.widget.R;
import com.welrovan.smart.android.beta.wizard.CustomToast;

public class GestureFragment extends BaseSettingFragment implements View.OnClickListener {

    /**
     * Action labels. An action value is used directly as an index here, so the array order must
     * follow the LauncherAction constants.
     */
    private String[] shortcuts;
    /**
     * Row holding the device-admin switch; it is visible only while device admin is active.
     */
    private View deviceAdmin;
    /**
     * mPendingLayout is the row waiting for the device-admin result, or null when there is none.
     */
    private LinearLayout lockRow, mPendingLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gesture_settings, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Lollipop and later use the v21 array. Without admin, the lock label becomes the
        // permission-needed text and the admin row is hidden.
        shortcuts = getResources().getStringArray(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.array.action_gestures_v21 : R.array.action_gestures);
        deviceAdmin = view.findViewById(R.id.lin_gesture_dm);
        if (!LauncherAction.isDeviceAdminEnabled(getActivity())) {
            shortcuts[LauncherAction.ACTION_LOCK] = getActivity().getString(R.string.gesture_action_lock_perm);
            deviceAdmin.setVisibility(View.GONE);
        }
        final View overlay = view.findViewById(R.id.gesture_overlay);

        view.findViewById(R.id.lin_gesture_feedback).setOnClickListener(this);
        final Switch haptic = view.findViewById(R.id.sw_gesture_feedback);
        // The listener is cleared before setChecked so that loading the stored value does not run
        // the save logic.
        haptic.setOnCheckedChangeListener(null);
        boolean isActionHaptic = AppSettings.get().isGestureFeedback();
        haptic.setChecked(isActionHaptic);
        // The overlay is shown while feedback is off and hidden while it is on, both here and in
        // the listener.
        overlay.setVisibility(isActionHaptic ? View.GONE : View.VISIBLE);
        haptic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                AppSettings.get().setGestureFeedback(checked);
                overlay.setVisibility(checked ? View.GONE : View.VISIBLE);
            }
        });
        final Switch dmPref = view.findViewById(R.id.sw_gesture_dm);
        dmPref.setOnCheckedChangeListener(null);
        dmPref.setOnCheckedChangeListener((button, checked) -> {
            // Only unchecking is handled. If deactivation succeeds, every row set to lock is reset
            // to action 0.
            if (!checked) {
                if (LauncherAction.setDeviceAdminDeactivated(getActivity())) {
                    deviceAdmin.setVisibility(View.GONE);
                    shortcuts[LauncherAction.ACTION_LOCK] = getActivity().getString(R.string.gesture_action_lock_perm);
                    // rows is looked up again from the captured view because the outer variable of
                    // that name is declared after this lambda.
                    LinearLayout rows = view.findViewById(R.id.lin_gesture_items);
                    for (int i = 0; i < rows.getChildCount(); i++) {
                        if (rows.getChildAt(i) instanceof LinearLayout && getAction(rows.getChildAt(i).getId()) == LauncherAction.ACTION_LOCK) {
                            // Both storage and summary are updated, so the label stops showing the
                            // lock action.
                            setAction(rows.getChildAt(i).getId(), LauncherAction.ACTION_NONE);
                            setSummary((LinearLayout) rows.getChildAt(i), LauncherAction.ACTION_NONE);
                        }
                    }
                }
            }
        });

        // Each LinearLayout child is a gesture row whose id selects the setting in getAction and
        // setAction; other children are skipped.
        LinearLayout rows = view.findViewById(R.id.lin_gesture_items);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View child = rows.getChildAt(i);
            if (child instanceof LinearLayout) {
                // lockRow ends up as the last row found with the lock action.
                int preaction = getAction(child.getId());
                if (preaction == LauncherAction.ACTION_LOCK) {
                    lockRow = (LinearLayout) child;
                }
                setSummary((LinearLayout) child, preaction);
                // On Lollipop and later the swipe-up row is disabled and gets no click listener,
                // yet its summary is still filled in.
                if (child.getId() == R.id.lin_gesture_up && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    child.setEnabled(false);
                } else {
                    child.setOnClickListener(this);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.setting_title_gestures);
    }

    @Override
    public void onClick(View v) {
        // findViewById searches the clicked row, so each switch must sit inside its row; toggling
        // fires the switch listener. The returns keep these two rows out of the action dialog.
        if (v.getId() == R.id.lin_gesture_feedback) {
            Switch haptic = v.findViewById(R.id.sw_gesture_feedback);
            haptic.toggle();
            return;
        } else if (v.getId() == R.id.lin_gesture_dm) {
            Switch dm = v.findViewById(R.id.sw_gesture_dm);
            dm.toggle();
            return;
        }
        // Any other LinearLayout is treated as a gesture row; an id unknown to getAction opens the
        // dialog with ACTION_NONE preselected.
        if (v instanceof LinearLayout) {
            final LinearLayout layout = (LinearLayout) v;
            final int preaction = getAction(layout.getId());
            showActionDialog(layout, preaction);
        }
    }

    private void showActionDialog(final LinearLayout layout, final int preaction) {
        // Clearing the pending row means a device-admin result applies only to the row from the
        // latest lock request.
        mPendingLayout = null;
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.title_gesture_action)
                .setSingleChoiceItems(shortcuts, preaction, (dialog, which) -> {
                    // Choosing lock without admin stores nothing yet; the row is set only after
                    // admin is granted. The dialog closes after any choice.
                    if (which == LauncherAction.ACTION_LOCK && !LauncherAction.isDeviceAdminEnabled(getActivity())) {
                        showDMAlert(layout);
                    } else {
                        setAction(layout.getId(), which);
                        setSummary(layout, which);
                    }
                    dialog.dismiss();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create().show();
    }

    /**
     * Asks before sending the user to grant admin. Allow launches the add-admin screen for
     * DeviceAdminReceiver with request code 12, shows a toast, then records the row. If anything
     * throws, the exception is dropped and no row is recorded.
     */
    private void showDMAlert(final LinearLayout layout) {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.pref_dm_alert_title)
                .setMessage(getActivity().getString(R.string.pref_dm_alert_message))
                .setPositiveButton(R.string.btn_allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getActivity().getString(R.string.pref_dm_explanation));
                            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
                                    new ComponentName(getActivity(), DeviceAdminReceiver.class));
                            startActivityForResult(intent, 12);
                            new CustomToast.Builder(getActivity()).setMessage(R.string.toast_device_admin_required).center().show();
                            mPendingLayout = layout;
                        } catch (Exception e) {
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create().show();
    }

    /**
     * Checks the actual admin state rather than resultCode. Example: lock is chosen on the
     * double-tap row without admin, then admin is granted; double tap is stored as ACTION_LOCK,
     * its summary shows the lock label and the admin row reappears. If admin is still off, nothing
     * changes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 12) {
            if (LauncherAction.isDeviceAdminEnabled(getActivity())) {
                shortcuts[LauncherAction.ACTION_LOCK] = getActivity().getString(R.string.gesture_action_lock);
                deviceAdmin.setVisibility(View.VISIBLE);

                if (mPendingLayout != null) {
                    setAction(mPendingLayout.getId(), LauncherAction.ACTION_LOCK);
                    setSummary(mPendingLayout, LauncherAction.ACTION_LOCK);
                    lockRow = mPendingLayout;
                }
            }
        }
    }

    /**
     * The label is the second child of the row's second child, which must be a LinearLayout
     * holding a TextView. A layout mismatch or an out-of-range val is caught and logged, leaving
     * the text as it was.
     */
    public void setSummary(LinearLayout v, int val) {
        try {
            ((TextView) ((LinearLayout) v.getChildAt(1)).getChildAt(1)).setText(shortcuts[val]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a row id to its AppSettings setter; unknown ids are ignored. A new gesture row needs an
     * entry here and in getAction.
     */
    private static void setAction(int id, int val) {
        if (id == R.id.lin_gesture_double_tap) {
            AppSettings.get().setGestureDoubleTap(val);
        } else if (id == R.id.lin_gesture_up) {
            AppSettings.get().setGestureSwipeUp(val);
        } else if (id == R.id.lin_gesture_up2) {
            AppSettings.get().setGestureSwipeUp2(val);
        } else if (id == R.id.lin_gesture_down) {
            AppSettings.get().setGestureSwipeDown(val);
        } else if (id == R.id.lin_gesture_down2) {
            AppSettings.get().setGestureSwipeDown2(val);
        } else if (id == R.id.lin_gesture_pinch) {
            AppSettings.get().setGesturePinch(val);
        } else if (id == R.id.lin_gesture_unpinch) {
            AppSettings.get().setGestureUnpinch(val);
        }
    }

    /**
     * Reads the stored action for a row id; ids with no entry give ACTION_NONE.
     */
    private static int getAction(int id) {
        if (id == R.id.lin_gesture_double_tap) {
            return AppSettings.get().getGestureDoubleTap();
        } else if (id == R.id.lin_gesture_up) {
            return AppSettings.get().getGestureSwipeUp();
        } else if (id == R.id.lin_gesture_up2) {
            return AppSettings.get().getGestureSwipeUp2();
        } else if (id == R.id.lin_gesture_down) {
            return AppSettings.get().getGestureSwipeDown();
        } else if (id == R.id.lin_gesture_down2) {
            return AppSettings.get().getGestureSwipeDown2();
        } else if (id == R.id.lin_gesture_pinch) {
            return AppSettings.get().getGesturePinch();
        } else if (id == R.id.lin_gesture_unpinch) {
            return AppSettings.get().getGestureUnpinch();
        }
        return LauncherAction.ACTION_NONE;
    }
}

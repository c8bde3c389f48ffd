/*
 * Runs the lock-screen settings page: the lock on/off switch, vibration, random keypad, hidden
 * pattern, notification access, security type, passcode length and the profile photo. Taps on rows
 * go through onClick, which either toggles the row's CheckBox (so onCheckedChanged saves the value
 * to LockSetting) or opens a dialog or another activity. Anything that needs another screen uses
 * startActivityForResult with one of the request codes below, and onActivityResult applies the
 * outcome: changing the security type saves the new mode only after the current lock is verified
 * and a passcode or pattern exists. setCheck updates boxes without firing the listener, and the
 * permission callbacks re-check the enable box once every lock permission is granted.
 */
package com.welrovan.smart.android.beta.settings.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.welrovan.smart.android.beta.lock.PasscodeActivity;
import com.welrovan.smart.android.beta.lock.PatternActivity;
import com.welrovan.smart.android.beta.screenlock.ScreenRecieverService;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.settings.LockSetting;
import com.welrovan.smart.android.beta.utils.PermisssionUtils;
import com.welrovan.smart.android.beta.widget.R;

import java.io.File;

public abstract class BaseLockSettingFragment extends BaseSettingFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, PermisssionUtils.IOnPermissionActivity {

    /**
     * Secure-settings key whose value lists the enabled notification listeners as flattened
     * component names joined by colons; isEnabled parses it.
     */
    private static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";
    private TextView tvSecureType;
    private TextView tvPasscodeLength;
    private static final int REQUEST_VERIFY_LOCK = 7; // from onCheckedChanged
    private static final int REQUEST_CHANGE_PASSCODE = 2;
    private static final int REQUEST_CREATE_PASSCODE = 3;
    private static final int REQUEST_CHANGE_PATTERN = 4;
    private static final int REQUEST_CREATE_PATTERN = 5;
    /**
     * These three codes are consecutive so onLockType can add the chosen lock_type index to
     * REQUEST_VERIFY_NONE: index 0 gives 16, 1 gives 17 and 2 gives 18, and onActivityResult maps
     * each back to a mode.
     */
    private static final int REQUEST_VERIFY_NONE = 16; // from onLockType
    private static final int REQUEST_VERIFY_PASS = 17; // from onLockType
    private static final int REQUEST_VERIFY_PATT = 18; // from onLockType
    private static final int REQUEST_OPEN_NOTIFICATIONSETTINGS = 8; // from handlerNotificationAlert
    private ImageView imgAvatar;

    /**
     * Shows the stored avatar or the default picture; onProfileClick and the crop result call it
     * again to refresh after the file changes.
     */
    private void initUserImage() {
        // The avatar lives at a fixed name in the app's private files directory, the same path
        // onProfileClick checks and deletes.
        File file = new File(getActivity().getFilesDir(), "_avatar.png");
        if (file.exists()) {
            // The avatar always uses the same file name, so both caches are skipped to avoid
            // showing a replaced photo from the cache.
            Glide.with(getActivity()).asBitmap().load(file).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(imgAvatar);
        } else {
            // No saved photo, so the bundled placeholder is shown.
            imgAvatar.setImageResource(R.drawable.lock_profile_avatar);
        }
    }

    private static final int REQUEST_PICK_IMAGE = 21;
    private static final int REQUEST_CROP_IMAGE = 22;

    /**
     * With a saved photo this offers a menu of change (item id 2) or remove (item id 3); without
     * one it goes straight to the image picker.
     */
    public void onProfileClick(View v) {
        final Context context = v.getContext();
        final File f = new File(context.getFilesDir(), "_avatar.png");

        PopupMenu popupMenu = new PopupMenu(getActivity(), v);
        if (f.exists()) {
            popupMenu.getMenu().add(0, 2, 2, R.string.lock_change_photo);
            popupMenu.getMenu().add(0, 3, 3, R.string.lock_remove_photo);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    if (menuItem.getItemId() == 2) {
                        pickImage();
                    } else if (menuItem.getItemId() == 3) {
                        try {
                            if (f.exists()) {
                                // Removing the file is enough to reset the avatar, because
                                // initUserImage falls back to the placeholder when the file is
                                // absent.
                                f.delete();
                            }
                        } catch (Exception e) {
                        }
                        initUserImage();
                    }
                    // Returning false leaves the click unconsumed; the popup still closes after a
                    // selection.
                    return false;
                }
            });
            popupMenu.show();
        } else {
            pickImage();
        }
    }

    /**
     * Asks any app that can supply content of an image type, through a chooser; the Uri comes back
     * to onActivityResult under REQUEST_PICK_IMAGE.
     */
    private void pickImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_PICK_IMAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_screenlock, container, false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The title is set both here and in onResume so it is correct whether the fragment becomes
        // visible through paging or by resuming. A hint before attach or for a page being hidden
        // leaves it.
        if (isVisibleToUser && getActivity() != null)
            getActivity().setTitle(R.string.setting_title_locker);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.setting_title_locker);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvSecureType = view.findViewById(R.id.tvsub_lock_security_type);
        tvPasscodeLength = view.findViewById(R.id.tvsub_lock_passcode_length);
        tvPasscodeLength.setText(AppSettings.get().getRecoveryPasscodeDigit() + " " + getString(R.string.lock_title_digit));

        imgAvatar = view.findViewById(R.id.im_avatar);

        view.findViewById(R.id.lin_lock_enable).setOnClickListener(this);
        view.findViewById(R.id.lin_avatar).setOnClickListener(this);
        view.findViewById(R.id.lin_lock_vibration).setOnClickListener(this);
        view.findViewById(R.id.lin_lock_security_type).setOnClickListener(this);
        // Notification-listener access exists only from API 18, and isEnabled returns false below
        // that, so the row is hidden on older systems.
        view.findViewById(R.id.lin_lock_notification).setVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.lin_lock_notification).setOnClickListener(this);
        view.findViewById(R.id.lin_lock_passcode_random).setOnClickListener(this);
        view.findViewById(R.id.lin_lock_passcode_length).setOnClickListener(this);
        view.findViewById(R.id.lin_lock_passcode_change).setOnClickListener(this);
        view.findViewById(R.id.lin_lock_pattern_change).setOnClickListener(this);
        view.findViewById(R.id.lin_lock_pattern_hide).setOnClickListener(this);


        // setCheck is used so that restoring the saved states does not run onCheckedChanged, which
        // would otherwise start services or open dialogs.
        setCheck(R.id.cb__lock_enable, LockSetting.get().isLockScreenEnable());
        setCheck(R.id.cb__lock_vibration, LockSetting.get().isVibrationEnabled());
        setCheck(R.id.cb__lock_passcode_random, LockSetting.get().isRandomKeyboardEnabled());
        setCheck(R.id.cb__lock_pattern_hide, LockSetting.get().isPatternHidden());
        setCheck(R.id.cb__lock_notification, LockSetting.get().isNotificationEnabled());


        // The lock mode is used directly as an index into the lock_type array; mode 1 shows the
        // passcode section, mode 2 the pattern section, and mode 0 hides the avatar row.
        int type = LockSetting.get().getLockMode();
        view.findViewById(R.id.lin_lock_passcode).setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.lin_lock_pattern).setVisibility(type == 2 ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.lin_set_avatar).setVisibility(type == 0 ? View.GONE : View.VISIBLE);
        tvSecureType.setText(getResources().getStringArray(R.array.lock_type)[type]);
        initUserImage();
        // Subclass hook, called last so the base views and listeners are already set up.
        onInit(view);
    }

    /**
     * Results are handled in stages: the avatar pick and crop first, then the verify codes and
     * notification settings, each of which returns early, and finally the create and change codes
     * that apply only on RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            if (data == null) return;
            // Passes the picked image Uri as the intent data to the subclass's activity; its OK
            // result arrives as REQUEST_CROP_IMAGE and reloads the avatar.
            startActivityForResult(new Intent(getActivity(), getProfileClass()).setData(data.getData()), REQUEST_CROP_IMAGE);
        } else if (REQUEST_CROP_IMAGE == requestCode && resultCode == Activity.RESULT_OK) {
            initUserImage();
            return;
        }
        // The old lock was verified, so the security type can drop to none.
        if (REQUEST_VERIFY_NONE == requestCode && resultCode == Activity.RESULT_OK) {
            LockSetting.get().setLockMode(0);
            getView().findViewById(R.id.lin_lock_passcode).setVisibility(View.GONE);
            getView().findViewById(R.id.lin_lock_pattern).setVisibility(View.GONE);
            getView().findViewById(R.id.lin_set_avatar).setVisibility(View.GONE);
            tvSecureType.setText(getResources().getStringArray(R.array.lock_type)[0]);
            return;
        } else if (REQUEST_VERIFY_PASS == requestCode && resultCode == Activity.RESULT_OK) {
            // Verification passed, but with no stored passcode one is created first; the mode
            // switch then happens in the REQUEST_CREATE_PASSCODE case below.
            if (AppSettings.get().getRecoveryPasscode().isEmpty()) {
                startActivityForResult(new Intent(getActivity(), PasscodeActivity.class),
                        REQUEST_CREATE_PASSCODE);
                return;
            }
            LockSetting.get().setLockMode(1);
            getView().findViewById(R.id.lin_lock_passcode).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.lin_lock_pattern).setVisibility(View.GONE);
            getView().findViewById(R.id.lin_set_avatar).setVisibility(View.VISIBLE);
            tvSecureType.setText(getResources().getStringArray(R.array.lock_type)[1]);
            return;
        } else if (REQUEST_VERIFY_PATT == requestCode && resultCode == Activity.RESULT_OK) {
            // Same as the passcode case: without a stored pattern the user creates one, and
            // REQUEST_CREATE_PATTERN then sets mode 2.
            if (AppSettings.get().getRecoveryPattern().isEmpty()) {
                startActivityForResult(new Intent(getActivity(), PatternActivity.class),
                        REQUEST_CREATE_PATTERN);
                return;
            }
            LockSetting.get().setLockMode(2);
            getView().findViewById(R.id.lin_lock_passcode).setVisibility(View.GONE);
            getView().findViewById(R.id.lin_lock_pattern).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.lin_set_avatar).setVisibility(View.VISIBLE);
            tvSecureType.setText(getResources().getStringArray(R.array.lock_type)[2]);
            return;
        } else if (REQUEST_VERIFY_LOCK == requestCode) {
            // A successful verification turns the lock off
            setCheck(R.id.cb__lock_enable, !(resultCode == Activity.RESULT_OK));
            // Runs for every result code: on OK the lock is turned off; on a cancel or failure the
            // box is re-checked and the lock stays on, undoing the uncheck that started the
            // verification.
            handleLock(!(resultCode == Activity.RESULT_OK));
            return;
        } else if (requestCode == REQUEST_OPEN_NOTIFICATIONSETTINGS) {
            // The state is read back from the system setting, whatever result code the settings
            // screen returned, so the box shows the real access state.
            boolean enable = isEnabled(getActivity());
            LockSetting.get().setNotificationEnabled(enable);
            setCheck(R.id.cb__lock_notification, enable);
            return;
        }

        if (resultCode != Activity.RESULT_OK)
            return;
        switch (requestCode) {
            case REQUEST_CHANGE_PASSCODE:
            case REQUEST_CREATE_PASSCODE:
                // The length extra is read only after a create; for example, choosing 6 digits in
                // onPasswordLength sends length 6, which is shown and saved as the new digit
                // count.
                if (requestCode == REQUEST_CREATE_PASSCODE && data != null && data.hasExtra("length")) {
                    int length = data.getIntExtra("length", 4);
                    tvPasscodeLength.setText(length + " " + getResources().getString(R.string.lock_title_digit));
                    AppSettings.get().setRecoveryPasscodeDigit(length);
                }
                LockSetting.get().setLockMode(1);
                getView().findViewById(R.id.lin_lock_passcode).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.lin_lock_pattern).setVisibility(View.GONE);
                getView().findViewById(R.id.lin_set_avatar).setVisibility(View.VISIBLE);
                tvSecureType.setText(getResources().getStringArray(R.array.lock_type)[1]);
                break;
            case REQUEST_CHANGE_PATTERN:
            case REQUEST_CREATE_PATTERN:
                getView().findViewById(R.id.lin_lock_passcode).setVisibility(View.GONE);
                getView().findViewById(R.id.lin_lock_pattern).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.lin_set_avatar).setVisibility(View.VISIBLE);
                LockSetting.get().setLockMode(2);
                tvSecureType.setText(getResources().getStringArray(R.array.lock_type)[2]);
                break;
        }
    }

    /**
     * Saves the enabled flag, starts the screen service when enabling, and broadcasts ENABLE or
     * DISABLE limited by setPackage to this app's own receivers.
     */
    private void handleLock(boolean enable) {
        LockSetting.get().setLockScreenEnable(enable);
        if (enable) {
            ScreenRecieverService.startService(getActivity().getApplicationContext());
        }
        getActivity().sendBroadcast(new Intent(enable ? "com.welrovan.smart.android.beta.ScreenRecieverService.ENABLE"
                : "com.welrovan.smart.android.beta.ScreenRecieverService.DISABLE")
                .setPackage(getActivity().getPackageName()));
    }

    /**
     * Returns true when any enabled notification listener belongs to this app's package; an empty
     * or missing setting, or any entry that cannot be parsed into a ComponentName, counts as not
     * enabled.
     */
    public static boolean isEnabled(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return false;
        }
        String pkgName = context.getPackageName();
        final String flat = Settings.Secure.getString(context.getContentResolver(), ENABLED_NOTIFICATION_LISTENERS);
        if (!TextUtils.isEmpty(flat)) {
            // Each entry looks like package/class, so only the package part is compared with this
            // app's package name.
            final String[] names = flat.split(":");
            for (String name : names) {
                final ComponentName cn = ComponentName.unflattenFromString(name);
                if (cn != null && TextUtils.equals(pkgName, cn.getPackageName())) {
                    return true;
                }

            }
        }
        return false;
    }

    /**
     * Does nothing when access is already granted; otherwise shows a dialog that cannot be
     * cancelled, so the user must pick Allow or Later.
     */
    private void handlerNotificationAlert() {
        if (!isEnabled(getActivity())) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.dialog_title_notification_enable)
                    .setCancelable(false)
                    .setMessage(
                            getResources().getString(R.string.dialog_message_notification_enable, getString(R.string.application_name)))
                    .setPositiveButton(R.string.btn_allow, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            try {
                                // Opens the system listener-access screen; when it closes,
                                // onActivityResult re-reads the state under
                                // REQUEST_OPEN_NOTIFICATIONSETTINGS.
                                Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                                startActivityForResult(intent, REQUEST_OPEN_NOTIFICATIONSETTINGS);
                            } catch (Exception e) {
                            }
                        }
                    })
                    .setNegativeButton(R.string.btn_later, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Choosing Later syncs the saved flag and the box to the actual access
                            // state, which unchecks the box that started this dialog.
                            boolean enable = isEnabled(getActivity());
                            LockSetting.get().setNotificationEnabled(enable);
                            setCheck(R.id.cb__lock_notification, enable);
                        }
                    }).create().show();
        }
    }

    /**
     * Opens whichever screen matches the current lock, passcode for mode 1 and pattern otherwise;
     * both callers reach it only when the mode is above 0.
     */
    private void openVerify(int requestCode) {
        if (LockSetting.get().getLockMode() == 1) {
            startActivityForResult(new Intent(getActivity(), PasscodeActivity.class),
                    requestCode);
        } else {
            startActivityForResult(new Intent(getActivity(), PatternActivity.class),
                    requestCode);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        int id = compoundButton.getId();
        // Turning the lock off while a passcode or pattern is set needs verification first; the
        // result comes back under REQUEST_VERIFY_LOCK and is applied there.
        if (id == R.id.cb__lock_enable) {
            if (!b && LockSetting.get().isLockScreenEnable()
                    && LockSetting.get().getLockMode() > 0) {
                openVerify(REQUEST_VERIFY_LOCK);
                return;
            }
            // Enabling without the lock permissions reverts the box and starts the permission
            // flow; the setChecked call runs this listener again with an unchecked value. After
            // the grant, enableLock checks the box again.
            if (b && !hasPermissions()) {
                compoundButton.setChecked(false);
                requestPermisssion();
                return;
            }
            LockSetting.get().setLockScreenEnable(b);
            if (b) {
                ScreenRecieverService.startService(getActivity().getApplicationContext());
            }
            getActivity().sendBroadcast(
                    new Intent(b ? "com.welrovan.smart.android.beta.ScreenRecieverService.ENABLE"
                            : "com.welrovan.smart.android.beta.ScreenRecieverService.DISABLE")
                            .setPackage(
                                    getActivity().getPackageName()));
        } else if (id == R.id.cb__lock_vibration) {
            LockSetting.get().setVibrationEnabled(b);
        } else if (id == R.id.cb__lock_passcode_random) {
            LockSetting.get().setRandomKeyboardEnabled(b);
        } else if (id == R.id.cb__lock_pattern_hide) {
            LockSetting.get().setPatternHidden(b);
        } else if (id == R.id.cb__lock_notification) {
            // Turning notifications on without listener access shows the alert instead of saving,
            // and the alert's buttons decide the final state; turning off, or turning on with
            // access granted, saves directly.
            if (!isEnabled(getActivity()) && b) {
                handlerNotificationAlert();
            } else {
                LockSetting.get().setNotificationEnabled(b);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // A row of exactly two children whose second is a CheckBox just toggles that box, which
        // reaches onCheckedChanged; any other view is dispatched by its id.
        if (view instanceof LinearLayout) {
            LinearLayout parent = (LinearLayout) view;
            if (parent.getChildCount() == 2 && parent.getChildAt(1) instanceof CheckBox) {
                ((CheckBox) parent.getChildAt(1)).toggle();
                return;
            }
        }
        int id = view.getId();
        if (id == R.id.lin_lock_security_type) {
            onLockType(view);
        } else if (id == R.id.lin_avatar) {
            onProfileClick(view);
        } else if (id == R.id.lin_lock_passcode_change) {
            // The verify_n_create extra opens the passcode screen in change mode; an OK result
            // goes through the create and change case in onActivityResult, which sets mode 1.
            startActivityForResult(new Intent(getActivity(), PasscodeActivity.class)
                    .putExtra("verify_n_create", true), REQUEST_CHANGE_PASSCODE);
        } else if (id == R.id.lin_lock_passcode_length) {
            onPasswordLength(view);
        } else if (id == R.id.lin_lock_pattern_change) {
            startActivityForResult(new Intent(getActivity(), PatternActivity.class)
                    .putExtra("verify_n_create", true), REQUEST_CHANGE_PATTERN);
        }
    }

    /**
     * Changes a box without calling onCheckedChanged by detaching the listener, setting the state
     * and reattaching this fragment.
     */
    public void setCheck(int id, boolean b) {
        CheckBox checkBox = getView().findViewById(id);
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(b);
        checkBox.setOnCheckedChangeListener(this);
    }

    private void onPasswordLength(View view) {
        // Maps the stored digit count to a list index by subtracting 4; for example, 5 digits
        // selects "5", index 1. The list offers only 4 to 6 digits.
        int idx = AppSettings.get().getRecoveryPasscodeDigit();
        idx -= 4;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.lock_title_passcode_digit);
        builder.setPositiveButton(R.string.btn_cancel, null);
        final String digit = getResources().getString(R.string.lock_title_digit);
        builder.setSingleChoiceItems(new String[]{"4 " + digit, "5 " + digit, "6 " + digit}, idx, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reverses the mapping: index 2 gives length 6.
                final int length = which + 4;
                // A length with no stored passcode first needs one to be created at that length;
                // otherwise only the digit count is switched and shown.
                if (AppSettings.get().getRecoveryPasscode(length).isEmpty()) {
                    startActivityForResult(new Intent(getActivity(), PasscodeActivity.class)
                            .putExtra("length", length), REQUEST_CREATE_PASSCODE);
                } else {
                    AppSettings.get().setRecoveryPasscodeDigit(length);
                    tvPasscodeLength.setText(length + " " + digit);
                }
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Lists the lock_type entries with the current mode preselected; the Cancel button, set as the
     * positive button, just closes the dialog.
     */
    private void onLockType(View view) {
        int idx = LockSetting.get().getLockMode();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.lock_title_select_style);
        builder.setPositiveButton(R.string.btn_cancel, null);
        builder.setSingleChoiceItems(getResources().getStringArray(R.array.lock_type), idx, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With a lock already set, any choice, including the current one, first verifies
                // it, and the chosen index is carried in the request code.
                if (LockSetting.get().getLockMode() > 0) {
                    dialog.dismiss();
                    openVerify(REQUEST_VERIFY_NONE + which);
                    return;
                }
                // From no lock, choosing a passcode or pattern with none stored starts creation,
                // and the mode is saved when creation returns OK.
                if (which == 1) {
                    if (AppSettings.get().getRecoveryPasscode().isEmpty()) {
                        startActivityForResult(new Intent(getActivity(), PasscodeActivity.class),
                                REQUEST_CREATE_PASSCODE);
                        dialog.dismiss();
                        return;
                    }
                } else if (which == 2) {
                    if (AppSettings.get().getRecoveryPattern().isEmpty()) {
                        startActivityForResult(new Intent(getActivity(), PatternActivity.class),
                                REQUEST_CREATE_PATTERN);
                        dialog.dismiss();
                        return;
                    }
                }
                // The choice needs no new secret, so the mode and section visibility are applied
                // at once.
                LockSetting.get().setLockMode(which);
                getView().findViewById(R.id.lin_lock_passcode).setVisibility(which == 1 ? View.VISIBLE : View.GONE);
                getView().findViewById(R.id.lin_lock_pattern).setVisibility(which == 2 ? View.VISIBLE : View.GONE);
                getView().findViewById(R.id.lin_set_avatar).setVisibility(which != 0 ? View.VISIBLE : View.GONE);
                tvSecureType.setText(getResources().getStringArray(R.array.lock_type)[which]);
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Activity that receives the picked image Uri as its data; an OK result reloads the avatar.
     */
    protected abstract Class<? extends Activity> getProfileClass();

    protected abstract void onInit(View view);

    @Override
    public void requestPermisssion() {
        PermisssionUtils.showAlertForLockScreen(getActivity());
    }

    @Override
    public boolean hasPermissions() {
        return PermisssionUtils.canDrawLock(getActivity());
    }

    @Override
    public boolean onRequestPermissionsResultHandle(int requestCode,
                                                    String permissions[], int[] grantResults) {
        // After the runtime permissions are granted, each remaining requirement is checked in turn
        // (overlay, then write, then the rest), and only the first missing one gets an alert. When
        // none is missing, the lock is enabled. This always returns false.
        if (requestCode == REQUEST_CODE_PERMISSIONS_LOCK) {
            if (PermisssionUtils.hasLockerPermission(getActivity())) {
                if (!PermisssionUtils.canDraw(getActivity()))
                    PermisssionUtils.showAlertForLockScreenOverlay(getActivity());
                else if (!PermisssionUtils.canWrite(getActivity()))
                    PermisssionUtils.showAlertForLockScreenWrite(getActivity());
                else if (!hasPermissions())
                    PermisssionUtils.showAlertForLockScreenOther(getActivity());
                else {
                    enableLock();
                }
            }
        }
        return false;
    }

    /**
     * Uses setChecked rather than setCheck so the listener runs the enable path again, now with
     * permissions in place. Any exception, such as when the view is already gone, is ignored.
     */
    private void enableLock() {
        try {
            ((CheckBox) getView().findViewById(R.id.cb__lock_enable)).setChecked(true);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onActivityResultHandle(int requestCode, int resultCode, Intent data) {
        // Handles returns from the three permission settings screens and returns true so the
        // caller treats them as consumed. Each alert is shown only if its permission is still
        // missing and the request code is below that step's constant. Once hasPermissions holds,
        // the lock is enabled.
        if (REQUEST_CODE_PERMISSIONS_OVERLAY == requestCode
                || REQUEST_CODE_PERMISSIONS_WRITE == requestCode
                || REQUEST_CODE_PERMISSIONS_APPSETTING == requestCode) {
            if (PermisssionUtils.hasLockerPermission(getActivity())) {
                if (!PermisssionUtils.canDraw(getActivity())
                        && REQUEST_CODE_PERMISSIONS_OVERLAY > requestCode)
                    PermisssionUtils.showAlertForLockScreenOverlay(getActivity());
                else if (!PermisssionUtils.canWrite(getActivity())
                        && REQUEST_CODE_PERMISSIONS_WRITE > requestCode)
                    PermisssionUtils.showAlertForLockScreenWrite(getActivity());
                else if (!hasPermissions()
                        && REQUEST_CODE_PERMISSIONS_APPSETTING > requestCode)
                    PermisssionUtils.showAlertForLockScreenOther(getActivity());
                else if (hasPermissions()) {
                    enableLock();
                }
            }
            return true;
        }
        return false;
    }
}

/*
 * Settings screen for a lock whose mode is 0, 1 or 2, and that number also indexes the lock_type
 * array for the type label. Mode 1 uses PasscodeActivity and shows the passcode rows; mode 2 uses
 * PatternActivity and shows the pattern rows; mode 0 shows neither. Changing the type, the digit
 * count or the secret starts one of those activities for a result, and onActivityResult saves the
 * mode to LockSetting, shows the matching rows and updates the label. When a mode above 0 is set,
 * any type change first passes verification against the current lock. A missing passcode or
 * pattern is created before its mode is switched on.
 */
package com.welrovan.smart.android.beta.settings.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovan.smart.android.beta.lock.PasscodeActivity;
import com.welrovan.smart.android.beta.lock.PatternActivity;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.settings.LockSetting;
import com.welrovan.smart.android.beta.widget.R;

public class LockHiddenFragment extends BaseSettingFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * The three verify codes are consecutive so that 16 plus the chosen mode gives the matching
     * code: 16 for mode 0, 17 for mode 1, 18 for mode 2.
     */
    private static final int REQUEST_VERIFY_NONE = 16;
    private static final int REQUEST_VERIFY_PASS = 17;
    private static final int REQUEST_VERIFY_PATT = 18;
    private static final int REQUEST_CHANGE_PASSCODE = 2;
    private static final int REQUEST_CHANGE_PATTERN = 4;
    private static final int REQUEST_CREATE_PASSCODE = 3;
    private static final int REQUEST_CREATE_PATTERN = 5;
    private TextView tvSecureType;
    private TextView tvPasscodeLength;

    public LockHiddenFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hiddenlock, container, false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getActivity() != null)
            getActivity().setTitle(R.string.setting_title_hiddenlock);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The activity title is shared with other settings screens, including the hidden-apps list
        // that opens this one, so it is set again on each resume.
        getActivity().setTitle(R.string.setting_title_hiddenlock);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvSecureType = view.findViewById(R.id.tvsub_lock_security_type);
        tvPasscodeLength = view.findViewById(R.id.tvsub_lock_passcode_length);
        // Shows the saved digit count followed by the digit label, for example "4 " plus that
        // label.
        tvPasscodeLength.setText(AppSettings.get().getRecoveryPasscodeDigit() + " " + getString(R.string.lock_title_digit));

        view.findViewById(R.id.lin_lock_security_type).setOnClickListener(this);
        view.findViewById(R.id.lin_lock_passcode_length).setOnClickListener(this);
        view.findViewById(R.id.lin_lock_passcode_change).setOnClickListener(this);
        view.findViewById(R.id.lin_lock_pattern_change).setOnClickListener(this);
        view.findViewById(R.id.lin_lock_pattern_hide).setOnClickListener(this);

        // setCheck mutes the listener, so loading the saved value does not write it back.
        setCheck(R.id.cb__lock_pattern_hide, LockSetting.get().isPatternHidden());

        // Mode 1 shows only the passcode rows, mode 2 only the pattern rows, and mode 0 neither.
        int lockMode = LockSetting.get().getLockMode();
        view.findViewById(R.id.lin_lock_passcode).setVisibility(lockMode == 1 ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.lin_lock_pattern).setVisibility(lockMode == 2 ? View.VISIBLE : View.GONE);
        tvSecureType.setText(getResources().getStringArray(R.array.lock_type)[lockMode]);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results other than RESULT_OK match no branch below, so the mode and rows stay as they
        // were.
        super.onActivityResult(requestCode, resultCode, intent);

        // Verification for a switch to mode 0 passed, so the mode is set with no further step.
        if (REQUEST_VERIFY_NONE == requestCode && resultCode == Activity.RESULT_OK) {
            LockSetting.get().setLockMode(0);
            getView().findViewById(R.id.lin_lock_passcode).setVisibility(View.GONE);
            getView().findViewById(R.id.lin_lock_pattern).setVisibility(View.GONE);
            tvSecureType.setText(getResources().getStringArray(R.array.lock_type)[0]);
            return;
        }

        if (REQUEST_VERIFY_PASS == requestCode && resultCode == Activity.RESULT_OK) {
            // Verification for passcode mode passed but no passcode is stored yet, so creation is
            // started instead and its REQUEST_CREATE_PASSCODE result completes the switch.
            if (AppSettings.get().getRecoveryPasscode().isEmpty()) {
                startActivityForResult(new Intent(getActivity(), PasscodeActivity.class),
                        REQUEST_CREATE_PASSCODE);
                return;
            }

            LockSetting.get().setLockMode(1);
            getView().findViewById(R.id.lin_lock_passcode).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.lin_lock_pattern).setVisibility(View.GONE);
            tvSecureType.setText(getResources().getStringArray(R.array.lock_type)[1]);
            return;
        }

        // The same for pattern mode, completed by the REQUEST_CREATE_PATTERN result.
        if (REQUEST_VERIFY_PATT == requestCode && resultCode == Activity.RESULT_OK) {
            if (AppSettings.get().getRecoveryPattern().isEmpty()) {
                startActivityForResult(new Intent(getActivity(), PatternActivity.class),
                        REQUEST_CREATE_PATTERN);
                return;
            }

            LockSetting.get().setLockMode(2);
            getView().findViewById(R.id.lin_lock_passcode).setVisibility(View.GONE);
            getView().findViewById(R.id.lin_lock_pattern).setVisibility(View.VISIBLE);
            tvSecureType.setText(getResources().getStringArray(R.array.lock_type)[2]);
            return;
        }

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CREATE_PASSCODE:
                    // The digit count is updated only when the result carries a length extra, as
                    // it does when creation was started from the digit dialog; in either case
                    // control falls through to switch passcode mode on.
                    if (intent != null && (intent.hasExtra("length"))) {
                        int length = intent.getIntExtra("length", 4);
                        tvPasscodeLength.setText(length + " Digit");
                        AppSettings.get().setRecoveryPasscodeDigit(length);
                    }
                    // fall through
                case REQUEST_CHANGE_PASSCODE:
                    LockSetting.get().setLockMode(1);
                    getView().findViewById(R.id.lin_lock_passcode).setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.lin_lock_pattern).setVisibility(View.GONE);
                    tvSecureType.setText(getResources().getStringArray(R.array.lock_type)[1]);
                    break;
                // Creating a pattern and changing it both end with mode 2 and the pattern rows
                // shown.
                case REQUEST_CREATE_PATTERN:
                case REQUEST_CHANGE_PATTERN:
                    getView().findViewById(R.id.lin_lock_passcode).setVisibility(View.GONE);
                    getView().findViewById(R.id.lin_lock_pattern).setVisibility(View.VISIBLE);
                    LockSetting.get().setLockMode(2);
                    tvSecureType.setText(getResources().getStringArray(R.array.lock_type)[2]);
                    break;
            }
        }
    }

    /**
     * Verifies against the lock that is currently set: mode 1 opens the passcode screen and any
     * other mode opens the pattern screen. The caller uses this only when the mode is above 0.
     */
    private void openVerify(int requestCode) {
        if (LockSetting.get().getLockMode() == 1) {
            startActivityForResult(new Intent(getActivity(), PasscodeActivity.class), requestCode);
        } else {
            startActivityForResult(new Intent(getActivity(), PatternActivity.class), requestCode);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean b) {
        // Only the pattern-hide checkbox gets this listener, through setCheck, so this saves
        // whether the pattern is hidden.
        if (buttonView.getId() == R.id.cb__lock_pattern_hide) {
            LockSetting.get().setPatternHidden(b);
        }
    }

    @Override
    public void onClick(View v) {
        // A row with exactly two children whose second child is a CheckBox just toggles that box
        // and stops here; the toggle fires onCheckedChanged, which saves the value.
        if (v instanceof LinearLayout) {
            LinearLayout linearLayout = (LinearLayout) v;
            if (linearLayout.getChildCount() == 2) {
                View view = linearLayout.getChildAt(1);
                if (view instanceof CheckBox) {
                    ((CheckBox) view).toggle();
                    return;
                }
            }
        }

        int id = v.getId();
        if (id == R.id.lin_lock_security_type) {
            onLockType(v);
        } else if (id == R.id.lin_lock_passcode_length) {
            onPasswordLength(v);
        } else if (id == R.id.lin_lock_passcode_change) {
            // Changing the passcode or pattern passes the verify_n_create extra, and an OK result
            // turns on the matching mode.
            startActivityForResult(new Intent(getActivity(), PasscodeActivity.class)
                    .putExtra("verify_n_create", true), REQUEST_CHANGE_PASSCODE);
        } else if (id == R.id.lin_lock_pattern_change) {
            startActivityForResult(new Intent(getActivity(), PatternActivity.class)
                    .putExtra("verify_n_create", true), REQUEST_CHANGE_PATTERN);
        }
    }

    /**
     * Detaching the listener while the state is set keeps a programmatic update from being saved
     * as a user change; the fragment's view must already exist.
     */
    public void setCheck(int id, boolean check) {
        CheckBox cb = getView().findViewById(id);
        cb.setOnCheckedChangeListener(null);
        cb.setChecked(check);
        cb.setOnCheckedChangeListener(this);
    }

    private void onPasswordLength(View v) {
        // Saved digit counts 4, 5 and 6 map to dialog positions 0, 1 and 2.
        int i = AppSettings.get().getRecoveryPasscodeDigit() - 4;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.lock_title_passcode_digit);
        // The positive button is labelled cancel and has no listener, so it only closes the
        // dialog.
        builder.setPositiveButton(R.string.btn_cancel, null);
        final String digit = getResources().getString(R.string.lock_title_digit);
        builder.setSingleChoiceItems(
                new String[]{"4 " + digit, "5 " + digit, "6 " + digit},
                i, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int length = which + 4;
                        // A passcode is looked up for each length. If none is stored for the
                        // chosen length, creation starts with that length as an extra and
                        // onActivityResult records it; otherwise the count changes at once.
                        // Position 2, for example, means 6 digits.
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


    private void onLockType(View v) {
        // The current mode preselects its entry in the dialog.
        int mode = LockSetting.get().getLockMode();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.lock_title_select_style);
        builder.setPositiveButton(R.string.btn_cancel, null);

        builder.setSingleChoiceItems(
                getResources().getStringArray(R.array.lock_type),
                mode, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int which) {
                        // an existing lock must be verified before switching the type
                        if (LockSetting.get().getLockMode() > 0) {
                            // For example, choosing mode 2 while mode 1 is set opens the passcode
                            // screen with code 18. Its OK result then applies mode 2, creating a
                            // pattern first if none is stored.
                            dialog.dismiss();
                            openVerify(REQUEST_VERIFY_NONE + which);
                            return;
                        }
                        // With mode 0 set, a passcode or pattern must exist before its mode can be
                        // chosen, so a missing one is created first and the mode is set when
                        // creation returns OK.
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
                        // Reached when mode 0 is chosen, or when the chosen mode's passcode or
                        // pattern is already stored.
                        LockSetting.get().setLockMode(which);
                        getView().findViewById(R.id.lin_lock_passcode).setVisibility(which == 1 ? View.VISIBLE : View.GONE);
                        getView().findViewById(R.id.lin_lock_pattern).setVisibility(which == 2 ? View.VISIBLE : View.GONE);
                        tvSecureType.setText(getResources().getStringArray(R.array.lock_type)[which]);
                        dialog.dismiss();

                    }
                });
        builder.create().show();
    }
}

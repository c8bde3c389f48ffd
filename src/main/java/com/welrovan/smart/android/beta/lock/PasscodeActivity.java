/*
 * The flow lives in onPasscodeSuccess, which PasscodeLockLayout calls for each accepted entry. In
 * verify mode one call either finishes or switches to creating. In create mode the first call
 * keeps the entry and the second compares against it. mCreating and mFirst carry that state
 * between calls, and the passcode is saved to AppSettings only after two matching entries.
 */
package com.welrovan.smart.android.beta.lock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welrovan.smart.android.beta.screenlock.widget.PasscodeLockLayout;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.widget.R;

/**
 * Asks for the passcode that guards the lock screen and the hidden apps. With no extras it verifies
 * the stored passcode, or creates one when there is none; "length" creates a passcode of that
 * many digits; "verify_n_create" verifies, then creates a new one. A new passcode is typed twice,
 * and its length is handed back as "length". RESULT_OK on success.
 */
public class PasscodeActivity extends Activity implements PasscodeLockLayout.IPasscodeListener {

    private PasscodeLockLayout mLock;
    /**
     * Digit count of a new passcode: the "length" extra, or else the count stored in AppSettings.
     */
    private int mLength;
    private boolean mCreating;
    /**
     * First entry of a new passcode; null until it is typed, and reset to null after a mismatch.
     */
    private String mFirst;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLock = new PasscodeLockLayout(this);
        mLock.setBackgroundResource(R.color.lock_settings_background);
        mLock.setListener(this);
        setContentView(mLock);
        mLength = getIntent().getIntExtra("length", AppSettings.get().getRecoveryPasscodeDigit());
        // Examples: "length" 6 creates a 6-digit passcode even when one is stored. No extras with
        // none stored creates one. "verify_n_create", or a stored passcode, verifies first.
        if (getIntent().hasExtra("length") || (!getIntent().getBooleanExtra("verify_n_create", false)
                && AppSettings.get().getRecoveryPasscode().isEmpty())) {
            create();
        } else {
            mLock.init(PasscodeLockLayout.MODE.MODE_VERIFY);
        }
    }

    private void create() {
        mCreating = true;
        mFirst = null;
        mLock.init(PasscodeLockLayout.MODE.MODE_CREATE, mLength);
        mLock.setMessage(getString(R.string.passcode_title_new));
    }

    @Override
    public void onPasscodeSuccess(PasscodeLockLayout.MODE type) {
        if (!mCreating) {
            if (getIntent().getBooleanExtra("verify_n_create", false)) {
                create();
            } else {
                setResult(RESULT_OK);
                finish();
            }
        } else if (mFirst == null) {
            mFirst = mLock.getPasscode();
            mLock.setMessage(getString(R.string.passcode_title_confirm));
        } else if (mFirst.equals(mLock.getPasscode())) {
            AppSettings.get().setRecoveryPasscode(mFirst, mLength);
            // Only the length goes back to the caller, never the passcode.
            setResult(RESULT_OK, new Intent().putExtra("length", mLength));
            finish();
        } else {
            // A mismatch drops the first entry, so the next entry counts as a new first one.
            mFirst = null;
            mLock.setMessage(getString(R.string.passcode_title_mismatch));
        }
    }

    @Override
    public void onPasscodeWrong(PasscodeLockLayout.MODE type) {
    }

    @Override
    public void onPasscodeCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onPasscodeDot(PasscodeLockLayout.MODE type) {
    }
}

/*
 * Runs the pattern screen as an activity that both hosts a PatternLockLayout and listens to it.
 * onCreate picks the first stage, and onPatternSuccess moves between stages. An accepted unlock
 * either finishes with RESULT_OK or, with verify_n_create, switches to creation. In creation, the
 * first drawing is held in mFirst and the second must match it before AppSettings stores it.
 */
package com.welrovan.smart.android.beta.lock;

import android.app.Activity;
import android.os.Bundle;

import com.welrovan.smart.android.beta.lock.pattern.LockPatternView;
import com.welrovan.smart.android.beta.screenlock.widget.PatternLockLayout;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.widget.R;

import java.util.List;

/**
 * Asks for the pattern that guards the lock screen and the hidden apps. With no extras it verifies
 * the stored pattern, or creates one when there is none; "verify_n_create" verifies, then creates
 * a new one. A new pattern is drawn twice. The hidden-pattern setting applies. RESULT_OK on
 * success.
 */
public class PatternActivity extends Activity implements PatternLockLayout.IOnPatternListener {

    private PatternLockLayout mLock;
    /**
     * String form of the first drawing of a new pattern. It is null until one is drawn and is set
     * back to null on a mismatch, so the next drawing starts the pair over.
     */
    private String mFirst;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLock = new PatternLockLayout(this);
        mLock.setBackgroundResource(R.color.lock_settings_background);
        mLock.setIOnPatternListener(this);
        setContentView(mLock);
        // The extra is tested first: with verify_n_create set, the Unlock stage is shown even when
        // the stored recovery pattern is empty.
        if (!getIntent().getBooleanExtra("verify_n_create", false) && AppSettings.get().getRecoveryPattern().isEmpty()) {
            create();
        } else {
            mLock.initView(PatternLockLayout.Stage.Unlock);
        }
    }

    private void create() {
        mLock.initView(PatternLockLayout.Stage.Create);
        mLock.setMessage(getString(R.string.pattern_title_new));
    }

    @Override
    public void onPatternSuccess(PatternLockLayout.Stage step, List<LockPatternView.Cell> patterns) {
        final String pattern = PatternLockLayout.patternToString(patterns);
        // Only the Unlock stage leads to the verify step; every other stage is treated as part of
        // creating a new pattern.
        if (step == PatternLockLayout.Stage.Unlock) {
            if (getIntent().getBooleanExtra("verify_n_create", false)) {
                create();
            } else {
                setResult(RESULT_OK);
                finish();
            }
        } else if (mFirst == null) {
            // The first drawing is only remembered here; nothing is saved until a second drawing
            // matches it.
            mFirst = pattern;
            mLock.updateStage(step);
            mLock.setMessage(getString(R.string.pattern_title_confirm));
        } else if (mFirst.equals(pattern)) {
            AppSettings.get().setRecoveryPattern(pattern);
            setResult(RESULT_OK);
            finish();
        } else {
            mFirst = null;
            mLock.updateStage(step);
            mLock.setMessage(getString(R.string.pattern_title_mismatch));
        }
    }

    @Override
    public void onPatternWrong(PatternLockLayout.Stage step) {
    }
}

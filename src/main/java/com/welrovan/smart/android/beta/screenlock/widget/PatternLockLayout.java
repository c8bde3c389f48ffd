/*
 * Lock-screen page that hosts a LockPatternView and turns its start and detected callbacks into
 * stage-aware results. While a drag is in progress, the attached DisableViewPager is held still.
 * When the drag ends, the pattern is compared with the stored string form, or accepted as drawn in
 * Create. A wrong attempt shows the error state and a message, then a delayed runnable clears the
 * grid. updateStage and the next drag cancel that runnable, so it never acts on a newer attempt.
 */
package com.welrovan.smart.android.beta.screenlock.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovan.smart.android.beta.lock.pattern.LockPatternView;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.settings.LockSetting;
import com.welrovan.smart.android.beta.settings.ThemeSettings;
import com.welrovan.smart.android.beta.theme.LockInterface;
import com.welrovan.smart.android.beta.widget.R;

import java.util.List;

/**
 * Pattern page of the lock screen: a message line above a LockPatternView. In the Unlock stage a
 * finished pattern is compared with the stored recovery pattern (AppSettings.getRecoveryPattern,
 * encoded by patternToString); only an exact match reports success. In the Create stage any
 * pattern drawn reports success, to be stored by the listener. In the Wait stage the
 * message shows whatever setMessage gives, and input follows setEnable.
 */
public class PatternLockLayout extends LinearLayout {

    public enum Stage {
        Unlock, Create, Wait
    }

    /**
     * onPatternWrong is sent only in Unlock and onPatternSuccess only in Unlock and Create; Wait
     * sends neither.
     */
    public interface IOnPatternListener {
        void onPatternWrong(Stage step);

        void onPatternSuccess(Stage step, List<LockPatternView.Cell> patterns);
    }

    /**
     * How long a wrong pattern stays on screen before the grid is cleared.
     */
    private static final long WRONG_PATTERN_CLEAR_MS = 1000;
    /**
     * Takes effect only through loadTheme, which passes it to the view together with the pack's
     * colour.
     */
    private static final int WRONG_COLOR = 0xffe53935;

    private final TextView mMessage;
    private final LockPatternView mPatternView;
    private IOnPatternListener mListener;
    /**
     * Optional; when it is null, patterns still work and only the paging lock is skipped.
     */
    private DisableViewPager mViewPager;
    private Stage mStage = Stage.Unlock;

    /**
     * Posted after a wrong pattern. It restores the Unlock prompt only if the stage is still
     * Unlock when it runs.
     */
    private final Runnable mClearPattern = new Runnable() {
        @Override
        public void run() {
            mPatternView.clearPattern();
            if (mStage == Stage.Unlock) mMessage.setText(R.string.lock_draw_pattern_to_unlock);
        }
    };

    public PatternLockLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        final int pad = dp(32);

        mMessage = new TextView(context);
        mMessage.setGravity(Gravity.CENTER);
        mMessage.setTextColor(0xfffafafa);
        mMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        addView(mMessage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mPatternView = new LockPatternView(context);
        mPatternView.setPadding(pad, pad, pad, pad);
        addView(mPatternView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mPatternView.setOnPatternListener(new LockPatternView.OnPatternListener() {
            @Override
            public void onPatternStart() {
                // A new drag cancels a pending clear, so the delayed runnable can't wipe the
                // pattern being drawn.
                removeCallbacks(mClearPattern);
                // Clears the wrong display of the previous attempt before the new line is drawn.
                mPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
                // No page change while a pattern is being drawn.
                if (mViewPager != null) mViewPager.setPagingEnabled(false);
            }

            @Override
            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                // Paging is switched back on for every finished drag, including empty ones, before
                // the result is judged.
                if (mViewPager != null) mViewPager.setPagingEnabled(true);
                // A bare tap gives an empty list. That list, and any pattern drawn in Wait, is
                // cleared without a callback.
                if (pattern.isEmpty() || mStage == Stage.Wait) {
                    mPatternView.clearPattern();
                    return;
                }
                checkPattern(pattern);
            }
        });
    }

    private void checkPattern(List<LockPatternView.Cell> pattern) {
        final String stored = AppSettings.get().getRecoveryPattern();
        // Create ignores the stored value. In Unlock the string form must equal the stored one
        // exactly, so the same cells drawn in another order fail.
        if (mStage == Stage.Create || stored.equals(patternToString(pattern))) {
            if (mListener != null) mListener.onPatternSuccess(mStage, pattern);
            return;
        }
        // The wrong pattern stays in its error display for WRONG_PATTERN_CLEAR_MS, then
        // mClearPattern clears it.
        mPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
        mMessage.setText(R.string.msg_try_again);
        postDelayed(mClearPattern, WRONG_PATTERN_CLEAR_MS);
        // The listener learns of the failure at once, while the pattern is still on screen.
        if (mListener != null) mListener.onPatternWrong(mStage);
    }

    /**
     * The stored form of a pattern: one digit per cell in drawing order, row * 3 + column, so
     * the top row left to right followed by the centre reads "0124".
     */
    public static String patternToString(List<LockPatternView.Cell> pattern) {
        final StringBuilder sb = new StringBuilder(pattern.size());
        for (LockPatternView.Cell cell : pattern) {
            // row * 3 + column gives a single digit only while row and column stay within 0-2.
            sb.append(cell.row * 3 + cell.column);
        }
        return sb.toString();
    }

    public void setIOnPatternListener(IOnPatternListener listener) {
        mListener = listener;
    }

    /**
     * The pager whose paging is switched off while a pattern is drawn.
     */
    public void setViewPager(DisableViewPager pager) {
        mViewPager = pager;
    }

    /**
     * Applies the hidden-pattern setting and enters the given stage.
     */
    public void initView(Stage stage) {
        // The setting is read on every call, so a change shows the next time the page is
        // initialised.
        mPatternView.setInStealthMode(LockSetting.get().isPatternHidden());
        updateStage(stage);
    }

    /**
     * Colours from the lock pack: the dots and line use "lock_control_enable", the message uses
     * "clock_date" like the date on the main page.
     */
    public void loadTheme() {
        final LockInterface lockPack = ThemeSettings.get().getLockPack();
        // Without a lock pack, the current colours are kept.
        if (lockPack == null) return;
        mPatternView.setColors(lockPack.getColor("lock_control_enable", 0xffffffff), WRONG_COLOR);
        mMessage.setTextColor(lockPack.getColor("clock_date", 0xfffafafa));
    }

    public void setEnable(boolean enable) {
        // Disabling input neither changes the stage nor clears a pattern already shown.
        mPatternView.setInputEnabled(enable);
        mPatternView.setAlpha(enable ? 1f : 0.4f);
    }

    /**
     * Clears the grid. Unlock shows the draw prompt; Wait keeps the message for setMessage.
     */
    public void updateStage(Stage stage) {
        mStage = stage;
        // Cancels a pending clear so it can't rewrite the new stage's message.
        removeCallbacks(mClearPattern);
        mPatternView.clearPattern();
        if (stage == Stage.Unlock) mMessage.setText(R.string.lock_draw_pattern_to_unlock);
    }

    public void setMessage(String message) {
        mMessage.setText(message);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}

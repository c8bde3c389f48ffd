/*
 * Builds a whole passcode screen in code: a message line, a row of dots and a 4x3 keypad whose ten
 * digit keys carry their digit in the view tag. Callers call init first to create one dot per
 * expected digit. The dot count then decides when onDigit hands the buffered input to verify.
 * Verify either keeps the input (create) or compares it with the stored recovery passcode
 * (verify), and clears the buffer in both cases. mMode and mEnabled gate every key except Cancel,
 * and results go out through IPasscodeListener.
 */
package com.welrovan.smart.android.beta.screenlock.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.widget.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Passcode page of the lock screen: a message line, one dot per digit and a keypad (1-9, then
 * Cancel, 0, Delete). In MODE_VERIFY, once as many digits as
 * AppSettings.getRecoveryPasscodeDigit() are typed, the input is compared with
 * AppSettings.getRecoveryPasscode(); only an exact match reports success. In MODE_CREATE any full
 * input reports success and getPasscode() gives it. MODE_WAIT takes no digits and shows what
 * setMessage gives.
 */
public class PasscodeLockLayout extends LinearLayout {

    public enum MODE {
        MODE_VERIFY, MODE_CREATE, MODE_WAIT
    }

    /**
     * These callbacks are called from the key click handlers. onPasscodeWrong comes only in
     * MODE_VERIFY; onPasscodeSuccess comes in MODE_VERIFY and MODE_CREATE.
     */
    public interface IPasscodeListener {
        void onPasscodeWrong(MODE type);

        void onPasscodeSuccess(MODE type);

        void onPasscodeCancel();

        /**
         * A digit was typed.
         */
        void onPasscodeDot(MODE type);
    }

    private static final int KEY_COLOR = 0xfffafafa;

    private final TextView mMessage;
    private final LinearLayout mDots;
    /**
     * Indexes 0-8 are the three digit rows and index 9 is the key between Cancel and Delete;
     * reloadLock gives each one its digit.
     */
    private final TextView[] mDigitKeys = new TextView[10];
    /**
     * The digit keys plus Delete, which setEnable dims; Cancel is left out so it stays usable.
     */
    private final List<View> mInputKeys = new ArrayList<>();
    /**
     * Digits typed so far. Its length decides how many dots are filled, and verify runs when it
     * reaches the dot count.
     */
    private final StringBuilder mInput = new StringBuilder();
    private IPasscodeListener mListener;
    private MODE mMode = MODE.MODE_VERIFY;
    /**
     * Set only by verify in MODE_CREATE, so it is null until a first full passcode has been typed
     * in that mode.
     */
    private String mPasscode;
    /**
     * Mirrors setEnable; onDigit and onDelete check it as well as the disabled state of the views.
     */
    private boolean mEnabled = true;

    private final OnClickListener mDigitClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds the digit reloadLock assigned, so a shuffled keypad still reports the
            // digit shown on the key.
            onDigit((Integer) v.getTag());
        }
    };

    public PasscodeLockLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        mMessage = new TextView(context);
        mMessage.setGravity(Gravity.CENTER);
        mMessage.setTextColor(KEY_COLOR);
        mMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        addView(mMessage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mDots = new LinearLayout(context);
        mDots.setGravity(Gravity.CENTER);
        LayoutParams dotsParams = new LayoutParams(LayoutParams.WRAP_CONTENT, dp(32));
        dotsParams.setMargins(0, dp(12), 0, dp(12));
        addView(mDots, dotsParams);

        // Keys 0-8 are the rows 1-2-3, 4-5-6, 7-8-9; key 9 sits between Cancel and Delete.
        for (int row = 0; row < 4; row++) {
            LinearLayout line = new LinearLayout(context);
            line.setGravity(Gravity.CENTER);
            for (int col = 0; col < 3; col++) {
                final TextView key;
                if (row < 3) {
                    key = newKey(context, true);
                    mDigitKeys[row * 3 + col] = key;
                    key.setOnClickListener(mDigitClick);
                    mInputKeys.add(key);
                } else if (col == 0) {
                    key = newKey(context, false);
                    key.setText(android.R.string.cancel);
                    key.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onCancel();
                        }
                    });
                } else if (col == 1) {
                    key = newKey(context, true);
                    mDigitKeys[9] = key;
                    key.setOnClickListener(mDigitClick);
                    mInputKeys.add(key);
                } else {
                    key = newKey(context, false);
                    key.setText(R.string.lock_key_delete);
                    key.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onDelete();
                        }
                    });
                    // Delete joins the input keys so setEnable greys it out together with the
                    // digits.
                    mInputKeys.add(key);
                }
                LayoutParams lp = new LayoutParams(dp(72), dp(72));
                lp.setMargins(dp(8), dp(6), dp(8), dp(6));
                line.addView(key, lp);
            }
            addView(line, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        // Gives every key its tag before any click can happen. The dots row is still empty at this
        // point, so no dots show until init builds them.
        reloadLock(false);
    }

    /**
     * Returns an unsized key; the constructor lays it out at 72 dp square.
     */
    private TextView newKey(Context context, boolean digit) {
        TextView key = new TextView(context);
        key.setGravity(Gravity.CENTER);
        key.setTextColor(KEY_COLOR);
        key.setTextSize(TypedValue.COMPLEX_UNIT_SP, digit ? 28 : 14);
        key.setClickable(true);
        if (digit) {
            GradientDrawable ring = new GradientDrawable();
            ring.setShape(GradientDrawable.OVAL);
            ring.setStroke(dp(1), KEY_COLOR);
            key.setBackground(ring);
        }
        return key;
    }

    /**
     * Puts the digits on the keys, in a random order when randomKeys is set, and clears the
     * input.
     */
    public void reloadLock(boolean randomKeys) {
        List<Integer> digits = new ArrayList<>();
        for (int d = 1; d <= 9; d++) digits.add(d);
        digits.add(0);
        // The list is shuffled before assignment, so each digit 0-9 still lands on exactly one
        // key.
        if (randomKeys) Collections.shuffle(digits);
        for (int i = 0; i < mDigitKeys.length; i++) {
            mDigitKeys[i].setTag(digits.get(i));
            mDigitKeys[i].setText(String.valueOf(digits.get(i)));
        }
        // Any partial input is dropped, so reshuffling also restarts the entry.
        clearInput();
    }

    public void setListener(IPasscodeListener listener) {
        mListener = listener;
    }

    /**
     * Builds one dot per digit of the stored passcode and enters the mode.
     */
    public void init(MODE mode) {
        // The dot count fixes how many digits end an entry, so it has to equal the stored
        // passcode's length for a match to be possible.
        init(mode, AppSettings.get().getRecoveryPasscodeDigit());
    }

    /**
     * Builds one dot per digit of a passcode of the given length and enters the mode.
     */
    public void init(MODE mode, int count) {
        // Old dots are removed first, so init can be called again with a different length.
        mDots.removeAllViews();
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LayoutParams lp = new LayoutParams(dp(14), dp(14));
            lp.setMargins(dp(8), 0, dp(8), 0);
            lp.gravity = Gravity.CENTER_VERTICAL;
            mDots.addView(dot, lp);
        }
        // Runs after the dots exist, so the clearInput inside it draws all of them as outlines.
        setNewMode(mode);
    }

    /**
     * Clears the input. MODE_VERIFY shows the enter prompt; MODE_WAIT keeps the message for
     * setMessage.
     */
    public void setNewMode(MODE mode) {
        mMode = mode;
        clearInput();
        // MODE_CREATE keeps the current message, so the caller sets its prompt with setMessage.
        if (mode == MODE.MODE_VERIFY) mMessage.setText(R.string.passcode_title_verify);
    }

    /**
     * Switches the digit and Delete keys on or off; Cancel always works.
     */
    public void setEnable(boolean enable) {
        mEnabled = enable;
        for (View key : mInputKeys) {
            // A disabled view ignores clicks, and mEnabled also blocks onDigit and onDelete.
            key.setEnabled(enable);
            key.setAlpha(enable ? 1f : 0.4f);
        }
    }

    /**
     * The passcode last typed in MODE_CREATE.
     */
    public String getPasscode() {
        return mPasscode;
    }

    public void setMessage(String message) {
        mMessage.setText(message);
    }

    private void onDigit(int digit) {
        if (!mEnabled || mMode == MODE.MODE_WAIT) return;
        // The first digit of a new entry replaces the wrong-passcode text with the prompt again.
        if (mInput.length() == 0 && mMode == MODE.MODE_VERIFY) mMessage.setText(R.string.passcode_title_verify);
        mInput.append(digit);
        updateDots();
        // Fires for every digit, including the last one, before verify runs.
        if (mListener != null) mListener.onPasscodeDot(mMode);
        // With four dots, the fourth digit brings the length to 4 and starts the check.
        if (mInput.length() >= mDots.getChildCount()) verify();
    }

    private void verify() {
        if (mMode == MODE.MODE_CREATE) {
            // Copied before clearInput empties the builder.
            mPasscode = mInput.toString();
            clearInput();
            if (mListener != null) mListener.onPasscodeSuccess(mMode);
            return;
        }
        // The comparison is made before clearInput empties the builder. Typing "1234" against a
        // stored "1234" succeeds, while "1243" fails.
        final boolean match = mInput.toString().equals(AppSettings.get().getRecoveryPasscode());
        clearInput();
        if (match) {
            if (mListener != null) mListener.onPasscodeSuccess(mMode);
        } else {
            // The wrong-passcode text stays until the next first digit, Cancel or a mode change.
            mMessage.setText(R.string.passcode_title_verify_wrong);
            if (mListener != null) mListener.onPasscodeWrong(mMode);
        }
    }

    private void onDelete() {
        // Delete on empty input does nothing and sends no callback.
        if (!mEnabled || mInput.length() == 0) return;
        mInput.deleteCharAt(mInput.length() - 1);
        updateDots();
    }

    private void onCancel() {
        // Cancel ignores mEnabled and works in every mode, and the listener is told even when
        // nothing was typed.
        clearInput();
        if (mMode == MODE.MODE_VERIFY) mMessage.setText(R.string.passcode_title_verify);
        if (mListener != null) mListener.onPasscodeCancel();
    }

    private void clearInput() {
        mInput.setLength(0);
        updateDots();
    }

    /**
     * Typed positions show a filled dot, the rest an outline.
     */
    private void updateDots() {
        for (int i = 0; i < mDots.getChildCount(); i++) {
            // Each dot gets a new drawable on every update, so filling one dot never affects
            // another.
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            if (i < mInput.length()) dot.setColor(KEY_COLOR);
            else dot.setStroke(dp(1), KEY_COLOR);
            mDots.getChildAt(i).setBackground(dot);
        }
    }

    private int dp(int value) {
        // Converts dp to pixels: 72 dp at density 2.0 gives 144 px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}

/*
 * onKeyPreIme catches Back before the input method sees it and offers it to the listener. If the
 * listener returns true the event ends there; otherwise normal handling continues, which lets the
 * keyboard close. showKeyboard asks for focus first and shows the soft input only if focus was
 * granted.
 */
package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * A text field that tells a listener about Back while the keyboard is up, and can show the
 * keyboard itself.
 */
public class ExtendedEditText extends EditText {

    /**
     * Hears Back pressed in the field; true when it handled it.
     */
    public interface OnBackKeyListener {
        boolean onBackKey();
    }

    private OnBackKeyListener mBackKeyListener;

    public ExtendedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnBackKeyListener(OnBackKeyListener listener) {
        mBackKeyListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the Back key-up is offered, so the listener acts once per press; the key-down
        // always takes the normal path.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && mBackKeyListener != null && mBackKeyListener.onBackKey()) {
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }

    /**
     * Focuses the field and shows the keyboard for it.
     */
    public boolean showKeyboard() {
        // Because of the &&, a field that cannot take focus returns false without ever asking the
        // input method manager.
        return requestFocus() && ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
    }
}

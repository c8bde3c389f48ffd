/*
 * Root layout of the lock screen that consumes volume key presses and treats two quick presses as
 * a request to unlock. When a secure lock is set it clicks the passcode handler view, otherwise it
 * stops the ScreenLock given to setListener with hard set. Other keys go to normal FrameLayout
 * handling.
 */
package com.welrovan.smart.android.beta.screenlock.locker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.welrovan.smart.android.beta.settings.LockSetting;
import com.welrovan.smart.android.beta.widget.R;

public class ServiceLayout extends FrameLayout {


    private int count;
    private long hitTime;
    private ScreenLock neonLock;

    public ServiceLayout(Context context) {
        super(context);
        count = 0;
        hitTime = 0;
    }

    public ServiceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        count = 0;
        hitTime = 0;
    }

    public ServiceLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        count = 0;
        hitTime = 0;
    }

    public ServiceLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        count = 0;
        hitTime = 0;
    }

    public static ServiceLayout getView(Context c) {
        // Inflated with no parent, so the root's layout_ attributes are not applied.
        return (ServiceLayout) LayoutInflater.from(c).inflate(R.layout.service_lock, null);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret;
        int action = event.getAction();
        int keyCode = event.getKeyCode();

        // Volume keys are always consumed, so they never reach the default handling while this
        // layout gets key events; only ACTION_DOWN counts, so a press and release is one hit.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP ||
                keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (action == KeyEvent.ACTION_DOWN) {
                hit();
            }
            ret = true;
        } else {
            ret = super.dispatchKeyEvent(event);
        }
        return ret;
    }


    public void setListener(ScreenLock lock) {
        neonLock = lock;
    }

    /**
     * A press within 1000 ms of the last one increments count, while a slower press resets it to
     * 1. Example: presses at 0 and 600 ms reach count 2 and trigger; a third at 900 ms triggers
     * again, and one at 2000 ms resets to 1.
     */
    private boolean hit() {
        long t = System.currentTimeMillis();
        if ((t - hitTime) < 1000) {
            count++;
            hitTime = System.currentTimeMillis();
            if (count > 1) {
                if (LockSetting.get().isSecLockEnabled()) {
                    View passcode = findViewById(R.id.passcode_handler_open);
                    if (passcode != null) {
                        passcode.performClick();
                    }
                } else if (neonLock != null) {
                    neonLock.onStop(true);
                }
            }
        } else {
            count = 1;
            hitTime = System.currentTimeMillis();
        }
        return true;
    }


}

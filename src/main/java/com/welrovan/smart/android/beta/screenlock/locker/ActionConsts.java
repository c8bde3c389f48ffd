/*
 * Declares string constants that name a keyguard tag and action strings. The actions cover screen
 * on and off, notification add, update, remove, clear, clear-all and show-all, showing, hiding and
 * previewing the lock, enabling and disabling the lock, and search loading. As interface fields
 * they are implicitly public, static and final, and their prefixes group them by the component
 * each string names.
 */
package com.welrovan.smart.android.beta.screenlock.locker;

public interface ActionConsts {
    String KEYGAURD_NAME = "GESTURE_LOCK_KEYGAURD";

    String ACTION_SCREEN_OFF = "com.welrovan.smart.android.beta.screenlock.lockerService.SCREEN_OFF";
    String ACTION_SCREEN_ON = "com.welrovan.smart.android.beta.screenlock.lockerService.SCREEN_ON";
    String ACTION_NOTIFICATION_ADD = "com.welrovan.smart.android.beta.NLService.ADD";
    String ACTION_NOTIFICATION_UPDATE = "com.welrovan.smart.android.beta.NLService.UPDATE";
    String ACTION_NOTIFICATION_REMOVED = "com.welrovan.smart.android.beta.NLService.REMOVED";
    String ACTION_NOTIFICATION_CLEAR = "com.welrovan.smart.android.beta.NLService.CLEAR";
    String ACTION_NOTIFICATION_CLEAR_ALL = "com.welrovan.smart.android.beta.NLService.CLEAR_ALL";
    String ACTION_NOTIFICATION_SHOW_ALL = "com.welrovan.smart.android.beta.NLService.SHOW_ALL";

    /**
     * SHOW, HIDE and PREVIEW use the same lockerService prefix as the screen on and off actions
     * above.
     */
    String ACTION_SHOW_LOCK = "com.welrovan.smart.android.beta.screenlock.lockerService.SHOW";
    String ACTION_HIDE_LOCK = "com.welrovan.smart.android.beta.screenlock.lockerService.HIDE";
    String ACTION_PREVIEW_LOCK = "com.welrovan.smart.android.beta.screenlock.lockerService.PREVIEW";

    String ACTION_LOCK_ENABLED = "com.welrovan.smart.android.beta.ScreenRecieverService.ENABLE";
    String ACTION_LOCK_DISABLED = "com.welrovan.smart.android.beta.ScreenRecieverService.DISABLE";

    /**
     * These three share the search prefix and mark the start of a load and its two kinds of
     * completion.
     */
    String START_LOAD = "com.welrovan.smart.android.beta.search.START_LOAD";
    String FULL_LOAD_OVER = "com.welrovan.smart.android.beta.search.FULL_LOAD_OVER";
    String LOAD_OVER = "com.welrovan.smart.android.beta.search.LOAD_OVER";
}

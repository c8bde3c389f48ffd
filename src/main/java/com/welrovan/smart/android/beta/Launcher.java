package com.welrovan.smart.android.beta;

import android.app.Activity;

/**
 * The home activity (HOME intent). The splash hands off to it.
 */
public class Launcher extends Activity {
}

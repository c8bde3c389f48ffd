/*
 * On any broadcast it receives, marks the pro version as installed in SharedValues and requests a
 * restart; it does nothing if the flag is already set.
 */
package com.welrovan.smart.android.beta.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welrovan.smart.android.beta.SharedValues;

public class ProReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if(!SharedValues.isProInstalled){
            SharedValues.isProInstalled = true;
            SharedValues.mShouldRestart = true;
        }
    }
}

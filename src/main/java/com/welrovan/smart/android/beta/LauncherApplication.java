/*
 * Application.onCreate runs once per process, before any activity, service or receiver of that
 * process is created. This puts the two SharedValues set-ups, app-process first and then
 * all-process, ahead of every other component.
 */
package com.welrovan.smart.android.beta;

import android.app.Application;

/**
 * The app's Application: runs the process start-up hooks before any component reads the settings.
 */
public class LauncherApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SharedValues.initAppProcess(this);
        SharedValues.initAllProcess(this);
    }
}

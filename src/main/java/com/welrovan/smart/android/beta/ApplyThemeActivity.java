/*
 * Applies a theme or icon pack, then restarts into the home screen. onCreate picks the package to
 * apply from the intent, the theme queue or this app itself, shows an animated logo and starts the
 * Applying task. That task resets the queue data, sets and applies the icon pack, drives the
 * progress bar and waits for the asynchronous apply to report back, then sets the wallpaper. When
 * it finishes it reloads the theme unless this is the first launch, disconnects data handlers and
 * launches home, finishing this task. The static wallpaper flag is true from onCreate until the
 * wallpaper step completes.
 */
package com.welrovan.smart.android.beta;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.launcher3.LauncherAppState;
import com.android.launcher3.R;
import com.android.launcher4.BuildConfig;
import com.welrovan.smart.android.beta.booster.WaveDrawable;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils;
import com.welrovan.smart.android.beta.wizard.DialogUtils;
import com.welrovan.smart.androidx.search.utils.DataHandler;
import com.welrovan.smart.androidx.themepack.CustomIconUtils;
import com.welrovan.smart.androidx.utils.ActionUtils;

import java.lang.ref.WeakReference;

public class ApplyThemeActivity extends Activity {
    /**
     * Set in onCreate and cleared only after setWallpaper returns, so it stays true if the
     * background task fails before that step.
     */
    static boolean mShouldChangeWallpaper = false;
    private ProgressBar mProgress;

    private String packageName;

    /**
     * Completion count read by the background loop: one for setting the current pack and one from
     * the apply callback, so the loop waits for 2.
     */
    private int counter = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LauncherAppState.getInstance(getApplicationContext());
        setContentView(R.layout.activity_applytheme);
        mProgress = findViewById(R.id.progress_applying);
        ImageView themeIcon = findViewById(R.id.im_theme_icon);
        // Fallback order is the "package" extra, then the queued package, then this app's own
        // package; null and empty strings both count as missing.
        if (getIntent().hasExtra("package")) {
            packageName = getIntent().getStringExtra("package");
        }
        if (packageName == null || packageName.length() == 0) {
            packageName = ThemeUtils.get().getQueuePackage(this);
        }
        if (packageName == null || packageName.length() == 0) {
            packageName = getPackageName();
        }

        mShouldChangeWallpaper = true;

        WaveDrawable drawable = new WaveDrawable(ContextCompat.getDrawable(this, R.drawable.animation_logo_67));
        themeIcon.setImageDrawable(drawable);

        // The wave runs on a 10 s decelerating indeterminate animator, separate from mProgress, so
        // it only animates the logo.
        ValueAnimator waveAnimator = ValueAnimator.ofFloat(0, 1);
        waveAnimator.setInterpolator(new DecelerateInterpolator());
        waveAnimator.setDuration(10000);
        drawable.setIndeterminateAnimator(waveAnimator);
        drawable.setIndeterminate(true);
        SharedValues.mShouldRestart = true;
        // launchTheme gets the resolved name before the check below may replace it, so launchTheme
        // and the background task can receive different packages.
        DialogUtils.launchTheme(this, packageName);
        counter = 0;
        // A package that is not an icon pack provider is swapped for this app's own ID, so the
        // task applies this app's pack instead.
        if (!CustomIconUtils.isPackProvider(getApplicationContext(), packageName)) {
            packageName = BuildConfig.APPLICATION_ID;
        }
        new Applying(this).execute(packageName);
    }
    /**
     * Holds the activity weakly so a pending task does not keep a finished activity alive; each
     * callback returns early once it is gone.
     */
    private static class Applying extends AsyncTask<String, Integer, Void> {
        private final WeakReference<ApplyThemeActivity> activityWeakReference;

        Applying(ApplyThemeActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                final ApplyThemeActivity activity = activityWeakReference.get();

                if (activity == null) {
                    return null;
                }
                // Replaces the queued data with an empty string before the pack is set.
                ThemeUtils.get().addToQueueData(activity.getApplicationContext(), "");
                CustomIconUtils.setCurrentPack(activity.getApplicationContext(), params[0]);
                // First of the two counts the second loop waits for.
                ++activity.counter;
                int progress = 0;
                // Ten 20 ms steps, about 200 ms, move the bar to 10 before the asynchronous apply
                // starts.
                while (progress < 10) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    progress += 1;
                    publishProgress(progress);
                }
                // The callback adds the second count when applying finishes.
                CustomIconUtils.applyIconPackAsync(activity.getApplicationContext(), () -> activity.counter++);
                // Exits only when progress has reached 100 and the callback has run. Reaching 100
                // takes 90 steps, about 1.8 s; a 3 s apply keeps stepping to about 160, which
                // onProgressUpdate clamps.
                while (progress < 100 || activity.counter < 2) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    progress += 1;
                    publishProgress(progress);
                }

                CustomIconUtils.setWallpaper(activity);
                mShouldChangeWallpaper = false;
                return null;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Clamps the values above 100 that appear while waiting for the apply callback.
            int progress = Math.min(values[0], 100);

            final ApplyThemeActivity activity = activityWeakReference.get();
            if (activity == null) {
                return;
            }
            activity.mProgress.setProgress(progress);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            final ApplyThemeActivity activity = activityWeakReference.get();

            if (activity == null) {
                return;
            }
            // On the first launch the flag is cleared instead of reloading the theme.
            if (AppSettings.get().isAppFirstLaunch()) {
                AppSettings.get().setAppFirstLaunch(false);
            } else {
                ActionUtils.reloadTheme(activity.getApplicationContext());
            }
            DataHandler.get(activity.getApplicationContext()).disconnectAll();
            activity.launchHome();
        }
    }


    /**
     * Starts home in a fresh task limited to this app's package; if that throws, it retries with
     * the Launcher component named explicitly, and finishAffinity in finally closes this task
     * either way.
     */
    private void launchHome() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // Cleared before leaving, pairing with the true set in onCreate.
        SharedValues.mShouldRestart = false;
        try {
            intent.setPackage(BuildConfig.APPLICATION_ID);
            startActivity(intent);
        } catch (Exception ignored) {
            intent.setComponent(new ComponentName(getApplicationContext(), Launcher.class));
            startActivity(intent);
        } finally {
            finishAffinity();
        }

    }


    /**
     * Back does nothing, so the apply cannot be left through it.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Leaving through Home or a similar action sends an in-process broadcast that the theme loaded
     * and needs a restart; it is limited to this package.
     */
    @Override
    protected void onUserLeaveHint() {
        LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(new Intent("com.welrovan.smart.android.beta.action.THEME_LOADED_NEED_RESTART").setPackage(getPackageName()));
        super.onUserLeaveHint();
    }

}

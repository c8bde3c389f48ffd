/*
 * Runs a launcher widget that shows a digital clock, a date and AM/PM label, a weather view and
 * three themed image layers. Inflation triggers initViews, which finds the child views, applies
 * the theme's colours, fonts and layer bitmaps, refreshes time and weather, and builds the shake
 * and bounce animations. While attached, the widget listens for minute ticks, weather-update,
 * resume and theme-change broadcasts, and replays all four animations when the workspace shows its
 * screen. Static helpers record the current day so a date change can be announced, find an
 * installed clock app, and start activities without throwing when no activity matches.
 */
package com.welrovan.smart.androidx.weather;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.launcher3.Launcher;
import com.android.launcher3.R;
import com.android.launcher3.Utilities;
import com.android.launcher3.Workspace;
import com.android.launcher3.graphics.DrawableFactory;
import com.welrovan.smart.android.beta.booster.DigitalClockView;
import com.welrovan.smart.android.beta.screenlock.locker.ControlPanelHanlder;
import com.welrovan.smart.android.beta.settings.ThemeSettings;
import com.welrovan.smart.android.beta.weather.WeatherLayout;
import com.welrovan.smart.androidx.themepack.ThemePack;
import com.welrovan.smart.androidx.widget.CustomWidgetInterface;

import java.util.Calendar;

public class ClockWeatherWidget extends RelativeLayout implements CustomWidgetInterface {

    /**
     * Handled by the receiver below: this action reloads the weather view, and ACTION_ON_RESUME
     * runs onResume.
     */
    public static final String ACTION_UPDATE_WEATHER = "com.welrovan.smart.android.beta.action.UPDATE_WEATHER";
    public static final String ACTION_ON_RESUME = "com.welrovan.smart.android.beta.action.ON_RESUME";
    private Launcher mLauncher;
    /**
     * Shake sets for the bottom, middle and top image layers, built in initViews and restarted
     * together by onShow.
     */
    private AnimatorSet animLayer1;
    private AnimatorSet animLayer2;
    private AnimatorSet animLayer3;
    private AnimatorSet clockAnimator;
    private ImageView bottomLayer;
    private ImageView middleLayer;
    private ImageView topLayer;
    private WeatherLayout mWeatherView;
    private TextView tvAm;
    private TextView tvDate;
    private DigitalClockView clockView;
    /**
     * Set through setScreenId and defaults to 0; onShow compares against it so the animations
     * replay only when this widget's own screen is shown.
     */
    private long mScreenId;
    private Workspace.WidgetContentCallback callbacks = new Workspace.WidgetContentCallback() {
        @Override
        public void onShow(long screenId) {
            if (screenId == mScreenId) {
                // Cancelling first fires the cancel listeners, which reset the bounce and shake
                // counters, so each start replays from its first pass rather than continuing a
                // running one.
                clockAnimator.cancel();
                clockAnimator.start();
                animLayer1.cancel();
                animLayer1.start();
                animLayer2.cancel();
                animLayer2.start();
                animLayer3.cancel();
                animLayer3.start();
            }
        }

        @Override
        public void onScrollProgressChanged(int screenIndex, float progress) {

        }
    };

    public ClockWeatherWidget(Context context) {
        super(context);
    }

    public ClockWeatherWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClockWeatherWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // initViews looks up children by id, so it must run after inflation has added them.
        initViews();
    }

    /**
     * Reapplies text colours, the optional font and the three layer bitmaps; it runs at init and
     * again on each theme-change broadcast.
     */
    private void updateTheme() {
        DrawableFactory factory = DrawableFactory.get(mLauncher);
        ThemePack pack = factory.getTheme();
        tvDate.setTextColor(ThemeSettings.get().getClockDateColor());
        tvAm.setTextColor(ThemeSettings.get().getClockTimeAmColor());
        Typeface font = pack.getWidgetDateTypeface();
        if (font != null) {
            tvDate.setTypeface(font);
            tvAm.setTypeface(font);
        }
        // The layer fields are assigned here, not in initViews, so updateTheme must run before
        // getShakeAnim reads them.
        bottomLayer = findViewById(R.id.layer1);
        middleLayer = findViewById(R.id.layer2);
        topLayer = findViewById(R.id.layer3);
        Bitmap bottomBitmap = pack.loadBitmap("bottom_layer");
        Bitmap middleBitmap = pack.loadBitmap("middle_layer");
        Bitmap topBitmap = pack.loadBitmap("top_layer");
        boolean isRtl = Utilities.isRtl(mLauncher.getResources());
        // A missing bitmap leaves the layer's current image unchanged; in right-to-left layouts
        // each bitmap is mirrored before it is set.
        if (bottomBitmap != null) {
            if (isRtl) {
                bottomBitmap = Utilities.mirror(bottomBitmap);
            }
            bottomLayer.setImageBitmap(bottomBitmap);
        }
        if (middleBitmap != null) {
            if (isRtl) {
                middleBitmap = Utilities.mirror(middleBitmap);
            }
            middleLayer.setImageBitmap(middleBitmap);
        }
        if (topBitmap != null) {
            if (isRtl) {
                topBitmap = Utilities.mirror(topBitmap);
            }
            topLayer.setImageBitmap(topBitmap);
        }
    }

    private void initViews() {
        // Must be set first, because updateTheme, onResume and dp2px below all use the launcher.
        mLauncher = Launcher.getLauncher(getContext());
        clockView = findViewById(R.id.digitalClockView);
        mWeatherView = findViewById(R.id.weatherView);
        tvAm = findViewById(R.id.am_view);
        tvDate = findViewById(R.id.date_view);
        updateTheme();
        onResume();
        // At density 3 this is 5 × 3 + 0.5 = 15.5, so the layer amplitudes become 15, 23 and 46
        // pixels after the int casts, and the bounce becomes 31.
        float amplitude = dp2px(5, mLauncher);
        animLayer1 = getShakeAnim(bottomLayer, 1, (int) amplitude);
        animLayer2 = getShakeAnim(middleLayer, 1, (int) (amplitude * 1.5f));
        animLayer3 = getShakeAnim(topLayer, 2, (int) (amplitude * 3));
        // With these delays the top layer starts at 0 ms, the middle at 200 ms and the bottom at
        // 400 ms, giving a staggered shake from front to back.
        animLayer2.setStartDelay(200);
        animLayer1.setStartDelay(400);
        clockAnimator = new AnimatorSet();
        // The single bounce set is wrapped in clockAnimator, which onShow cancels and restarts.
        clockAnimator.playTogether(initBounce(findViewById(R.id.layout_clock), (int) (amplitude * 2)));
        clockView.setOnClickListener(view -> {
            // Only starts an activity when the control panel supplies an intent for the clock tag;
            // a missing activity is caught in startActivitySafely.
            Intent intent = ControlPanelHanlder.getIntentByTag(mLauncher, "app_clock");
            if (intent != null) {
                startActivitySafely(mLauncher, intent);
            }
        });
    }

    // Sends a date-changed broadcast when the stored day of month differs from today's.
    public static void onReset(Launcher launcher) {
        try {
            SharedPreferences prefs = launcher.getSharedPreferences("_calendar", Context.MODE_PRIVATE);
            int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            int stored = prefs.getInt("_date", 0);
            // A stored 0 means no day has been saved yet, so only the save happens. For example,
            // stored 14 and today 15 sends ACTION_DATE_CHANGED and stores 15, while stored 15 and
            // today 15 does nothing.
            if (stored != day) {
                if (stored != 0) launcher.getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
                prefs.edit().putInt("_date", day).apply();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Refreshes the clock and weather, checks for a day change, and passes the resume on to the
     * weather view; any exception is swallowed.
     */
    public void onResume() {
        try {
            updateTime();
            onReset(mLauncher);
            if (mWeatherView != null) mWeatherView.onResume();
        } catch (Exception e) {

        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_TIME_TICK);
            intentFilter.addAction(ACTION_UPDATE_WEATHER);
            intentFilter.addAction(ACTION_ON_RESUME);
            // Each registration here is undone in onDetachedFromWindow. Theme changes arrive
            // through LocalBroadcastManager, and the other actions through the launcher context.
            // Custom actions need the export flag from Android 13, or registering throws.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mLauncher.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mLauncher.registerReceiver(receiver, intentFilter);
            }
            LocalBroadcastManager
                    .getInstance(mLauncher)
                    .registerReceiver(receiver, new IntentFilter(ThemePack.ACTION_THEME_CHANGED));
            mLauncher.getWorkspace().addWidgetContentCallback(callbacks);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onDetachedFromWindow() {
        try {
            mLauncher.getWorkspace().removeWidgetContentCallback(callbacks);
            mLauncher.unregisterReceiver(receiver);
            LocalBroadcastManager.getInstance(mLauncher).unregisterReceiver(receiver);
        } catch (Exception ignored) {

        }
        super.onDetachedFromWindow();
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A minute tick matches none of the named actions and so reaches updateTime. An
            // ACTION_UPDATE_WEATHER that arrives while mWeatherView is null also falls through to
            // updateTime.
            if (intent.getAction().equals(ThemePack.ACTION_THEME_CHANGED)) {
                updateTheme();
            } else if (intent.getAction().equals(ACTION_ON_RESUME)) {
                onResume();
            } else if (intent.getAction().equals(ACTION_UPDATE_WEATHER) && mWeatherView != null) {
                mWeatherView.load();
            } else {
                updateTime();
            }
        }
    };

    /**
     * Redraws the clock and reloads the weather. A null weather view throws inside the try and is
     * ignored, after the clock has already been updated.
     */
    private void updateTime() {
        try {
            clockView.setCurrentTime(false);
            mWeatherView.load();
        } catch (Exception e) {
        }

    }

    /**
     * Counts finished passes of the single bounce set, so the clock bounces twice per start.
     */
    private int bounceCount = 0;

    private AnimatorSet initBounce(final View view, int amplitude) {
        final AnimatorSet bounceAnim = new AnimatorSet();
        // Four steps of 100 ms each, so one pass takes 400 ms: down, up, down, then back to rest.
        bounceAnim.playSequentially(
                ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, amplitude),
                ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, -amplitude),
                ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, amplitude),
                ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0));

        bounceAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        bounceAnim.setDuration(100);
        bounceAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The first end raises the count to 1 and restarts the set; the second raises it
                // to 2, resets it to 0 and stops.
                bounceCount++;
                if (bounceCount == 2) {
                    bounceCount = 0;
                } else {
                    bounceAnim.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                // The end that follows a cancel counts this run as the last one, so it resets the
                // count to zero and starts nothing; the next start counts from zero.
                bounceCount = 1;
            }
        });
        return bounceAnim;
    }

    /**
     * Only supplies the starting tag value of 0; the running count for each layer lives in that
     * layer's view tag, so the three layers count independently.
     */
    int shakeCount = 0;

    private AnimatorSet getShakeAnim(final View view, final int numOfShakes, int amplitude) {
        view.setTag(shakeCount);
        // The setDuration below applies to each of the four steps. For one shake each step takes
        // 800 / 1 / 2 = 400 ms; for two shakes each takes 200 ms. The guard keeps the duration at
        // 1 ms or more when numOfShakes exceeds 400.
        int d = 800 / numOfShakes / 2;
        if (d == 0) {
            d = 1;
        }
        final int duration = d;
        final AnimatorSet shakeAnim = new AnimatorSet();
        // The half amplitude uses integer division, so an amplitude of 15 moves the view to 7,
        // then -15, then 7, then 0.
        shakeAnim.playSequentially(
                ObjectAnimator.ofFloat(view, View.TRANSLATION_X, amplitude / 2),
                ObjectAnimator.ofFloat(view, View.TRANSLATION_X, -amplitude),
                ObjectAnimator.ofFloat(view, View.TRANSLATION_X, amplitude / 2),
                ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0));

        shakeAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        shakeAnim.setDuration(duration);
        shakeAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // For the top layer, where numOfShakes is 2, the first end stores 1 and restarts
                // the set, and the second end reaches 2, resets the tag to 0 and zeroes the
                // offset. The other layers stop after one pass.
                int count = (int) view.getTag();
                count = count + 1;
                if (count == numOfShakes) {
                    view.setTag(0);
                    view.setTranslationX(0);
                } else {
                    view.setTag(count);
                    shakeAnim.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                // As with the bounce, the end that follows resets the tag to 0 and starts nothing.
                view.setTag(numOfShakes - 1);
                view.clearAnimation();
            }
        });
        return shakeAnim;
    }

    static float dp2px(float dpValue, Context context) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 makes a later int cast round to the nearest pixel rather than truncate.
        return dpValue * scale + 0.5f;
    }

    @Override
    public void setScreenId(long id) {
        mScreenId = id;
    }

    @Override
    public long getScreenId() {
        return mScreenId;
    }

    /**
     * Tries each known clock activity in order and returns a MAIN/LAUNCHER intent for the first
     * one installed, or null when none is found.
     */
    public static Intent getClockIntent(Context context) {
        String[][] clocks = {
                {"com.android.deskclock", "com.android.deskclock.DeskClock"},
                {"com.sec.android.app.clockpackage", "com.sec.android.app.clockpackage.ClockPackage"},
                {"com.htc.android.worldclock", "com.htc.android.worldclock.WorldClockTabControl"},
                {"com.android.deskclock", "com.android.deskclock.AlarmClock"},
                {"com.google.android.deskclock", "com.android.deskclock.AlarmClock"},
                {"com.google.android.deskclock", "com.android.deskclock.DeskClock"},
                {"com.motorola.blur.alarmclock", "com.motorola.blur.alarmclock.AlarmClock"},
                {"com.sonyericsson.organizer", "com.sonyericsson.organizer.Organizer_WorldClock"},
                {"com.asus.deskclock", "com.asus.deskclock.DeskClock"},
                {"com.oppo.alarmclock", "com.oppo.alarmclock.AlarmClock"},
                {"net.oneplus.deskclock", "net.oneplus.deskclock.DeskClock"},
                {"com.lge.clock", "com.lge.clock.AlarmClockActivity"},
                {"zte.com.cn.alarmclock", "zte.com.cn.alarmclock.AlarmClock"},
                {"com.android.alarmclock", "com.android.alarmclock.AlarmClock"},
                {"com.lenovo.deskclock", "com.lenovo.deskclock.DeskClock"}};
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (String[] clock : clocks) {
            String pkg = clock[0];
            String cls = clock[1];
            try {
                ComponentName componentName = new ComponentName(pkg, cls);
                // Serves only as a presence test: a missing package or activity throws
                // NameNotFoundException, and the loop moves on to the next candidate.
                packageManager.getActivityInfo(componentName, PackageManager.GET_META_DATA);
                intent.setComponent(componentName);
                return intent;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return null;
    }

    /**
     * Returns false only when no activity can handle the intent; exceptions of any other type are
     * not caught and reach the caller.
     */
    public static boolean startActivitySafely(Activity activity, Intent intent) {
        boolean success = false;
        try {
            activity.startActivity(intent);
            success = true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return success;
    }

}

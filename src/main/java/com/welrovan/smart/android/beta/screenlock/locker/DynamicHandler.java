/*
 * Keeps the lock screen's clock and battery readout current and styles them from a theme pack.
 * onInit binds the views under the given root, applies the pack's colors, camera icon and
 * typeface, then calls register. register shows the time and the last known battery state at once,
 * then subscribes a shared receiver to time and battery broadcasts. The receiver turns each
 * broadcast into a message for the static handler, which passes it to the single instance's update
 * methods.
 */
package com.welrovan.smart.android.beta.screenlock.locker;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrovan.smart.android.beta.booster.DigitalClockView;
import com.welrovan.smart.android.beta.theme.LockInterface;
import com.welrovan.smart.android.beta.utils.TypefaceHelper;
import com.welrovan.smart.android.beta.widget.R;

public class DynamicHandler {
    private static final int MSG_TIME_UPDATE = 301;
    private static final int MSG_BATTERY_UPDATE = 302;

    /**
     * The static handler routes every message to this one instance. The views that onInit binds
     * are stored on it, so updates that arrive before onInit find null views and return without
     * doing anything.
     */
    static DynamicHandler _instance = new DynamicHandler();
    private DigitalClockView mClockView;
    private TextView tvDate;
    private TextView tvAm;
    private TextView tvBattery;
    private ImageView imageBattery;
    LockInterface lockPack;
    private DynamicHandler() {
    }
    @SuppressLint("HandlerLeak")
    private static final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TIME_UPDATE:
                    _instance.handleTimeUpdate();
                    break;
                case MSG_BATTERY_UPDATE:
                    _instance.handleBatteryUpdate(msg.arg1, msg.arg2);
                    break;
            }
        }
    };
    private static BroadcastReceiver mReceiver = new BroadcastReceiver() {
            @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (Intent.ACTION_TIME_TICK.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                final Message msg = mHandler.obtainMessage(MSG_TIME_UPDATE);
                mHandler.sendMessage(msg);
            } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                // The charge status goes out as arg1 and arrives in handleBatteryUpdate as status.
                final int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                // A missing level becomes 0. That shows "0%" and, unless the phone is charging,
                // matches no band in handleBatteryUpdate, so the icon stays as it was.
                final int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                final Message msg = mHandler.obtainMessage(MSG_BATTERY_UPDATE, status,
                        level);
                mHandler.sendMessage(msg);
            }
        }
    };
    /**
     * Charging status takes priority over level. Otherwise the level picks one of six bands: for
     * example, 45 falls in 31 to 50 and gets key battery_3 with lock_battery_40. A level of 0 or
     * below matches no band, so only the percentage text changes.
     */
    protected void handleBatteryUpdate(int status, int level) {
        if (imageBattery == null) return;
        tvBattery.setText(level+"%");
        if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
            setImage(imageBattery, "battery_0", R.drawable.lock_battery_charging);
        } else if (level > 0 && level <= 10) {
            setImage(imageBattery, "battery_1", R.drawable.lock_battery_0);
        } else if (level > 10 && level <= 30) {
            setImage(imageBattery, "battery_2", R.drawable.lock_battery_20);
        } else if (level > 30 && level <= 50) {
            setImage(imageBattery, "battery_3", R.drawable.lock_battery_40);
        } else if (level > 50 && level <= 70) {
            setImage(imageBattery, "battery_4", R.drawable.lock_battery_60);
        } else if (level > 70 && level <= 90) {
            setImage(imageBattery, "battery_5", R.drawable.lock_battery_80);
        } else if (level > 90) {
            setImage(imageBattery, "battery_6", R.drawable.lock_battery_100);
        }
    }

    /**
     * Uses the theme pack's bitmap for the key. It falls back to the bundled resource id when
     * there is no pack or the pack returns null for that key.
     */
    public void setImage(ImageView im, String key, int id) {
        if (lockPack != null) {
            Bitmap bitmap = lockPack.loadBitmap(key);
            if (bitmap != null) {
                im.setImageBitmap(bitmap);
                return;
            }
        }
        im.setImageResource(id);
    }

    protected void handleTimeUpdate() {
        if (mClockView != null) mClockView.setCurrentTime(true);
    }

    /**
     * lockPack must be non-null here, because getColor is called on it directly before any check.
     */
    public void onInit(Context context, View root, LockInterface lockPack) {
        this.lockPack = lockPack;
        mClockView = root.findViewById(R.id.digitalClockView);
        tvDate = root.findViewById(R.id.date_view);
        tvAm = root.findViewById(R.id.am_view);
        tvBattery = root.findViewById(R.id.text_battery_value);
        imageBattery = root.findViewById(R.id.image_battery_indicator);
        tvDate.setTextColor(lockPack.getColor("clock_date", 0xfffafafa));
        tvAm.setTextColor(lockPack.getColor("clock_am", 0xfffafafa));
        tvBattery.setTextColor(lockPack.getColor("battery_text", 0xfffafafa));
        // The camera icon and typeface are optional, so any exception here is dropped and register
        // still runs. The typeface comes from the pack, then the bundled font asset; if both are
        // null, the views keep their own.
        try {
            Drawable cam = lockPack.loadDrawable("camera");
            ImageButton camera = root.findViewById(R.id.image_camera);
            if (cam != null) camera.setImageDrawable(cam);
            Typeface typeface = lockPack.getDateTypeface();
            if (typeface == null) typeface = TypefaceHelper.get(context, "font/helveticanue.ttf");
            if (typeface != null) {
                tvAm.setTypeface(typeface);
                tvDate.setTypeface(typeface);
                tvBattery.setTypeface(typeface);
            }
        } catch (Exception e) {
        }
        register(context);
    }

    public void register(Context context) {
        handleTimeUpdate();
        // Passing a null receiver only returns the last sticky battery broadcast. This lets the
        // current state show before any change arrives.
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // -1 means there was no sticky intent or no level extra. In that case the battery views
        // wait for the receiver to fill them.
        int level = intent != null ? intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) : -1;
        int status = intent != null ? intent.getIntExtra(BatteryManager.EXTRA_STATUS,
                BatteryManager.BATTERY_STATUS_UNKNOWN) : -1;
        if (level != -1) {
            handleBatteryUpdate(status, level);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // Registered once, however often the screen comes on.
        unRegister(context);
        context.registerReceiver(mReceiver, filter);
    }

    public void unRegister(Context context) {
        try {
            // unregisterReceiver throws when the receiver is not registered. The catch lets
            // register call this before the first registration.
            context.unregisterReceiver(mReceiver);
        } catch (Exception e) {
        }
    }
}

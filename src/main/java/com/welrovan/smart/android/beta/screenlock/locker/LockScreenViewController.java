/*
 * Builds and drives the lock screen view: initView fills a ServiceLayout and wires a three-page
 * pager, a sliding control panel, camera and calculator shortcuts, and the pattern or passcode
 * entry, themed from the lock pack. A single shared instance keeps the view references, so
 * onScreenOn, onScreenOff and unregister act only after initView has set mContext and mUnlockBar.
 * Page 1 is the resting page and page 0 the lock entry page; leaving page 1 without a secure lock,
 * or entering the right pattern or passcode, calls onStop(true) on the ScreenLock. Shortcuts first
 * store a PendingIntent on the ScreenLock. After five wrong entries the active layout is disabled
 * and mRunnable ticks once a second on mHandler until 30 seconds pass.
 */
package com.welrovan.smart.android.beta.screenlock.locker;

import android.animation.ArgbEvaluator;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.welrovan.smart.android.beta.SlidingUpPanelLayout;
import com.welrovan.smart.android.beta.lock.pattern.LockPatternView;
import com.welrovan.smart.android.beta.screenlock.views.BlurringView;
import com.welrovan.smart.android.beta.screenlock.views.ShimmerTextView;
import com.welrovan.smart.android.beta.screenlock.views.StateCheckBox;
import com.welrovan.smart.android.beta.screenlock.widget.DisableViewPager;
import com.welrovan.smart.android.beta.screenlock.widget.ParallaxPageTransformer;
import com.welrovan.smart.android.beta.screenlock.widget.PasscodeLockLayout;
import com.welrovan.smart.android.beta.screenlock.widget.PatternLockLayout;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.settings.LockSetting;
import com.welrovan.smart.android.beta.settings.ThemeSettings;
import com.welrovan.smart.android.beta.theme.LockInterface;
import com.welrovan.smart.android.beta.widget.R;

import java.io.File;
import java.util.List;

public class LockScreenViewController {
    /**
     * Created eagerly, so every caller shares one controller and its fields keep their values from
     * the last initView.
     */
    private static LockScreenViewController instance = new LockScreenViewController();
    private ImageView lockImage;
    private PasscodeLockLayout mPasscodeLockLayout;
    private PatternLockLayout mPatternLockLayout;
    private View mProtectionLayout;
    private View mControlPanel;
    private ShimmerTextView mUnlockBar;
    private BlurringView mBlurView;
    private SlidingUpPanelLayout panelLayout;
    private View bottom;
    private DisableViewPager mPager;
    private LockInterface lockPack;
    private ArgbEvaluator mArgbEvaluator;
    private ImageView handleCp;
    private ImageView handleLock;
    private View mDynamicView;
    private Context mContext;
    /**
     * Wrong entries since initView or since the last lockout ended; the fifth one starts a
     * lockout.
     */
    private int attempt = 0;
    private boolean isSecured = false;
    /**
     * Zero means no lockout is running, otherwise the time in milliseconds when it began;
     * checkAttempt reads a nonzero value as a lockout already in progress.
     */
    private long startTime = 0;
    private Handler mHandler = new Handler();
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Re-posts itself every second until 30 seconds have passed, then clears the counters
            // and turns the entry back on. At most one of the two layouts is non-null, because
            // initView clears both and builds at most one.
            if ((System.currentTimeMillis() - startTime) >= 30000) {
                attempt = 0;
                startTime = 0;
                if (mPatternLockLayout != null) {
                    mPatternLockLayout.setEnable(true);
                    mPatternLockLayout.updateStage(PatternLockLayout.Stage.Unlock);
                } else if (mPasscodeLockLayout != null) {
                    mPasscodeLockLayout.setEnable(true);
                    mPasscodeLockLayout.setNewMode(PasscodeLockLayout.MODE.MODE_VERIFY);
                }
            } else {
                // Integer division truncates: 12,400 ms after startTime gives 12, so the message
                // shows 18 seconds left.
                long secondsLeft = (30L - (System.currentTimeMillis() - startTime) / 1000);
                String msg = mContext.getString(R.string.more_wait, (int) secondsLeft);
                if (mPatternLockLayout != null) {
                    mPatternLockLayout.setMessage(msg);
                } else if (mPasscodeLockLayout != null) {
                    mPasscodeLockLayout.setMessage(msg);
                }
                mHandler.postDelayed(mRunnable, 1000);
            }
        }
    };

    private LockScreenViewController() {
        this.attempt = 0;
    }

    public static LockScreenViewController getInstance() {
        return instance;
    }

    /**
     * Returns without vibrating when there is no context, the setting is off or the device has no
     * vibrator. Callers pass 100 ms for a wrong entry and 50 ms for each passcode dot.
     */
    public void doVibration(long duration) {
        if (mContext == null) return;
        if (!LockSetting.get().isVibrationEnabled()) return;
        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        if (!vibrator.hasVibrator()) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(duration);
        }
    }

    /**
     * Resets the per-view state first, so it can run again each time the view is rebuilt. The
     * mContext parameter hides the field of the same name inside this method and its listeners.
     */
    public View initView(final Context mContext, final ScreenLock neonLock) {
        this.mContext = mContext;
        attempt = 0;
        startTime = 0;
        // Both are cleared here because the mode branch below sets at most one, and the pager and
        // timer read whichever one is non-null.
        mPatternLockLayout = null;
        mPasscodeLockLayout = null;
        lockPack = ThemeSettings.get().getLockPack();
        ServiceLayout view = ServiceLayout.getView(mContext);
        view.setClickable(true);
        lockImage = view.findViewById(R.id.image_lock_background);
        mProtectionLayout = view.findViewById(R.id.securiy_parent);
        mBlurView = view.findViewById(R.id.blurView);
        mDynamicView = view.findViewById(R.id.layout_dynamic_content);
        mDynamicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (panelLayout != null && panelLayout.isExpanded()) {
                    panelLayout.collapsePane();
                }
            }
        });
        FrameLayout frame = view.findViewById(R.id.securiy_container);
        mUnlockBar = view.findViewById(R.id.slide_lock_text);
        mPager = view.findViewById(R.id.pager_lock);
        panelLayout = view.findViewById(R.id.page1);
        // The adapter creates no pages: each item is the pager's own child view at that index, and
        // destroyItem leaves it attached. The count is fixed at three pages.
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int child) {
                return mPager.getChildAt(child);
            }

            @Override
            public void destroyItem(ViewGroup container, int child, Object obj) {
            }

            @Override
            public int getCount() {
                return 3;
            }
        });
        final boolean hasPasscode = LockSetting.get().isSecLockEnabled();
        // With a limit of three every page stays alive, so the child views the adapter hands back
        // are never dropped.
        mPager.setOffscreenPageLimit(3);
        // Opens on page 1 without animation, between the entry page and page 2.
        mPager.setCurrentItem(1, false);
        mPager.setPageTransformer(true, new ParallaxPageTransformer());
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int pos, float slideOffset, int slideOffsetPixels) {
                // pos is the page to the left of the scroll. Between pages 0 and 1, offset 0.25
                // gives blur and protection alpha 0.75 and dynamic alpha 0.25. Between pages 1 and
                // 2, the blur fades in and the dynamic content fades out.
                if (pos == 0) {
                    mBlurView.setAlpha(1 - slideOffset);
                    mProtectionLayout.setAlpha(1 - slideOffset);
                    mDynamicView.setAlpha(slideOffset);
                } else if (pos == 1) {
                    mBlurView.setAlpha(slideOffset);
                    mDynamicView.setAlpha(1 - slideOffset);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (position == 1) {
                    mDynamicView.setAlpha(1);
                    mBlurView.setAlpha(0);
                    neonLock.setPendingIntent(null);
                } else {
                    // With no secure lock or no entry layout, reaching either side page unlocks at
                    // once. Otherwise page 0 shows the entry and page 2 is pushed back to page 1.
                    // hasPasscode and the layouts come from different settings, so both are
                    // checked.
                    if (!hasPasscode || (mPasscodeLockLayout == null && mPatternLockLayout == null))
                        neonLock.onStop(true);
                    else if (position == 0)
                        openPasscodeLock();
                    else
                        mPager.setCurrentItem(1, true);
                }
            }
        });

        // lock mode 2 = pattern, 1 = passcode
        int mode = LockSetting.get().getLockMode();
        // Pattern mode is used only when a recovery pattern is stored; otherwise the passcode
        // check runs, and failing that the screen is unsecured.
        if (mode == 2 && !AppSettings.get().getRecoveryPattern().isEmpty()) {
            isSecured = true;
            mPatternLockLayout = new PatternLockLayout(mContext);
            frame.removeAllViews();
            frame.addView(mPatternLockLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            mPatternLockLayout.setIOnPatternListener(new PatternLockLayout.IOnPatternListener() {
                @Override
                public void onPatternWrong(PatternLockLayout.Stage step) {
                    // Only a wrong entry in the Unlock stage vibrates, but every wrong one counts
                    // toward the lockout.
                    if (step == PatternLockLayout.Stage.Unlock) {
                        doVibration(100);
                    }
                    attempt++;
                    checkAttemptPattern();
                }

                @Override
                public void onPatternSuccess(PatternLockLayout.Stage step, List<LockPatternView.Cell> patterns) {
                    neonLock.onStop(true);
                }
            });
            mPatternLockLayout.setViewPager(mPager);
            mPatternLockLayout.initView(PatternLockLayout.Stage.Unlock);
            mProtectionLayout.setVisibility(View.VISIBLE);
            mPatternLockLayout.loadTheme();
        } else if (mode == 1 && !AppSettings.get().getRecoveryPasscode().isEmpty()) {
            isSecured = true;
            mPasscodeLockLayout = new PasscodeLockLayout(mContext);
            frame.removeAllViews();
            frame.addView(mPasscodeLockLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // Sets the keypad up with or without shuffled keys, per the random keyboard setting.
            mPasscodeLockLayout.reloadLock(LockSetting.get().isRandomKeyboardEnabled());
            mPasscodeLockLayout.setListener(new PasscodeLockLayout.IPasscodeListener() {

                @Override
                public void onPasscodeWrong(PasscodeLockLayout.MODE type) {
                    if (type == PasscodeLockLayout.MODE.MODE_VERIFY) {
                        doVibration(100);
                    }
                    attempt++;
                    checkAttempt();
                }

                @Override
                public void onPasscodeSuccess(PasscodeLockLayout.MODE type) {
                    neonLock.onStop(true);
                }

                @Override
                public void onPasscodeCancel() {
                    // Cancelling drops any stored shortcut intent and goes back to page 1 with the
                    // blur off.
                    neonLock.setPendingIntent(null);
                    closeLock();
                }

                @Override
                public void onPasscodeDot(PasscodeLockLayout.MODE type) {
                    if (type == PasscodeLockLayout.MODE.MODE_VERIFY)
                        doVibration(50);
                }
            });
            mPasscodeLockLayout.init(PasscodeLockLayout.MODE.MODE_VERIFY);
            mProtectionLayout.setVisibility(View.VISIBLE);
        } else {
            // With no secure entry, the ServiceLayout is given the ScreenLock as its listener.
            isSecured = false;
            view.setListener(neonLock);
        }

        final View camera = view.findViewById(R.id.image_camera);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = camera().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PendingIntent pi;
                    // On API 31 and later a PendingIntent must state its mutability, so
                    // FLAG_IMMUTABLE is added. Request code 23 with FLAG_CANCEL_CURRENT replaces
                    // any earlier camera PendingIntent.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                        pi = PendingIntent.getActivity(mContext, 23, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    else
                        pi = PendingIntent.getActivity(mContext, 23, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                    neonLock.setPendingIntent(pi);
                } catch (Exception e) {
                }
                // The PendingIntent is stored before either path, so the camera intent is in place
                // whether the user must unlock first or the lock stops at once.
                if (isSecured)
                    openPasscodeLock();
                else neonLock.onStop(true);
            }
        });

        bottom = view.findViewById(R.id.bottom);
        mControlPanel = view.findViewById(R.id.control_panel);
        handleLock = view.findViewById(R.id.passcode_handler_open);
        handleCp = view.findViewById(R.id.control_panel_handler_open);
        // INVISIBLE rather than GONE keeps the handle's space in the layout when no secure lock is
        // on.
        handleLock.setVisibility(hasPasscode ? View.VISIBLE : View.INVISIBLE);
        handleLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when the entry page is already showing.
                if (isSecured && mPager.getCurrentItem() != 0) {
                    openPasscodeLock();
                }
            }
        });

        handleCp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!panelLayout.isExpanded()) {
                    panelLayout.expandPane();
                } else {
                    panelLayout.collapsePane();
                }
            }
        });

        mArgbEvaluator = new ArgbEvaluator();

        int bg = lockPack.getColor("lock_control_bg", 0xFF0A45A8);
        final int arrowColor = lockPack.getColor("lock_control_arrow", 0xFFFFFFFF);
        // The components are split once here, so each slide event only scales the alpha.
        final int[] values = new int[]{Color.alpha(bg), Color.red(bg), Color.green(bg), Color.blue(bg)};

        panelLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset, boolean mIsSlidingUp) {
                // Offset 0 means collapsed: background at full alpha, blur alpha 1, content alpha
                // 0.25 (its floor) and bottom hidden. At offset 0.5 a background alpha of 255
                // becomes 127. At offset 1 the background and blur are clear and bottom shows
                // fully.
                float contentAlpha = Math.max(0.25f, slideOffset);
                float collapsed = 1 - slideOffset;
                int newColor = Color.argb((int) (values[0] * collapsed), values[1], values[2], values[3]);
                mControlPanel.setBackgroundColor(newColor);
                updateHandleIcon(collapsed, arrowColor);
                mBlurView.setAlpha(collapsed);
                mDynamicView.setAlpha(contentAlpha);
                bottom.setAlpha(slideOffset);
            }

            // While expanded the pager cannot be swiped and the camera shortcut is off, so only
            // the panel takes touches.
            @Override
            public void onPanelExpanded(View panel) {
                mBlurView.setBlurEnabled(true);
                mPager.setPagingEnabled(false);
                camera.setEnabled(false);
            }

            @Override
            public void onPanelCollapsed(View panel) {
                mPager.setPagingEnabled(true);
                // The blur stays on after collapsing unless the pager is resting on page 1.
                mBlurView.setBlurEnabled(mPager.getCurrentItem() != 1);
                camera.setEnabled(true);
            }

            @Override
            public void onPanelAnchored(View panel) {
                mPager.setPagingEnabled(true);
            }
        });
        initThemes(view);
        ControlPanelHanlder._instance.init(mContext, mControlPanel, view.findViewById(R.id.booster_result));
        DynamicHandler._instance.onInit(mContext, view, lockPack);
        NotificationViewController.getInstance().init(mContext, view, neonLock);
        mControlPanel.findViewById(R.id.btn_control_calc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null result means no calculator app was found, so nothing is stored and the
                // screen stays locked.
                PendingIntent pendingIntent = ControlPanelHanlder.getCalcApp(mContext);
                if (pendingIntent == null) return;
                neonLock.setPendingIntent(pendingIntent);
                if (isSecured)
                    openPasscodeLock();
                else neonLock.onStop(true);
            }
        });
        return view;
    }

    /**
     * Asks for the default still-image camera handler. If one resolves and the query lists at
     * least one match, that package's launch intent is used instead. Any exception leaves the
     * still-image intent as it is.
     */
    private Intent camera() {
        Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
        try {
            PackageManager packageManager = mContext.getPackageManager();
            ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (info != null && info.activityInfo != null) {
                List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (list.size() > 0) {
                    // A camera without a launch entry keeps the still-image intent.
                    Intent launch = packageManager.getLaunchIntentForPackage(info.activityInfo.packageName);
                    if (launch != null) intent = launch;
                }
            }
        } catch (Exception e) {
        }
        return intent;
    }

    /**
     * Gets the collapsed amount (1 - offset): at 1 the arrow is turned -180 degrees and fully
     * arrowColor, and at 0 it is at 0 degrees and blended to transparent black.
     */
    private void updateHandleIcon(float slideOffset, int arrowColor) {
        handleCp.setRotation(-180 * slideOffset);
        int newColor = (int) mArgbEvaluator.evaluate(slideOffset, 0, arrowColor);
        handleCp.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Sets the wallpaper first, so the blur source is in place before the rest of the theme loads.
     */
    private void initThemes(View root) {
        setImage(lockPack.getWallpaper(mContext), root);
        ImageView avatarView = root.findViewById(R.id.image_avatar1);
        if (lockPack != null) {
            File avatarFile = new File(mContext.getFilesDir(), "_avatar.png");
            if (avatarFile.exists()) {
                // With no disk or memory cache, a replaced _avatar.png file shows up on the next load.
                Glide.with(mContext)
                        .asBitmap()
                        .load(avatarFile)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(avatarView);
            } else {
                lockPack.setImageDrawable(avatarView, "avatar", R.drawable.lock_profile_avatar);
            }

            lockPack.setImageDrawable(handleCp, "arrow", R.drawable.lock_arrow_open);
            lockPack.setImageDrawable(handleLock, "lock", R.drawable.lock_open_lock);
            Drawable unlockDrawable = lockPack.loadDrawable("slide_bg");
            if (unlockDrawable != null) {
                ((ImageView) root.findViewById(R.id.slide_lock_bg)).setImageDrawable(unlockDrawable);
            }
            // These are static fields, so the colors apply to every StateCheckBox, not only those
            // in this panel.
            StateCheckBox.colorSelect = lockPack.getColor("lock_control_enable", 0xffffffff);
            StateCheckBox.colorDeselect = lockPack.getColor("lock_control_disable", 0xffffffff);
            ControlPanelHanlder._instance.setTheme(mControlPanel, lockPack);
        }
    }

    /**
     * A null wallpaper leaves the layout's default image. The blur gets the same bitmap but starts
     * at alpha 0 until the pager or panel raises it.
     */
    private void setImage(Bitmap bitmap, View root) {
        if (bitmap == null) return;
        lockImage.setImageBitmap(bitmap);
        mBlurView.setBlurredView(bitmap);
        mBlurView.setAlpha(0);
        mBlurView.invalidate();
    }

    /**
     * When the panel is expanded, it collapses and the pager jumps to page 0 without animation.
     * Otherwise the pager scrolls there with animation and the blur is turned on.
     */
    private void openPasscodeLock() {
        if (panelLayout.isExpanded()) {
            panelLayout.collapsePane();
            mPager.setCurrentItem(0, false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 400);
        } else {
            mPager.setCurrentItem(0);
            mBlurView.setBlurEnabled(true);
        }
    }

    /**
     * Returns to the resting page with the blur off and the dynamic content fully shown.
     */
    private void closeLock() {
        mPager.setCurrentItem(1);
        mBlurView.setBlurEnabled(false);
        mDynamicView.setAlpha(1);
    }

    /**
     * The check is attempt > 4, so the fifth wrong passcode starts the lockout. The startTime
     * guard keeps later wrong entries from restarting it, and removeCallbacks keeps a single chain
     * of one-second ticks.
     */
    private void checkAttempt() {
        if (attempt > 4) {
            if (startTime > 0)
                return;
            mPasscodeLockLayout.setEnable(false);
            startTime = System.currentTimeMillis();
            mPasscodeLockLayout.setNewMode(PasscodeLockLayout.MODE.MODE_WAIT);
            mHandler.removeCallbacks(mRunnable);
            mHandler.postDelayed(mRunnable, 1000);
        }
    }

    /**
     * Same lockout rule as checkAttempt, but for the pattern layout, which moves to its Wait
     * stage.
     */
    private void checkAttemptPattern() {
        if (attempt > 4) {
            if (startTime > 0)
                return;
            mPatternLockLayout.setEnable(false);
            startTime = System.currentTimeMillis();
            mHandler.removeCallbacks(mRunnable);
            mHandler.postDelayed(mRunnable, 1000);
            mPatternLockLayout.updateStage(PatternLockLayout.Stage.Wait);
        }
    }

    /**
     * Does nothing until initView has run, then starts the shimmer and registers the dynamic
     * content handler.
     */
    public void onScreenOn() {
        if (mUnlockBar != null && mContext != null) {
            mUnlockBar.start();
            DynamicHandler._instance.register(mContext);
        }
    }

    /**
     * Puts the view back in its resting state (page 1, paging on, panel collapsed, blur off), so
     * the next screen-on starts from there. A lockout already running is not cancelled here.
     */
    public void onScreenOff() {
        if (mUnlockBar != null && mContext != null) {
            mUnlockBar.stop();
            DynamicHandler._instance.unRegister(mContext);
            closeLock();
            mPager.setPagingEnabled(true);
            if (panelLayout.isExpanded()) {
                panelLayout.collapsePane();
            }
            mBlurView.setBlurEnabled(false);
        }
    }

    /**
     * Checks each reference on its own, so the shimmer stops even when no context was ever set.
     */
    public void unregister() {
        if (mUnlockBar != null) {
            mUnlockBar.stop();
        }
        if (mContext != null) {
            DynamicHandler._instance.unRegister(mContext);
            NotificationViewController.getInstance().unregister(mContext);
        }
    }
}

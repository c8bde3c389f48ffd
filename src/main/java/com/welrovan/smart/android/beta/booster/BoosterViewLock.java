/*
 * Draws a ring whose filled arc is the share of system memory in use, read through
 * ActivityManager.getMemoryInfo. boost runs two jobs at once: a ValueAnimator that moves mUsed
 * from its value down to 0 and back, and a worker thread that stops other apps' background
 * processes. A shared countdown makes the listener fire only after both have finished. Both
 * completions reach that countdown on the main thread, one as the animator's end callback and one
 * as a handler post. freeMemory does the same stopping without the view.
 */
package com.welrovan.smart.android.beta.booster;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.welrovan.smart.android.beta.settings.ThemeSettings;
import com.welrovan.smart.android.beta.widget.R;

import java.util.List;

/**
 * Memory booster ring of the lock screen's quick-settings panel. The ring shows how much memory
 * is in use, with the percentage in the middle unless setTextDisable was called. boost() stops
 * the background processes of the other installed, non-system apps, sweeps the ring down and
 * back up while that runs, and then reports how much memory became free.
 */
public class BoosterViewLock extends View {

    public interface IBoosterListener {
        void onBoostComplated(String msg);
    }

    private static final long SWEEP_DURATION = 1500;
    private static final long BYTES_PER_MB = 1024L * 1024L;

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Default colours, kept when ThemeSettings.get() is null at construction.
     */
    private int mColorFill = 0xff0000ff;
    private int mColorUnFill = 0xffffffff;
    private boolean mShowText = true;
    /**
     * True from the start of a boost until its listener has been called; while true, further boost
     * calls return false.
     */
    private boolean mRunning;
    /**
     * Share of memory in use shown by the ring, 0 to 1.
     */
    private float mUsed;

    public BoosterViewLock(Context context) {
        this(context, null);
    }

    public BoosterViewLock(Context context, AttributeSet attrs) {
        super(context, attrs);
        final float density = getResources().getDisplayMetrics().density;
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeCap(Paint.Cap.ROUND);
        // Stroke width and text size are given in dp and converted with the screen density, e.g. 4
        // dp becomes 12 px at density 3.
        mRingPaint.setStrokeWidth(4 * density);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(12 * density);
        if (ThemeSettings.get() != null) {
            mColorFill = ThemeSettings.get().getBoosterColorFill();
            mColorUnFill = ThemeSettings.get().getBoosterColorUnFill();
        }
        mUsed = usedMemory();
    }

    /**
     * Hides the percentage in the middle of the ring.
     */
    public void setTextDisable() {
        mShowText = false;
        invalidate();
    }

    /**
     * Reads the memory in use again and redraws.
     */
    public void update() {
        mUsed = usedMemory();
        invalidate();
    }

    /**
     * Starts a boost and returns true, or returns false when one is already running. The
     * listener is called on the main thread once both the sweep and the cleaning are done.
     */
    public boolean boost(final IBoosterListener listener) {
        if (mRunning) return false;
        mRunning = true;
        final long availBefore = availableMemory();
        // Countdown of the two jobs, the sweep and the cleaning. It is a one-element array because
        // the anonymous Runnable can only capture final locals. Whichever job finishes second
        // brings it to 0 and runs the rest of finish.
        final int[] pending = {2};
        final Runnable finish = new Runnable() {
            @Override
            public void run() {
                if (--pending[0] > 0) return;
                mRunning = false;
                // Example: 1,200 MB available before and 1,500 MB after gives 300. If available
                // memory shrank in the meantime, the negative difference is clamped to 0.
                final long freedMb = Math.max(0, availableMemory() - availBefore) / BYTES_PER_MB;
                // Re-reads memory so the ring ends at the new value rather than at the value the
                // sweep returned to.
                update();
                listener.onBoostComplated(getContext().getString(R.string.boost_result_freed, freedMb));
            }
        };

        final float from = mUsed;
        // Three keyframes: the ring falls from the current share to 0 during the first half of the
        // 1.5 s and rises back during the second half.
        ValueAnimator sweep = ValueAnimator.ofFloat(from, 0f, from);
        sweep.setDuration(SWEEP_DURATION);
        sweep.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mUsed = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        sweep.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                finish.run();
            }
        });
        sweep.start();

        final Context context = getContext().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                killBackgroundApps(context);
                // Posted to the main-thread handler, so finish runs on the same thread as the
                // animator's end callback.
                mHandler.post(finish);
            }
        }, "booster").start();
        return true;
    }

    /**
     * Stops the background apps, as a boost does, and returns the memory that became free, in
     * megabytes. Blocks: not for the main thread.
     */
    public static long freeMemory(Context context) {
        final long before = memoryInfo(context).availMem;
        killBackgroundApps(context);
        // Takes two snapshots around the stopping; a drop in available memory counts as 0 MB
        // freed.
        return Math.max(0, memoryInfo(context).availMem - before) / BYTES_PER_MB;
    }

    /**
     * Asks the system to stop the cached background processes of every other installed app that
     * is not part of the system.
     */
    private static void killBackgroundApps(Context context) {
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final PackageManager pm = context.getPackageManager();
        final List<ApplicationInfo> apps = pm.getInstalledApplications(0);
        for (ApplicationInfo app : apps) {
            if ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) continue;
            if (app.packageName.equals(context.getPackageName())) continue;
            try {
                am.killBackgroundProcesses(app.packageName);
            } catch (SecurityException e) {
                e.printStackTrace();
                // The first SecurityException ends the whole pass, so the apps after it in the
                // list are not asked.
                return;
            }
        }
    }

    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info;
    }

    private long availableMemory() {
        return memoryInfo(getContext()).availMem;
    }

    private float usedMemory() {
        final ActivityManager.MemoryInfo info = memoryInfo(getContext());
        // A zero total would divide by zero, so the ring then shows empty. Example: 4,096 MB total
        // and 1,024 MB available gives 0.75.
        if (info.totalMem <= 0) return 0f;
        return 1f - info.availMem / (float) info.totalMem;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the oval, so half its width is inset on every side to keep it
        // inside the view. The oval fills the largest centred square, e.g. a 100x60 view gives a
        // 60 px square starting 20 px from the left.
        final float inset = mRingPaint.getStrokeWidth() / 2f;
        final float size = Math.min(getWidth(), getHeight());
        final float left = (getWidth() - size) / 2f + inset;
        final float top = (getHeight() - size) / 2f + inset;
        mOval.set(left, top, left + size - 2 * inset, top + size - 2 * inset);

        mRingPaint.setColor(mColorUnFill);
        canvas.drawArc(mOval, 0, 360, false, mRingPaint);
        mRingPaint.setColor(mColorFill);
        // Starts at -90 degrees, the top, and runs clockwise; a share of 0.75 sweeps 270 degrees.
        canvas.drawArc(mOval, -90, 360 * mUsed, false, mRingPaint);

        if (mShowText) {
            mTextPaint.setColor(mColorFill);
            // ascent is negative and descent positive, so subtracting half their sum moves the
            // baseline down until the glyphs sit centred vertically on the oval.
            final float y = mOval.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
            // Math.round turns a share of 0.746 into 75.
            canvas.drawText(Math.round(mUsed * 100) + "%", mOval.centerX(), y, mTextPaint);
        }
    }
}

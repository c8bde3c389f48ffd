/*
 * Plays a fixed sequence of 67 drawable frames into an ImageView, forward or reversed. A lazily
 * created singleton holds the frame ids and FPS, and each create call builds a new
 * FramesSequenceAnimation over them. The animation posts a Runnable on a Handler that reschedules
 * itself every 1000/FPS milliseconds, advancing one frame per tick while the view is shown. It
 * ends when stop was called, the view was collected or the last frame is reached, and then calls
 * the listener.
 */
package com.welrovan.smart.android.beta.autofolder;

import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import com.welrovan.smart.android.beta.widget.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AnimationsContainer {
    /**
     * Read when an animation is created: 30 gives 1000/30 = 33 ms per frame, so 67 frames take
     * about 2.2 s. It must be positive; 0 makes the constructor throw ArithmeticException.
     */
    public int FPS = 30;
    final List<Integer> list = new ArrayList<Integer>(Arrays.asList(R.drawable.animation_logo_1,
            R.drawable.animation_logo_2,
            R.drawable.animation_logo_3,
            R.drawable.animation_logo_4,
            R.drawable.animation_logo_5,
            R.drawable.animation_logo_6,
            R.drawable.animation_logo_7,
            R.drawable.animation_logo_8,
            R.drawable.animation_logo_9,
            R.drawable.animation_logo_10,
            R.drawable.animation_logo_11,
            R.drawable.animation_logo_12,
            R.drawable.animation_logo_13,
            R.drawable.animation_logo_14,
            R.drawable.animation_logo_15,
            R.drawable.animation_logo_16,
            R.drawable.animation_logo_17,
            R.drawable.animation_logo_18,
            R.drawable.animation_logo_19,
            R.drawable.animation_logo_20,
            R.drawable.animation_logo_21,
            R.drawable.animation_logo_22,
            R.drawable.animation_logo_23,
            R.drawable.animation_logo_24,
            R.drawable.animation_logo_25,
            R.drawable.animation_logo_26,
            R.drawable.animation_logo_27,
            R.drawable.animation_logo_28,
            R.drawable.animation_logo_29,
            R.drawable.animation_logo_30,
            R.drawable.animation_logo_31,
            R.drawable.animation_logo_32,
            R.drawable.animation_logo_33,
            R.drawable.animation_logo_34,
            R.drawable.animation_logo_35,
            R.drawable.animation_logo_36,
            R.drawable.animation_logo_37,
            R.drawable.animation_logo_38,
            R.drawable.animation_logo_39,
            R.drawable.animation_logo_40,
            R.drawable.animation_logo_41,
            R.drawable.animation_logo_42,
            R.drawable.animation_logo_43,
            R.drawable.animation_logo_44,
            R.drawable.animation_logo_45,
            R.drawable.animation_logo_46,
            R.drawable.animation_logo_47,
            R.drawable.animation_logo_48,
            R.drawable.animation_logo_49,
            R.drawable.animation_logo_50,
            R.drawable.animation_logo_51,
            R.drawable.animation_logo_52,
            R.drawable.animation_logo_53,
            R.drawable.animation_logo_54,
            R.drawable.animation_logo_55,
            R.drawable.animation_logo_56,
            R.drawable.animation_logo_57,
            R.drawable.animation_logo_58,
            R.drawable.animation_logo_59,
            R.drawable.animation_logo_60,
            R.drawable.animation_logo_61,
            R.drawable.animation_logo_62,
            R.drawable.animation_logo_63,
            R.drawable.animation_logo_64,
            R.drawable.animation_logo_65,
            R.drawable.animation_logo_66,
            R.drawable.animation_logo_67)
    );

    private static AnimationsContainer mInstance;

    /**
     * Created on the first call and reused after, so a change to FPS affects every later
     * animation.
     */
    public static AnimationsContainer getInstance() {
        if (mInstance == null) {
            mInstance = new AnimationsContainer();
        }
        return mInstance;
    }

    private AnimationsContainer() {

    }

    public FramesSequenceAnimation createSplashAnim(ImageView imageView) {
        return new FramesSequenceAnimation(imageView, list, FPS);
    }

    public FramesSequenceAnimation createSplashRevAnim(ImageView imageView) {
        // Reverses a copy, leaving the shared list in forward order for createSplashAnim.
        List<Integer> reversed = new ArrayList<>(list);
        Collections.reverse(reversed);
        return new FramesSequenceAnimation(imageView, reversed, FPS);
    }

    public interface OnAnimationStoppedListener {
        void AnimationStopped();
    }

    public static class FramesSequenceAnimation {
        private final Handler mHandler;
        private final List<Integer> mFrames;

        private final Bitmap nextBitmap = null;
        /**
         * A soft reference, so the posted runnable does not hold the view strongly; each tick
         * treats a cleared reference as a stop.
         */
        private final SoftReference<ImageView> mSoftReferenceImageView;
        private final int mDelayMillis;

        private int mIndex;
        private boolean mShouldRun;
        private boolean mIsRunning;
        private OnAnimationStoppedListener mOnAnimationStoppedListener;

        public FramesSequenceAnimation(ImageView imageView,
                                       List<Integer> frames, int fps) {
            // The no-argument Handler binds to the constructing thread's Looper, so animations
            // must be built on a thread that has one, such as the main thread.
            mHandler = new Handler();
            mFrames = frames;
            // Starting at -1 makes the first tick land on index 0.
            mIndex = -1;
            mSoftReferenceImageView = new SoftReference<ImageView>(imageView);
            mShouldRun = false;
            mIsRunning = false;
            mDelayMillis = 1000 / fps;

            // Shows the first frame right away; an empty frame list throws here.
            imageView.setImageResource(frames.get(0));
        }

        public FramesSequenceAnimation setListener(OnAnimationStoppedListener animationStoppedListener) {
            mOnAnimationStoppedListener = animationStoppedListener;
            return this;
        }

        /**
         * Gets the next frame's drawable resource, wrapping around at the end.
         */
        private int getNext() {
            ++mIndex;
            if (mIndex >= mFrames.size())
                mIndex = 0;
            return mFrames.get(mIndex);
        }

        /**
         * Gets if last index.
         */
        private boolean isLast() {
            // With 67 frames this is true at index 66, so the run stops on the tick after the last
            // frame is drawn.
            return (mIndex >= mFrames.size() - 1);
        }

        /**
         * The index is never reset, so starting again after reaching the last frame stops on the
         * first tick and only fires the listener.
         */
        public synchronized void start() {
            mShouldRun = true;
            // A second start while running, or before the first tick, only re-arms mShouldRun and
            // posts no second runnable.
            if (mIsRunning)
                return;
            mIsRunning = true;

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    ImageView imageView = mSoftReferenceImageView.get();
                    // The listener fires on each of the three stop paths, and mIsRunning is
                    // cleared so a later start posts a fresh runnable.
                    if (!mShouldRun || imageView == null || isLast()) {
                        mIsRunning = false;
                        if (mOnAnimationStoppedListener != null)
                            mOnAnimationStoppedListener.AnimationStopped();
                        return;
                    }
                    mIsRunning = true;
                    // The next tick is booked before drawing. While the view is not shown the tick
                    // still runs but the index does not move, so hidden time pauses the sequence
                    // instead of skipping frames.
                    mHandler.postDelayed(this, mDelayMillis);
                    if (imageView.isShown()) {
                        int imageRes = getNext();
                        imageView.setImageResource(imageRes);
                    }
                }
            };

            mHandler.post(runnable);
        }

        public synchronized void stop() {
            // Only clears the flag; the pending tick sees it next time and then calls the
            // listener, so the stop is not instant.
            mShouldRun = false;
        }
    }
}

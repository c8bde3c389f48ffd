// Stand-in for the BubbleSeekBar widget (com.xw.repo), not the real library.
package com.xw.repo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * SeekBar over a min..max range (0..100 by default) in steps of 1, set up through
 * {@link #getConfigBuilder()}. It is drawn as a plain SeekBar.
 */
public class BubbleSeekBar extends SeekBar {

    /**
     * Told about every progress change, with the value in min..max.
     */
    public interface OnProgressChangedListener {
        /**
         * The only callback in this stub: the library's listener also declares
         * getProgressOnActionUp and getProgressOnFinally, for the value when the finger lifts and
         * when the thumb settles, and this stub neither declares nor calls them.
         */
        void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);
    }

    /**
     * Listener with an empty callback, to override as needed.
     */
    public static class OnProgressChangedListenerAdapter implements OnProgressChangedListener {
        @Override
        public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
        }
    }

    /**
     * Collects the range settings; build() applies them to the bar.
     */
    public class ConfigBuilder {
        private float mMin = BubbleSeekBar.this.mMin;
        private float mMax = BubbleSeekBar.this.mMax;

        public ConfigBuilder min(float min) {
            mMin = min;
            return this;
        }

        public ConfigBuilder max(float max) {
            mMax = max;
            return this;
        }

        /**
         * How many steps apart the value labels under the track are. A plain SeekBar draws no
         * labels, so the interval has no effect here.
         */
        public ConfigBuilder sectionTextInterval(int interval) {
            return this;
        }

        public void build() {
            applyConfig(mMin, mMax);
        }
    }

    private float mMin = 0;
    private float mMax = 100;
    private OnProgressChangedListener mListener;

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(Math.round(mMax - mMin));
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mListener != null) {
                    float value = mMin + progress;
                    mListener.onProgressChanged(BubbleSeekBar.this, Math.round(value), value, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public ConfigBuilder getConfigBuilder() {
        return new ConfigBuilder();
    }

    private void applyConfig(float min, float max) {
        mMin = min;
        mMax = max;
        setMax(Math.round(max - min));
    }

    /**
     * Moves the thumb to the value, clamped to min..max.
     */
    public void setProgress(float value) {
        setProgress(Math.round(Math.max(mMin, Math.min(mMax, value)) - mMin));
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        mListener = listener;
    }
}

// Stands in for com.warkiz.widget.IndicatorSeekBar (IndicatorSeekBar library, not served):
// a plain android.widget.SeekBar that reports its moves to an OnSeekChangeListener.
package com.warkiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class IndicatorSeekBar extends SeekBar {
    private OnSeekChangeListener seekChangeListener;
    /** Set while setMax clamps the progress, so that clamp is not reported as a seek. */
    private boolean settingMax;

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (seekChangeListener != null && !settingMax) {
                    SeekParams params = new SeekParams(IndicatorSeekBar.this);
                    params.progress = progress;
                    // Always a whole number here, since the SeekBar steps in integers, while the
                    // library's float progress can carry decimals.
                    params.progressFloat = progress;
                    params.fromUser = fromUser;
                    seekChangeListener.onSeeking(params);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (seekChangeListener != null) {
                    seekChangeListener.onStartTrackingTouch(IndicatorSeekBar.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (seekChangeListener != null) {
                    seekChangeListener.onStopTrackingTouch(IndicatorSeekBar.this);
                }
            }
        });
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        seekChangeListener = listener;
    }

    @Override
    public synchronized void setMax(int max) {
        settingMax = true;
        try {
            super.setMax(max);
        } finally {
            settingMax = false;
        }
    }

    public synchronized void setMax(float max) {
        // Rounds to an int, so 2.5f gives a max of 3, whereas the library keeps a float max.
        setMax(Math.round(max));
    }

    public synchronized void setProgress(float progress) {
        setProgress(Math.round(progress));
    }
}

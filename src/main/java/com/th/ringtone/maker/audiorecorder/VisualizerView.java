/*
 * Custom view that draws 26 bars across its width, each a stack of short horizontal strokes. The
 * number of strokes in each bar comes from the matching byte in barLevels. onLayout derives the
 * stroke width, bar width, gap and step height from the view size, and onDraw uses them to place
 * and draw each bar.
 */
package com.th.ringtone.maker.audiorecorder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.th.ringtone.maker.R;

public class VisualizerView extends View {

    public int barBase = 0;
    public byte[] barLevels = new byte[26];
    public boolean visible = true;
    public Paint paint = null;
    public int barGap = 0;
    public int unitHeight = 0;
    public float strokeWidth = 0;
    public float barWidth = 0;

    public VisualizerView(Context context) {
        this(context, null);
    }

    public VisualizerView(Context context, AttributeSet attri) {
        this(context, attri, 0);
    }

    public VisualizerView(Context context, AttributeSet attri, int style) {
        super(context, attri);
        initPaint();
    }

    /**
     * Draws levels strokes upward from the bottom, with stroke i at height minus (i+1)*unitHeight;
     * negative levels draw nothing.
     */
    public void drawBar(Canvas canvas, float x, byte levels) {
        if (levels < 0)
            levels = 0;

        for (byte i = 0; i < levels; i++) {
            float top = getHeight() - i * unitHeight - unitHeight;
            canvas.drawLine(x, top, x + barWidth, top, paint);
        }
    }

    public final void initPaint() {
        barBase = 9;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.mhm_color_snowwhite));
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // For a 480 by 160 view: stroke 6, bar width 14, gap (480 − 364) / 27 = 4 after
        // truncation, and unit height 10.
        int w = r - l;
        int h = b - t;
        strokeWidth = h / 160f * 6f;
        barWidth = w / 480f * 14f;
        // 26 bars share the width with 27 gaps
        barGap = (int) (((w - barWidth * 26) - 0 * 2) / 27);
        unitHeight = (int) (h / 15f);

        paint.setStrokeWidth(strokeWidth);

    }

    @Override
    public void onDraw(Canvas canvas) {
        for (int i = 0; i < 26; i++) {
            drawBar(canvas, strokeWidth / 2 + barGap + ((barGap + barWidth) * i), barLevels[i]);
        }
    }

}

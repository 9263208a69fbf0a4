/*
 * Turns decoded per-frame levels into a scrollable, zoomable waveform drawn one column per pixel,
 * or into a fixed-height timeline when there is no data. Setup runs setSoundFile or setAudioCut,
 * then init, which fixes the frame geometry and picks a starting zoom. Only after init do the
 * conversions return non-zero and onDraw paint anything. Start, end and offset come in as pixels
 * through setParameters and are rescaled by setZoomLevel. setParameters, setPlayback and
 * setCurrentPosition only store their values and wait for the next invalidate, while init, reset,
 * setZoomLevel and setColorMask redraw at once.
 */
package com.th.ringtone.maker.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.th.ringtone.maker.R;

import unnamed.AudioExtensions;
import unnamed.EditSettings;

/**
 * The editor's waveform: one column per pixel from the decoder's per-frame levels (waveform mode),
 * or a plain timeline of the file's length (simple mode). Positions are pixels at the current zoom
 * level, where one frame is ZOOM_FACTORS[level] pixels wide; the conversions between pixels,
 * seconds, milliseconds and frames all go through it. The selection [start, end] is drawn kept
 * (mask 0, trim) or removed (mask 1, cut), with the playback cursor and its time. Touches, flings
 * and the end of every draw go to the WaveformListener.
 */
public class WaveformView extends View {
    /**
     * Every callback comes from this view's touch or draw handlers on the UI thread. Each x is a
     * view coordinate, not an audio pixel, so offset has to be added to it.
     */
    public interface WaveformListener {
        void onWaveformTouchStart(float x);

        void onWaveformTouchMove(float x);

        void onWaveformTouchEnd();

        /**
         * vx is the horizontal velocity from GestureDetector, in pixels per second.
         */
        void onWaveformFling(float vx);

        /**
         * Called at the end of every onDraw, also when nothing was painted because the view is not
         * initialized.
         */
        void onWaveformDraw();
    }

    /** Pixels per frame at each zoom level. */
    public static final float[] ZOOM_FACTORS = {0.125f, 0.25f, 0.5f, 1f, 2f, 4f, 8f};
    /**
     * Level 3 has factor 1, so one frame is one pixel wide.
     */
    public static final int DEFAULT_ZOOM_LEVEL = 3;
    /** Simple mode's timeline is cut into frames of this length, as an mp3 at 44.1 kHz. */
    public static final int TIMELINE_SAMPLE_RATE = 44100;
    /**
     * With these values a timeline frame lasts 1152/44100 ≈ 26.1 ms, which is about 38.3 frames a
     * second.
     */
    public static final int TIMELINE_SAMPLES_PER_FRAME = 1152;

    /**
     * May be null; every use checks it first.
     */
    public WaveformListener listener;
    public final GestureDetector gestureDetector;
    /**
     * The kept and removed paints colour the level lines. The two back paints fill the column
     * behind them, and onDraw picks one pair per column from colorMask and the selection.
     */
    public final Paint keptPaint = new Paint();
    public final Paint removedPaint = new Paint();
    public final Paint keptBackPaint = new Paint();
    public final Paint removedBackPaint = new Paint();
    public final Paint borderPaint = new Paint();
    public final Paint playbackPaint = new Paint();
    /**
     * Draws both the tick lines and the label text. Its size is 12 px until setDensity makes it 12
     * scaled by density.
     */
    public final Paint timecodePaint = new Paint();
    /** Per-frame height 0..1; null in simple mode. */
    public float[] heights;
    /**
     * Set together by init. The conversions divide by sampleRate and samplesPerFrame, and
     * setSoundFile keeps both positive by falling back to the timeline values.
     */
    public int frameCount;
    public int sampleRate;
    public int samplesPerFrame;
    public int zoomLevel = DEFAULT_ZOOM_LEVEL;
    /**
     * While false, every conversion returns 0 and onDraw paints nothing.
     */
    public boolean initialized;
    /**
     * All values are pixels at the current zoom: start and end bound the selection, and offset is
     * the audio pixel at the view's left edge. screenWidth stands in for the width until the view
     * is measured.
     */
    public int start, end, offset, screenWidth, viewHeight;
    public int playbackPos = -1;
    public String currentPosition = "";
    public int colorMask;
    /**
     * Scales the timecode text, the tick length, the label spacing and the cursor label's inset.
     */
    public float density = 1f;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(false);
        keptPaint.setColor(context.getResources().getColor(R.color.waveform_kept));
        removedPaint.setColor(context.getResources().getColor(R.color.waveform_removed));
        keptBackPaint.setColor(context.getResources().getColor(R.color.waveform_kept_bg));
        removedBackPaint.setColor(context.getResources().getColor(R.color.waveform_removed_bg));
        borderPaint.setColor(context.getResources().getColor(R.color.waveform_border));
        borderPaint.setStrokeWidth(2);
        playbackPaint.setColor(context.getResources().getColor(R.color.waveform_playback));
        playbackPaint.setStrokeWidth(2);
        timecodePaint.setColor(context.getResources().getColor(R.color.waveform_timecode));
        timecodePaint.setAntiAlias(true);
        timecodePaint.setTextSize(12);
        // Only flings are handled here; the other gestures keep SimpleOnGestureListener's
        // defaults.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (listener != null) listener.onWaveformFling(vx);
                // Returning true makes onTouchEvent skip the plain touch callbacks for the event
                // that ended in the fling, so that up event reports onWaveformFling instead of
                // onWaveformTouchEnd.
                return true;
            }
        });
    }

    public void setListener(WaveformListener listener) {
        this.listener = listener;
    }

    /** Forgets the audio; nothing is drawn until setSoundFile or setAudioCut. */
    public void reset() {
        // Clearing this flag is what blanks the view; the fields below drop the old audio and
        // cursor.
        initialized = false;
        heights = null;
        frameCount = 0;
        playbackPos = -1;
        currentPosition = "";
        invalidate();
    }

    /** Waveform mode: the decoded file's per-frame levels, smoothed and scaled to 0..1. */
    public void setSoundFile(AudioExtensions soundFile, EditSettings settings) {
        int[] levels = soundFile.getFrameLevels();
        // The reader's frame count and level array may differ in length, so only frames present in
        // both are used.
        int count = Math.min(soundFile.getFrameCount(), levels == null ? 0 : levels.length);
        // Without levels or a usable geometry, the view falls back to the timeline, which also
        // keeps the conversions from dividing by zero.
        if (count <= 0 || soundFile.getSampleRate() <= 0 || soundFile.getSamplesPerFrame() <= 0) {
            setAudioCut(settings);
            return;
        }
        float[] smooth = new float[count];
        float max = 0, min = 255;
        for (int i = 0; i < count; i++) {
            // This is a three-frame moving average that uses two frames at either end. For
            // example, levels {10, 40, 70} give {25, 40, 55}.
            int from = Math.max(0, i - 1), to = Math.min(count - 1, i + 1);
            float sum = 0;
            for (int j = from; j <= to; j++) sum += levels[j];
            smooth[i] = sum / (to - from + 1);
            max = Math.max(max, smooth[i]);
            min = Math.min(min, smooth[i]);
        }
        // A steady level fills most of the height instead of magnifying small changes.
        min = Math.min(min, max - 10);
        // Continuing the example, max is 55 and min stays 25 because 25 < 55 - 10, so the heights
        // are {0, 0.5, 1}. Levels that are all 100 give min 90 and height 1 everywhere. max - min
        // is at least 10, so this never divides by zero.
        for (int i = 0; i < count; i++) smooth[i] = Math.max(0f, (smooth[i] - min) / (max - min));
        heights = smooth;
        init(count, soundFile.getSampleRate(), soundFile.getSamplesPerFrame());
    }

    /** Simple mode: no decoded data, a plain timeline as long as the file. */
    public void setAudioCut(EditSettings settings) {
        heights = null;
        // The long product keeps, for example, 60 000 ms × 44 100 from overflowing int. 30 000 ms
        // gives 1 323 000 000 / 1152 / 1000 = 1148 frames with integer division.
        init((int) ((long) settings.durationMs * TIMELINE_SAMPLE_RATE / TIMELINE_SAMPLES_PER_FRAME / 1000),
                TIMELINE_SAMPLE_RATE, TIMELINE_SAMPLES_PER_FRAME);
    }

    /** Starts at one pixel a frame and zooms in while the audio is narrower than the view. */
    public void init(int frames, int rate, int spf) {
        frameCount = frames;
        sampleRate = rate;
        samplesPerFrame = spf;
        // Each load restarts at level 3, and the following loop zooms in while the audio is
        // narrower than the view. For example, 300 frames in a 1080 px view are 300 px at level 3
        // and 600 px at level 4, so the loop stops at level 5 with 1200 px. It never goes past
        // level 6.
        zoomLevel = DEFAULT_ZOOM_LEVEL;
        while (maxPos() < getWidthSize() && canZoomIn()) zoomLevel++;
        initialized = true;
        invalidate();
    }

    public void setDensity(float density) {
        this.density = density;
        timecodePaint.setTextSize(12 * density);
    }

    public boolean isInitialized() {
        return initialized;
    }

    public float zoomFactor() {
        return ZOOM_FACTORS[zoomLevel];
    }

    /** Width of the whole audio in pixels at the current zoom. */
    public int maxPos() {
        // Truncates the width: for example, 1148 frames at factor 0.125 give 143 px.
        return (int) (frameCount * zoomFactor());
    }

    /** Width of the visible part: the view's, or the screen's before the first layout. */
    public int getWidthSize() {
        // The measured width is 0 before the first layout, which is why screenWidth is used then.
        return getMeasuredWidth() > 0 ? getMeasuredWidth() : screenWidth;
    }

    public int secondsToFrames(double seconds) {
        // Rounds to the nearest frame: 1 s at 44100 Hz and 1152 samples a frame is 38.28 frames,
        // so 38.
        return initialized ? (int) (seconds * sampleRate / samplesPerFrame + 0.5) : 0;
    }

    public int secondsToPixels(double seconds) {
        // For example, 1 s at level 6 (factor 8) is 38.28 × 8 + 0.5 → 306 px.
        return initialized ? (int) (seconds * sampleRate / samplesPerFrame * zoomFactor() + 0.5) : 0;
    }

    public double pixelsToSeconds(int pixels) {
        // No rounding: 38 px at factor 1 gives 38 × 1152 / 44100 ≈ 0.993 s.
        return initialized ? pixels * (double) samplesPerFrame / (sampleRate * zoomFactor()) : 0;
    }

    public int millisecsToPixels(int ms) {
        // For example, 500 ms at factor 1 is 500 × 44100 / 1 152 000 ≈ 19.14, so 19 px.
        return initialized ? (int) (ms * (double) sampleRate * zoomFactor() / (1000.0 * samplesPerFrame) + 0.5) : 0;
    }

    public int pixelsToMillisecs(int pixels) {
        return initialized ? (int) (pixels * (1000.0 * samplesPerFrame) / (sampleRate * zoomFactor()) + 0.5) : 0;
    }

    public boolean canZoomIn() {
        // Valid levels are 0 to 6, the indexes of ZOOM_FACTORS.
        return zoomLevel < ZOOM_FACTORS.length - 1;
    }

    public boolean canZoomOut() {
        return zoomLevel > 0;
    }

    public void zoomIn() {
        if (canZoomIn()) setZoomLevel(zoomLevel + 1);
    }

    public void zoomOut() {
        if (canZoomOut()) setZoomLevel(zoomLevel - 1);
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    /** Rescales start, end and offset to the new level, keeping the middle of the view in place. */
    public void setZoomLevel(int level) {
        // The ratio has to be taken before zoomLevel changes, because zoomFactor reads the current
        // level.
        float ratio = ZOOM_FACTORS[level] / zoomFactor();
        zoomLevel = level;
        int half = getWidthSize() / 2;
        start = (int) (start * ratio);
        end = (int) (end * ratio);
        // This keeps the audio pixel at the view's middle in place. For example, going from level
        // 3 to 4 in a 1080 px view with offset 100 puts pixel 640 at the middle; it becomes 1280,
        // so the new offset is 1280 - 540 = 740.
        offset = (int) ((offset + half) * ratio) - half;
        // Clamps the offset so the view does not scroll past either end. When the audio is
        // narrower than the view, the upper bound is negative and the offset becomes 0.
        offset = Math.max(0, Math.min(offset, maxPos() - getWidthSize()));
        invalidate();
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public int getOffset() {
        return offset;
    }

    /**
     * Stores the values without redrawing.
     */
    public void setParameters(int start, int end, int offset) {
        this.start = start;
        this.end = end;
        this.offset = offset;
    }

    public void setParameters(int start, int end, int offset, int screenWidth, int height) {
        setParameters(start, end, offset);
        this.screenWidth = screenWidth;
        this.viewHeight = height;
    }

    /** Playback cursor in pixels; -1 hides it. */
    public void setPlayback(int pos) {
        // Does not redraw by itself.
        playbackPos = pos;
    }

    public int getPlaybackPos() {
        return playbackPos;
    }

    /** The time label drawn at the cursor, e.g. "2.5". */
    public void setCurrentPosition(String seconds) {
        // Does not redraw by itself; the text shows at the cursor on the next draw.
        currentPosition = seconds;
    }

    /** 0: the selection is kept (trim); 1: it is removed (cut). */
    public void setColorMask(int mask) {
        // Redraws at once so the colours swap with the mode.
        colorMask = mask;
        invalidate();
    }

    /** Height 0..1 at a pixel: the loudest frame the pixel covers. */
    public float heightAt(int px) {
        float f = zoomFactor();
        int first = (int) (px / f);
        // This is the range of frames the pixel covers. At factor 0.125, pixel 2 covers frames 16
        // to 23. At factor 8, pixel 5 gives (6 / 8) - 1 = -1, so last is raised to first, frame 0.
        // The end is clamped to the last frame.
        int last = Math.min(heights.length - 1, Math.max(first, (int) ((px + 1) / f) - 1));
        float h = 0;
        for (int i = first; i <= last; i++) h = Math.max(h, heights[i]);
        return h;
    }

    /**
     * Each visible column gets a background and a level line in the kept or removed colours. Then
     * come the timecodes, the two selection borders and, when visible, the playback cursor with
     * its time.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (initialized) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            int middle = height / 2;
            int max = maxPos();
            // Stops at the view's width or at the end of the audio, so a short file leaves the
            // rest of the view unpainted.
            for (int x = 0; x < width && offset + x < max; x++) {
                int px = offset + x;
                // The selection is half-open: pixel end itself lies outside it.
                boolean selected = px >= start && px < end;
                // Mask 0 keeps the selected columns and mask 1 keeps the others.
                boolean kept = colorMask == 0 ? selected : !selected;
                canvas.drawLine(x, 0, x, height, kept ? keptBackPaint : removedBackPaint);
                // The timeline mode draws a fixed half-height of an eighth of the view for every
                // column.
                float h = heights != null ? heightAt(px) * (middle - 2) : height / 8f;
                // The +1 keeps a silent column at least one pixel tall.
                canvas.drawLine(x, middle - h, x, middle + 1 + h, kept ? keptPaint : removedPaint);
            }
            drawTimecodes(canvas, width, max);
            // The borders are drawn even when they are off-screen; the canvas clips them.
            canvas.drawLine(start - offset, 0, start - offset, height, borderPaint);
            canvas.drawLine(end - offset, 0, end - offset, height, borderPaint);
            // The cursor is drawn only inside the visible window. A hidden cursor at -1 fails this
            // test whenever offset is not negative.
            if (playbackPos >= offset && playbackPos < offset + width) {
                canvas.drawLine(playbackPos - offset, 0, playbackPos - offset, height, playbackPaint);
                canvas.drawText(currentPosition, playbackPos - offset + 4 * density, height - 4 * density, timecodePaint);
            }
        }
        // Runs after all drawing and also when the view is not initialized.
        if (listener != null) listener.onWaveformDraw();
    }

    /** A tick with its second at each whole second, spaced so the labels do not overlap. */
    public void drawTimecodes(Canvas canvas, int width, int max) {
        // The step doubles until one tick interval is at least 40 density-scaled pixels. At factor
        // 1 and density 1, one second is 38 px, so the step becomes 2 s, which is 77 px.
        int step = 1;
        while (secondsToPixels(step) < 40 * density) step *= 2;
        // Starts at the last multiple of step at or before the second shown at the left edge.
        for (int s = (int) pixelsToSeconds(offset) / step * step; ; s += step) {
            int x = secondsToPixels(s) - offset;
            // Stops past the view's width or past the end of the audio.
            if (x >= width || x + offset > max) break;
            // Ticks left of the view are skipped but still advance s.
            if (x < 0) continue;
            canvas.drawLine(x, 0, x, 6 * density, timecodePaint);
            canvas.drawText(String.valueOf(s), x + 2 * density, 16 * density, timecodePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, also when no listener is set.
        if (gestureDetector.onTouchEvent(event) || listener == null) return true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                listener.onWaveformTouchStart(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.onWaveformTouchMove(event.getX());
                break;
            case MotionEvent.ACTION_UP:
                listener.onWaveformTouchEnd();
                break;
        }
        // Always returns true, so the view keeps receiving the later events of the gesture.
        return true;
    }
}

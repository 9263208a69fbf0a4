/*
 * Provides a focusable image view used as a marker that passes touch, focus, draw and D-pad key
 * events to one MarkerListener. Touch reports the raw screen X on press and move. Direction key
 * presses report a step size that grows while the key repeats, and any key release resets that
 * growth. The listener is set after construction through setListener; until then draw, focus and
 * key events are not passed on.
 */
package com.th.ringtone.maker.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

public class MarkerView extends ImageView {
    public MarkerListener listener;
    /**
     * Counts onKeyDown calls since the last onKeyUp and sets the step size.
     */
    public int keyRepeatCount;

    public interface MarkerListener {
        void onPress(MarkerView v, float x);
        void onMove(MarkerView v, float x);
        void onRelease(MarkerView v);
        void onFocused(MarkerView v);
        void onLeftKey(MarkerView v, int step);
        void onRightKey(MarkerView v, int step);
        void onCenterKey(MarkerView v);
        void onKeyReleased();
        void onMarkerDraw();
    }

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        keyRepeatCount = 0;
        listener = null;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (listener != null)
            listener.onMarkerDraw();
    }

    @Override
    public void onFocusChanged(boolean gainFocus,
                               int direction, Rect previouslyFocusedRect) {
        // The listener hears only gains of focus, and hears them before the superclass handles the
        // change.
        if (gainFocus && listener != null)
            listener.onFocused(this);
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With integer division the step is 1 for counts 1 to 5, 2 for counts 6 to 15 (6/2+1 = 4,
        // sqrt 2), and 3 from count 16 (16/2+1 = 9).
        keyRepeatCount++;
        // the step grows while the key is held down
        int step = (int) Math.sqrt(keyRepeatCount / 2 + 1);

        if (listener != null) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                listener.onLeftKey(this, step);
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                listener.onRightKey(this, step);
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                listener.onCenterKey(this);
                return true;
            }
        }

        // Other keys, and any key while no listener is set, fall through to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing a key resets the counter, so the next press starts again at step 1.
        keyRepeatCount = 0;
        if (listener != null) {
            listener.onKeyReleased();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                requestFocus();
                // Raw X is relative to the screen, not to this view, so moving the marker itself
                // does not shift the reported value.
                listener.onPress(this, event.getRawX());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.onMove(this, event.getRawX());
                break;
            case MotionEvent.ACTION_UP:
                listener.onRelease(this);
                break;
        }
        // Returning true for every action keeps this view receiving the rest of the gesture.
        return true;
    }

    public void setListener(MarkerListener listener) {
        this.listener = listener;
    }
}

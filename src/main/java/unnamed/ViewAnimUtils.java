/*
 * Sets each hint's text, then calls place. place makes the hint visible but fully transparent at
 * once. It positions the hint in a posted runnable, once layout has given sizes, and fades it in
 * over 300 ms. Positions are worked out in window coordinates and then made relative to the hint's
 * parent, so the anchor may sit in a different view group.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.th.ringtone.maker.R;

/**
 * The editor's first-run hints: two labels placed beside the control they explain and faded in.
 * First the trim/cut buttons, then zoom and the save label.
 */
public class ViewAnimUtils {
    public static void showFirstHint(Activity activity, View btnCut, TextView hint1, TextView hint2) {
        hint1.setText(activity.getString(R.string.hint_cut));
        hint2.setText(activity.getString(R.string.hint_trim));
        // Stack 0 and 1 put hint2 one hint height above hint1, both above the cut button.
        place(hint1, btnCut, true, 0);
        place(hint2, btnCut, true, 1);
    }

    public static void showSecondHint(Activity activity, View zoomOut, TextView timeResult, TextView hint1, TextView hint2) {
        hint1.setText(activity.getString(R.string.hint_zoom));
        hint2.setText(activity.getString(R.string.hint_save));
        place(hint1, zoomOut, true, 0);
        // The save hint goes below the time result rather than above it.
        place(hint2, timeResult, false, 0);
    }

    /** Puts the hint above (or below) the anchor, raised by `stack` hint heights, once both are laid out. */
    public static void place(final TextView hint, final View anchor, final boolean above, final int stack) {
        // Transparent before it becomes visible, so the hint never flashes at its old position.
        hint.setAlpha(0f);
        hint.setVisibility(View.VISIBLE);
        // Posting defers the work until after layout, when getWidth and getHeight are no longer 0.
        hint.post(new Runnable() {
            @Override
            public void run() {
                int[] at = new int[2];
                int[] origin = new int[2];
                anchor.getLocationInWindow(at);
                ((View) hint.getParent()).getLocationInWindow(origin);
                int width = ((View) hint.getParent()).getWidth();
                // Clamped to the parent's width: anchor x 700, parent 720 and hint 200 give
                // min(700, 520) = 520.
                hint.setX(Math.max(0, Math.min(at[0] - origin[0], width - hint.getWidth())));
                int y = at[1] - origin[1];
                // Above with stack 1: anchor y 400 and hint height 50 give 400 - 100 = 300.
                hint.setY(above ? y - hint.getHeight() * (stack + 1) : y + anchor.getHeight() + hint.getHeight() * stack);
                hint.animate().alpha(1f).setDuration(300);
            }
        });
    }
}

/*
 * Fixes the range at 0 to 100 and makes setProgress and dismiss safe to call from any thread. On
 * the main thread they act directly; elsewhere they post the same call to mainHandler, so the
 * effect comes later, in posting order.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The editor's loading/saving dialog: a title, a message and a spinner (style 0) or a 0-100 bar
 * (style 1). setProgress and dismiss may be called from worker threads (the decoder, ffmpeg's
 * callbacks); they run on the main thread.
 */
public class ProgressDialog extends android.app.ProgressDialog {
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ProgressDialog(Context context, String title, String message, int style) {
        super(context);
        setTitle(title);
        setMessage(message);
        // The style goes straight to setProgressStyle, where 0 is the spinner and 1 the horizontal
        // bar.
        setProgressStyle(style);
        setMax(100);
    }

    @Override
    public void setProgress(final int value) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.setProgress(value);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // ProgressDialog.super is needed to reach the platform method from inside the
                    // anonymous Runnable.
                    ProgressDialog.super.setProgress(value);
                }
            });
        }
    }

    @Override
    public void dismiss() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.dismiss();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ProgressDialog.super.dismiss();
                }
            });
        }
    }
}

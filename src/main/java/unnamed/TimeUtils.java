/*
 * Small static helpers: a URI scheme test, rounding and formatting of seconds, and choosing a free
 * output file name in the save folder.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.util.Locale;

public class TimeUtils {
    public static boolean isFileUri(Uri uri) {
        // Case-sensitive comparison; a URI with no scheme gives false, because equals(null) is
        // false.
        return "file".equals(uri.getScheme());
    }

    /** Rounds to a tenth of a second: 2.349 -> 2.3. */
    public static double round(double seconds) {
        return Math.round(seconds * 10) / 10d;
    }

    /** One decimal: 2.5f -> "2.5". */
    public static String formatSeconds(float seconds) {
        // Locale.US always gives a dot as the decimal separator, never a comma as some locales
        // use.
        return String.format(Locale.US, "%.1f", seconds);
    }

    /**
     * A free path in the save folder for the name typed in the save dialog (characters a file name
     * cannot hold become '_'; "_1", "_2" ... is appended while the name is taken), or null when
     * the folder cannot be made or no name is free. type: 0 music, 1 alarm, 2 notification, 3
     * ringtone.
     */
    public static String makeOutputPath(Context context, int type, CharSequence name, String ext) {
        File folder = new File(FeedbackGate.getSavePath(context));
        if (!folder.isDirectory() && !folder.mkdirs()) return null;
        // Each forbidden character becomes one underscore before trimming, e.g. my:song? gives
        // my_song_.
        String base = name.toString().replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_").trim();
        // type must be a valid index into EditSettings.ALBUMS (0 to 3).
        if (base.isEmpty()) base = EditSettings.ALBUMS[type];
        // Tries base, then base_1 up to base_99. ext is appended directly, so it must include its
        // dot, e.g. .mp3.
        for (int i = 0; i < 100; i++) {
            File file = new File(folder, (i == 0 ? base : base + "_" + i) + ext);
            if (!file.exists()) return file.getPath();
        }
        return null;
    }
}

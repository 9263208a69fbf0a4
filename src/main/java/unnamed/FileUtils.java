/*
 * Keeps the recorder settings in a private preferences file of their own, separate from the
 * default preferences used by FeedbackGate. Each key has a getter that supplies a default and a
 * setter that uses apply(); getRecordQuality is an alias of getQuality.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The recorder's preferences: last record path, quality level (0 highest .. 6 lowest) and
 * recording volume (the gain in dB). Each value has one key; the recorder reads it back under the
 * same key the settings screen writes.
 */
public class FileUtils {
    private static final String PREFS = "recorder_settings";
    private static final String KEY_LAST_RECORD_PATH = "last_record_path";
    private static final String KEY_QUALITY = "record_quality";
    private static final String KEY_VOLUME = "record_volume";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getLastRecordPath(Context context) {
        // Returns "" when no recording path has been stored yet.
        return prefs(context).getString(KEY_LAST_RECORD_PATH, "");
    }

    public static void setLastRecordPath(Context context, String path) {
        prefs(context).edit().putString(KEY_LAST_RECORD_PATH, path).apply();
    }

    /**
     * Level 2 by default, the one RecorderQuality falls back to.
     */
    public static int getQuality(Context context) {
        return prefs(context).getInt(KEY_QUALITY, 2);
    }

    public static int getRecordQuality(Context context) {
        return getQuality(context);
    }

    /**
     * The value is stored as given; neither this setter nor setVolume clamps it, so any range
     * limit is up to the caller.
     */
    public static void setQuality(Context context, int level) {
        prefs(context).edit().putInt(KEY_QUALITY, level).apply();
    }

    /**
     * 0 by default: no gain.
     */
    public static int getVolume(Context context) {
        return prefs(context).getInt(KEY_VOLUME, 0);
    }

    public static void setVolume(Context context, int volume) {
        prefs(context).edit().putInt(KEY_VOLUME, volume).apply();
    }
}

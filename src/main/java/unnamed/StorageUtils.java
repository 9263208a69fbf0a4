/*
 * Builds every app path from the external storage root. getAppFolder and getDefaultPath are
 * aliases of getStorageDir, so all three change together.
 */
package unnamed;

import android.os.Environment;

/** Where the app keeps its files on external storage. */
public final class StorageUtils {
    public static final String APP_FOLDER = "ReRingtoneEditor";

    /** The external storage root (recordings go to its Re_Recordings folder). */
    public static String getStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** The app's folder on external storage: temp files, and the default save folder. */
    public static String getStorageDir() {
        // No trailing slash: a root of /storage/emulated/0 gives
        // /storage/emulated/0/ReRingtoneEditor.
        return getStoragePath() + "/" + APP_FOLDER;
    }

    public static String getAppFolder() {
        return getStorageDir();
    }

    public static String getDefaultPath() {
        return getStorageDir();
    }

    /** Seconds as "mm:ss", or "hh:mm:ss" from one hour on. */
    public static String formatDuration(int seconds) {
        // Converts to milliseconds as a long before formatting, e.g. 75 becomes 75000.
        return MediaUtils.formatDuration(seconds * 1000L);
    }
}

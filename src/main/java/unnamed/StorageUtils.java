package unnamed;

import android.os.Environment;

import java.util.Locale;

/** Where the app keeps its files on external storage. */
public final class StorageUtils {
    public static final String APP_FOLDER = "ReRingtoneEditor";

    /** The external storage root (recordings go to its Re_Recordings folder). */
    public static String getStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** The app's folder on external storage: temp files, and the default save folder. */
    public static String getStorageDir() {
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
        if (seconds >= 3600) {
            return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}

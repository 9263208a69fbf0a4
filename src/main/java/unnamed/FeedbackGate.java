/*
 * Reads and writes the app's small settings in the default SharedPreferences, with one key per
 * setting and a default returned when nothing is stored yet. Several public methods are alternate
 * names that delegate to one getter or setter, so a caller using any of those names sees the same
 * stored value. Writes go through apply(), which updates the in-memory preferences at once and
 * saves to disk in the background, so a read right after a write already sees the new value.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's small persisted settings, one preference key each. Several callers reach the same
 * setting under different names; those methods share the key.
 */
public final class FeedbackGate {
    /**
     * These key strings are what is stored on the device. Changing one leaves values saved under
     * the old string unreachable, and each getter then returns its default.
     */
    public static final String KEY_LAUNCH_COUNT = "launch_count";
    public static final String KEY_SAVE_PATH = "save_path";
    public static final String KEY_PERMISSION_PROMPT = "permission_prompt";
    public static final String KEY_FEEDBACK_GIVEN = "feedback_given";
    public static final String KEY_SHOW_HINT = "show_hint";
    public static final String KEY_DETAILED_EDIT = "detailed_edit";
    public static final String KEY_PLAY_ERROR = "play_error";
    public static final String KEY_ARTIST_ALBUM = "show_artist_album";

    /**
     * Every accessor goes through this, so all settings share the default preferences file of the
     * context's package.
     */
    public static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static int getLaunchCount(Context context) {
        return prefs(context).getInt(KEY_LAUNCH_COUNT, 0);
    }

    public static void setLaunchCount(Context context, int count) {
        prefs(context).edit().putInt(KEY_LAUNCH_COUNT, count).apply();
    }

    /** The folder new ringtones are saved to; the default folder until one is chosen. */
    public static String getSavePath(Context context) {
        String path = prefs(context).getString(KEY_SAVE_PATH, null);
        // A null and an empty stored path both fall back to the default, so storing "" through
        // setSavePath brings the default folder back.
        return path == null || path.isEmpty() ? defaultPath(context) : path;
    }

    public static void setSavePath(Context context, String path) {
        prefs(context).edit().putString(KEY_SAVE_PATH, path).apply();
    }

    /**
     * loadSavedPath and getSaveLocation are aliases of getSavePath, and savePath is an alias of
     * setSavePath; all of them use KEY_SAVE_PATH.
     */
    public static String loadSavedPath(Context context) {
        return getSavePath(context);
    }

    public static void savePath(Context context, String path) {
        setSavePath(context, path);
    }

    public static String getSaveLocation(Context context) {
        return getSavePath(context);
    }

    public static String defaultPath(Context context) {
        return StorageUtils.getDefaultPath();
    }

    /** True until the permission explanation screen has been shown once. */
    public static boolean needsPermissionPrompt(Context context) {
        // Defaults to true, so the prompt shows on a fresh install until false is stored;
        // setScreenFlag writes this same key.
        return prefs(context).getBoolean(KEY_PERMISSION_PROMPT, true);
    }

    public static void setScreenFlag(Context context, boolean show) {
        prefs(context).edit().putBoolean(KEY_PERMISSION_PROMPT, show).apply();
    }

    /** Whether the after-edit feedback mail was already offered, so it is not offered again. */
    public static boolean isFeedbackGiven(Context context) {
        // Defaults to false. isSuppressed returns exactly this value, and MailSender's
        // four-argument sendFeedback sets it to true.
        return prefs(context).getBoolean(KEY_FEEDBACK_GIVEN, false);
    }

    public static boolean isSuppressed(Context context) {
        return isFeedbackGiven(context);
    }

    public static void setFeedbackGiven(Context context, boolean given) {
        prefs(context).edit().putBoolean(KEY_FEEDBACK_GIVEN, given).apply();
    }

    /** The editor's first-run drag hint. */
    public static boolean isShowHint(Context context) {
        // Defaults to true, so the hint shows until setShowHint(context, false) is stored.
        return prefs(context).getBoolean(KEY_SHOW_HINT, true);
    }

    public static void setShowHint(Context context, boolean show) {
        prefs(context).edit().putBoolean(KEY_SHOW_HINT, show).apply();
    }

    /** Detailed (waveform) editing instead of the simple timeline. */
    public static boolean isDetailedEdit(Context context) {
        // Defaults to false, so the simple timeline is used until the user switches;
        // isWaveformEnabled reads the same key.
        return prefs(context).getBoolean(KEY_DETAILED_EDIT, false);
    }

    public static boolean isWaveformEnabled(Context context) {
        return isDetailedEdit(context);
    }

    public static void setDetailedEdit(Context context, boolean detailed) {
        prefs(context).edit().putBoolean(KEY_DETAILED_EDIT, detailed).apply();
    }

    /** Set when the editor failed to play a file. */
    public static void setErrorFlag(Context context, boolean error) {
        prefs(context).edit().putBoolean(KEY_PLAY_ERROR, error).apply();
    }

    /** Whether lists query and show the ARTIST/ALBUM columns; turned off when a query rejects them. */
    public static boolean showArtistAlbum(Context context) {
        // Defaults to true. setListOption, setEnabled and isEnabled all use this same key, so
        // turning the columns off through any of them affects every reader.
        return prefs(context).getBoolean(KEY_ARTIST_ALBUM, true);
    }

    public static void setListOption(Context context, boolean show) {
        prefs(context).edit().putBoolean(KEY_ARTIST_ALBUM, show).apply();
    }

    public static boolean isEnabled(Context context) {
        return showArtistAlbum(context);
    }

    public static void setEnabled(Context context, boolean show) {
        setListOption(context, show);
    }
}

/*
 * Reads and writes the editor guide's two settings in the SharedPreferences that
 * FeedbackGate.prefs returns. Values that were never set read as false and 0.
 */
package unnamed;

import android.content.Context;

/** The old-version editor's guide settings, kept with the app's other preferences. */
public final class AppPreferences {
    /**
     * These are the stored key names; renaming one loses the values already saved under the old
     * name.
     */
    public static final String KEY_GUIDE_DISABLED = "guide_disabled";
    public static final String KEY_GUIDE_SHOWN = "guide_shown_count";

    public static boolean isGuideDisabled(Context context) {
        return FeedbackGate.prefs(context).getBoolean(KEY_GUIDE_DISABLED, false);
    }

    public static void setGuideDisabled(Context context, boolean disabled) {
        // apply writes to disk in the background, but the next read already sees the new value.
        FeedbackGate.prefs(context).edit().putBoolean(KEY_GUIDE_DISABLED, disabled).apply();
    }

    /** How many times the guide opened by itself. */
    public static int getGuideShownCount(Context context) {
        return FeedbackGate.prefs(context).getInt(KEY_GUIDE_SHOWN, 0);
    }

    /**
     * Stores the given count as it is, so to increment it, read it with getGuideShownCount first.
     */
    public static void setGuideShownCount(Context context, int count) {
        FeedbackGate.prefs(context).edit().putInt(KEY_GUIDE_SHOWN, count).apply();
    }
}

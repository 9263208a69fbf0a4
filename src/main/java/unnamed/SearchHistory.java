/*
 * Writes one preference key, overwriting the previous text; apply() returns before the disk write
 * finishes.
 */
package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

/** Keeps the last text typed in a search field. */
public final class SearchHistory {
    public static final String KEY_SEARCH = "last_search";

    public static void save(Context context, String text) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_SEARCH, text).apply();
    }
}

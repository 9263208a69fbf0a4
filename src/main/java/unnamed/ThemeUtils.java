/*
 * Keeps the chosen theme as an index in the default shared preferences and maps it to a style
 * through THEMES. The colour getters read attributes from the theme of the context they are given,
 * not from the saved index. A context created before a theme change therefore still gives the old
 * colours. The selected, normal and playing variants are aliases of the accent and primary-text
 * colours.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.PreferenceManager;

import com.th.ringtone.maker.R;

/**
 * The three app themes (index 0 default, 1 dark, 2 light) and the text colours that follow the
 * current theme.
 */
public final class ThemeUtils {
    public static final String KEY_THEME = "theme_index";
    /**
     * Array order gives each index its meaning; reordering it would change which style an
     * already-saved index selects.
     */
    public static final int[] THEMES = {R.style.AppTheme, R.style.AppTheme_Dark, R.style.AppTheme_Light};
    /** Index picked on the theme screen since Settings last reset it; -1 when unchanged. */
    public static int changedTheme = -1;

    public static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** The saved index, 0 when nothing (or something out of range) was saved. */
    public static int getThemeIndex(Context context) {
        int index = prefs(context).getInt(KEY_THEME, 0);
        // Out-of-range values fall back to the default, e.g. a saved 5 or -1 both give 0.
        return index >= 0 && index < THEMES.length ? index : 0;
    }

    /**
     * Stores any int without checking it; getThemeIndex later reads an invalid index as 0.
     */
    public static void saveTheme(Context context, int index) {
        prefs(context).edit().putInt(KEY_THEME, index).apply();
    }

    public static int getAppTheme(Context context) {
        return THEMES[getThemeIndex(context)];
    }

    public static int getAccentColor(Context context) {
        return resolveColor(context, R.attr.colorAccent);
    }

    public static int getTextColor(Context context) {
        return resolveColor(context, android.R.attr.textColorPrimary);
    }

    public static int getSelectedColor(Context context) {
        return getAccentColor(context);
    }

    public static int getNormalColor(Context context) {
        return getTextColor(context);
    }

    public static int getSelectedTextColor(Context context) {
        return getAccentColor(context);
    }

    public static int getUnselectedTextColor(Context context) {
        return getTextColor(context);
    }

    public static int playingTextColor(Context context) {
        return getAccentColor(context);
    }

    public static int normalTextColor(Context context) {
        return getTextColor(context);
    }

    /** A colour attribute of the context's theme; grey when the theme does not set it. */
    public static int resolveColor(Context context, int attr) {
        // Asks for one attribute, so its value sits at index 0 of the TypedArray.
        TypedArray values = context.obtainStyledAttributes(new int[]{attr});
        try {
            return values.getColor(0, Color.GRAY);
        } finally {
            // Recycling in finally returns the array even if getColor throws.
            values.recycle();
        }
    }
}

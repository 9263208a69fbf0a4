/*
 * Holds the projection AudioManager passes to the media store, plus a helper that strips accents
 * for accent-insensitive search matching.
 */
package unnamed;

import android.provider.MediaStore;

import java.text.Normalizer;

/**
 * The columns AudioManager reads from the media store, in the order of its record rows.
 */
public class SongQuery {
    public static final String[] COLUMNS = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.IS_RINGTONE,
            MediaStore.Audio.Media.IS_ALARM,
            MediaStore.Audio.Media.IS_NOTIFICATION,
            MediaStore.Audio.Media.IS_MUSIC,
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.DURATION};

    /** The text without accents, e.g. Café gives Cafe. */
    public static String toSearchText(String text) {
        if (text == null) return "";
        // NFD splits an accented letter into its base letter plus a combining mark, and the regex
        // then drops every non-ASCII character. For example, Ñandú gives Nandu, while text with no
        // ASCII base letters gives an empty string.
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
    }
}

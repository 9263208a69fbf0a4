/*
 * Builds a title, artist and album for a path in its constructor. The defaults come from the file
 * name, and then one media-library query on the _data path can override each field whose column
 * holds a usable value.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;

/**
 * Title, artist and album of an audio file: from its media-library row when there is one, else the
 * title is the file name without its extension and artist/album stay empty.
 */
public class FileMetadata {
    public String title;
    public String artist = "";
    public String album = "";

    public FileMetadata(Context context, String path) {
        String name = new File(path).getName();
        // Only the last extension is cut: "a.b.mp3" gives "a.b", and a name with no dot is kept
        // whole.
        title = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        String[] columns = {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM};
        // try-with-resources closes the cursor, and a null cursor is skipped by the check below.
        try (Cursor c = context.getContentResolver().query(MediaUtils.getAudioContentUri(), columns, "_data=?", new String[]{path}, null)) {
            if (c != null && c.moveToFirst()) {
                if (c.getString(0) != null && !c.getString(0).isEmpty()) title = c.getString(0);
                // Artist and album stay "" when the column is null or equals
                // MediaStore.UNKNOWN_STRING. A null or empty title column keeps the title taken
                // from the file name.
                if (c.getString(1) != null && !MediaStore.UNKNOWN_STRING.equals(c.getString(1))) artist = c.getString(1);
                if (c.getString(2) != null && !MediaStore.UNKNOWN_STRING.equals(c.getString(2))) album = c.getString(2);
            }
        } catch (RuntimeException e) {
            // no media library or no row: the file name stands
        }
    }
}

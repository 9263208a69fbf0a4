/*
 * One listed audio track, whose identity is its file path alone; id, title and the other fields
 * play no part in equality.
 */
package unnamed;

import android.text.TextUtils;

/**
 * One audio row of the picker lists. Two items are equal when their paths are, which is how the
 * lists find the playing row and how AudioManager drops duplicates.
 */
public class AudioItem {
    public int id;
    public String path;
    public String title;
    public String artist;
    public String album;
    /** 5 ringtone, 6 alarm, 7 notification, 8 anything else */
    public int type;
    public String name;
    public long albumId;
    public String duration;

    public AudioItem(int id, String path, String title, String artist, String album, int type,
                     String name, long albumId, String duration) {
        this.id = id;
        this.path = path;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.type = type;
        this.name = name;
        this.albumId = albumId;
        this.duration = duration;
    }

    @Override
    public boolean equals(Object o) {
        // Two items with null paths are equal, because TextUtils.equals treats two nulls as equal.
        return o instanceof AudioItem && TextUtils.equals(path, ((AudioItem) o).path);
    }

    @Override
    public int hashCode() {
        // Matches equals: equal paths hash alike, and null paths hash to 0.
        return path != null ? path.hashCode() : 0;
    }
}

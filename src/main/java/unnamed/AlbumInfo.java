/*
 * Holds one album's display data for the album list: title, artist, art and the number of its
 * songs.
 */
package unnamed;

/**
 * An album of the album tab: the songs that share one album name. The first song makes it, so
 * count starts at 1.
 */
public class AlbumInfo {
    public String title;
    public int count = 1;
    public String artist;
    /** Anything Glide can load; AudioManager gives the album-art Uri. */
    public Object thumbPath;

    public AlbumInfo(String title, Object thumbPath, String artist) {
        this.title = title;
        this.thumbPath = thumbPath;
        this.artist = artist;
    }

    /**
     * Replaces the count instead of adding to it, so the starting 1 is overwritten.
     */
    public void setSongCount(int count) {
        this.count = count;
    }
}

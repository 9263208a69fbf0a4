/*
 * Collects one artist's figures: album names go into names and the song count is set. update then
 * turns the size of the set into albumCount.
 */
package unnamed;

import java.util.HashSet;
import java.util.Set;

/**
 * An artist of the artist tab. names holds the distinct albums of the artist's songs, and
 * update() counts them.
 */
public class ArtistItem {
    public String name;
    public int audioCount = 1;
    /**
     * Stays 0 until update runs.
     */
    public int albumCount;
    /** Anything Glide can load; AudioManager gives the album-art Uri of the first song. */
    public Object thumbnail;
    /**
     * Being a set, an album named by several songs counts once. Adding "A", "B" and "A" and then
     * calling update gives albumCount 2.
     */
    public final Set<String> names = new HashSet<>();

    public ArtistItem(String name, Object thumbnail) {
        this.name = name;
        this.thumbnail = thumbnail;
    }

    public void setSongCount(int count) {
        this.audioCount = count;
    }

    public void update() {
        albumCount = names.size();
    }
}

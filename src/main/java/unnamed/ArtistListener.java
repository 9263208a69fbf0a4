/*
 * Callback that receives the whole artist list at once.
 */
package unnamed;

import java.util.ArrayList;

/** Receives the artists from AudioManager. */
public interface ArtistListener {
    void setArtists(ArrayList<ArtistItem> artists);
}

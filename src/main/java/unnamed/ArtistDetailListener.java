/*
 * Callback that receives the track list of one artist.
 */
package unnamed;

import java.util.ArrayList;

/** Receives the tracks of the selected artist from AudioManager. */
public interface ArtistDetailListener {
    void setTracks(ArrayList<AudioItem> tracks);
}

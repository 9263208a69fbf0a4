/*
 * Callback that receives the track list of one album.
 */
package unnamed;

import java.util.ArrayList;

/** Receives the tracks of the selected album from AudioManager. */
public interface AlbumDetailListener {
    void onSongsLoaded(ArrayList<AudioItem> songs);
}

/*
 * Callback taking the list of songs found, in one method.
 */
package unnamed;

import java.util.ArrayList;

/** Receives the phone-memory songs from AudioManager. */
public interface SongListView {
    void showSongs(ArrayList<AudioItem> songs);
}

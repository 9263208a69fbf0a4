/*
 * Callback that receives the whole album list at once.
 */
package unnamed;

import java.util.List;

/** Receives the albums from AudioManager. */
public interface AlbumListener {
    void onAlbumsLoaded(List<AlbumInfo> albums);
}

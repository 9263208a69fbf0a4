/*
 * PlayerController's events: the MediaPlayer callbacks and onError are forwarded unchanged, and
 * onStatusChanged follows every successful seekTo.
 */
package unnamed;

import android.media.MediaPlayer;

/**
 * What PlayerController reports to the editor. Every call arrives on the main thread.
 */
public interface PlayerCallback {
    void onPlayerPause();

    /** Playback started (or resumed). */
    void onPlayerStart();

    void onStatusChanged();

    void onError(MediaPlayer mediaPlayer, int what, int extra);

    void onCompletion(MediaPlayer mediaPlayer);

    void onSeekComplete(MediaPlayer mediaPlayer);

    void onPrepared(MediaPlayer mediaPlayer);
}

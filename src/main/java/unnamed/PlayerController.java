/*
 * Owns one MediaPlayer at a time. checkFile prepares a new player on a worker thread and swaps it
 * in; after that, startAt, resume, pause and seekTo drive it. While it plays, volumeTick calls
 * applyVolume every TICK_MS. applyVolume multiplies settings.volume by fadeFactor at the current
 * position and splits the result between setVolume (up to 1) and a LoudnessEnhancer (above 1). The
 * prepared flag guards every player call and release clears it first, so calls after release
 * return early or report -1.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;

/**
 * The editor's preview player. It plays the source file and, while playing, applies the volume
 * (above 100 % through a LoudnessEnhancer) and the fade-in/fade-out of the result as they would
 * sound in the saved file. Keeping playback inside the trimmed part, or skipping the cut part, is
 * the editor's tick (pause/seekTo). Callbacks reach the PlayerCallback on the main thread.
 */
public class PlayerController implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnSeekCompleteListener {
    public static final int TICK_MS = 50;

    public final Context context;
    public final PlayerCallback callback;
    public volatile EditSettings settings;
    public volatile MediaPlayer player;
    public volatile boolean prepared;
    public LoudnessEnhancer enhancer;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * It reposts itself only while isPlaying holds, so the chain stops on its own at pause or
     * completion; pause, resume and onCompletion also remove it.
     */
    public final Runnable volumeTick = new Runnable() {
        @Override
        public void run() {
            applyVolume();
            if (isPlaying()) handler.postDelayed(this, TICK_MS);
        }
    };

    public PlayerController(Context context, PlayerCallback callback, EditSettings settings) {
        this.context = context;
        this.callback = callback;
        this.settings = settings;
    }

    /** Prepares a player for the file; runs on a worker thread. A file it cannot play is logged and left unprepared. */
    public void checkFile(File file) {
        final MediaPlayer mp = new MediaPlayer();
        try {
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.setDataSource(file.getAbsolutePath());
            mp.setOnCompletionListener(this);
            mp.setOnErrorListener(this);
            mp.setOnSeekCompleteListener(this);
            mp.prepare();
        } catch (Exception e) {
            Log.e("PlayerController", "cannot prepare " + file, e);
            mp.release();
            return;
        }
        // The new player is stored and marked prepared before the old one is released, so the
        // field never holds a released player.
        MediaPlayer old = player;
        player = mp;
        prepared = true;
        if (old != null) old.release();
        // applyVolume and onPrepared are posted to the main thread because checkFile runs on a
        // worker.
        handler.post(new Runnable() {
            @Override
            public void run() {
                applyVolume();
                callback.onPrepared(mp);
            }
        });
    }

    /** Plays from the given position; throws when nothing is prepared. */
    public void startAt(int ms) {
        // Unlike resume and seekTo, which return quietly, this throws when nothing is prepared.
        if (!prepared) throw new IllegalStateException("player not prepared");
        player.seekTo(ms);
        resume();
    }

    public void seekTo(int ms) {
        if (!prepared) return;
        player.seekTo(ms);
        applyVolume();
        callback.onStatusChanged();
    }

    public void pause() {
        if (!isPlaying()) return;
        player.pause();
        handler.removeCallbacks(volumeTick);
        callback.onPlayerPause();
    }

    public void resume() {
        if (!prepared) return;
        applyVolume();
        player.start();
        // Removing the tick first keeps a single tick chain when resume is called while already
        // playing.
        handler.removeCallbacks(volumeTick);
        handler.postDelayed(volumeTick, TICK_MS);
        callback.onPlayerStart();
    }

    public void release() {
        handler.removeCallbacks(volumeTick);
        // prepared is cleared first, so isPlaying, getCurrentPosition and applyVolume stop
        // touching the player before it goes. The enhancer is released before the player because
        // it is attached to the player's audio session.
        prepared = false;
        if (enhancer != null) {
            enhancer.release();
            enhancer = null;
        }
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public boolean isPlaying() {
        try {
            // A player in an illegal state counts as not playing instead of throwing.
            return prepared && player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /** Position in ms, or -1 when nothing is prepared. */
    public int getCurrentPosition() {
        try {
            return prepared ? player.getCurrentPosition() : -1;
        } catch (IllegalStateException e) {
            return -1;
        }
    }

    public void updateSettings(EditSettings editSettings) {
        this.settings = editSettings;
        applyVolume();
    }

    /** Volume x fade envelope at the current position; above 1 the rest goes to the enhancer. */
    public void applyVolume() {
        if (!prepared || settings == null) return;
        // Example: volume 150 with no fade gives a gain of 1.5. setVolume gets 1, and the enhancer
        // target is 2000 * log10(1.5) ≈ 352 mB, about 3.5 dB.
        float gain = settings.volume / 100f * fadeFactor(getCurrentPosition());
        player.setVolume(Math.min(1f, gain), Math.min(1f, gain));
        // At or below 1 with no enhancer yet, setVolume is enough. Once created, the enhancer
        // stays and is set to gain 0 and disabled when the gain drops back.
        if (gain <= 1f && enhancer == null) return;
        try {
            if (enhancer == null) enhancer = new LoudnessEnhancer(player.getAudioSessionId());
            enhancer.setTargetGain(gain > 1f ? (int) (2000 * Math.log10(gain)) : 0);
            enhancer.setEnabled(gain > 1f);
        } catch (RuntimeException e) {
            Log.e("PlayerController", "no loudness enhancer", e);
        }
    }

    /** 0..1 from the fades, at a source position mapped onto the result's timeline. */
    public float fadeFactor(int positionMs) {
        EditSettings s = settings;
        int removed = s.endMs - s.startMs;
        // When isTrim holds, the kept part starts at startMs, so t = position - startMs. Otherwise
        // the span from startMs to endMs is removed, so positions after it are shifted back by its
        // length to land on the result's timeline.
        float t = s.isTrim() ? positionMs - s.startMs : (positionMs < s.startMs ? positionMs : positionMs - removed);
        float length = s.getSelectedDuration();
        float factor = 1f;
        // Fade lengths are multiplied by 1000 to match t in ms. Example: fadeIn 2 and t 1000 give
        // 1000 / 2000 = 0.5, while t of 2000 or more leaves the factor at 1. The two fades
        // multiply, and a negative t or length - t counts as 0.
        if (s.fadeIn > 0 && t < s.fadeIn * 1000) factor *= Math.max(0f, t) / (s.fadeIn * 1000);
        if (s.fadeOut > 0 && length - t < s.fadeOut * 1000) factor *= Math.max(0f, length - t) / (s.fadeOut * 1000);
        return factor;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(volumeTick);
        callback.onCompletion(mp);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        callback.onError(mp, what, extra);
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        callback.onSeekComplete(mp);
    }
}

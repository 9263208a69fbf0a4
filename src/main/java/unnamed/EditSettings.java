/*
 * Holds one edit's parameters as plain public fields. Its helpers derive the length of the result
 * and map the type and quality indexes to an album name and a bitrate string.
 */
package unnamed;

/**
 * What the editor hands to the player and to the ffmpeg save: the input, the selection in
 * milliseconds, trim or cut, volume and fades, and the chosen type and quality.
 */
public class EditSettings {
    /**
     * The default quality index 1 selects "128k".
     */
    public static final String[] BITRATES = {"64k", "128k", "192k", "256k", "320k"};
    /** Album written for each save type: 0 music, 1 alarm, 2 notification, 3 ringtone. */
    public static final String[] ALBUMS = {"Music", "Alarms", "Notifications", "Ringtones"};

    public boolean waveformMode;
    public String inputPath;
    public String outputPath;
    public int durationMs;
    public int startMs;
    public int endMs;
    /** 0 keeps the selection (trim), 1 removes it and joins the rest (cut). */
    public int mode = 0;
    /** Percent, 100 = unchanged. */
    public float volume = 100f;
    /** Seconds. */
    public float fadeIn;
    public float fadeOut;
    /** The value before the bottom sheet opened; -1 = nothing saved. */
    public float savedValue = -1;
    /**
     * The default 3 selects the "Ringtones" album.
     */
    public int saveType = 3;
    /** Index into BITRATES. */
    public int saveQuality = 1;

    public boolean isTrim() {
        // Any mode other than 0 counts as a cut.
        return mode == 0;
    }

    public boolean isKeepSelection() {
        return isTrim();
    }

    /** Length of the result in ms: the selection when trimming, the rest when cutting. */
    public int getSelectedDuration() {
        int selection = endMs - startMs;
        // For example, with a duration of 30 000 ms and a selection from 5 000 to 12 000, trimming
        // gives 7 000 ms and cutting gives 23 000 ms.
        return isTrim() ? selection : durationMs - selection;
    }

    public int getResultDurationMs() {
        return getSelectedDuration();
    }

    public String getAlbum() {
        // Out-of-range types are clamped: 7 gives "Ringtones" and -2 gives "Music".
        return ALBUMS[Math.max(0, Math.min(saveType, ALBUMS.length - 1))];
    }

    public String getBitrate() {
        // Clamped the same way, so an index of 9 gives "320k".
        return BITRATES[Math.max(0, Math.min(saveQuality, BITRATES.length - 1))];
    }

    public String getSampleRate() {
        // Fixed at 44100, whatever the input's rate.
        return "44100";
    }

    @Override
    public String toString() {
        return "EditSettings{input=" + inputPath + ", output=" + outputPath + ", duration=" + durationMs
                + ", start=" + startMs + ", end=" + endMs + ", mode=" + mode + ", volume=" + volume
                + ", fadeIn=" + fadeIn + ", fadeOut=" + fadeOut + ", type=" + saveType + ", quality=" + saveQuality + "}";
    }
}

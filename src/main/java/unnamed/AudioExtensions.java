/*
 * Serves two roles: a static extension check for listing audio files, and the editor's base reader
 * type. create takes the type from the codec or the file extension. In waveform mode it looks that
 * type up in READERS, lets the first matching factory's reader scan the file, and returns the
 * reader only if it found frames. Otherwise create returns a base instance that records the file
 * and reports no frames, no rate and no levels. Saving goes from writeFile or writeTwoPartFile
 * into writeParts, which the base class answers with an IOException.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/** The audio formats the app lists and opens, by file extension. */
public class AudioExtensions {
    /**
     * All entries are lower case without the dot, because isSupported compares them with a
     * lower-cased extension.
     */
    public static final String[] EXTENSIONS = {"mp3", "wav", "m4a", "aac", "ogg", "flac", "amr", "3gp", "3gpp", "opus"};

    public static String[] getExtensions() {
        // Returns a copy, so callers can't change the shared array.
        return EXTENSIONS.clone();
    }

    public static String[] getAll() {
        return getExtensions();
    }

    /** Whether a file name or path ends in one of the extensions, in any case. */
    public static boolean isSupported(String name) {
        if (name == null) {
            return false;
        }
        int dot = name.lastIndexOf('.');
        // The dot has to come after the last slash. "song.MP3" passes as "mp3", while
        // "dir.v1/song" fails because its only dot belongs to the folder.
        if (dot < 0 || dot < name.lastIndexOf('/')) {
            return false;
        }
        String extension = name.substring(dot + 1).toLowerCase(Locale.US);
        for (String known : EXTENSIONS) {
            if (known.equals(extension)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAudioFile(String name) {
        return isSupported(name);
    }

    public static boolean isSupportedFormat(String path) {
        return isSupported(path);
    }

    // The editor's side: an instance is a file read for the waveform. create picks a reader by
    // format (Mp3Reader, WavReader) that scans the file into per-frame levels; this base class
    // itself only reports the type and holds no frames (simple mode, and formats no reader draws).

    /** Decoding progress 0..1; returning false stops the reader, which keeps what it found. */
    public interface ProgressCallback {
        boolean onProgress(double fractionComplete);
    }

    /** Makes the reader for the extensions it names (lower case, without the dot). */
    public interface ReaderFactory {
        AudioExtensions createReader();

        String[] getSupportedExtensions();
    }

    public static final ReaderFactory[] READERS = {Mp3Reader.createFactory(), WavReader.createFactory()};

    public File file;
    public ProgressCallback progressCallback;
    public String fileType = "";

    /**
     * The file read for the editor. In waveform mode a format with a reader is scanned (null when
     * the reader finds no audio in it); otherwise, and in simple mode, an object that only
     * reports the type. format is the codec from CodecDetector, else the extension is used.
     */
    public static AudioExtensions create(boolean waveformMode, String path, ProgressCallback progressCallback, String format) throws IOException {
        // For example, "/music/Song.MP3" with no format gives "mp3". A path with no dot yields the
        // whole path in lower case, since lastIndexOf returns -1.
        String type = (format == null || format.isEmpty() ? path.substring(path.lastIndexOf('.') + 1) : format).toLowerCase(Locale.US);
        File input = new File(path);
        if (waveformMode) {
            for (ReaderFactory factory : READERS) {
                for (String extension : factory.getSupportedExtensions()) {
                    // The first factory in READERS order that lists an equal extension wins, and
                    // the comparison is exact, so factories must list lower-case names.
                    if (extension.equals(type)) {
                        AudioExtensions reader = factory.createReader();
                        // The callback and the type are set before scanFile so the scan can report
                        // progress.
                        reader.progressCallback = progressCallback;
                        reader.fileType = type;
                        reader.scanFile(input);
                        // In waveform mode a matched format can produce null, which callers have
                        // to handle.
                        return reader.getFrameCount() > 0 ? reader : null;
                    }
                }
            }
        }
        // Reached when the view is not in waveform mode or no reader lists the type.
        AudioExtensions plain = new AudioExtensions();
        plain.fileType = type;
        plain.scanFile(input);
        return plain;
    }

    public void scanFile(File inputFile) throws IOException {
        file = inputFile;
    }

    /** Drops the decoded tables. */
    public void clearTables() {
    }

    public void release() {
        // Goes through clearTables, so a reader's override frees its tables here as well.
        clearTables();
    }

    /** kbps; 0 when nothing was decoded. */
    public int getAverageBitrate() {
        return 0;
    }

    public int getBitrate() {
        return getAverageBitrate();
    }

    public int getFrameCount() {
        return 0;
    }

    public int getSampleRate() {
        return 0;
    }

    public int getSamplesPerFrame() {
        return 0;
    }

    /** Per-frame level 0..255 that the waveform draws; null when nothing was decoded. */
    public int[] getFrameLevels() {
        return null;
    }

    /** The decoder's name for the format, "" when nothing was decoded. */
    public String getFormatName() {
        return "";
    }

    public String getFiletype() {
        // Returns the decoder's format name, not the fileType field.
        return getFormatName();
    }

    // The old-version editor saves by copying the chosen frames of the file it read into a new file
    // of the same format: a reader with frames overrides writeParts.

    /** numFrames frames from startFrame. */
    public void writeFile(File outputFile, int startFrame, int numFrames) throws IOException {
        // For example, writeFile(out, 100, 50) passes the ranges {100, 50}.
        writeParts(outputFile, new int[]{startFrame, numFrames});
    }

    /** Two frame ranges one after the other, e.g. the parts before and after a removed middle. */
    public void writeTwoPartFile(File outputFile, int start1, int count1, int start2, int count2) throws IOException {
        writeParts(outputFile, new int[]{start1, count1, start2, count2});
    }

    /** The same join, where the second range starts inside the first, so that part is heard twice. */
    public void writeInsertedFile(File outputFile, int start1, int count1, int start2, int count2) throws IOException {
        // Uses the same frame ranges as writeTwoPartFile; only the meaning of the arguments
        // differs.
        writeTwoPartFile(outputFile, start1, count1, start2, count2);
    }

    /** Writes the ranges {start, count, start, count ...} in order. */
    public void writeParts(File outputFile, int[] ranges) throws IOException {
        // The base class always fails here, with the empty format name in the message.
        throw new IOException(getFiletype() + ": no frames to write");
    }
}

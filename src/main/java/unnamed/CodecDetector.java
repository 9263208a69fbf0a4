/*
 * Probes a file's tracks with MediaExtractor to find an Opus stream. It returns "opus" if one is
 * found and the given file type otherwise.
 */
package unnamed;

import android.media.MediaExtractor;
import android.media.MediaFormat;

/**
 * The audio codec behind a file type: "opus" for an Opus stream whatever its container (.ogg,
 * .opus, .webm ...), the editor converts those first; otherwise the file type itself.
 */
public class CodecDetector {
    public static String detect(String fileType, String path) {
        // Skips opening the file when the type already says opus, in any letter case.
        if ("opus".equalsIgnoreCase(fileType)) return "opus";
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            // One Opus track is enough to decide; the other tracks don't matter.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                if (OpusMimeUtil.equalsOpusMime(extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME), null)) {
                    return "opus";
                }
            }
        } catch (Exception e) {
            // not readable by the platform: go by the file type
        } finally {
            // Runs on every path, including the early return inside the loop and a setDataSource
            // that throws.
            extractor.release();
        }
        // Reached when no track is Opus or the platform could not read the file.
        return fileType;
    }
}

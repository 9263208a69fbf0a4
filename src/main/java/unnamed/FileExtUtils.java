/*
 * Returns a path's extension in lower case; Locale.US keeps the lowercasing independent of the
 * device language.
 */
package unnamed;

import java.util.Locale;

public class FileExtUtils {
    /** The file's extension, lower case and without the dot ("mp3"); "" when it has none. */
    public static String getFileType(String path) {
        // The path is cut at the last slash first, so a dot in a folder name is ignored:
        // "/a.b/readme" gives "".
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }
}

package unnamed;

import java.util.Locale;

/** The audio formats the app lists and opens, by file extension. */
public class AudioExtensions {
    public static final String[] EXTENSIONS = {"mp3", "wav", "m4a", "aac", "ogg", "flac", "amr", "3gp", "3gpp", "opus"};

    public static String[] getExtensions() {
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
}

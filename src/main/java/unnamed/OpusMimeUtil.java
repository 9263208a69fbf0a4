/*
 * Tests a value against the Opus audio MIME string.
 */
package unnamed;

/** Classe utilitária para mimetype Opus. */
public final class OpusMimeUtil {

    public static boolean equalsOpusMime(Object value1, Object value2) {
        // The reference check short-circuits for the interned literal; equals handles other equal
        // strings.
        return value1 == "audio/opus" ||
                (value1 != null && value1.equals("audio/opus"));
    }
}

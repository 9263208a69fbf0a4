/*
 * A checked exception carrying only a message, so callers must catch or declare it.
 */
package unnamed;

/**
 * Thrown by MicRecorder's worker when the microphone delivers no data.
 */
public class RecorderException extends Exception {
    public RecorderException(String message) {
        super(message);
    }
}

package unnamed;

import java.io.Closeable;
import java.io.IOException;

/** Utility class for closing resources. */
public final class CloseUtils {
    /**
     * Closes {@code closeable}; if {@code cause} is set, a failure while closing is added to it as suppressed.
     */
    public static final void closeWithSuppressed(Closeable closeable, Throwable cause) throws IOException {
        if (closeable == null) return;
        if (cause == null) {
            // With no primary cause, a failure while closing propagates to the caller.
            closeable.close();
        } else {
            try {
                closeable.close();
            } catch (Throwable cause2) {
                // Any Throwable from close, including an Error, is attached here, so the original
                // cause stays the primary one.
                cause.addSuppressed(cause2);
            }
        }
    }
}

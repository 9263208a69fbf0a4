/*
 * Copies all bytes from an input stream into a file descriptor's output stream on whatever thread
 * runs it. The output is closed first, then the input. A failure while closing is attached as
 * suppressed to the error already in flight.
 */
package unnamed;

import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** A task that copies an {@link InputStream} into a {@link ParcelFileDescriptor}. */
public final class StreamCopyTask implements Runnable {

    public final InputStream input;
    public final ParcelFileDescriptor output;

    public StreamCopyTask(InputStream input, ParcelFileDescriptor output) {
        this.input = input;
        this.output = output;
    }

    @Override
    public final void run() {
        InputStream input = this.input;
        ParcelFileDescriptor output = this.output;
        try {
            try {
                // The auto-close wrapper closes the descriptor together with the stream.
                OutputStream stream = new ParcelFileDescriptor.AutoCloseOutputStream(output);
                try {
                    byte[] buffer = new byte[8192];
                    // Copies in 8192-byte chunks until read returns -1, writing only the n bytes
                    // each read returned.
                    for (int n; (n = input.read(buffer)) != -1; ) stream.write(buffer, 0, n);
                } catch (Throwable copyError) {
                    try {
                        stream.close();
                    } catch (Throwable closeError) {
                        // Keeps the copy error as the primary exception; the close failure rides
                        // along.
                        copyError.addSuppressed(closeError);
                    }
                    throw copyError;
                }
                // A plain close on success; an IOException here reaches the outer handler.
                stream.close();
            } catch (Throwable error) {
                // The input is closed even after the copy failed, then the original error is
                // rethrown.
                if (input != null) {
                    try {
                        input.close();
                    } catch (Throwable closeError) {
                        error.addSuppressed(closeError);
                    }
                }
                throw error;
            }
            // Reached only after a successful copy and output close.
            if (input != null)
                input.close();
        } catch (IOException e) {
            // I/O failures during the copy are ignored.
        }
    }
}

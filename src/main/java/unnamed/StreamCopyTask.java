package unnamed;

import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Uma tarefa que copia um {@link InputStream} para um {@link ParcelFileDescriptor}. */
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
                // Closing this stream also closes the descriptor.
                OutputStream stream = new ParcelFileDescriptor.AutoCloseOutputStream(output);
                try {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = input.read(buffer)) != -1; ) stream.write(buffer, 0, n);
                } catch (Throwable th2) {
                    try {
                        stream.close();
                    } catch (Throwable th3) {
                        th2.addSuppressed(th3);
                    }
                    throw th2;
                }
                stream.close();
            } catch (Throwable th4) {
                if (input != null) {
                    try {
                        input.close();
                    } catch (Throwable th5) {
                        th4.addSuppressed(th5);
                    }
                }
                throw th4;
            }
            // IOExceptions from copying or closing are dropped at the end. Other exceptions
            // propagate out of run.
            if (input != null)
                input.close();
        } catch (IOException e) {
            // Falhas de E/S durante a cópia são ignoradas.
        }
    }
}

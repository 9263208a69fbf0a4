/*
 * Checks the mount state before free space, so an unmounted card returns 1 without a space query.
 */
package unnamed;

import android.os.Environment;

/**
 * Checks the external storage the recordings go to: 0 usable, 1 not mounted (or read-only),
 * 2 too little free space for a recording.
 */
public class StorageChecker {
    /**
     * 1 MiB (1,048,576 bytes): 900 KB usable space returns 2.
     */
    private static final long MIN_FREE_BYTES = 1024L * 1024L;

    public static int checkStorage() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 1;
        }
        if (Environment.getExternalStorageDirectory().getUsableSpace() < MIN_FREE_BYTES) {
            return 2;
        }
        return 0;
    }
}

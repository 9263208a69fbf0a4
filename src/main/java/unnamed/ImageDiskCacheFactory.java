package unnamed;

import android.content.Context;

import java.io.File;

public final class ImageDiskCacheFactory extends DiskCacheFactoryBase {

    public ImageDiskCacheFactory(Context context) {
        this(context, "image_manager_disk_cache", 262144000L);
    }

    /**
     * Creates a new factory.
     *
     * @param context             A context.
     * @param directoryName       The name of the directory to use to store cached data.
     * @param maxSize             The maximum size of the directory in bytes.
     */
    public ImageDiskCacheFactory(final Context context, final String directoryName, long maxSize) {
        super(new DiskCacheFactoryBase.DirectoryProvider() {
            @Override
            public final File getDirectory() {
                File file = context.getCacheDir();
                if (file == null) {
                    return null;
                } else {
                    return directoryName != null ? new File(file, directoryName) : file;
                }
            }
        }, maxSize);
    }
}

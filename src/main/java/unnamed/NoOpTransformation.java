/*
 * Image transformation that returns the resource unchanged. One shared instance serves every type
 * parameter through an unchecked cast in get.
 */
package unnamed;

import android.content.Context;

import java.security.MessageDigest;

public final class NoOpTransformation<T> implements ImageTransformation<T> {

    public static final ImageTransformation<?> INSTANCE = new NoOpTransformation<>();

    public static <T> NoOpTransformation<T> get() {
        return (NoOpTransformation<T>) INSTANCE;
    }

    // The resource is returned unchanged, so nothing is added to the key.
    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
    }

    @Override
    public CachedResource<T> transform(Context context, CachedResource<T> resource, int outWidth, int outHeight) {
        // The context and the output width and height are ignored, and the same resource object is
        // returned.
        return resource;
    }
}

/*
 * Holds one cached item: its key, raw bytes, last-modified time and expiry time, all final and set
 * once in the constructor. The static getters read a field of the given entry, and getData hands
 * back the stored array itself.
 */
package unnamed;

public final class CacheEntry {
    public final byte[] data;
    public final long expires;
    public final String key;
    public final long lastModified;

    public CacheEntry(String key, byte[] data, long lastModified, long expires) {
        this.key = key;
        this.data = data;
        this.lastModified = lastModified;
        this.expires = expires;
    }

    public static long getLastModified(CacheEntry cacheEntry) {
        return cacheEntry.lastModified;
    }

    public static long getExpires(CacheEntry cacheEntry) {
        return cacheEntry.expires;
    }

    public static String getKey(CacheEntry cacheEntry) {
        return cacheEntry.key;
    }

    public static byte[] getData(CacheEntry cacheEntry) {
        return cacheEntry.data;
    }
}

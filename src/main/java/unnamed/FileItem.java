/*
 * Pairs a path with its icon and orders entries with the case-sensitive String.compareTo on the
 * path, so "/B" sorts before "/a".
 */
package unnamed;

import android.graphics.drawable.Drawable;

/**
 * One entry of the browse list: an absolute path and the icon shown beside it. Entries sort by
 * path.
 */
public class FileItem implements Comparable<FileItem> {
    public final String path;
    public final Drawable icon;

    public FileItem(String path, Drawable icon) {
        this.path = path;
        this.icon = icon;
    }

    public String getPath() {
        return path;
    }

    public Drawable getIcon() {
        return icon;
    }

    @Override
    public int compareTo(FileItem other) {
        return path.compareTo(other.path);
    }
}

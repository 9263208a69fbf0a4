/*
 * Plain mutable pair of file name and path; both start null and neither setter checks its input.
 */
package unnamed;

/**
 * One audio file found by ScanActivity's walk: its file name and absolute path.
 */
public class ScannedFile {
    public String name;
    public String path;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}

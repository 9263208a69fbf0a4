/*
 * Abstract base that merges a list of androidx.work.b values into one. fromClassName builds a
 * subclass by reflection through its public no-argument constructor, and logs and returns null if
 * loading, instantiating or casting fails.
 */
package unnamed;

import java.util.List;

public abstract class MergerFactory {
    public static final String TAG = a10.f("InputMerger");

    public abstract androidx.work.b merge(List<androidx.work.b> list);

    public static MergerFactory fromClassName(String className) {
        try {
            return (MergerFactory) Class.forName(className).newInstance();
        } catch (Exception e) {
            a10.c().b(TAG, "Trouble instantiating + " + className, e);
            return null;
        }
    }
}

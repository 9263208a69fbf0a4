/*
 * extractValue returns the index of the given package details; the class holds no state.
 */
package unnamed;

public final class StatusExtractor implements Provider {
    public static int extractValue(PackageDetails packageDetails) {
        return packageDetails.getIndex();
    }
}

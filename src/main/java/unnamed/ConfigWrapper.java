/*
 * Holds one AdRequestConfig, fixed at construction.
 */
package unnamed;

public final class ConfigWrapper {
    public final AdRequestConfig config;

    public ConfigWrapper(AdRequestConfig config) {
        this.config = config;
    }
}

/*
 * ConfigModule whose public config field stays null until something assigns it.
 */
package unnamed;

public final class DefaultConfigWrapper implements ConfigModule {

    public AdRequestConfig config;

    public DefaultConfigWrapper() {
    }

}

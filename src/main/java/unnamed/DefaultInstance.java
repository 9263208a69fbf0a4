/*
 * Exposes one eagerly created shared instance through get().
 */
package unnamed;

public final class DefaultInstance extends InstanceBase {

    public static final DefaultInstance INSTANCE = new DefaultInstance();

    /**
     * Public, so other instances can still be made besides INSTANCE.
     */
    public DefaultInstance() {
        super();
    }

    public static DefaultInstance get() {
        return INSTANCE;
    }
}

/*
 * Provider whose get() returns the constant string "app_open_ad"; getInstance returns whatever
 * AppOpenAdSpecHolder.getInstance supplies.
 */
package unnamed;

public final class AppOpenAdSpec implements Provider {
    public static AppOpenAdSpec getInstance() {
        return AppOpenAdSpecHolder.getInstance();
    }

    @Override
    public final Object get() {
        return "app_open_ad";
    }
}

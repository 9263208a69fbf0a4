/*
 * Declares a single operation that registers Application activity lifecycle callbacks with whoever
 * implements it.
 */
package unnamed;

import android.app.Application;

public interface ActivityLifecycleRegistrar {
    void registerCallbacks(Application.ActivityLifecycleCallbacks callbacks);
}

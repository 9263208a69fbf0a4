/*
 * Both the constructor and start have empty bodies, and neither keeps its argument.
 */
package unnamed;

import android.app.Activity;

/**
 * Last step of the home screen's onCreate. Nothing in the app asks it for any work.
 */
public class StartupTask {

    public StartupTask(Activity activity) {
    }

    public void start(Object argument) {
    }
}

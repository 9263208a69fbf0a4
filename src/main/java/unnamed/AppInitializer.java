/*
 * Provides a static init that receives the Application and returns at once, since its body is
 * empty.
 */
package unnamed;

import android.app.Application;

/**
 * Start-up hook run from MyApplication.attachBaseContext, before onCreate. Nothing in the app asks it for any work.
 */
public class AppInitializer {

    public static void init(Application application) {
    }
}

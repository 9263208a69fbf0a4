/*
 * Static, process-wide flags the editor reads and writes between steps, plus two helpers: one logs
 * failures, the other checks permission to write system settings.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.th.ringtone.maker.R;

/** The old-version editor's flags and helpers. */
public final class Utils {
    /** Set by a load that decoded the source into the temp WAV, which is then opened instead. */
    public static boolean convertedToWav = false;
    /** Play only the selection (trim) or skip it (middle) instead of the whole file. */
    public static boolean playSelectionOnly = false;

    /** Writes a read or save failure to the log. */
    public static void reportError(Context context, String message) {
        // Logged at error level under the tag RingtoneEdit; nothing is shown to the user.
        Log.e("RingtoneEdit", message);
    }

    /**
     * Whether the app may change the default sounds. When it may not, the user is told and sent to
     * the system page that grants it.
     */
    public static boolean canWriteSettings(Context context) {
        // Below API 23 the permission is granted at install time. The version check also keeps
        // Settings.System.canWrite, added in API 23, from being called on older systems.
        if (Build.VERSION.SDK_INT < 23 || Settings.System.canWrite(context)) {
            return true;
        }
        // Returns false after sending the user to grant the permission, so the caller must stop
        // and let the user retry.
        Toast.makeText(context, R.string.txt_write_settings, Toast.LENGTH_LONG).show();
        PermissionUtils.requestWriteSettings(context);
        return false;
    }
}

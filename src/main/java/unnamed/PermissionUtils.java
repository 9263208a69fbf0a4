/*
 * isGranted tests a set of permissions. check either reports the set as granted or fires a request
 * and returns false, and each check* method picks its permission set and request code. The
 * activity must match that code in onRequestPermissionsResult and, on refusal, can call
 * handlePermissionDenied or openAppInfo. System settings pages go through open, which adds the
 * new-task flag for contexts that are not activities.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.th.ringtone.maker.R;

/**
 * Runtime permissions. Each check* returns true when everything is granted, otherwise it asks
 * for it and the answer arrives in the activity's onRequestPermissionsResult with the code below.
 */
public final class PermissionUtils {
    public static final int REQUEST_CONTACTS = 6667;
    public static final int REQUEST_RINGTONES = 66662;
    public static final int REQUEST_RECORD = 6668;
    public static final String[] CONTACTS = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};

    /** Reading audio files: READ_MEDIA_AUDIO from Android 13, the storage permissions before. */
    public static String[] storagePermissions() {
        // Checked from the newest level down, so each device takes exactly one branch: 33 and up,
        // 30 to 32, or below 30, which also asks for write access.
        if (Build.VERSION.SDK_INT >= 33) {
            return new String[]{Manifest.permission.READ_MEDIA_AUDIO};
        }
        if (Build.VERSION.SDK_INT >= 30) {
            return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    public static boolean isGranted(Context context, String[] permissions) {
        // Returns false at the first missing permission. An empty array returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean check(Activity activity, String[] permissions, int requestCode) {
        if (isGranted(activity, permissions)) {
            return true;
        }
        // The request is asynchronous. false here means only "not yet"; the answer arrives later
        // under requestCode.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
        return false;
    }

    public static boolean checkStoragePermission(Activity activity, int requestCode) {
        return check(activity, storagePermissions(), requestCode);
    }

    public static boolean checkRingtonesPermission(Activity activity) {
        // Uses the same storage set as checkStoragePermission but with the fixed REQUEST_RINGTONES
        // code, so the activity can tell the two requests apart.
        return check(activity, storagePermissions(), REQUEST_RINGTONES);
    }

    public static boolean checkContactsPermission(Activity activity) {
        return check(activity, CONTACTS, REQUEST_CONTACTS);
    }

    /**
     * Alias of checkContactsPermission.
     */
    public static boolean checkContactPermission(Activity activity) {
        return checkContactsPermission(activity);
    }

    public static void requestContactsPermission(Activity activity) {
        // Asks every time, without first checking what is already granted.
        ActivityCompat.requestPermissions(activity, CONTACTS, REQUEST_CONTACTS);
    }

    public static boolean checkRecordPermission(Activity activity) {
        return check(activity, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD);
    }

    public static void showPermissionDenied(Activity activity) {
        Toast.makeText(activity, R.string.permission_denied, Toast.LENGTH_LONG).show();
    }

    public static void onPermissionDenied(Activity activity) {
        showPermissionDenied(activity);
    }

    /** The screen cannot work without the permission: say so and close it. */
    public static void handlePermissionDenied(Activity activity) {
        showPermissionDenied(activity);
        // The toast is queued before finish(), so the message appears as the screen closes.
        activity.finish();
    }

    /** The app's page in the system settings, where a refused permission can still be granted. */
    public static void openAppInfo(Activity activity) {
        // The package: URI opens this app's own details page rather than the general list of apps.
        open(activity, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName())));
    }

    /** The system page that lets the app change the default ringtone, notification and alarm. */
    public static void openWriteSettings(Context context) {
        // Below API 23 this action does not exist, and the call does nothing.
        if (Build.VERSION.SDK_INT >= 23) {
            open(context, new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + context.getPackageName())));
        }
    }

    public static void requestWriteSettings(Context context) {
        openWriteSettings(context);
    }

    public static void open(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // A missing settings screen is only logged; the caller is not told that the page did
            // not open.
            e.printStackTrace();
        }
    }
}

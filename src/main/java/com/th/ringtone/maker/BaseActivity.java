/*
 * Base activity for the app's fragment screens: it applies the theme from ThemeUtils when created,
 * launches the ringtone editor activity on a path, and tells whether the activity is finishing or
 * already destroyed.
 */
package com.th.ringtone.maker;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import unnamed.ThemeUtils;

public class BaseActivity extends FragmentActivity {

    private void setupWindowAnimations() {
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }
        this.overridePendingTransition(R.anim.right_to_left,
                R.anim.left_to_right);
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        setTheme(ThemeUtils.getAppTheme(this));
    }

    public void startEditor(String path) {
        try {
            Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(path));
            intent.setClassName(this, "com.th.ringtone.maker.edit.RingtoneEditActivity");
            // Request code 1 is the one ControlActivity.onActivityResult matches to open the
            // ringtones list when the editor returns RESULT_OK.
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isDestroying() {
        return isFinishing() || isDestroyed();
    }
}

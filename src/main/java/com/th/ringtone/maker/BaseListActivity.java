/*
 * List-based base activity that applies the app theme from ThemeUtils when created.
 */
package com.th.ringtone.maker;

import android.app.ListActivity;
import android.os.Bundle;

import unnamed.ThemeUtils;

public class BaseListActivity extends ListActivity {

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        setTheme(ThemeUtils.getAppTheme(this));
    }

}

/*
 * Drives the app screen by screen under Robolectric. It resolves the launcher activity, builds it
 * fully, and waits about three seconds of real time for it to start another screen. It then prints
 * the screen's class and its visible texts. Any screen it started becomes the next one. The run
 * ends when a screen starts none within the wait, and it reports that last screen.
 */
package com.th.ringtone.maker;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;


import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program under Robolectric (its host here): the manifest's launcher activity with the real classes,
 * lets its timers run, follows the screens it opens, and prints each screen it reaches with its visible texts,
 * and the screen it ends on.
 * Run: mvn -q test -Dtest=StartProgram (not part of the test suite: its name matches no test pattern).
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

    @Test
    public void start() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first activity the package resolves for MAIN and LAUNCHER. setClassName then
        // changes main itself, making it an explicit intent.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        Intent intent = main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        Activity screen = null;
        while (intent != null) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() drives create, start, postCreate, resume and visible in turn.
            screen = Robolectric.buildActivity(type, intent).setup().get();
            // Up to 30 rounds of 100 ms, about 3 s. If no activity was started after the last
            // round, intent is null and the outer loop ends.
            for (int i = 0; i < 30 && (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null; i++) {
                Thread.sleep(100);   // real timers (java.util.Timer) post to the main looper
                ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            }
            // Printed after the wait, so texts that timers set in the meantime are included.
            System.out.println("screen: " + type.getName());
            printTexts(screen.getWindow().getDecorView());
        }
        System.out.println("ended on: " + screen.getClass().getName());
    }

    private static void printTexts(View view) {
        // Hidden and gone views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons and other TextView subclasses are printed too; empty texts are not.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}

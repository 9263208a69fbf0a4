/*
 * Drives the app from launch through the home screen with Robolectric. Covered are the splash's
 * wait for an ad before opening MainActivity, the tile and feedback starts, the storage request,
 * the pro offer tied to the launch count, the exit confirmation with its "don't show again" box,
 * and the one-time permission explanation. The state that carries between activities lives in
 * FeedbackGate's stored flags and counters. home() clears the screen flag so that the permission
 * prompt stays out of the way. started() reads the next activity an activity launched.
 */
package com.th.ringtone.maker.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;

import com.th.ringtone.maker.ControlActivity;
import com.th.ringtone.maker.FlashActivity;
import com.th.ringtone.maker.MainActivity;
import com.th.ringtone.maker.R;
import com.th.ringtone.maker.SettingsActivity;
import com.th.ringtone.maker.activitys.RingtonesActivity;
import com.th.ringtone.maker.audiorecorder.RecorderActivity;
import com.th.ringtone.maker.contact.ManageContactRingtoneActivity;
import com.th.ringtone.maker.permission.PermissionActivity;
import com.th.ringtone.maker.testutil.FakeInterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import unnamed.FeedbackGate;
import unnamed.PermissionUtils;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * This is the application context used both to read FeedbackGate's stored values and to
     * resolve strings.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Home as the launcher leaves it, with the one-time permission prompt already seen. */
    private MainActivity home() {
        FeedbackGate.setScreenFlag(context, false);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Returns null when nothing was started. Each call consumes one queued intent, so consecutive
     * calls see consecutive starts.
     */
    private static String started(android.app.Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void launcherWaitsOnTheSplashThenOpensHome() throws Exception {
        FlashActivity splash = Robolectric.buildActivity(FlashActivity.class).setup().get();
        Intent next = null;
        // Its timer ticks at 0 and 2 s off the main thread; the ad's answer (never an ad) or the
        // second tick ends the wait, and the navigation is posted to the main thread.
        for (int i = 0; i < 200 && (next = shadowOf(splash).getNextStartedActivity()) == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // If nothing was started, next is null here and the test fails.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Home is built from the very intent the splash sent, and its edit tile must be on screen.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(home.findViewById(R.id.selected_files).isShown());
    }

    @Test
    @Config(shadows = FakeInterstitialAd.Loader.class, instrumentedPackages = "com.google.android.gms.ads")
    public void splashShowsAnAdThatLoadsDuringTheWaitThenOpensHome() throws Exception {
        // First an ad that fails to show, then one that shows and is closed: both lead home.
        for (boolean failsToShow : new boolean[]{true, false}) {
            // Clearing the captured loader lets each round wait on a fresh load request, not the
            // previous round's.
            FakeInterstitialAd.Loader.pending = null;
            FlashActivity splash = Robolectric.buildActivity(FlashActivity.class).setup().get();
            // The ad loads after the timer's first tick has opened the wait.
            for (int i = 0; i < 1000 && !splash.adReady; i++) Thread.sleep(10);
            FakeInterstitialAd ad = new FakeInterstitialAd(failsToShow);
            // Hands the fake ad to the load callback that the shadow captured.
            FakeInterstitialAd.Loader.pending.onAdLoaded(ad);
            // The splash tries to show the ad exactly once, whether showing fails or succeeds.
            assertEquals(1, ad.shows);
            // Navigation is posted, not immediate, so nothing has started until the main looper
            // runs.
            assertNull(started(splash));
            ShadowLooper.idleMainLooper();
            assertEquals(MainActivity.class.getName(), started(splash));
            assertTrue(splash.isFinishing());
        }
    }

    @Test
    public void eachTileOpensItsScreen() {
        // Granting storage and contacts up front lets each tile open its screen directly instead
        // of asking first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.storagePermissions());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.CONTACTS);
        MainActivity home = home();
        int[] tiles = {R.id.selected_files, R.id.record_audio, R.id.manage_ringtones, R.id.created_ringtones, R.id.settings};
        Class<?>[] screens = {ControlActivity.class, RecorderActivity.class, ManageContactRingtoneActivity.class, RingtonesActivity.class, SettingsActivity.class};
        // tiles and screens are parallel arrays: a tap on tiles[i] must start screens[i].
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            assertEquals(screens[i].getName(), started(home));
        }
        // Home has finished by the end of this run of taps.
        assertTrue(home.isFinishing());
        home.findViewById(R.id.feedback_main).performClick();
        // Feedback starts a chooser, and the mail intent rides inside it as EXTRA_INTENT.
        Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:support@app.example", mail.getDataString());
    }

    @Test
    public void editTileAsksForStorageFirst() {
        MainActivity home = home();
        // No permission is granted here, so the tap asks for storage with request code 6666
        // instead of opening the editor.
        home.findViewById(R.id.selected_files).performClick();
        assertEquals(6666, shadowOf(home).getLastRequestedPermission().requestCode);
        String[] asked = shadowOf(home).getLastRequestedPermission().requestedPermissions;
        // Clearing the queue lets started() below see only what the permission answers cause.
        shadowOf(home).clearNextStartedActivities();
        // A denial starts nothing and shows the permission_denied toast; a later grant opens
        // ControlActivity.
        home.onRequestPermissionsResult(6666, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(started(home));
        assertEquals(context.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        home.onRequestPermissionsResult(6666, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(ControlActivity.class.getName(), started(home));
    }

    @Test
    public void proOfferShowsOnceOnTheLaunchThatReadsTwo() {
        for (int launch = 0; launch < 4; launch++) {
            // After the reset, getLatestDialog is null unless this launch showed a dialog.
            ShadowDialog.reset();
            MainActivity home = home();
            Dialog offer = ShadowDialog.getLatestDialog();
            // Of four consecutive homes, only the third (loop index 2) shows the offer.
            assertEquals("launch " + launch, launch == 2, offer != null && offer.isShowing());
            if (launch == 2) {
                // At that launch the stored launch count reads 3, since each home built adds one.
                assertEquals(3, FeedbackGate.getLaunchCount(context));
                // OK opens the pro package's store page and closes the offer.
                offer.findViewById(R.id.btn_ok).performClick();
                assertEquals("https://play.google.com/store/apps/details?id=com.th.ringtone.maker.pro",
                        shadowOf(home).getNextStartedActivity().getDataString());
                assertFalse(offer.isShowing());
            }
        }
    }

    @Test
    public void backAsksBeforeLeavingUntilToldNotTo() {
        MainActivity home = home();
        home.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button closes the exit dialog and leaves home running.
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(exit.isShowing());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        exit = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) exit.findViewById(R.id.cb_never_show_again)).setChecked(true);
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With "never show again" ticked, the positive button closes the dialog at once, but home
        // finishes only after 150 ms of main-looper time.
        ShadowLooper.idleMainLooper();
        assertFalse(exit.isShowing());
        assertFalse(home.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertTrue(home.isFinishing());

        // "Don't show again": the next home leaves on back without asking.
        MainActivity next = home();
        next.onBackPressed();
        // The latest dialog is still the old one, so this back press showed no new exit dialog.
        assertSame(exit, ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertTrue(next.isFinishing());
    }

    @Test
    public void firstLaunchExplainsPermissionsOnce() {
        // Built without home(), so the screen flag keeps its stored value. The permission prompt
        // starts within 1 s of looper time.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent prompt = shadowOf(home).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), prompt.getComponent().getClassName());
        PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class, prompt).setup().get();
        // Only the view_storage_33 panel is shown, and the plain storage panel is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.view_storage).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.view_storage_33).getVisibility());
        // The app-info button opens the system details page for this package and closes the
        // prompt.
        screen.findViewById(R.id.go_to_app_info).performClick();
        Intent info = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        assertEquals("package:" + context.getPackageName(), info.getDataString());
        assertTrue(screen.isFinishing());

        // A second home starts no prompt, because the first visit left its flag behind.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(started(again));
    }
}

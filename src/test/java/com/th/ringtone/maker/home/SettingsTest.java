/*
 * Checks the settings screen reached from home. Each row's tap must start the right screen or
 * intent. A picked theme must travel back as an activity result and colour the next home. The
 * folder chooser builds its tree in the background, and the folder chosen there becomes the save
 * path that home and the editor use. MediaUtils.externalAppDirPath is a static shared between
 * tests; the folder test sets it and noCard puts it back. find and tapNode locate tree rows by
 * their label text.
 */
package com.th.ringtone.maker.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.th.ringtone.maker.MainActivity;
import com.th.ringtone.maker.R;
import com.th.ringtone.maker.SettingsActivity;
import com.th.ringtone.maker.edit.EditSettingsActivity;
import com.th.ringtone.maker.folder.FolderActivity;
import com.th.ringtone.maker.permission.PermissionActivity;
import com.th.ringtone.maker.theme.ThemeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import unnamed.FeedbackGate;
import unnamed.MediaUtils;
import unnamed.ThemeUtils;
import unnamed.TimeUtils;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void noCard() {
        // Puts back the static card path that the folder test sets, so later tests do not see a
        // card.
        MediaUtils.externalAppDirPath = "";
    }

    /**
     * Opening settings finishes home. The settings screen is then built from the intent home sent.
     */
    private SettingsActivity settingsFromHome() {
        FeedbackGate.setScreenFlag(context, false);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.settings).performClick();
        assertTrue(home.isFinishing());
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** The screen an intent opens, or its action and address (a chooser's inner intent). */
    private static String target(Intent intent) {
        // A chooser is unwrapped recursively, so a share is compared by its inner intent.
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            return target(intent.getParcelableExtra(Intent.EXTRA_INTENT));
        }
        if (intent.getComponent() != null) {
            return intent.getComponent().getClassName();
        }
        // Without a component, the result is the action plus the data address, or EXTRA_TEXT when
        // there is no data, as with the share text.
        return intent.getAction() + " " + (intent.getData() != null ? intent.getDataString() : intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void eachRowOpensItsScreenOrIntent() {
        SettingsActivity settings = settingsFromHome();
        // The choose-save panel is hidden, and the save path is shown with a trailing slash.
        assertEquals(View.GONE, settings.findViewById(R.id.view_choose_save).getVisibility());
        assertEquals(FeedbackGate.getSavePath(context) + "/", ((TextView) settings.findViewById(R.id.save_path)).getText().toString());
        String store = "https://play.google.com/store/apps/details?id=";
        // rows and opens are parallel. The last row, back, returns to MainActivity, which is why
        // settings is finishing afterwards.
        int[] rows = {R.id.settings_item_share, R.id.settings_item_rate, R.id.settings_item_feedback,
                R.id.settings_item_privacy, R.id.settings_item_report, R.id.settings_item_permission,
                R.id.settings_item_theme, R.id.settings_item_edit, R.id.settings_item_ads, R.id.btn_settings_back};
        String[] opens = {Intent.ACTION_SEND + " " + store + "com.th.ringtone.maker",
                Intent.ACTION_VIEW + " market://details?id=com.th.ringtone.maker",
                Intent.ACTION_SENDTO + " mailto:support@app.example",
                Intent.ACTION_VIEW + " https://privacy.example/policy",
                Intent.ACTION_SENDTO + " mailto:support@app.example",
                PermissionActivity.class.getName(), ThemeActivity.class.getName(), EditSettingsActivity.class.getName(),
                Intent.ACTION_VIEW + " " + store + "com.th.ringtone.maker.pro", MainActivity.class.getName()};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            assertEquals(opens[i], target(shadowOf(settings).getNextStartedActivity()));
        }
        assertTrue(settings.isFinishing());
    }

    @Test
    public void pickedThemeStylesTheNextScreen() {
        SettingsActivity settings = settingsFromHome();
        settings.findViewById(R.id.settings_item_theme).performClick();
        // The theme row starts ThemeActivity for a result with request code 2131.
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(2131, pick.requestCode);
        ThemeActivity themes = Robolectric.buildActivity(ThemeActivity.class, pick.intent).setup().get();
        ((RecyclerView) themes.findViewById(R.id.recycler_theme)).getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        themes.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(themes).getResultCode());
        // Delivers that result to settings, which applies the theme before the user goes back.
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();

        settings.findViewById(R.id.btn_settings_back).performClick();
        // The next home is built from the intent that back sent, and it must use the picked
        // theme's accent colour.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals(Color.parseColor("#FFC107"), ThemeUtils.getAccentColor(home));
        // A later visit that picks nothing reports no change.
        ThemeActivity again = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        again.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
    }

    /** The first TextView under v whose text starts with the prefix. */
    static TextView find(View v, String prefix) {
        // Searches depth first, checking the view itself before its children in order. It returns
        // null when no text matches, so tapNode fails on a missing label.
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(prefix)) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = find(((ViewGroup) v).getChildAt(i), prefix);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A tap on a tree row: its header (the row's parent) takes the click. */
    static void tapNode(View root, String label) {
        ((View) find(root, label).getParent().getParent()).performClick();
    }

    @Test
    public void folderChooserSavesTheChosenFolderAsTheSavePath() throws Exception {
        // Creates Music/Ringtones under external storage so that the tree has a Music node to
        // open.
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        new File(music, "Ringtones").mkdirs();
        // A device with a card: its node is built by a second Single over the first one's tree.
        File card = new File(context.getCacheDir(), "card/Android/data/files/ReRingtoneEditor");
        card.mkdirs();
        // The card directory lives under the cache folder; pointing the static at it makes the
        // chooser add an SD card node.
        MediaUtils.externalAppDirPath = card.getPath();

        FolderActivity chooser = Robolectric.buildActivity(FolderActivity.class).setup().get();
        View tree = chooser.findViewById(R.id.container);
        // The tree fills in on background work, so the test waits up to 250 × 20 ms for the card
        // node while running the main looper.
        for (int i = 0; i < 250 && find(tree, "SD card") == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(find(tree, "SD card"));
        // Internal storage is expanded first so that its Music child exists to be tapped. Choosing
        // Music shows its path in the status bar and enables OK.
        tapNode(tree, "Internal storage");
        tapNode(tree, "Music");
        assertEquals(music.getPath(), ((TextView) chooser.findViewById(R.id.status_bar)).getText().toString());
        assertTrue(chooser.findViewById(R.id.btn_ok_folder).isEnabled());

        // OK creates ReRingtoneEditor inside the chosen folder and stores that folder as the save
        // path. It then shows a dialog naming the folder, and closing the dialog finishes the
        // chooser.
        chooser.findViewById(R.id.btn_ok_folder).performClick();
        assertTrue(new File(music, "ReRingtoneEditor").isDirectory());
        assertEquals(new File(music, "ReRingtoneEditor").getPath(), FeedbackGate.getSavePath(context));
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals(new File(music, "ReRingtoneEditor").getPath(), ((TextView) done.findViewById(R.id.tv_path_folder)).getText().toString());
        done.findViewById(R.id.btn_close).performClick();
        assertTrue(chooser.isFinishing());

        // Home keeps the folder (it can write there) and the editor saves into it.
        Robolectric.buildActivity(MainActivity.class).setup();
        // A home started afterwards keeps the stored path unchanged.
        assertEquals(new File(music, "ReRingtoneEditor").getPath(), FeedbackGate.getSavePath(context));
        // The editor's output path joins that folder with the given name and extension.
        assertEquals(new File(music, "ReRingtoneEditor/tone.mp3").getPath(), TimeUtils.makeOutputPath(context, 3, "tone", ".mp3"));
    }
}

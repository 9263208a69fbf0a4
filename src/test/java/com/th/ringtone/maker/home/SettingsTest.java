package com.th.ringtone.maker.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.th.ringtone.maker.R;
import com.th.ringtone.maker.folder.FolderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import unnamed.FeedbackGate;
import unnamed.MediaUtils;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** The first TextView under v whose text starts with the prefix. */
    static TextView find(View v, String prefix) {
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
        Context context = RuntimeEnvironment.getApplication();
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        new File(music, "Ringtones").mkdirs();
        // A device with a card: its node is built by a second Single over the first one's tree.
        File card = new File(context.getCacheDir(), "card/Android/data/files/ReRingtoneEditor");
        card.mkdirs();
        MediaUtils.externalAppDirPath = card.getPath();

        FolderActivity chooser = Robolectric.buildActivity(FolderActivity.class).setup().get();
        View tree = chooser.findViewById(R.id.container);
        for (int i = 0; i < 250 && find(tree, "SD card") == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(find(tree, "SD card"));
        tapNode(tree, "Internal storage");
        tapNode(tree, "Music");
        assertEquals(music.getPath(), ((TextView) chooser.findViewById(R.id.status_bar)).getText().toString());
        assertTrue(chooser.findViewById(R.id.btn_ok_folder).isEnabled());

        chooser.findViewById(R.id.btn_ok_folder).performClick();
        assertTrue(new File(music, "ReRingtoneEditor").isDirectory());
        assertEquals(music.getPath(), FeedbackGate.getSavePath(context));
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals(new File(music, "ReRingtoneEditor").getPath(), ((TextView) done.findViewById(R.id.tv_path_folder)).getText().toString());
        done.findViewById(R.id.btn_close).performClick();
        assertTrue(chooser.isFinishing());
    }
}

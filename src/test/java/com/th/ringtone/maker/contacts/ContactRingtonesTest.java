/*
 * Exercises the contact screens against a fake contacts provider and a fake media store. It covers
 * assigning a sound from the editor's chooser by tap and by keys, and assigning one through the
 * system picker from the manage list. It also covers the chooser's permission request and its name
 * filter. The asserts read back each contact's stored ringtone from the provider, the toast,
 * whether the screen is finishing, and row texts in the lists.
 */
package com.th.ringtone.maker.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.th.ringtone.maker.R;
import com.th.ringtone.maker.contact.ChooseContactActivity;
import com.th.ringtone.maker.contact.ManageContactRingtoneActivity;
import com.th.ringtone.maker.testutil.FakeMediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ContactRingtonesTest {
    Application app;
    /**
     * Fake contacts provider; ringtoneOf reads back a contact's custom ringtone and db allows
     * direct edits.
     */
    FakeContactsProvider contacts;
    /**
     * Media store URIs for the two sounds whose titles the manage list shows.
     */
    Uri bell;
    Uri chime;
    /**
     * Contact ids returned by the fake provider, used to read back each contact's ringtone.
     */
    long ann;
    long bob;
    long cid;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Granted up front so the screens load without asking; the last test revokes them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // AsyncTasks run inline on the calling thread, so lists loaded in the background are
        // filled before setup() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Registered under the contacts authority so that ContentResolver queries and updates
        // reach the fake.
        contacts = Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
        // Listed as Ann (starred), Bob, Cid; the blank name is left out.
        ann = contacts.add("Ann", 1, 5);
        contacts.add("", 0, 20);
        bob = contacts.add("Bob", 0, 9);
        cid = contacts.add("Cid", 0, 1);
        FakeMediaStore.register();
        // The device's player reads any of these files (RingtoneManager opens one for its title).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        bell = FakeMediaStore.addAudio(app, audioFile("bell.mp3"), "Morning Bell", "me", "ringtones", 3000);
        chime = FakeMediaStore.addAudio(app, audioFile("chime.mp3"), "Soft Chime", "me", "ringtones", 3000);
    }

    File audioFile(String name) throws Exception {
        // 1024 zero bytes; the content is never decoded, since the shadow player answers for any
        // source.
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[1024]);
        }
        return file;
    }

    /** The text of a row's view, the row found by the contact's name. */
    static String rowText(ListView list, String name, int id) {
        // Lays out the rows so they can be searched. It runs on every call because the adapter may
        // have changed since.
        shadowOf(list).populateItems();
        View row = shadowOf(list).findItemContainingText(name);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void chooseContactFromEditorAssignsTappedContactAndManageListShowsTitle() {
        // ACTION_EDIT with bell's URI as data tells the chooser which sound to assign.
        Intent edit = new Intent(Intent.ACTION_EDIT, bell).setClass(app, ChooseContactActivity.class);
        ChooseContactActivity chooser = Robolectric.buildActivity(ChooseContactActivity.class, edit).setup().get();
        ListView list = chooser.getListView();
        shadowOf(list).populateItems();
        // Three rows, because the blank-named contact is not listed.
        assertEquals(3, list.getCount());

        shadowOf(list).performItemClick(shadowOf(list).findIndexOfItemContainingText("Bob"));

        // The sound is stored as its URI string, on Bob only.
        assertEquals(bell.toString(), contacts.ringtoneOf(bob));
        assertNull(contacts.ringtoneOf(ann));
        assertNull(contacts.ringtoneOf(cid));
        // The toast is the success string, a space, then the contact's name.
        assertEquals(app.getString(R.string.success_ass_contact) + " Bob", ShadowToast.getTextOfLatestToast());
        assertTrue(chooser.isFinishing());

        ManageContactRingtoneActivity manage = Robolectric.buildActivity(ManageContactRingtoneActivity.class).setup().get();
        // Idling the main looper runs posted work so the list is filled before its rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        // A contact with a stored URI shows that sound's media store title; one without shows the
        // default label.
        assertEquals("Morning Bell", rowText(manage.getListView(), "Bob", R.id.text_ringtone));
        assertEquals(app.getString(R.string.fd_default), rowText(manage.getListView(), "Cid", R.id.text_ringtone));
    }

    @Test
    public void chooserAssignsTheContactPickedWithTheKeysOnceTheListHasScrolled() {
        // Twenty extra contacts, Zed 10 to Zed 29, make the list taller than the screen. The map
        // turns the picked name back into its id.
        Map<String, Long> more = new HashMap<>();
        for (int i = 10; i < 30; i++) {
            more.put("Zed " + i, contacts.add("Zed " + i, 0, 0));
        }
        Intent edit = new Intent(Intent.ACTION_EDIT, bell).setClass(app, ChooseContactActivity.class);
        ChooseContactActivity chooser = Robolectric.buildActivity(ChooseContactActivity.class, edit).setup().get();
        ListView list = chooser.getListView();
        // Focus lets the DPAD keys move the selection.
        list.requestFocus();
        // Down until the list scrolls, so the rows it brings in are bound after the picked one.
        for (int i = 0; i < 20 && list.getFirstVisiblePosition() == 0; i++) {
            key(chooser, KeyEvent.KEYCODE_DPAD_DOWN);
        }
        // The name is read before ENTER, so the assertion follows whichever row the keys reached.
        String picked = ((TextView) list.getSelectedView().findViewById(R.id.row_display_name)).getText().toString();
        key(chooser, KeyEvent.KEYCODE_ENTER);

        // Checked against the picked name's id, so assigning the most recently bound row instead
        // would fail here.
        assertEquals(bell.toString(), contacts.ringtoneOf(more.get(picked)));
        assertEquals(app.getString(R.string.success_ass_contact) + " " + picked, ShadowToast.getTextOfLatestToast());
        assertTrue(chooser.isFinishing());
    }

    static void key(ChooseContactActivity activity, int code) {
        // A down event then an up event, making one full key press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    @Test
    public void manageTileAssignsPickedRingtoneToTappedContact() {
        ActivityController<ManageContactRingtoneActivity> controller = Robolectric.buildActivity(ManageContactRingtoneActivity.class).setup();
        ManageContactRingtoneActivity manage = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = manage.getListView();
        shadowOf(list).populateItems();

        shadowOf(list).performItemClick(shadowOf(list).findIndexOfItemContainingText("Cid"));

        // The tap opens the system ringtone picker for a result instead of assigning anything
        // directly.
        Intent picker = shadowOf(manage).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        // Cid has no ringtone of its own, so the picker starts at the default ringtone URI.
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE), picker.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));
        // The system picker returns the chosen sound while this screen is in the background.
        controller.pause().stop();
        // -1 is RESULT_OK, and the picked URI is chime.
        shadowOf(manage).receiveResult(picker, -1, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, chime));
        // The result is handled while the screen is stopped; the asserts below check the provider
        // and the list refreshed after it resumes.
        controller.restart().start().resume();

        assertEquals(chime.toString(), contacts.ringtoneOf(cid));
        assertNull(contacts.ringtoneOf(bob));
        // The refreshed list still leaves out the contact with no name, and so does a search.
        assertEquals(3, list.getCount());
        // An empty filter must give the same three rows as no filter.
        manage.searchInput.setText("");
        assertEquals(3, list.getCount());
        assertEquals("Soft Chime", rowText(list, "Cid", R.id.text_ringtone));
        assertEquals(app.getString(R.string.fd_default), rowText(list, "Bob", R.id.text_ringtone));
    }

    @Test
    public void chooserAsksForContactsPermissionThenListsAndFiltersByName() {
        // A contact that already has its own ringtone shows it in the list.
        contacts.db.execSQL("UPDATE contacts SET custom_ringtone = ? WHERE _id = ?", new Object[]{chime.toString(), cid});
        // With both permissions revoked, the chooser asks for them instead of loading, and no
        // adapter is set.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        Intent edit = new Intent(Intent.ACTION_EDIT, bell).setClass(app, ChooseContactActivity.class);
        ChooseContactActivity chooser = Robolectric.buildActivity(ChooseContactActivity.class, edit).setup().get();
        assertNull(chooser.getListAdapter());
        String[] asked = shadowOf(chooser).getLastRequestedPermission().requestedPermissions;
        // The test expects request code 6667, and the manual callback below passes that same code.
        assertEquals(6667, shadowOf(chooser).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(asked);
        // Robolectric does not deliver the permission result itself, so the test calls the handler
        // with both grants (0 is PERMISSION_GRANTED).
        chooser.onRequestPermissionsResult(6667, asked, new int[]{0, 0});
        assertEquals(3, chooser.getListView().getCount());

        // The lower-case ci matches Cid, so the filter ignores case.
        chooser.searchInput.setText("ci");
        ListView list = chooser.getListView();
        assertEquals(1, list.getCount());
        assertEquals("Cid", rowText(list, "Cid", R.id.row_display_name));
    }
}

/*
 * Lets the user pick a contact and sets that contact's custom ringtone to the URI the starting
 * intent carried as data. Contacts come from queryContacts, are wrapped in FilteredCursor to hide
 * rows without a display name, and are shown through ContactAdapter; typing in the search field
 * runs the query again and swaps the cursor. Tapping a row moves the adapter cursor to it, and
 * assignRingtoneToContact writes the ringtone and closes the screen. If the query throws
 * SecurityException, the contacts permission is requested and the same list setup runs again in
 * onRequestPermissionsResult. A banner ad is loaded when AdConfig.adsEnabled is set.
 */
package com.th.ringtone.maker.contact;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.th.ringtone.maker.BaseListActivity;
import com.th.ringtone.maker.R;

import unnamed.AdConfig;
import unnamed.KeyboardUtils;
import unnamed.MediaUtils;
import unnamed.PermissionUtils;

public class ChooseContactActivity extends BaseListActivity implements TextWatcher, View.OnClickListener {
    public EditText searchInput;
    public ImageView clearButton;
    public TextView titleText;
    /**
     * Taken from getIntent().getData() in onCreate; while it is null, taps on contacts do nothing.
     */
    public Uri ringtoneUri;

    public TextView filterText;
    public ContactAdapter contactAdapter;

    public ImageView backButton;
    public ImageView searchButton;
    public LinearLayout searchLayout;

    public AdView adView;

    /**
     * Reads the id and name from whatever row the adapter cursor is on, so callers must move the
     * cursor first. The update targets the contacts URI with that id appended, then shows a toast
     * and calls finish(). Does nothing when the adapter was never built or no ringtone URI was
     * passed.
     */
    public final void assignRingtoneToContact() {
        if (contactAdapter != null && ringtoneUri != null) {
            Cursor c = contactAdapter.getCursor();
            String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
            String name = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
            Uri contactsUri = getContactsUri();
            Uri contactUri = Uri.withAppendedPath(contactsUri, id);

            ContentValues values = new ContentValues();
            values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, ringtoneUri.toString());
            getContentResolver().update(contactUri, values, null, null);

            String msgFormat = getResources().getText(R.string.success_ass_contact) + " " + name;
            Toast.makeText(ChooseContactActivity.this, msgFormat, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * A non-empty filter becomes a LIKE argument wrapped in %, so "jo" matches any name containing
     * jo; the value goes in whereArgs, not into the SQL text. A null or empty filter selects every
     * contact. Rows sort starred first, then by most contacted, then most recently contacted, then
     * by name.
     */
    public final Cursor queryContacts(String filter) {
        String where = null;
        String[] whereArgs = null;
        if (filter != null && filter.length() > 0) {
            where = "(DISPLAY_NAME LIKE ?)";
            whereArgs = new String[]{"%" + filter + "%"};
        }

        return getContentResolver().query(getContactsUri(),

                new String[]{
                        ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.CUSTOM_RINGTONE,
                        ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.Contacts.LAST_TIME_CONTACTED,
                        ContactsContract.Contacts.STARRED,
                        ContactsContract.Contacts.TIMES_CONTACTED,
                },
                where,
                whereArgs,
                "STARRED DESC, TIMES_CONTACTED DESC, LAST_TIME_CONTACTED DESC, DISPLAY_NAME ASC");
    }

    @Override
    public void onClick(View view) {

        // Clearing filterText triggers afterTextChanged, which reloads the full list.
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_delete_search:
                filterText.setText("");
                break;
            case R.id.search_btn:
                // The search button toggles the search row and hides or shows the keyboard along
                // with it.
                if (searchLayout.isShown()) {
                    searchLayout.setVisibility(View.GONE);
                    KeyboardUtils.hideKeyboard(this, searchInput.getWindowToken());
                } else {
                    searchLayout.setVisibility(View.VISIBLE);
                    searchInput.requestFocus();
                    // filterText and searchInput are found by the same id, search_filter, so this
                    // is the same field that just took focus.
                    KeyboardUtils keyboardUtil = new KeyboardUtils(this, filterText);
                    keyboardUtil.showKeyboard();
                }

                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ringtoneUri = getIntent().getData();

        setContentView(R.layout.activity_contact);

        // All three buttons share this activity's onClick, which tells them apart by view id.
        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        clearButton = findViewById(R.id.btn_delete_search);
        clearButton.setOnClickListener(this);

        searchLayout = findViewById(R.id.layout_search);
        searchButton = findViewById(R.id.search_btn);
        searchButton.setOnClickListener(this);

        searchInput = findViewById(R.id.search_filter);
        if (searchInput != null) {
            searchInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        }

        titleText = findViewById(R.id.contact_ringtone_title);
        titleText.setText(R.string.assign_to_contact);

        // If the query throws SecurityException, contactAdapter stays null and the permission
        // request starts; afterTextChanged and assignRingtoneToContact check for null until the
        // adapter exists.
        try {
            String[] contactFrom = new String[]{
                    ContactsContract.Contacts.CUSTOM_RINGTONE,
                    ContactsContract.Contacts.STARRED,
                    ContactsContract.Contacts.DISPLAY_NAME
            };
            int[] contactTo = new int[]{
                    R.id.row_ringtone,
                    R.id.row_starred,
                    R.id.row_display_name
            };
            // dropBlankNames=true makes the wrapper skip contacts whose name is null or empty.
            contactAdapter = new ContactAdapter(this,
                    R.layout.item_choose_contact,
                    new FilteredCursor(queryContacts(""), true),
                    contactFrom,
                    contactTo,
                    0);
            setListAdapter(contactAdapter);
            getListView().setOnItemClickListener(new ContactItemClickListener());
        } catch (java.lang.SecurityException secEx) {
            PermissionUtils.requestContactsPermission(ChooseContactActivity.this);
        } catch (NullPointerException nullEx) {

        }
        // Registered after the list setup whether or not that setup succeeded, so the clear button
        // reacts to typing even before permission is granted.
        filterText = findViewById(R.id.search_filter);
        if (filterText != null) {
            filterText.addTextChangedListener(this);
        }

        if (AdConfig.adsEnabled) {
            try {
                loadDefaultBannerAd();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onDestroy() {
        // Closes the last cursor the adapter holds; earlier cursors were handed over through
        // changeCursor, which closes the one it replaces.
        if (contactAdapter != null) {
            Cursor c = contactAdapter.getCursor();
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();

    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }

        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String[] permissions, final int[] grantResults) {
        // Any denied entry ends here through handlePermissionDenied. Only when none is denied is
        // the list built, with the same columns and wrapper as in onCreate; exceptions during that
        // setup are swallowed.
        if (requestCode == PermissionUtils.REQUEST_CONTACTS) {
            final int length = permissions.length;
            for (int i = 0; i < length; i++) {
                final int result = grantResults[i];

                if (result == PackageManager.PERMISSION_DENIED) {
                    PermissionUtils.handlePermissionDenied(ChooseContactActivity.this);
                    return;
                }
            }

            try {
                String[] contactFrom = new String[]{
                        ContactsContract.Contacts.CUSTOM_RINGTONE,
                        ContactsContract.Contacts.STARRED,
                        ContactsContract.Contacts.DISPLAY_NAME
                };
                int[] contactTo = new int[]{
                        R.id.row_ringtone,
                        R.id.row_starred,
                        R.id.row_display_name
                };
                contactAdapter = new ContactAdapter(this,
                        R.layout.item_choose_contact,
                        new FilteredCursor(queryContacts(""), true),
                        contactFrom,
                        contactTo,
                        0);
                setListAdapter(contactAdapter);
                getListView().setOnItemClickListener(new ContactItemClickListener());
            } catch (java.lang.SecurityException secEx) {

            } catch (NullPointerException nullEx) {

            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    // TextWatcher methods
    @Override
    public void afterTextChanged(Editable s) {
        if (contactAdapter != null) {
            // Queries again on every edit. The replacement cursor is wrapped like the first one,
            // so blank names stay out.
            Cursor cur = queryContacts(filterText.getText().toString());
            contactAdapter.changeCursor(new FilteredCursor(cur, true));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The clear button shows while the field holds any text.
        if (s.length() > 0) {
            clearButton.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(View.GONE);
        }
    }

    /**
     * Because useContactsUri returns true, callers receive the parsed URI.
     */
    @SuppressWarnings("deprecation")
    public final Uri getContactsUri() {
        if (useContactsUri())
            return Uri.parse("content://com.android.contacts/contacts");
        else
            return ContactsContract.Contacts.CONTENT_URI;
    }

    public final boolean useContactsUri() {
        return true;
    }

    public class ContactAdapter extends SimpleCursorAdapter {
        public LayoutInflater inflater;

        public ContactAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
            super(context, layout, c, from, to, flags);
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * Sets the display name directly and shows the ringtone icon only when CUSTOM_RINGTONE
         * holds a non-empty string; INVISIBLE rather than GONE keeps the row's layout the same
         * either way.
         */
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            super.bindView(view, context, cursor);

            TextView row_name = view.findViewById(R.id.row_display_name);
            ImageView row_ringtone = view.findViewById(R.id.row_ringtone);

            String name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
            String ringtone = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.CUSTOM_RINGTONE));
            if (ringtone != null && !ringtone.isEmpty()) {
                row_ringtone.setVisibility(View.VISIBLE);
            } else {
                row_ringtone.setVisibility(View.INVISIBLE);
            }

            row_name.setText(name);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Inflates item_choose_contact without attaching it to parent, whatever layout was
            // passed to the constructor.
            return inflater.inflate(R.layout.item_choose_contact, parent, false);
        }
    }

    /**
     * Shows only those rows of the wrapped cursor that pass the filter, by mapping filtered
     * positions to real ones. Every move method goes through moveToPosition, so getPosition and
     * getCount report filtered values while column reads hit the real row.
     */
    public class FilteredCursor extends CursorWrapper {
        /**
         * Keeps the full length; only its first filteredCount entries are meaningful.
         */
        public int[] positionMap;
        public int filteredCount = 0; // length of map
        public int filteredPosition = 0; // position reported by getPosition

        public FilteredCursor(Cursor cursor, boolean dropBlankNames) {
            super(cursor);
            if (dropBlankNames) {
                filteredCount = super.getCount();

                positionMap = new int[filteredCount];

                // add entries which are tested to be OK
                int p = 0;
                String name;
                // Example: names Ann, empty, null and Bob give positionMap 0, 3 and filteredCount
                // 2.
                for (int i = 0; i < filteredCount; i++) {
                    super.moveToPosition(i);
                    name = super.getString(super.getColumnIndexOrThrow(
                            ContactsContract.Contacts.DISPLAY_NAME));

                    if (!isBlankName(name)) // ignore blank contacts
                    {
                        positionMap[p++] = i;
                    }
                }


                filteredCount = p;
                p = 0;
                super.moveToFirst();
            } else {
                // Without dropping, the map is the identity, so every row is kept.
                filteredCount = super.getCount();

                positionMap = new int[filteredCount];
                for (int i = 0; i < filteredCount; i++) {
                    positionMap[i] = i;
                }
            }


        }

        /**
         * A name made only of spaces is kept, since only null and the empty string count as blank.
         */
        public boolean isBlankName(String name) {
            return name == null || name.isEmpty();
        }

        @Override
        public boolean moveToPosition(int position) {
            // Out-of-range positions return false without moving, which is how moveToNext past the
            // last row ends a loop. In the example above, position 1 moves the wrapped cursor to
            // row 3.
            if (position >= filteredCount || position < 0) {
                return false;
            } else {
                filteredPosition = position;
                return super.moveToPosition(positionMap[position]);
            }

        }

        @Override
        public int getCount() {
            return filteredCount;
        }

        @Override
        public int getPosition() {
            return filteredPosition;
        }

        /**
         * Relative moves count in filtered rows: from filtered 0, move(1) goes to filtered 1
         * whatever real rows lie between.
         */
        @Override
        public boolean move(int offset) {
            return this.moveToPosition(filteredPosition + offset);
        }

        @Override
        public boolean moveToFirst() {
            return this.moveToPosition(0);
        }

        @Override
        public boolean moveToLast() {
            return this.moveToPosition(filteredCount - 1);
        }

        @Override
        public boolean moveToNext() {
            return this.moveToPosition(filteredPosition + 1);
        }

        @Override
        public boolean moveToPrevious() {
            return this.moveToPosition(filteredPosition - 1);
        }
    }

    public class ContactItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The cursor is moved to the tapped row; the write uses the adapter cursor's current
            // row.
            contactAdapter.getCursor().moveToPosition(position);
            assignRingtoneToContact();
        }
    }

    // 載入Banner廣告
    public final void loadBannerAd(String bannerId) {
        // The AdView is built through MediaUtils with a listener that hides it on failure. On
        // load, the listener shows it and attaches it to ll_ads through addAdToLayout, so nothing
        // is added until an ad arrives.
        if (AdConfig.adsEnabled)
            adView = MediaUtils.createBannerAdAppContext(getActivityContext(), bannerId, new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    if (adView != null) {
                        adView.setVisibility(View.GONE);

                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (adView != null) {
                        adView.setVisibility(View.VISIBLE);
                    }

                    addAdToLayout();
                }
            });
    }

    public final void addAdToLayout() {
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.ll_ads);
        MediaUtils.attachBannerAd(mainLayout, adView);
    }

    public final void loadDefaultBannerAd() {
        // Uses the banner_bottom_allscreen_0 string resource as the ad unit id.
        loadBannerAd(getString(R.string.banner_bottom_allscreen_0));
    }

    /**
     * Returns the activity itself; loadBannerAd passes it to MediaUtils.
     */
    public Context getActivityContext() {
        return this;
    }
}

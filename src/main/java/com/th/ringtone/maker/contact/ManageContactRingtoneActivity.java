/*
 * Lets the user set a custom ringtone for each phone contact. Contacts are queried from the
 * contacts provider, wrapped in a FilteredContactCursor that drops rows without a display name,
 * and shown through ContactListAdapter; each search edit re-queries and swaps in a new cursor. A
 * list click stores the row position in selectedPosition, shows an interstitial if one is set, and
 * otherwise opens the system ringtone picker with that contact's current ringtone preselected. The
 * picked URI comes back through onActivityResult and is written to the contact at that same
 * position, so selectedPosition and the adapter's current cursor must still agree when the result
 * arrives.
 */
package com.th.ringtone.maker.contact;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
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

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.th.ringtone.maker.BaseListActivity;
import com.th.ringtone.maker.R;

import unnamed.AdConfig;
import unnamed.KeyboardUtils;
import unnamed.MediaUtils;

@SuppressLint(value={"NonConstantResourceId"})
public class ManageContactRingtoneActivity
extends BaseListActivity
implements TextWatcher,
View.OnClickListener {
    // Null until ContactLoadTask finishes in the background, so refreshContactList,
    // pickRingtoneForSelected and saveRingtone must all allow for a missing adapter.
    public SimpleCursorAdapter contactAdapter;
    public Context hostContext;
    public EditText searchInput;
    public ImageView searchButton;
    public TextView titleView;
    public ImageView backButton;
    public ImageView clearSearchButton;
    public LinearLayout searchLayout;
    public AdView adView;
    public InterstitialAd interstitialAd;
    // This is an index into whatever cursor the adapter holds when the ringtone is picked or
    // saved. It is set only by a list click.
    public int selectedPosition = 0;

    // Reads the selected contact's custom_ringtone from the adapter's cursor and opens the picker
    // with it, falling back to the system default ringtone URI when the contact has none.
    public final void pickRingtoneForSelected() {
        try {
            Cursor cursor = this.contactAdapter.getCursor();
            // The cursor is a FilteredContactCursor, so this list position is mapped through its
            // rowIndex to the matching provider row.
            cursor.moveToPosition(this.selectedPosition);
            String ringtoneUri = cursor.getString(cursor.getColumnIndexOrThrow("custom_ringtone"));
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            if (ringtoneUri != null) {
                uri = Uri.parse(ringtoneUri);
            }
            // Any Throwable here, such as a null adapter before loading finishes or a bad column,
            // is swallowed, and in that case no picker opens.
            this.launchRingtonePicker(uri);
        }
        catch (Throwable ignored) {
        }
    }

    public final void showAdContainer() {
        LinearLayout linearLayout = this.findViewById(R.id.ll_ads);
        MediaUtils.attachBannerAd(linearLayout, this.adView);
    }

    // Re-runs the query with the current search text and swaps in a new filtered cursor;
    // changeCursor also closes the old one. It does nothing while the adapter is still null.
    public final void refreshContactList() {
        if (this.contactAdapter != null) {
            this.contactAdapter.changeCursor(new FilteredContactCursor(this.queryContacts(this.searchInput.getText().toString()), true));
        }
    }

    // Returns true only when an interstitial was shown, which tells the click listener to skip the
    // picker.
    public final boolean showInterstitial() {
        if (this.interstitialAd != null) {
            this.interstitialAd.show(this);
            return true;
        }
        return false;
    }

    public void afterTextChanged(Editable editable) {
        this.refreshContactList();
    }

    // Android calls this before onResume, so the save reads the same cursor the click used, before
    // the refresh in onResume replaces it.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent chosenRingtone) {
        // Request code 1 matches the one used by launchRingtonePicker.
        if (resultCode == RESULT_OK && requestCode == 1) {
            Uri ringtoneUri = chosenRingtone.getParcelableExtra("android.intent.extra.ringtone.PICKED_URI");
            this.saveRingtone(ringtoneUri);
            // After writing the contact, this broadcasts the caller-info cache update action.
            Intent intent = new Intent("com.android.phone.UPDATE_CALLER_INFO_CACHE");
            this.sendBroadcast(intent);
        }
    }

    // Clearing the text on btn_delete_search fires both text callbacks: onTextChanged hides the
    // clear button and afterTextChanged reloads the unfiltered list. As the last case, it needs no
    // break.
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back: {
                this.finish();
                break;
            }
            case R.id.search_btn: {
                if (this.searchInput.isShown()) {
                    // The button toggles the search bar together with the keyboard.
                    this.searchLayout.setVisibility(View.GONE);
                    KeyboardUtils.hideKeyboard(this, this.searchInput.getWindowToken());
                    break;
                }
                this.searchLayout.setVisibility(View.VISIBLE);
                this.searchInput.requestFocus();
                KeyboardUtils keyboardUtils = new KeyboardUtils(this, this.searchInput);
                keyboardUtils.showKeyboard();
                break;
            }
            case R.id.btn_delete_search: {
                this.searchInput.setText("");
            }
        }
    }

    // Sets up the views and listeners, starts the contact load off the main thread, and loads the
    // bottom banner only when ads are enabled. A banner failure is ignored so the screen still
    // opens.
    @Override
    @SuppressLint(value={"CutPasteId"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The feature has to be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.hostContext = this;
        this.setContentView(R.layout.activity_contact);
        this.backButton = this.findViewById(R.id.btn_back);
        this.backButton.setOnClickListener(this);
        this.searchButton = this.findViewById(R.id.search_btn);
        this.searchButton.setOnClickListener(this);
        this.clearSearchButton = this.findViewById(R.id.btn_delete_search);
        this.clearSearchButton.setOnClickListener(this);
        this.searchLayout = this.findViewById(R.id.layout_search);
        this.searchInput = this.findViewById(R.id.search_filter);
        if (this.searchInput != null) {
            this.searchInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            this.searchInput.addTextChangedListener(this);
        }
        this.titleView = this.findViewById(R.id.contact_ringtone_title);
        this.titleView.setText(R.string.manage_contact_ring);
        // The list adapter is attached only in the task's onPostExecute, not here.
        new ContactLoadTask().execute();
        if (AdConfig.adsEnabled) {
            try {
                this.loadDefaultBanner();
            }
            catch (Exception ignored) {
            }
        }
    }

    public void onDestroy() {
        if (this.adView != null) {
            this.adView.destroy();
        }
        super.onDestroy();
    }

    public void onPause() {
        if (this.adView != null) {
            this.adView.pause();
        }
        super.onPause();
    }

    // If the background load has not finished yet, the adapter is null, so the refresh does
    // nothing and only invalidateViews runs.
    public void onResume() {
        super.onResume();
        if (this.adView != null) {
            this.adView.resume();
        }
        this.refreshContactList();
        this.getListView().invalidateViews();
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // The clear button shows while the field holds any text.
        if (charSequence.length() > 0) {
            this.clearSearchButton.setVisibility(View.VISIBLE);
        } else {
            this.clearSearchButton.setVisibility(View.GONE);
        }
    }

    public final void saveRingtone(Uri uri) {
        try {
            Cursor cursor = this.contactAdapter.getCursor();
            cursor.moveToPosition(this.selectedPosition);
            String contactId = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
            Uri contactUri = Uri.withAppendedPath(this.contactsUri(), contactId);
            ContentValues values = new ContentValues();
            values.put("custom_ringtone", uri.toString());
            this.getContentResolver().update(contactUri, values, null, null);
        }
        catch (Throwable th) {
            th.printStackTrace();
        }
    }

    // A null or empty query applies no selection and returns every contact. Otherwise the text is
    // wrapped for a substring match, so "an" becomes "%an%", and a typed % or _ acts as a LIKE
    // wildcard.
    public final Cursor queryContacts(String searchQuery) {
        String selection = null;
        String[] selectionArgs = null;
        if (searchQuery != null && searchQuery.length() > 0) {
            selection = "(DISPLAY_NAME LIKE ?)";
            selectionArgs = new String[]{"%" + searchQuery + "%"};
        }
        ContentResolver cr = this.getContentResolver();
        // Starred contacts come first, then contacts by times contacted and by last contact time,
        // each in descending order, and ties are broken by name A to Z.
        String sortOrder = "STARRED DESC, TIMES_CONTACTED DESC, LAST_TIME_CONTACTED DESC, DISPLAY_NAME ASC";
        // The projection holds _id and custom_ringtone for saving and picking, display_name for
        // the filter and the list, and the three sort columns.
        return cr.query(this.contactsUri(), new String[]{"_id", "custom_ringtone", "display_name", "last_time_contacted", "starred", "times_contacted"}, selection, selectionArgs, sortOrder);
    }

    // Request code 1 has to match the check in onActivityResult. The picker offers a default
    // entry, hides the silent entry and preselects existingUri.
    public final void launchRingtonePicker(Uri existingUri) {
        Intent intent = new Intent("android.intent.action.RINGTONE_PICKER");
        intent.putExtra("android.intent.extra.ringtone.SHOW_DEFAULT", true);
        intent.putExtra("android.intent.extra.ringtone.TYPE", RingtoneManager.TYPE_RINGTONE);
        intent.putExtra("android.intent.extra.ringtone.SHOW_SILENT", false);
        intent.putExtra("android.intent.extra.ringtone.EXISTING_URI", existingUri);
        this.startActivityForResult(intent, 1);
    }

    // useContactsUriCompat always returns true, so the literal URI is the one used. It names the
    // same table as ContactsContract.Contacts.CONTENT_URI.
    public final Uri contactsUri() {
        if (this.useContactsUriCompat()) {
            return Uri.parse("content://com.android.contacts/contacts");
        }
        return ContactsContract.Contacts.CONTENT_URI;
    }

    // The listener hides the banner when loading fails. When a load succeeds, it makes the banner
    // visible and attaches it to the ll_ads container.
    public final void loadBanner(String adUnitId) {
        if (AdConfig.adsEnabled) {
            this.adView = MediaUtils.createBannerAd(this.getActivityContext(), adUnitId, new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    super.onAdFailedToLoad(error);
                    if (ManageContactRingtoneActivity.this.adView != null) {
                        ManageContactRingtoneActivity.this.adView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (ManageContactRingtoneActivity.this.adView != null) {
                        ManageContactRingtoneActivity.this.adView.setVisibility(View.VISIBLE);
                    }
                    ManageContactRingtoneActivity.this.showAdContainer();
                }
            });
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    public final void loadDefaultBanner() {
        this.loadBanner(this.getString(R.string.banner_bottom_allscreen_0));
    }

    public Context getActivityContext() {
        return this;
    }

    public final boolean useContactsUriCompat() {
        return true;
    }

    public class ContactListAdapter
    extends SimpleCursorAdapter {
        public LayoutInflater inflater;

        public ContactListAdapter(Context context, int layoutId, Cursor rowCursor, String[] bindFrom, int[] bindTo, int flags) {
            super(context, layoutId, rowCursor, bindFrom, bindTo, flags);
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public View newView(Context context, Cursor contactCursor, ViewGroup root) {
            return this.inflater.inflate(R.layout.item_contact, root, false);
        }

        /**
         * super.bindView first copies _id, display_name and custom_ringtone into the mapped views.
         * The ringtone text is then replaced by a readable title, or by the default label when the
         * URI is empty or cannot be resolved.
         */
        @Override
        public void bindView(View view, Context context, Cursor contactCursor) {
            super.bindView(view, context, contactCursor);
            TextView displayNameText = view.findViewById(R.id.row_display_name);
            TextView ringtoneNameText = view.findViewById(R.id.text_ringtone);
            String displayName = contactCursor.getString(contactCursor.getColumnIndexOrThrow("display_name"));
            String ringtoneUriString = contactCursor.getString(contactCursor.getColumnIndexOrThrow("custom_ringtone"));
            if (ringtoneUriString == null || ringtoneUriString.isEmpty()) {
                ringtoneNameText.setText(ManageContactRingtoneActivity.this.getString(R.string.fd_default));
            } else {
                Uri ringtoneUri = Uri.parse(ringtoneUriString);
                Ringtone ringtone = RingtoneManager.getRingtone(ManageContactRingtoneActivity.this, ringtoneUri);
                // This early return skips the explicit name set below, but super.bindView has
                // already written display_name into that view.
                if (ringtone == null) {
                    ringtoneNameText.setText(ManageContactRingtoneActivity.this.getString(R.string.fd_default));
                    return;
                } else {
                    String ringtoneTitle = ringtone.getTitle(ManageContactRingtoneActivity.this);
                    ringtoneNameText.setText(ringtoneTitle);
                }
            }
            displayNameText.setText(displayName);
        }
    }

    public class ContactItemClickListener
    implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
            // The position is stored before the interstitial check, so a later pick and save use
            // this row.
            ManageContactRingtoneActivity.this.selectedPosition = position;
            // When an interstitial ad is set, the click shows it and the picker does not open.
            if (!ManageContactRingtoneActivity.this.showInterstitial()) {
                ManageContactRingtoneActivity.this.pickRingtoneForSelected();
            }
        }
    }

    /* Cursor view that can skip contacts without a display name. */
    public class FilteredContactCursor
    extends CursorWrapper {
        /**
         * Maps each visible position to a row of the wrapped cursor. Only the first rowCount
         * entries are meaningful, and the array stays null when the wrapped cursor is null.
         */
        public int[] rowIndex;
        /**
         * The wrapper's own logical position. It changes only when a move lands in range.
         */
        public int cursorPosition = 0;
        public int rowCount = 0;

        /**
         * With a null cursor, rowCount stays 0, so every move returns false and getCount is 0.
         */
        public FilteredContactCursor(Cursor cursor, boolean removeBlankNames) {
            super(cursor);
            if (cursor == null) {
                return;
            }
            if (removeBlankNames) {
                // Compacts the indexes of non-blank rows to the front of the array. For names "A",
                // null, "", "B", rowIndex starts with 0 and 3 and rowCount ends at 2.
                this.rowIndex = new int[this.rowCount = super.getCount()];
                for (int i = 0; i < this.rowCount; ++i) {
                    super.moveToPosition(i);
                    // this.getString reads the wrapped cursor at row i, where super.moveToPosition
                    // has just placed it.
                    String displayName = this.getString(cursor.getColumnIndexOrThrow("display_name"));
                    if (this.isBlankName(displayName)) continue;
                    this.rowIndex[this.cursorPosition++] = i;
                }
                this.rowCount = this.cursorPosition;
                this.cursorPosition = 0;
                // The logical position is reset to 0 after the scan has moved the wrapped cursor.
                super.moveToFirst();
            } else {
                this.rowIndex = new int[this.rowCount = super.getCount()];
                for (int i = 0; i < this.rowCount; ++i) {
                    this.rowIndex[i] = i;
                }
            }
        }

        /**
         * A position outside 0 to rowCount-1 returns false and keeps the previous position. Moving
         * past the last row therefore leaves the cursor on that row instead of after it.
         */
        public boolean moveToPosition(int position) {
            if (position < this.rowCount && position >= 0) {
                this.cursorPosition = position;
                return super.moveToPosition(this.rowIndex[position]);
            }
            return false;
        }

        public boolean isBlankName(String displayName) {
            return displayName == null || displayName.isEmpty();
        }

        public int getCount() {
            return this.rowCount;
        }

        public int getPosition() {
            return this.cursorPosition;
        }

        /**
         * Offsets are counted in visible rows, so skipped blank-name rows are never landed on.
         */
        public boolean move(int offset) {
            return this.moveToPosition(this.cursorPosition + offset);
        }

        public boolean moveToFirst() {
            return this.moveToPosition(0);
        }

        public boolean moveToLast() {
            return this.moveToPosition(this.rowCount - 1);
        }

        public boolean moveToNext() {
            return this.moveToPosition(this.cursorPosition + 1);
        }

        public boolean moveToPrevious() {
            return this.moveToPosition(this.cursorPosition - 1);
        }
    }

    // Builds the first cursor and adapter on a background thread, then attaches the adapter on the
    // main thread.
    public class ContactLoadTask
    extends AsyncTask<Void, Void, Void> {
        public ContactLoadTask() {
        }

        @Override
        public Void doInBackground(Void ... params) {
            try {
                FilteredContactCursor filteredCursor = new FilteredContactCursor(queryContacts(""), true);
                // The adapter starts with the unfiltered list because the query text is empty;
                // later searches go through refreshContactList.
                ManageContactRingtoneActivity.this.contactAdapter = new ContactListAdapter(ManageContactRingtoneActivity.this, R.layout.item_contact, filteredCursor, new String[]{"_id", "display_name", "custom_ringtone"}, new int[]{R.id.list_index, R.id.row_display_name, R.id.text_ringtone}, 0);
            }
            catch (Throwable ignored) {
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (ManageContactRingtoneActivity.this.contactAdapter == null) {
                return;
            }
            try {
                // The click listener is set only here, so rows cannot be clicked until loading
                // succeeds.
                ManageContactRingtoneActivity.this.setListAdapter(ManageContactRingtoneActivity.this.contactAdapter);
                ManageContactRingtoneActivity.this.getListView().setOnItemClickListener(new ContactItemClickListener());
                ManageContactRingtoneActivity.this.contactAdapter.notifyDataSetChanged();
            }
            catch (Throwable ignored) {
            }
        }
    }
}

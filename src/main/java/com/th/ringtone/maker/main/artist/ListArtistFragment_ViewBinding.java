/*
 * Links ListArtistFragment's annotated fields and its delete-button handler to the views of an
 * inflated layout, in the form ButterKnife.bind looks up. Each field is found by view id, and a
 * missing view or wrong type fails at once. The delete button is both a field and a click target,
 * so one lookup serves both. Its clicks pass through a debouncing listener. unbind clears every
 * field and the listener.
 */
package com.th.ringtone.maker.main.artist;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.th.ringtone.maker.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ListArtistFragment_ViewBinding implements Unbinder {
    public ListArtistFragment target;
    public View clickView;

    public ListArtistFragment_ViewBinding(ListArtistFragment listArtistFragment, View view) {
        this.target = listArtistFragment;
        listArtistFragment.rcView = Utils.findRequiredViewAsType(view, R.id.rc_view, "field 'rcView'", RecyclerView.class);
        listArtistFragment.mEditText = Utils.findRequiredViewAsType(view, R.id.search_filter, "field 'mEditText'", EditText.class);
        // One lookup serves both the field and the click handler. castView then checks that the
        // view is an ImageView before it is stored.
        View deleteView = Utils.findRequiredView(view, R.id.btn_delete_search, "field 'btnDelete' and method 'OnClickDelete'");
        listArtistFragment.btnDelete = Utils.castView(deleteView, R.id.btn_delete_search, "field 'btnDelete'", ImageView.class);
        this.clickView = deleteView;
        deleteView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                listArtistFragment.OnClickDelete();
            }
        });
        listArtistFragment.btnSearch = Utils.findRequiredViewAsType(view, R.id.btn_search, "field 'btnSearch'", ImageView.class);
        // Stored as a plain View, so no type check is made.
        listArtistFragment.viewSearch = Utils.findRequiredView(view, R.id.view_search, "field 'viewSearch'");
    }

    @Override
    public void unbind() {
        ListArtistFragment listArtistFragment = this.target;
        if (listArtistFragment != null) {
            this.target = null;
            listArtistFragment.rcView = null;
            listArtistFragment.mEditText = null;
            listArtistFragment.btnDelete = null;
            listArtistFragment.btnSearch = null;
            listArtistFragment.viewSearch = null;
            this.clickView.setOnClickListener(null);
            this.clickView = null;
            return;
        }
        // Reached only when unbind runs again after the target has already been cleared.
        throw new IllegalStateException("Bindings already cleared.");
    }
}

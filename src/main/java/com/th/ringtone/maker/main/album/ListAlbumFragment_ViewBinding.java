/*
 * Connects the album list fragment's views for ButterKnife. The constructor assigns its five view
 * fields from the layout and makes the delete button call OnClickDelete. unbind clears the fields
 * and that listener.
 */
package com.th.ringtone.maker.main.album;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.th.ringtone.maker.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ListAlbumFragment_ViewBinding implements Unbinder {
    public ListAlbumFragment target;

    public View deleteButton;

    public ListAlbumFragment_ViewBinding(final ListAlbumFragment target, View source) {
        this.target = target;

        target.rcView = Utils.findRequiredViewAsType(source, R.id.rc_view, "field 'rcView'", RecyclerView.class);
        target.mEditText = Utils.findRequiredViewAsType(source, R.id.search_filter, "field 'mEditText'", EditText.class);
        View view;
        // The delete button is both a bound field and a click target, so it is looked up once,
        // cast separately, and kept in deleteButton for unbind.
        view = Utils.findRequiredView(source, R.id.btn_delete_search, "field 'btnDelete' and method 'OnClickDelete'");
        target.btnDelete = Utils.castView(view, R.id.btn_delete_search, "field 'btnDelete'", ImageView.class);
        deleteButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClickDelete();
            }
        });
        target.btnSearch = Utils.findRequiredViewAsType(source, R.id.btn_search, "field 'btnSearch'", ImageView.class);
        target.viewSearch = Utils.findRequiredView(source, R.id.view_search, "field 'viewSearch'");
    }

    @Override
    public void unbind() {
        ListAlbumFragment target = this.target;
        // A second unbind throws, since the first one sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rcView = null;
        target.mEditText = null;
        target.btnDelete = null;
        target.btnSearch = null;
        target.viewSearch = null;

        // Clearing the listener drops the anonymous listener's reference to the fragment.
        deleteButton.setOnClickListener(null);
        deleteButton = null;
    }
}

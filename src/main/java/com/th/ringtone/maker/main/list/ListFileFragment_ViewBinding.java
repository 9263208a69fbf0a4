/*
 * Fills the fragment's five @BindView fields by looking up each id in the inflated view and
 * casting it to the field's type. ButterKnife.bind(this, rootView) in the fragment runs this
 * constructor. unbind only drops the reference to the fragment and leaves its view fields set.
 */
package com.th.ringtone.maker.main.list;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.th.ringtone.maker.R;

import butterknife.internal.Utils;

public class ListFileFragment_ViewBinding implements Unbinder {
    public ListFileFragment target;

    public ListFileFragment_ViewBinding(ListFileFragment target, View source) {
        this.target = target;

        // The quoted field description is used in the error ButterKnife raises when the id is
        // missing or has another type.
        target.mEditText = Utils.findRequiredViewAsType(source, R.id.search_filter_main_ui,
                "field 'mEditText'", EditText.class);
        target.btnDeleteSearch = Utils.findRequiredViewAsType(source, R.id.btn_delete_search,
                "field 'btnDeleteSearch'", ImageView.class);
        target.btnSearch = Utils.findRequiredViewAsType(source, R.id.btn_search,
                "field 'btnSearch'", ImageView.class);
        target.tvPlease = Utils.findRequiredViewAsType(source, R.id.tv_please,
                "field 'tvPlease'", TextView.class);
        target.mRcView = Utils.findRequiredViewAsType(source, R.id.rv_view,
                "field 'mRcView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        // The fragment's view fields keep their views after this call.
        target = null;
    }

}

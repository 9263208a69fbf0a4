package com.th.ringtone.maker.main.list;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.th.ringtone.maker.R;

import unnamed.ViewUtils;

public class ListFileFragment_ViewBinding implements Unbinder {
    public ListFileFragment target;

    public ListFileFragment_ViewBinding(ListFileFragment target, View source) {
        this.target = target;

        target.mEditText = ViewUtils.c(source, R.id.search_filter_main_ui,
                "field 'mEditText'", EditText.class);
        target.btnDeleteSearch = ViewUtils.c(source, R.id.btn_delete_search,
                "field 'btnDeleteSearch'", ImageView.class);
        target.btnSearch = ViewUtils.c(source, R.id.btn_search,
                "field 'btnSearch'", ImageView.class);
        target.tvPlease = ViewUtils.c(source, R.id.tv_please,
                "field 'tvPlease'", TextView.class);
        target.mRcView = ViewUtils.c(source, R.id.rv_view,
                "field 'mRcView'", RecyclerView.class);
    }

}

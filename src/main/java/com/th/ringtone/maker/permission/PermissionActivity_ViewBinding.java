/*
 * Connects PermissionActivity to its layout. The constructor looks up each required view, assigns
 * the activity's fields and attaches debounced click listeners that call the activity's handlers,
 * and unbind reverses all of it. The binding holds the activity and the two clickable views until
 * unbind clears them, and unbind may run only once.
 */
package com.th.ringtone.maker.permission;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.th.ringtone.maker.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PermissionActivity_ViewBinding implements Unbinder {
    public PermissionActivity target;
    public View viewGoToAppInfo;
    public View viewClosePermission;

    public PermissionActivity_ViewBinding(PermissionActivity permissionActivity, View view) {
        this.target = permissionActivity;
        permissionActivity.viewStorage = Utils.findRequiredView(view, R.id.view_storage, "field 'viewStorage'");
        permissionActivity.viewStorage33 = Utils.findRequiredView(view, R.id.view_storage_33, "field 'viewStorage33'");
        // One lookup serves both the tvGoto field and the OnClickAppInfo click, so the view is
        // also kept in viewGoToAppInfo to detach its listener later.
        View appInfoView = Utils.findRequiredView(view, R.id.go_to_app_info, "field 'tvGoto' and method 'OnClickAppInfo'");
        permissionActivity.tvGoto = Utils.castView(appInfoView, R.id.go_to_app_info, "field 'tvGoto'", TextView.class);
        this.viewGoToAppInfo = appInfoView;
        // DebouncingOnClickListener forwards to doClick and drops a click that arrives right after
        // another, so a double tap opens app info once.
        appInfoView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                permissionActivity.OnClickAppInfo();
            }
        });
        View closeView = Utils.findRequiredView(view, R.id.btn_close_permission, "method 'OnClickBack'");
        this.viewClosePermission = closeView;
        closeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                permissionActivity.OnClickBack();
            }
        });
    }

    @Override
    public void unbind() {
        PermissionActivity target = this.target;
        // A second unbind throws because the first one already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.viewStorage = null;
        target.viewStorage33 = null;
        target.tvGoto = null;
        viewGoToAppInfo.setOnClickListener(null);
        viewGoToAppInfo = null;
        viewClosePermission.setOnClickListener(null);
        viewClosePermission = null;
    }
}

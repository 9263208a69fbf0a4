/*
 * Shows the screen that explains storage access and links to the system app-info page. ButterKnife
 * binds the three views and wires the two clicks once onCreate calls bind after setContentView, so
 * the fields are null before that. Only one of the two storage panels is shown, picked by Android
 * version.
 */
package com.th.ringtone.maker.permission;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.th.ringtone.maker.BaseActivity;
import com.th.ringtone.maker.R;

import unnamed.FeedbackGate;
import unnamed.MediaUtils;
import unnamed.PermissionUtils;

@SuppressLint("NonConstantResourceId")
public class PermissionActivity extends BaseActivity {
    @BindView(R.id.view_storage)
    public View viewStorage;
    @BindView(R.id.view_storage_33)
    public View viewStorage33;
    @BindView(R.id.go_to_app_info)
    public TextView tvGoto;

    @OnClick(R.id.go_to_app_info)
    public void OnClickAppInfo() {
        // Opens the app-info page, then calls onBackPressed, the same step the close button takes.
        PermissionUtils.openAppInfo(this);
        onBackPressed();
    }

    @OnClick(R.id.btn_close_permission)
    public void OnClickBack() {
        onBackPressed();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.permission_activity);
        ButterKnife.bind(this);
        FeedbackGate.setScreenFlag(this, false);
        // Android 13 and later show the view_storage_33 panel and earlier versions the
        // view_storage panel, so exactly one of them is VISIBLE.
        viewStorage.setVisibility(MediaUtils.isAndroid13OrLater() ? View.GONE : View.VISIBLE);
        viewStorage33.setVisibility(MediaUtils.isAndroid13OrLater() ? View.VISIBLE : View.GONE);
        // The app-info text is drawn underlined.
        tvGoto.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
    }
}

/*
 * Shows a screen where the user picks between a simple and a detailed edit mode. onCreate wires
 * the back button, then two label click handlers that recolor both labels and pass the chosen mode
 * to FeedbackGate.setDetailedEdit. Finally it reads FeedbackGate.isDetailedEdit to color the
 * stored mode's label as selected.
 */
package com.th.ringtone.maker.edit;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.th.ringtone.maker.BaseActivity;
import com.th.ringtone.maker.R;

import unnamed.FeedbackGate;
import unnamed.ThemeUtils;

public class EditSettingsActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_settings);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Both labels are final so that each anonymous handler below can recolor the other label
        // as well as its own.
        final TextView tvSimple = findViewById(R.id.tv_simple);
        final TextView tvDetailed = findViewById(R.id.tv_detailed);

        tvSimple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvSimple.setTextColor(ThemeUtils.getSelectedTextColor(EditSettingsActivity.this));
                tvDetailed.setTextColor(ThemeUtils.getUnselectedTextColor(EditSettingsActivity.this));
                FeedbackGate.setDetailedEdit(EditSettingsActivity.this, false);
            }
        });
        tvDetailed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvDetailed.setTextColor(ThemeUtils.getSelectedTextColor(EditSettingsActivity.this));
                tvSimple.setTextColor(ThemeUtils.getUnselectedTextColor(EditSettingsActivity.this));
                FeedbackGate.setDetailedEdit(EditSettingsActivity.this, true);
            }
        });

        // Only the stored mode's label gets the selected color here. The other keeps the color the
        // layout gave it until a click recolors it.
        if (FeedbackGate.isDetailedEdit(this)) {
            tvDetailed.setTextColor(ThemeUtils.getSelectedTextColor(this));
        } else {
            tvSimple.setTextColor(ThemeUtils.getSelectedTextColor(this));
        }
    }
}

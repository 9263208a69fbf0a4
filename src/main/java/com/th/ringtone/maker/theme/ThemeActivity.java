/*
 * Shows three theme labels in a RecyclerView and marks the row whose index ThemeUtils reports as
 * current. Tapping a row stores its position in the static ThemeUtils.changedTheme, saves it
 * through ThemeUtils.saveTheme, and recreates the activity. On back, onBackPressed returns
 * RESULT_OK to the caller if changedTheme is no longer -1. The label order must match the indices
 * that ThemeUtils saves and returns.
 */
package com.th.ringtone.maker.theme;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.th.ringtone.maker.BaseActivity;
import com.th.ringtone.maker.R;
import com.th.ringtone.maker.main.utils.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import unnamed.ThemeUtils;

public class ThemeActivity extends BaseActivity {

    /**
     * Filled in onCreate before the adapter is attached. Positions 0 to 2 are the indices passed
     * to saveTheme and read back from getThemeIndex.
     */
    public final List<String> themeNames = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        themeNames.add(getString(R.string.fd_default));
        themeNames.add(getString(R.string.str_dark));
        themeNames.add(getString(R.string.str_light));

        setContentView(R.layout.activity_theme);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        RecyclerView rvTheme = findViewById(R.id.recycler_theme);
        rvTheme.setHasFixedSize(true);
        rvTheme.setLayoutManager(new WrapContentLinearLayoutManager(this));
        rvTheme.setAdapter(new ThemeAdapter());
    }

    @Override
    public void onBackPressed() {
        // changedTheme is static, so a value set by a tap outlives recreate() and is still seen by
        // the rebuilt activity.
        if (ThemeUtils.changedTheme != -1) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeViewHolder> {

        public ThemeAdapter() {}

        @Override
        public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ThemeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_theme, parent, false));
        }

        @Override
        public void onBindViewHolder(ThemeViewHolder holder, int position) {
            String themeName = themeNames.get(position);
            holder.titleView.setText(themeName);
            // Selection is decided by comparing labels: if getThemeIndex returns 2, the row
            // showing the third label gets the selected colour and check. An index outside 0..2
            // makes get throw.
            if (themeName.equals(themeNames.get(ThemeUtils.getThemeIndex(ThemeActivity.this)))) {
                holder.titleView.setTextColor(ThemeUtils.getSelectedColor(ThemeActivity.this));
                holder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                holder.titleView.setTextColor(ThemeUtils.getNormalColor(ThemeActivity.this));
                // Both branches set colour and visibility because holders are recycled. INVISIBLE
                // keeps the icon's space so row text does not shift.
                holder.checkIcon.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return themeNames.size();
        }

        public class ThemeViewHolder extends RecyclerView.ViewHolder {
            public ImageView checkIcon;
            public TextView titleView;

            public ThemeViewHolder(View itemView) {
                super(itemView);
                checkIcon = itemView.findViewById(R.id.image_theme);
                titleView = itemView.findViewById(R.id.text_theme);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tapped position is kept in memory for onBackPressed and also
                        // persisted. recreate() then rebuilds the screen so rows rebind against
                        // the saved index.
                        ThemeUtils.changedTheme = getAdapterPosition();
                        ThemeUtils.saveTheme(getAdapter().getActivity(), getAdapterPosition());
                        recreate();
                    }
                });
            }

            final ThemeAdapter getAdapter() {
                return ThemeAdapter.this;
            }
        }

        final ThemeActivity getActivity() {
            return ThemeActivity.this;
        }
    }

}

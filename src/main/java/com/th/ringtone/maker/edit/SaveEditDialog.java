/*
 * Shows a dialog where the user picks a file name, a sound type and a quality, and passes those
 * choices to a SaveListener when Save is tapped. The constructor fills both spinners, sets the
 * type to index 3 and the quality to index 1, and writes a suggested name made of the base name
 * plus the type label. When the type changes, refreshFilename puts in a new suggestion only if the
 * field still holds the old one, which it rebuilds from selectedType. Save and Cancel both dismiss
 * the dialog, but only Save reports.
 */
package com.th.ringtone.maker.edit;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.th.ringtone.maker.R;

import java.util.ArrayList;

public class SaveEditDialog extends Dialog {

    public final SaveListener listener;
    public final String baseName;
    public final ArrayList<String> typeNames;
    public final ArrayList<String> qualityNames;
    /**
     * Index into typeNames of the type whose label was last written into the name field;
     * refreshFilename uses it to rebuild the old suggestion.
     */
    public int selectedType;
    public final EditText filenameEdit;
    public final Spinner typeSpinner;
    public Spinner qualitySpinner;

    public interface SaveListener {
        /**
         * Receives the name text, the type position in typeNames order (music, alarm,
         * notification, ringtone) and the quality position from 0 to 4 in qualityNames order.
         */
        public void onSave(String filename, int type, int quality);
    }

    public class SaveClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // Spinner positions are passed, not labels. A null listener still lets the dialog
                // close.
                listener.onSave(filenameEdit.getText().toString(), typeSpinner.getSelectedItemPosition(), qualitySpinner.getSelectedItemPosition());
            }
            dismiss();
        }
    }

    public class CancelClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            dismiss();
        }
    }

    public class TypeSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
            // Passing true keeps a name the user typed; only a field that still holds the current
            // suggestion is rewritten for the new type.
            refreshFilename(true);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    public SaveEditDialog(Context context, Resources res, String nameBase, SaveListener listener) {
        super(context);
        // Must come before setContentView, since Android rejects window feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        this.listener = listener;

        SaveClickListener saveClickListener = new SaveClickListener();
        CancelClickListener cancelClickListener = new CancelClickListener();

        setContentView(R.layout.dialog_save_edit);
        setTitle(res.getString(R.string.save_as));

        typeNames = new ArrayList<>();

        typeNames.add(res.getString(R.string.type_music));
        typeNames.add(res.getString(R.string.type_alarm));
        typeNames.add(res.getString(R.string.type_notification));
        // The order of these four entries fixes the type index sent to onSave; index 3 is the
        // ringtone label used as the default below.
        typeNames.add(res.getString(R.string.type_ringtone));

        qualityNames = new ArrayList<>();
        // The padding only changes how the labels look; the listener gets the position, not this
        // text.
        qualityNames.add("    64kb/s ");
        qualityNames.add("   128kb/s  ");
        qualityNames.add("   192kb/s  ");
        qualityNames.add("   256kb/s  ");
        qualityNames.add("   320kb/s  ");

        filenameEdit = findViewById(R.id.filename);
        filenameEdit.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        this.baseName = nameBase;

        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, typeNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        typeSpinner = findViewById(R.id.ringtone_type);
        typeSpinner.setAdapter(adapter);
        // selectedType must match the spinner, so that the first refreshFilename(true) recognises
        // the suggestion written below.
        typeSpinner.setSelection(3);
        selectedType = 3;

        // false writes the suggestion unconditionally, e.g. base "Song" gives "Song " followed by
        // the ringtone label.
        refreshFilename(false);

        typeSpinner.setOnItemSelectedListener(new TypeSelectedListener());

        findViewById(R.id.save).setOnClickListener(saveClickListener);
        findViewById(R.id.cancel).setOnClickListener(cancelClickListener);
        // The save handler reads qualitySpinner, so the spinner must be assigned before Save can
        // be tapped.
        setupQualitySpinner();
    }

    public final void setupQualitySpinner() {
        ArrayAdapter<String> adapter =
                new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, qualityNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        qualitySpinner = findViewById(R.id.ringtone_quality);
        qualitySpinner.setAdapter(adapter);
        // Index 1 is the 128kb/s entry.
        qualitySpinner.setSelection(1);
    }

    // When changing, the name is only replaced if the user has not edited the suggested one
    public final void refreshFilename(boolean changing) {
        if (changing) {
            // Rebuilds the suggestion for the previous type; with base "Song" and selectedType 3
            // this is "Song " plus the ringtone label.
            String oldSuggestion = baseName + " " + typeNames.get(selectedType);

            // Any user edit makes the text differ, so it is kept, and selectedType stays
            // unchanged.
            if (!oldSuggestion.contentEquals(filenameEdit.getText())) {
                return;
            }
        }

        filenameEdit.setText(baseName + " " +
                typeNames.get(typeSpinner.getSelectedItemPosition()));

        // Recorded only after the write, so the next type change compares against the suggestion
        // now in the field.
        selectedType = typeSpinner.getSelectedItemPosition();
    }
}

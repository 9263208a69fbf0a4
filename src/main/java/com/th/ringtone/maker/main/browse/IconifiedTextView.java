/*
 * Builds a horizontal row with a theme-tinted icon followed by a single-line label, both taken
 * from a FileItem. The label starts as the item's path. It becomes a localized name when the path
 * equals the external storage directory or the external root path, and otherwise keeps only the
 * part after the last slash. setIcon, setText and setTextSize later change the two child views in
 * place.
 */
package com.th.ringtone.maker.main.browse;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.th.ringtone.maker.R;

import unnamed.FileItem;
import unnamed.MediaUtils;
import unnamed.ThemeUtils;

/*
 * IconifiedTextView: a text view showing an icon left to a label
 */

public class IconifiedTextView extends LinearLayout {

    public TextView label = null;
    public ImageView icon = null;

    /**
     * Construct the view with a text and icon in a given context
     */
    public IconifiedTextView(Context context, FileItem textAndIcon) {
        super(context);

        this.setOrientation(HORIZONTAL);

        icon = new ImageView(context);
        // SRC_IN keeps the drawable's shape and alpha but paints it in the theme text color, so
        // any icon set later through setIcon is tinted the same way.
        icon.setColorFilter(ThemeUtils.getTextColor(context), PorterDuff.Mode.SRC_IN);
        icon.setImageDrawable(textAndIcon.getIcon());
        // setPadding takes raw pixels, so the spacing is not scaled by screen density.
        icon.setPadding(8, 15, 6, 15);
        addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        label = new TextView(context);
        String text = textAndIcon.getPath();
        String externalStorage = Environment.getExternalStorageDirectory().toString();
        String externalRootPath = MediaUtils.getExternalRootPath();

        // External storage is checked first, so if both paths were equal the phone memory label
        // would win over the SD card label.
        if (text.equals(externalStorage)) {
            text = context.getString(R.string.sl_phone_memory);
        } else if (text.equals(externalRootPath)) {
            text = context.getString(R.string.sl_sd_card);
        } else {
            // For "/storage/emulated/0/Music" this yields "Music"; with no slash lastIndexOf gives
            // -1, so the whole text is kept, and a trailing slash gives an empty label.
            text = text.substring(text.lastIndexOf("/") + 1);
        }

        label.setText(text);
        label.setPadding(8, 8, 6, 8);
        // The one-argument setTextSize uses scaled sp units, unlike the pixel padding above.
        label.setTextSize(15);
        label.setSingleLine();
        label.setTextColor(ThemeUtils.getTextColor(context));
        label.setGravity(Gravity.CENTER_VERTICAL);

        // The label fills whatever width the wrap-content icon leaves.
        addView(label, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /*
     * @param bullet the drawable
     */
    public void setIcon(Drawable bullet) {
        icon.setImageDrawable(bullet);
    }

    /**
     * @param words the text to show
     */
    public void setText(String words) {
        label.setText(words);
    }

    public void setTextSize(int size) {
        label.setTextSize(size);
    }
}

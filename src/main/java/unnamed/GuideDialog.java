/*
 * Builds an AlertDialog with the guide text and an OK button whose null listener just closes it.
 * When fromButton is false, the constructor itself raises AppPreferences' shown count, so the
 * count grows when the dialog is created even if it is never shown. In that case a second button
 * stores the disabled flag.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.th.ringtone.maker.R;

/**
 * How to use the old-version editor. Opened by itself (fromButton false) it counts the showing
 * and offers to stop showing; the guide button opens it any time.
 */
public class GuideDialog extends AlertDialog {
    public GuideDialog(final Context context, boolean fromButton) {
        super(context);
        setTitle(R.string.guide_title);
        setMessage(context.getText(R.string.guide_text));
        setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), (OnClickListener) null);
        if (!fromButton) {
            AppPreferences.setGuideShownCount(context, AppPreferences.getGuideShownCount(context) + 1);
            setButton(BUTTON_NEGATIVE, context.getText(R.string.guide_never), new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppPreferences.setGuideDisabled(context, true);
                }
            });
        }
    }
}

/*
 * Shows three choices after a save and reports the chosen one by filling in and sending the
 * Message given at construction, then closes itself.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.os.Message;
import android.view.View;
import android.view.Window;

import com.th.ringtone.maker.R;

/**
 * Asked after a ringtone is saved: make it the default ringtone, assign it to a contact, or do
 * nothing. The pressed button's id goes back as response.arg1 (R.id.button_make_default,
 * R.id.button_choose_contact or R.id.button_do_nothing).
 */
public class DefaultRingtoneDialog extends Dialog implements View.OnClickListener {
    /**
     * The dialog fills in only arg1; the Message's Handler receives the answer.
     */
    public final Message response;

    public DefaultRingtoneDialog(Activity activity, Message response) {
        super(activity);
        this.response = response;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_default_ringtone);
        // The back key and touches outside don't close it, so a button is the usual way out, and
        // every button sends response.
        setCancelable(false);
        findViewById(R.id.button_make_default).setOnClickListener(this);
        findViewById(R.id.button_choose_contact).setOnClickListener(this);
        findViewById(R.id.button_do_nothing).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The id is one of the three button ids registered in the constructor.
        response.arg1 = view.getId();
        response.sendToTarget();
        // Dismisses only after the answer has been sent.
        dismiss();
    }
}

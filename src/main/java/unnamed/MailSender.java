/*
 * Builds mail and store intents and starts them from the given context. When no app can handle
 * one, it falls back: to a toast for mail, and to the mail chooser for the store page.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.th.ringtone.maker.R;

/** Feedback and rating: mail to the support address, or the app's store page. */
public final class MailSender {

    /** Opens a mail app addressed to email with the subject filled in. */
    public static void sendFeedback(Context context, String email, String subject) {
        // ACTION_SENDTO with a mailto: URI limits the chooser to mail apps. The address also goes
        // into EXTRA_EMAIL for apps that read it from there.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.send_feedback));
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK; without it startActivity throws.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.no_mail_app, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The feedback mail offered after an edit (kind 1). It is offered once: afterwards
     * FeedbackGate.isFeedbackGiven / isSuppressed hold.
     */
    public static void sendFeedback(Context context, int kind, String email, String subject) {
        // The flag is stored before the mail app opens, so it is set even when no mail app exists
        // and the toast shows instead.
        FeedbackGate.setFeedbackGiven(context, true);
        sendFeedback(context, email, subject);
    }

    /**
     * Alias of the four-argument sendFeedback, so it also marks the feedback as given.
     */
    public static void send(Context context, int kind, String email, String subject) {
        sendFeedback(context, kind, email, subject);
    }

    /** The app's store page; without a store app, the feedback mail instead. */
    public static void openRateDialog(Activity activity, String email, String subject) {
        try {
            // A store app handles market: URIs. When none is installed, the mail chooser opens
            // instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (ActivityNotFoundException e) {
            sendFeedback(activity, email, subject);
        }
    }
}

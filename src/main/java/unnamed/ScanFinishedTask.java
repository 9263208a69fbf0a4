/*
 * Loads the voice database's records on a worker thread, then signals the open list from the UI
 * thread in onPostExecute.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import com.th.ringtone.maker.activitys.RingtonesActivity;

/** Reloads the app's own records (VoiceDatabaseHelper's lists) off the UI thread. */
public class ScanFinishedTask extends AsyncTask<Void, Void, Void> {
    public final Context context;

    public ScanFinishedTask(Context context) {
        // Keeps only the application context, so a task that outlives its screen holds no
        // reference to that screen.
        this.context = context.getApplicationContext();
    }

    @Override
    public Void doInBackground(Void... voids) {
        VoiceDatabaseHelper.getInstance(context).loadVoices();
        return null;
    }

    /** The created-ringtones list, if open, shows the records just loaded. */
    @Override
    public void onPostExecute(Void result) {
        RingtonesActivity.sendMessageToHandler(0);
    }
}

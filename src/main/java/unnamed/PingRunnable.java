/*
 * Shared runnable that only writes a debug log line under the Ads tag when it runs.
 */
package unnamed;

public final class PingRunnable implements Runnable {
    public final static PingRunnable INSTANCE = new PingRunnable();

    @Override
    public final void run() {
        android.util.Log.d("Ads", "Pinged SB successfully.");
    }
}

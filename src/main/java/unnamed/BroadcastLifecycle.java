/*
 * Ties a receiver callback to lifecycle events: onStart registers it with the ReceiverRegistry for
 * the application context, onStop unregisters it, and onDestroy does nothing.
 */
package unnamed;

import android.content.Context;

public final class BroadcastLifecycle implements LifecycleListener {
    public final LifecycleListener.ReceiverCallback callback;
    public final Context appContext;

    public BroadcastLifecycle(Context context, LifecycleListener.ReceiverCallback callback) {
        // Only the application context is kept, so this listener holds no reference to a
        // shorter-lived component context and both registry lookups use the same context.
        this.appContext = context.getApplicationContext();
        this.callback = callback;
    }

    @Override
    public void onStart() {
        registerReceiver();
    }

    @Override
    public void onStop() {
        unregisterReceiver();
    }

    @Override
    public void onDestroy() {
    }

    public final void registerReceiver() {
        ReceiverRegistry.getInstance(this.appContext).register(this.callback);
    }

    public final void unregisterReceiver() {
        ReceiverRegistry.getInstance(this.appContext).unregister(this.callback);
    }
}

/*
 * Delivers a result to a listener held by a proxy registered with an ApiClient. Afterwards it
 * clears the listener and removes itself from the client's proxy collection. Subclasses supply the
 * delivery and the unavailable handling.
 */
package unnamed;

import android.util.Log;

public abstract class CallbackProxy {
    public Object listenerValue;
    public final ApiClient client;
    public boolean reused;

    public CallbackProxy(ApiClient client, Object listenerValue) {
        this.client = client;
        this.listenerValue = listenerValue;
        this.reused = false;
    }

    public abstract void notifyListener(Object listener);

    public abstract void onUnavailable();

    public final void clearListener() {
        synchronized (this) {
            this.listenerValue = null;
        }
    }

    public final void invokeCallback() {
        Object listener;
        synchronized (this) {
            listener = this.listenerValue;
            // reused is set after the first invocation, so a second call only logs a warning and
            // then proceeds.
            if (this.reused) {
                Log.w("GmsClient", "Callback proxy " + this.toString() + " being reused. This is not safe.");
            }
        }

        // A cleared listener skips delivery, but the proxy still marks itself used and
        // unregisters.
        if (listener != null) {
            try {
                this.notifyListener(listener);
            } catch (RuntimeException e) {
                throw e;
            }
        }

        synchronized (this) {
            this.reused = true;
        }

        this.unregister();
    }

    public final void unregister() {
        this.clearListener();
        // Removal happens while holding the lock of the client's proxy collection itself.
        synchronized (ApiClient.getCallbackProxies(this.client)) {
            ApiClient.getCallbackProxies(this.client).remove(this);
        }
    }
}

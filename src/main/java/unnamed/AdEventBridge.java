/*
 * Relays ad listener events to the AdapterListener held in an AdapterBundle: close, load failure
 * and plain error messages each map to one listener call. The constructor keeps only the bundle.
 */
package unnamed;

import com.google.android.gms.ads.internal.client.zze;

public final class AdEventBridge extends AdListenerBase {
    public final AdapterBundle bridge;

    public AdEventBridge(AdLoadCoordinator callback, AdapterBundle bridge, AdLoadSession errorListener) {
        this.bridge = bridge;
    }

    /**
     * The bundle's listener is cast on every event, so it must be an AdapterListener or the call
     * throws ClassCastException.
     */
    @Override
    public final void onAdClosed() {
        ((AdapterListener) this.bridge.listener).onClosed();
    }

    @Override
    public final void onAdFailedToLoad(final zze error) {
        ((AdapterListener) this.bridge.listener).onAdError(error);
    }

    @Override
    public final void onError(final String message) {
        ((AdapterListener) this.bridge.listener).onFailure(0, message);
    }
}

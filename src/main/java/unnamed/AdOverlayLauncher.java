/*
 * Opens an ad overlay from an AdOverlayInfoParcel taken from a ValueSupplier, once
 * AdRuntime.prepare has run.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.ads.internal.overlay.AdOverlayInfoParcel;

public final class AdOverlayLauncher implements OverlayAction {

    public final ValueSupplier overlayInfoFuture;

    public AdOverlayLauncher(ValueSupplier overlayInfoFuture) {
        this.overlayInfoFuture = overlayInfoFuture;
    }

    @Override
    public final void launch(boolean showProgress, Context context, AdDisplayInfo displayInfo) {
        try {
            // Preparation runs before the supplier is read, and a failure here is swallowed by the
            // same catch.
            AdRuntime.prepare();
            // The supplied value is cast, so anything other than an AdOverlayInfoParcel throws and
            // is silently ignored below.
            AdOverlayInfoParcel overlayInfo = (AdOverlayInfoParcel) overlayInfoFuture.get();
            // The third argument is fixed at true.
            OverlayStarter.start(context, overlayInfo, true);
        } catch (Exception ex) {
            // Failures while opening the overlay are ignored.
        }
    }
}

/*
 * Forwards ad click and impression events to listeners taken from an AdListenerBundle, and ignores
 * view binding. The coordinator passed to the constructor is not kept.
 */
package unnamed;

import android.view.View;

public final class AdEventForwarder implements AdEventHandler {
    public final AdListenerBundle adWrapper;

    public AdEventForwarder(AdEventCoordinator adContainer, AdListenerBundle adWrapper) {
        this.adWrapper = adWrapper;
    }

    @Override
    public final void onAdClicked2() {
        this.adWrapper.getClickListener().onAdClicked();
    }

    @Override
    public final void onViewBound(final View view) {
    }

    @Override
    public final void onImpressionRecorded() {
        // Each impression is reported twice, to the primary listener first and then to the
        // secondary one.
        this.adWrapper.getImpressionListener().onImpression();
        this.adWrapper.getSecondaryImpressionListener().onImpression();
    }
}

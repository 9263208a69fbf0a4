/*
 * Ties one banner load request to its loader. It carries the ad unit id, the AdView and the
 * request id into the ad callbacks and forwards the outcome to BannerAdLoader.
 */
package unnamed;

import com.google.android.gms.ads.AdView;

/** Adaptador interno que encaminha eventos do listener de um {@link AdView}. */
public final class BannerAdListener extends AdListenerAdapter {

    public final BannerAdLoader loader;
    public final String adUnitId;
    public final AdView adView;
    public final String requestId;

    /**
     * The fields are final, so each instance serves only the request it was built for.
     */
    public BannerAdListener(BannerAdLoader loader, String adUnitId, AdView adView, String requestId) {
        this.loader = loader;
        this.adUnitId = adUnitId;
        this.adView = adView;
        this.requestId = requestId;
    }

    @Override
    public final void onAdFailedToLoad(LoadFailure error) {
        // A failure is reported with the request id only. The ad unit id and view are passed only
        // on success.
        BannerAdLoader.notifyLoadFailed(loader, BannerAdLoader.describeError(error), requestId);
    }

    @Override
    public final void onAdLoaded() {
        // Success calls the loader instance directly, while failure goes through the static
        // notifyLoadFailed with the loader as an argument.
        loader.onBannerLoaded(adUnitId, adView, requestId);
    }
}

/*
 * Picks the ad format for a rewarded request: a config format type of 3 yields
 * REWARDED_INTERSTITIAL and any other value yields REWARD_BASED_VIDEO_AD. requestSource must also
 * be a RequestConfigProvider, or the cast throws ClassCastException.
 */
package unnamed;

public final class AdTypeSupplier implements Supplier {
  public final AdRequestSource requestSource;

  public AdTypeSupplier(AdRequestSource requestSource) {
    this.requestSource = requestSource;
  }

  @Override
  public final Object getAdType() {
    AdFormat adFormat;
    if (((RequestConfigProvider) requestSource).getConfig().adOptions.formatType == 3) {
      adFormat = AdFormat.REWARDED_INTERSTITIAL;
    } else {
      adFormat = AdFormat.REWARD_BASED_VIDEO_AD;
    }
    AdFormatUtils.checkNotNull(adFormat);
    return adFormat;
  }
}

/*
 * Wires the objects needed for one ad request. The context, ad size and ad unit id become
 * fixed-value sources. The app state, signal, loader and ad component factories are each wrapped
 * by CachingProvider and chained, so each later factory receives the earlier sources.
 * getAdComponent resolves the last source, which draws its dependencies through the chain.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.ads.internal.client.zzq;

public final class MobileAdsComponent implements AdComponentHolder {
  public final SetSourceHolder contextProvider;
  public final SetSourceHolder adSizeProvider;
  public final SetSourceHolder adUnitIdProvider;
  public final SetSourceHolder appStateProvider;
  public final SetSourceHolder signalProvider;
  public final SetSourceHolder loaderProvider;
  public final SetSourceHolder adComponentProvider;
  /**
   * Set during field initialisation, before the constructor body runs.
   */
  public final MobileAdsComponent self = this;
  public final AppComponent module;

  public MobileAdsComponent(AppComponent module, Context context, String adUnitId, zzq adSize, ComponentAccessMarker impressionObserver) {
    this.module = module;
    this.contextProvider = InstanceProvider.of(context);
    this.adSizeProvider = InstanceProvider.of(adSize);
    this.adUnitIdProvider = InstanceProvider.of(adUnitId);
    // Executors, metadata and builders come from the app-level module, while the sources built in
    // this constructor belong to this component.
    final SetSourceHolder backgroundExecutorProvider = AppComponent.getBackgroundExecutorProvider(module);
    this.appStateProvider =
        CachingProvider.wrap(
            new AppStateFactory(
                backgroundExecutorProvider));
    final SetSourceHolder scarAdMetadataProvider = AppComponent.getScarAdMetadataProvider(module);
    this.signalProvider =
        CachingProvider.wrap(
            new SignalFactory(
                scarAdMetadataProvider));
    final SetSourceHolder adRequestResponseDedicatedExecutorProvider = AppComponent.getDedicatedExecutorProvider(module);
    final SetSourceHolder adRequestResponseExecutorProvider = AppComponent.getResponseExecutorProvider(module);
    final ResponseTimer adRequestResponseTimerImpl = ResponseTimer.getInstance();
    // appStateProvider and signalProvider must be assigned before this line and before
    // adComponentProvider is built, since both factories receive them; reordering would pass null.
    this.loaderProvider =
        CachingProvider.wrap(
            new LoaderFactory(
                this.contextProvider,
                adRequestResponseDedicatedExecutorProvider,
                adRequestResponseExecutorProvider,
                this.appStateProvider,
                this.signalProvider,
                adRequestResponseTimerImpl));
    final SetSourceHolder fctComponentBuilderProvider = AppComponent.getComponentBuilderProvider(module);
    final SetSourceHolder loggingIdentifierGeneratorProvider = AppComponent.getLoggingIdGeneratorProvider(module);
    final SetSourceHolder fctListenerProvider = AppComponent.getListenerProvider(module);
    this.adComponentProvider =
        CachingProvider.wrap(
            new AdComponentFactory(
                this.contextProvider,
                this.adSizeProvider,
                this.adUnitIdProvider,
                this.loaderProvider,
                this.appStateProvider,
                this.signalProvider,
                fctComponentBuilderProvider,
                loggingIdentifierGeneratorProvider,
                fctListenerProvider));
  }

  @Override
  public final AdComponent getAdComponent() {
    // Each call goes through the wrapped ad component source; the cast requires that factory to
    // produce an AdComponent.
    return (AdComponent)
        this.adComponentProvider.get();
  }
}

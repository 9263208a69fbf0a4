/*
 * Builds the task that produces a loader signal for an ad request. It returns a finished
 * LoaderSignal(null) at once when the signal-loader flag is off or the request asks to skip
 * loading. Otherwise, on the task executor, it assembles a query-mode request component from the
 * context, the ad request and a query ad type. It then starts the load with a flag-driven timeout,
 * maps the result, and turns any Exception on that chain into a handled result.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.ads.internal.client.zzq;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class AdRequestLoader implements TaskProvider {
  /**
   * Runs the building work, the result mapping and the error handling.
   */
  public final TaskExecutorService executor;
  /**
   * Only drives the load timeout.
   */
  public final ScheduledExecutorService scheduler;
  public final String adUnitId;
  public final Context context;
  public final AdRequestConfig adRequestInfo;
  public final RequestComponentFactory requestFactory;

  public AdRequestLoader(
      TaskExecutorService executor,
      ScheduledExecutorService scheduler,
      String adUnitId,
      Context context,
      AdRequestConfig adRequestInfo,
      RequestComponentFactory requestFactory) {
    this.executor = executor;
    this.scheduler = scheduler;
    this.adUnitId = adUnitId;
    this.context = context;
    this.adRequestInfo = adRequestInfo;
    this.requestFactory = requestFactory;
  }

  @Override
  public final int getTaskId() {
    return 33;
  }

  @Override
  public final FutureResult provideTask() {
    // Checked on each call, so a flag change applies to the next task provided.
    if (!((Boolean) FlagManager.getInstance().getValue(AdFlags.signalLoaderEnabled)).booleanValue()
        || this.adRequestInfo.skipLoading) {
      return FutureUtils.immediateFuture(new LoaderSignal(null));
    }
    // The component setup and the load start run on the executor, not on the caller's thread.
    return FutureUtils.submitAsync(
        () -> {
          final String adType;
          // With maskAdType on, the query carries AdType.UNKNOWN's name; otherwise it carries
          // adUnitId.
          if (((Boolean) FlagManager.getInstance().getValue(AdFlags.maskAdType)).booleanValue()) {
            adType = AdType.UNKNOWN.name();
          } else {
            adType = this.adUnitId;
          }
          RequestComponentBuilder componentBuilder = this.requestFactory.newRequestBuilder();
          final RequestContextBuilder contextBuilder = new RequestContextBuilder();
          contextBuilder.setContext(this.context);
          final AdRequestConfigBuilder configBuilder = new AdRequestConfigBuilder();
          configBuilder.setAdUnitId("adUnitId");
          configBuilder.setAdRequest(this.adRequestInfo.adRequest);
          configBuilder.setAdSize(new zzq());
          // Query mode is set on the config that the component's request context gets at step 68.
          configBuilder.setQueryMode(true);
          contextBuilder.setAdRequestConfig(configBuilder.build());
          componentBuilder.setRequestContext(contextBuilder.build());
          final QueryInfoBuilder queryBuilder = new QueryInfoBuilder();
          queryBuilder.setAdType(adType);
          componentBuilder.setQueryInfo(queryBuilder.build());
          new RequestOptions();
          ChainedFuture clientFuture = ChainedFuture.from(componentBuilder.build().loadResult());
          // The limit is read from signalLoaderTimeoutMs at build time; with a value of 500 the
          // load has half a second before the scheduler ends it.
          FutureResult timedClient =
              FutureUtils.withTimeout(
                  clientFuture,
                  ((Long) FlagManager.getInstance().getValue(AdFlags.signalLoaderTimeoutMs)).longValue(),
                  TimeUnit.MILLISECONDS,
                  this.scheduler);
          // The transform applies only to a load that finished inside the time limit.
          FutureResult mappedResults =
              FutureUtils.transform(timedClient, SignalResultMapper.INSTANCE, this.executor);
          // Any Exception from the load, the timeout or the mapping goes to SignalErrorHandler
          // instead of failing the returned future.
          return FutureUtils.catching(
              mappedResults,
              Exception.class,
              SignalErrorHandler.INSTANCE,
              this.executor);
        },
        this.executor);
  }
}

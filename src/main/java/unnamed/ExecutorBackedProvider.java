/*
 * Builds a new CalendarScheduler on every get call. It pulls an integer, a context, a config
 * store, a scheduled executor and a string from the injected sources, then adds a fresh
 * TaskTracker and the shared default thread pool.
 */
package unnamed;

import android.content.Context;

import java.util.concurrent.ScheduledExecutorService;

public final class ExecutorBackedProvider implements Provider {
  public final SetSourceHolder sharedProvider;
  public final SetSourceHolder  intProvider;
  public final SetSourceHolder contextProvider;
  public final SetSourceHolder configProvider;
  public final SetSourceHolder executorProvider;
  public final SetSourceHolder handlerProvider;
  public final SetSourceHolder stringProvider;

  public ExecutorBackedProvider(
      SetSourceHolder sharedProvider,
      SetSourceHolder intProvider,
      SetSourceHolder contextProvider,
      SetSourceHolder configProvider,
      SetSourceHolder executorProvider,
      SetSourceHolder handlerProvider,
      SetSourceHolder stringProvider) {
    this.sharedProvider = sharedProvider;
    this.intProvider = intProvider;
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
    this.executorProvider = executorProvider;
    this.handlerProvider = handlerProvider;
    this.stringProvider = stringProvider;
  }

  @Override
  public final Object get() {
    // A new tracker per call, so schedulers from separate get calls share no tracker.
    TaskTracker tracker = new TaskTracker();
    // The int, context and string sources are cast to concrete types, so other source types given
    // to the constructor fail here with ClassCastException.
    int intValue = ((IntegerProvider) this.intProvider).get();
    Context context = ((ContextHolder) this.contextProvider).getContext();
    ConfigStore config = (ConfigStore) this.configProvider.get();
    ScheduledExecutorService executor = (ScheduledExecutorService) this.executorProvider.get();
    ExecutorServiceWrapper pool = ThreadPools.defaultPool;
    // The default pool is static and shared; it is checked for null before being handed to the
    // scheduler.
    AdFormatUtils.checkNotNull(pool);
    String value = ((StringFactory) this.stringProvider).getString();
    return new CalendarScheduler(tracker, intValue, context, config, executor, pool, value);
  }
}

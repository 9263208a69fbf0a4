/*
 * Holds seven handlers and connects them to a target. The stub gets config, timer, logger, cache
 * and a disconnect callback, and the target itself gets the source handler and event router.
 */
package unnamed;

public final class SignalBinder {
  public final ConfigHandler config;
  public final SessionStore sessionStore;
  public final TimerHandler timer;
  public final LogHandler logger;
  public final CacheHandler cache;
  public final SourceHandler sourceHandler;
  public final EventRouter eventRouter;

  public SignalBinder(
      ConfigHandler config,
      SessionStore sessionStore,
      TimerHandler timer,
      LogHandler logger,
      CacheHandler cache,
      SourceHandler sourceHandler,
      EventRouter eventRouter) {
    this.config = config;
    this.sessionStore = sessionStore;
    this.timer = timer;
    this.logger = logger;
    this.cache = cache;
    this.sourceHandler = sourceHandler;
    this.eventRouter = eventRouter;
  }

  public final void bindTo(SignalTarget binder) {
    SignalStub binderStub = SignalTarget.getStub(binder);
    // Method reference, so the session store's onDisconnect runs each time the stub reports a
    // disconnect.
    DisconnectCallback disconnectCallback = this.sessionStore::onDisconnect;

    binderStub.bind(this.config, this.timer, this.logger, this.cache, disconnectCallback);

    // Runs after the stub is bound, so the stub has its handlers before source events are
    // attached.
    binder.attach(this.sourceHandler, this.eventRouter);
  }
}

/*
 * Rewarded ad handler that hands all its collaborators to RewardedAdHandlerBase. It keeps its own
 * reference to the PendingSignalListener so that pending signals can be dispatched on request.
 */
package unnamed;

public final class CustomRewardedHandler extends RewardedAdHandlerBase {

    public final PendingSignalListener pendingListener;

    public CustomRewardedHandler(
            AdConfig config,
            AdLoaderHandle adLoader,
            AdShowHandler adShowHandler,
            AdEventDispatcher eventDispatcher,
            AdRenderer renderer,
            ListenerGroup uiScheduler,
            TimeoutHandler timeoutHandler,
            SdkBridge sdkBridge,
            PendingSignalListener pendingListener,
            AdDisplayInfo callback
    ) {
        super(
                config,
                adLoader,
                adShowHandler,
                eventDispatcher,
                renderer,
                uiScheduler,
                timeoutHandler,
                sdkBridge,
                pendingListener,
                callback
        );
        // The instance stored here is the same one given to super, so dispatching acts on the
        // listener the base class also holds.
        this.pendingListener = pendingListener;
    }

    @Override
    public final void dispatchPendingSignals() {
        // All of the work is done by the listener's own dispatch.
        this.pendingListener.dispatch();
    }
}

/*
 * Service call task that asks the RemoteAdClient's service for an ad using the stored callback.
 * When the task is cancelled, it reports null to that callback.
 */
package unnamed;

public final class DeferredLoadTask extends ServiceCallTask {

    public final RemoteAdClient owner;
    public final AdResultCallback listener;

    public DeferredLoadTask(RemoteAdClient owner, AdResultCallback listener) {
        super(owner, true);
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public final void runTask() {
        // The service lookup passes through Checks.notNull before requestAd is called.
        Checks.notNull(RemoteAdClient.getService(owner)).requestAd(this.listener);
    }

    @Override
    public final void cancelTask() {
        this.listener.onResult(null);
    }
}

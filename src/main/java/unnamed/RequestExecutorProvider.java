/*
 * Builds a new RequestExecutor on each get() call from the value of settingsSupplier.get(), cast
 * to RequestConfig, together with ThreadPools.executor.
 */
package unnamed;

public final class RequestExecutorProvider implements Provider {
    public final Controller controller;
    public final AdRequestSource settingsSupplier;

    public RequestExecutorProvider(Controller controller, AdRequestSource settingsSupplier) {
        this.controller = controller;
        this.settingsSupplier = settingsSupplier;
    }

    @Override
    public final Object get() {
        return new RequestExecutor(((RequestConfig) this.settingsSupplier.get()), ThreadPools.executor);
    }
}

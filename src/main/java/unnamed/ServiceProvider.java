/*
 * Assembles an ad load service from three sources.
 */
package unnamed;

/** {@link Provider} customizado de {@link AdLoadService}. */
public final class ServiceProvider implements Provider {

    public final AdRequestSource factorySource;
    public final AdRequestSource schedulerSource;
    public final AdRequestSource policySource;

    public ServiceProvider(
            AdRequestSource factorySource,
            AdRequestSource schedulerSource,
            AdRequestSource policySource) {
        // The sources are held, not resolved, so each get() call reads them again.
        this.factorySource = factorySource;
        this.schedulerSource = schedulerSource;
        this.policySource = policySource;
    }

    @Override
    public final Object get() {
        // Builds a new service on every call. A ClassCastException is thrown if any source yields
        // an object of another type than the cast expects.
        return new AdLoadService((LoadRequestFactory) factorySource.get(), (LoadScheduler) schedulerSource.get(), (LoadPolicy) policySource.get());
    }
}

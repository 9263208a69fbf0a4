/*
 * Assembles a new AdLoadDependencies on each get from five sources: ad context, client info,
 * signal source, request tracker and adapter registry. Three sources are read through get and two
 * through their own create methods, so every call yields fresh client info and signal source
 * objects.
 */
package unnamed;

public final class CompositeProvider implements Provider {
    public final AdRequestSource adContextProvider;
    public final AdRequestSource clientInfoProvider;
    public final AdRequestSource signalSourceProvider;
    public final AdRequestSource requestTrackerProvider;
    public final AdRequestSource adapterRegistryProvider;

    public CompositeProvider(
            AdRequestSource adContextProvider,
            AdRequestSource clientInfoProvider,
            AdRequestSource signalSourceProvider,
            AdRequestSource requestTrackerProvider,
            AdRequestSource adapterRegistryProvider
    ) {
        this.adContextProvider = adContextProvider;
        this.clientInfoProvider = clientInfoProvider;
        this.signalSourceProvider = signalSourceProvider;
        this.requestTrackerProvider = requestTrackerProvider;
        this.adapterRegistryProvider = adapterRegistryProvider;
    }

    @Override
    public final Object get() {
        // Values read through get are cast to the expected types, and a mismatched source throws
        // ClassCastException.
        AdContext adContext = (AdContext) adContextProvider.get();
        // Client info and signal source come from casting the sources to ClientInfoFactory and
        // SignalSourceFactory, so those sources must be instances of these types.
        ClientInfo clientInfo = ((ClientInfoFactory) clientInfoProvider).create();
        SignalSource signalSource = ((SignalSourceFactory) signalSourceProvider).create();
        RequestTracker requestTracker = (RequestTracker) requestTrackerProvider.get();
        AdapterRegistry adapterRegistry = (AdapterRegistry) adapterRegistryProvider.get();
        return new AdLoadDependencies(adContext, clientInfo, signalSource, requestTracker, adapterRegistry);
    }
}

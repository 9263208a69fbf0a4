package unnamed;

public final class CompositeProvider implements Provider {
    public final AdRequestSource providerA;
    public final AdRequestSource providerB;
    public final AdRequestSource providerC;
    public final AdRequestSource providerD;
    public final AdRequestSource providerE;

    public CompositeProvider(
            AdRequestSource providerA,
            AdRequestSource providerB,
            AdRequestSource providerC,
            AdRequestSource providerD,
            AdRequestSource providerE
    ) {
        this.providerA = providerA;
        this.providerB = providerB;
        this.providerC = providerC;
        this.providerD = providerD;
        this.providerE = providerE;
    }

    @Override
    public final Object get() {
        AdContext a = (AdContext) providerA.get();
        ClientInfo b = ((ClientInfoFactory) providerB).create();
        SignalSource c = ((SignalSourceFactory) providerC).create();
        RequestTracker d = (RequestTracker) providerD.get();
        AdapterRegistry e = (AdapterRegistry) providerE.get();
        return new AdLoadDependencies(a, b, c, d, e);
    }
}

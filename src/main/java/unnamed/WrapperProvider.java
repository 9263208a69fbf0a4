/*
 * Wraps a content source's value in a new ContentWrapper on each request.
 */
package unnamed;

/** {@link Provider} customizado de {@link ContentWrapper}. */
public final class WrapperProvider implements Provider {

    public final AdRequestSource source;

    public WrapperProvider(AdRequestSource source) {
        this.source = source;
    }

    @Override
    public final Object get() {
        // The source must be a ContentSourceProvider, or the cast throws ClassCastException.
        return new ContentWrapper(((ContentSourceProvider) source).get());
    }
}

package unnamed;

/*
 * Provides the Integer value of its source.
 */
public final class IntegerProvider implements Provider {

    public final IntegerSource source;

    public IntegerProvider(IntegerSource source) {
            this.source = source;
    }

    @Override
    public final Integer get() {
        // The source is read on every call, and a null source throws NullPointerException.
        return source.getValue();
    }
}

/*
 * Provider that wraps the set from a SetProvider in a new ListenerGroup on every get call.
 */
package unnamed;

import java.util.Set;

public final class CollectionSetProvider implements Provider {
    public final AdRequestSource provider;

    public CollectionSetProvider(AdRequestSource provider) {
        this.provider = provider;
    }

    @Override
    public final Object get() {
        // The source must be a SetProvider, or the cast throws.
        SetProvider source = (SetProvider) provider;
        Set elements = source.get();
        return new ListenerGroup(elements);
    }
}

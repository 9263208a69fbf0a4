/*
 * Provider that wraps the set from a SetProvider in a new ObserverGroup each time get is called.
 * The source must be a SetProvider.
 */
package unnamed;

import java.util.Set;

public final class NonNullSetProvider implements Provider {
    public final AdRequestSource provider;

    public NonNullSetProvider(AdRequestSource provider) {
        this.provider = provider;
    }

    @Override
    public final Object get() {
        SetProvider source = (SetProvider) this.provider;
        Set set = source.get();
        return new ObserverGroup(set);
    }
}

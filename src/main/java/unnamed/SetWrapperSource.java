/*
 * Provider whose toWrappedSet reads a set from its source and wraps it in a new SetWrapper on each
 * call. The source must also be a SetProvider, or the cast throws.
 */
package unnamed;

import java.util.Set;

public final class SetWrapperSource implements Provider {
    public final AdRequestSource source;

    public SetWrapperSource(AdRequestSource adRequestSource) {
        this.source = adRequestSource;
    }

    @Override
    public final Object toWrappedSet() {
        Set set = ((SetProvider) this.source).getSet();
        return new SetWrapper(set);
    }
}

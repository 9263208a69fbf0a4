/*
 * Builds a new AdRequest on each get() call from two suppliers: the context comes from one cast to
 * ContextHolder, the ad config from the other cast to AdConfigHolder.
 */
package unnamed;

import android.content.Context;

public final class AdLoaderProvider implements Provider {
    public final AdRequestSource adConfigSupplier;
    public final AdRequestSource contextSupplier;

    public AdLoaderProvider(AdRequestSource contextSupplier, AdRequestSource adConfigSupplier) {
        this.contextSupplier = contextSupplier;
        this.adConfigSupplier = adConfigSupplier;
    }

    @Override
    public final Object get() {
        return new AdRequest(((ContextHolder) this.contextSupplier).getContext(), ((AdConfigHolder) this.adConfigSupplier).getAdConfig());
    }
}

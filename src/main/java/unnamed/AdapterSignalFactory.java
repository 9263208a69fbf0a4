/*
 * Builds an AdapterBundle for a named adapter class. The ConfigSnapshot creates the adapter from
 * raw JSON config, and each bundle gets a fresh AdapterListener.
 */
package unnamed;

import org.json.JSONObject;

public final class AdapterSignalFactory implements AdapterWrapperFactory {

    public final ConfigSnapshot signalProvider;

    public AdapterSignalFactory(ConfigSnapshot signalProvider) {
        this.signalProvider = signalProvider;
    }

    @Override
    public final AdapterBundle create(String adapterClassName, JSONObject rawConfig) throws AdapterCreationException {
        // An AdapterCreationException from createAdapter propagates to the caller, and no bundle
        // or listener is built.
        MediationAdapter adapter = signalProvider.createAdapter(adapterClassName, rawConfig);
        AdapterListener listener = new AdapterListener();
        return new AdapterBundle(adapter, listener, adapterClassName);
    }
}

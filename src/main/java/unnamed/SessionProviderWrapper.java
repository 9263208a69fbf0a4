/*
 * A Provider that builds a new AdapterSignalFactory on each get from the ConfigSnapshot that
 * requestSource supplies. contextHolder is stored but not read here.
 */
package unnamed;

public final class SessionProviderWrapper implements Provider {
	public final AdContextHolder  contextHolder;
	public final AdRequestSource requestSource;

	public SessionProviderWrapper(AdContextHolder contextHolder, AdRequestSource requestSource) {
		this.contextHolder = contextHolder;
		this.requestSource = requestSource;
	}

	@Override
	public final Object get() {
		return new AdapterSignalFactory((ConfigSnapshot) requestSource.get());
	}
}

package unnamed;

/**
 * Factory that creates new {@link ProvidedState} instances.
 */
public final class ProviderFactory implements Provider {

  @Override
  public final Object get() {
    // Each call builds a new ProvidedState, so instances are never shared.
    return new ProvidedState();
  }

  public static ProviderFactory getInstance() {
    return ProviderFactoryHolder.instance();
  }
}

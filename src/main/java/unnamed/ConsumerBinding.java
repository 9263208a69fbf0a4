/*
 * Binds each accepted object to the stored registry and value; the object must be a BindTarget, or
 * the cast throws ClassCastException.
 */
package unnamed;

public final class ConsumerBinding implements Consumer {
  public final HandlerRegistry registry;
  public final ConfigValue value;

  public ConsumerBinding(HandlerRegistry registry, ConfigValue value) {
    this.registry = registry;
    this.value = value;
  }

  @Override
  public final void accept(Object obj) {
    ((BindTarget) obj).bind(registry, value);
  }
}

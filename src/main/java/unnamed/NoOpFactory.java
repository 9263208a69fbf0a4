/*
 * Exposes one shared instance and declares no members of its own.
 */
package unnamed;

public final class NoOpFactory implements ObjectFactory {
  public static final NoOpFactory INSTANCE = new NoOpFactory();
}

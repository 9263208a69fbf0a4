package unnamed;

import java.security.GeneralSecurityException;

/**
 * Ties a primitive class to the key class it is built from. Subclasses do the construction in
 * createPrimitive.
 */
public abstract class PrimitiveFactory {
  
  public final Class primitiveClass;
  public final Class protoClass;

  public PrimitiveFactory(Class primitiveClass, Class protoClass, FactoryRegistry factoryRegistry) {
    this.primitiveClass = primitiveClass;
    this.protoClass = protoClass;
  }

  /**
   * Returns a BoundPrimitiveFactory bound to the given registry.
   */
  public static PrimitiveFactory create(
      PrimitiveRegistry primitiveRegistry, Class primitiveClass, Class protoClass) {
    return new BoundPrimitiveFactory(primitiveClass, protoClass, primitiveRegistry);
  }

  /** @return the class object of the underlying primitive. */
  public final Class getPrimitiveClass() {
    return this.primitiveClass;
  }

  public final Class getKeyClass() {
    return this.protoClass;
  }

  /**
   * Instantiates the primitive that this factory represents.
   *
   * @return the created primitive instance
   */
  public abstract Object createPrimitive(ProtoKey protoKey) throws GeneralSecurityException;
}

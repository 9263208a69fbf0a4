/*
 * Base for functions from Throwable to VoidResult, with subclasses supplying handle.
 */
package unnamed;

public abstract class ThrowableHandler implements UnaryFunction<Throwable, VoidResult> {
    public abstract void handle(Throwable cause);
}

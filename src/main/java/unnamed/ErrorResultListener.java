/*
 * Keeps a registry and an exception passed in at construction; onResult casts its result to
 * BindTarget, which throws ClassCastException for any other non-null type.
 */
package unnamed;

public final class ErrorResultListener implements Consumer {
    public final HandlerRegistry registry;
    public final Exception exception;

    public ErrorResultListener(HandlerRegistry registry, Exception exception) {
        this.registry = registry;
        this.exception = exception;
    }

    @Override
    public final void onResult(Object result) {
        BindTarget bindTarget = (BindTarget) result;
    }
}

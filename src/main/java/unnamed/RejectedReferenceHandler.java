/*
 * Releases a JS engine reference when a rejection is signalled.
 */
package unnamed;

/** Lida com referências rejeitadas. */
public final class RejectedReferenceHandler implements RejectionCallback {
    public final JsEngine engine;

    /**
     * The tracker argument is not stored; only the engine is kept.
     */
    public RejectedReferenceHandler(JsEngineTracker tracker, JsEngine engine) {
        this.engine = engine;
    }

    @Override
    public final void reject() {
        AdLogger.log("Rejecting reference for JS Engine.");
        // Releases one reference on the engine held since construction.
        this.engine.releaseReference();
    }
}

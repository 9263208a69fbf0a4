/*
 * Sets initialized under the instance lock, and only while InitFlags.enabled is on; later calls
 * change nothing.
 */
package unnamed;

public final class InitGuard {
  public boolean initialized;

  public final synchronized void markInitialized() {
    if (((Boolean) InitFlags.enabled.get()).booleanValue()) {
      if (!this.initialized) {
        this.initialized = true;
        return;
      }
      return;
    }
  }
}

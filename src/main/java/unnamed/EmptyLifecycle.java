package unnamed;

/**
 * A {@link LifecycleListener} whose callbacks do nothing.
 */
public class EmptyLifecycle implements LifecycleListener {
  /**
   * All three callbacks keep no state, so repeated calls have no effect.
   */
  @Override
  public void onStart() {
  }

    @Override
  public void onStop() {
  }

  @Override
  public void onDestroy() {
  }
}

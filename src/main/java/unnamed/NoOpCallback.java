package unnamed;

/**
 * A {@link ResultCallback} that does nothing with its results.
 */
public final class NoOpCallback implements ResultCallback {
  public static final NoOpCallback INSTANCE = new NoOpCallback();

  @Override
  public final void onResult(Object value, CallbackContext callback) {
    BindTarget target = (BindTarget) value;
  }

}

/*
 * Handles a failed asset load by logging the error and resolving to a null result.
 */
package unnamed;

public final class AssetLoadErrorHandler implements AsyncHandler {
  @Override
  public final FutureResult handleLoadError(Object errorObj) {

    // The cast throws if the error object is not an Exception.
    ErrorLog.logException("Error during loading assets.", (Exception) errorObj);
    return FutureUtils.immediateFuture(null);
  }

  public AssetLoadErrorHandler(Object owner) {}
}

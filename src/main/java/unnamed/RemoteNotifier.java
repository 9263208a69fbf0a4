/*
 * Binder interface with a single completion callback.
 */
package unnamed;

import android.os.IInterface;

public interface RemoteNotifier extends IInterface {
  void notifyDone();
}

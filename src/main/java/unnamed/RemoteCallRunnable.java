/*
 * Makes one remote notify call as a Runnable, logging a RemoteException instead of throwing it.
 */
package unnamed;

import android.os.RemoteException;

public final class RemoteCallRunnable implements Runnable {
  public final RemoteAdapter stub;

  public RemoteCallRunnable(RemoteAdapter stub) {
    this.stub = stub;
  }

  @Override
  public final void run() {
    try {
      this.stub.notifyRemote();
    } catch (RemoteException e) {
      // Only RemoteException is caught; other runtime exceptions still reach the caller.
      Logger.logError("#007 Could not call remote method.", e);
    }
  }
}

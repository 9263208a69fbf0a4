/*
 * Forwards one load event to the forwarder's event listener when run, typically from another
 * thread.
 */
package unnamed;

import android.util.Pair;

public final class PairDispatchTask implements Runnable {
  public final ForwardingListener owner;
  public final Pair entryPair;
  public final LoadEventInfo request;
  public final ConfigValue callback;

  public PairDispatchTask(
      ForwardingListener owner,
      Pair entryPair,
      LoadEventInfo request,
      ConfigValue callback) {
    this.callback = callback;
    this.request = request;
    this.entryPair = entryPair;
    this.owner = owner;
  }

  @Override
  public final void run() {
    // The pair must hold an Integer first and a PeriodId second; any other types throw
    // ClassCastException here.
    EventForwarder.getEventListener(this.owner.forwarder).onLoadEvent(
        (Integer)this.entryPair.first, (PeriodId)this.entryPair.second, this.request, this.callback);
  }
}

/*
 * Base for event handlers that own an EventQueue and dispatch events themselves.
 */
package unnamed;

public abstract class EventSink implements EventHandler {
  public final EventQueue queue = new EventQueue();

  public abstract void dispatchEvent(int listener, long eventTime, int eventId, boolean flags);
}

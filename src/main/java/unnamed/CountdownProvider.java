/*
 * Picks one of two value factories by reading the current mode from the count source's settings:
 * mode 1 selects the first factory, and any other non-zero mode selects the other.
 */
package unnamed;

public final class CountdownProvider implements Provider {
  public final SetSourceHolder firstModeProvider;
  public final SetSourceHolder otherModeProvider;
  public final SetSourceHolder countProvider;

  public CountdownProvider(
      SetSourceHolder firstModeProvider,
      SetSourceHolder otherModeProvider,
      SetSourceHolder countProvider) {
    this.firstModeProvider = firstModeProvider;
    this.otherModeProvider = otherModeProvider;
    this.countProvider = countProvider;
  }

  @Override
  public final Object get() {
    final int current = ((AdContext)this.countProvider).current().settings.mode;
    // Mode 0 ends in a NullPointerException instead of a value.
    if (current == 0) {
            throw null;
        }
    return current - 1 != 0
        ? ((ValueFactory)this.otherModeProvider).get()
        : ((ValueFactory)this.firstModeProvider).get();
  }
}

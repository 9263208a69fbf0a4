/*
 * Gives each calling thread its own ThreadLocalRandom, checked for null before it is returned.
 */
package unnamed;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

/** Thread-local random number generation. */
public final class RandomSource extends PlatformRandom {
  @Override
  public Random getRandom() {
    ThreadLocalRandom current = ThreadLocalRandom.current();
    NullCheck.checkNotNullValue(current, "current()");
    return current;
  }
}

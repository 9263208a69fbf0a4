/*
 * Maps typed option keys to values, falling back to the key's default when a key is absent.
 * updateDigest feeds each stored entry, in map index order, into a message digest through that
 * key's update method.
 */
package unnamed;

import java.security.MessageDigest;

/** A set of runtime options for loading resources. */
public final class Options implements Transform {
  public final ArrayMap<Option<?>, Object> values = new CachingArrayMap<>();

  public void putAll(Options other) {
    values.putAll(other.values);
  }

  public <T> Options set(Option<T> key, T value) {
    values.put(key, value);
    return this;
  }

  @SuppressWarnings("unchecked")
  public <T> T get(Option<T> option) {
    // containsKey is checked instead of testing for a null result, so an explicitly stored null is
    // returned in place of the default.
    return values.containsKey(option) ? (T) values.get(option) : option.getDefaultValue();
  }

  public Options remove(Option<?> key) {
    values.remove(key);
    return this;
  }

  @Override
  public void updateDigest(MessageDigest messageDigest) {
    for (int i = 0; i < values.size(); i++) {
      Option<?> key = values.keyAt(i);
      Object value = values.valueAt(i);
      updateEntry(key, value, messageDigest);
    }
  }

  /**
   * The unchecked cast holds because set only accepts values of the key's type.
   */
  @SuppressWarnings("unchecked")
  public static <T> void updateEntry( Option<T> key, Object value, MessageDigest md) {
    key.update((T) value, md);
  }

  @Override
  public boolean equals(Object o) {
    // Equality and hash use only the stored entries; defaults play no part.
    if (o instanceof Options) {
      Options other = (Options) o;
      return values.equals(other.values);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return values.hashCode();
  }

  @Override
  public String toString() {
    return "Options{" + "values=" + values + '}';
  }
}

/*
 * Holds three immutable ints, taken from the constructor's third, fourth and fifth arguments.
 */
package unnamed;

public final class Triplet {
  public final int width;
  public final int height;
  public final int depth;

  public Triplet(int first, int second, int width, int height, int depth, Object marker) {
    this.width = width;
    this.height = height;
    this.depth = depth;
  }
}
